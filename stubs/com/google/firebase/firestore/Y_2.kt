// Stand-in for the navigation channel's default handler: answers every call with success(null).
package com.google.firebase.firestore

import channels.CallHandler
import channels.CallResult
import channels.MethodInvocation

class Y_2(@JvmField val kind: Int) : CallHandler {
    override fun onMethodCall(call: MethodInvocation, result: CallResult) {
        result.success(null)
    }
}
