/*
 * Holds nullable event sinks and declares three exception types for scanner errors.
 */
package scanner

class ScannerHolder(@JvmField var eventSink: Any?)

class ScanSession(@JvmField var eventSink: Any?)

class AlreadyStartedException : Exception()

class CameraException : Exception()

class NoCameraException : Exception()
