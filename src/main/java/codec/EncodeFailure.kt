/*
 * Declares the exception for an encoding failure, keeping its message and cause.
 */
package codec

class EncodeFailure(message: String, cause: Throwable?) : Exception(message, cause)
