// Stand-in for Play services' remote-call interface (not served in a callable form).
package com.google.android.gms.common.api.internal

interface u_2 {
    fun accept(clientObject: Any?, completion: Any?)
}
