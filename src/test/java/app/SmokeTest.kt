package app
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
@RunWith(RobolectricTestRunner::class)
class SmokeTest { @Test fun t() { android.os.Looper.getMainLooper() } }
