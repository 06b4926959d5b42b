/*
 * Carries an activity result code with its intent, and declares a result callback.
 */
package results

import android.content.Intent

class ActivityResultData(@JvmField val resultCode: Int, @JvmField val data: Intent?)

interface ResultCallback {
    fun onResult(value: Any?)
}
