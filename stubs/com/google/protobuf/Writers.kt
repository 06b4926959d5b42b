// Stand-ins for a protobuf writer, its schema and its null check; the wire work is handed to
// protobuf-javalite.
// (kotlin.Any is spelled out: this package holds protobuf's own Any.)
package com.google.protobuf

class x_2(@JvmField val out: CodedOutputStream) {
    @JvmField
    var a: kotlin.Any? = null

    fun m(field: Int, value: ByteString) {
        out.writeBytes(field, value)
    }

    fun A(field: Int, wireType: Int) {
        out.writeTag(field, wireType)
    }
}

interface O0_2 {
    fun d(message: MessageLite?, writer: kotlin.Any?)
}

object d0_2 {
    @JvmStatic
    fun a(obj: kotlin.Any?, name: String) {
        if (obj == null) throw NullPointerException("$name == null")
    }
}
