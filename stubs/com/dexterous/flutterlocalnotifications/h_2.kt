// Stand-in for an outside plug-in's permission-result callback interface.
package com.dexterous.flutterlocalnotifications

interface h_2 {
    fun r(granted: Boolean)
}
