// Stand-ins for a protobuf writer and its helper types; the wire work is handed to protobuf-javalite.
// (kotlin.Any is spelled out: this package holds protobuf's own Any.)
package com.google.protobuf

class x_2(@JvmField val out: CodedOutputStream) {
    @JvmField
    var a: kotlin.Any? = null

    fun m(field: Int, value: p_2) {
        out.writeBytes(field, value.bytes)
    }

    fun A(field: Int, wireType: Int) {
        out.writeTag(field, wireType)
    }
}

class p_2(@JvmField val bytes: ByteString)

interface x0_2

interface O0_2 {
    fun d(message: x0_2?, writer: kotlin.Any?)
}

object d0_2 {
    @JvmStatic
    fun a(obj: kotlin.Any?, name: String) {
        if (obj == null) throw NullPointerException("$name == null")
    }
}
