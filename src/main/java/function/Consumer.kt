/*
 * A fun interface, so a Kotlin lambda can implement it, as the tests do.
 */
package function

fun interface Consumer<T> {
    fun accept(t: T)
}
