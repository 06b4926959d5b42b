// Stand-in for the performance trace; its transport keeps what it is sent instead of uploading it.
package com.google.firebase.perf.metrics

import process.ProcessInfo
import process.ProcessState

class AppStartTrace {
    @JvmField
    val b = TraceTransport()
}

class TraceTransport {
    @JvmField
    val sent = mutableListOf<Pair<ProcessInfo, ProcessState>>()

    fun c(info: ProcessInfo, state: ProcessState) {
        sent.add(info to state)
    }
}
