package constants

object TagConstants {
    const val TAG = "Camera"
}
