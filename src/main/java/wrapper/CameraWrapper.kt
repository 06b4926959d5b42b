/*
 * Wraps an untyped controller value in one field.
 */
package wrapper

class CameraWrapper(@JvmField val controller: Any?)
