/*
 * Declares a supplier that returns one nullable value from get.
 */
package di

interface InstanceSupplier {
    fun get(): Any?
}
