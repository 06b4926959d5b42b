// Stand-in for the Flutter engine's spell checker interface.
package io.flutter.plugin.editing

import restoration.EventSink

interface i_2 {
    fun a(locale: String?, text: String?, result: EventSink)
}
