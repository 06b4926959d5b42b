/*
 * Holds shared preferences, which stay null until something assigns them.
 */
package prefs

import android.content.SharedPreferences

class PrefsHolder {
    @JvmField
    var prefs: SharedPreferences? = null
}
