/*
 * Wraps one value of any type in a generic holder field.
 */
package result

class ResultWrapper<T>(@JvmField val resultHolder: T)
