/*
 * Declares a mapping from one nullable value to another.
 */
package functions

interface ValueMapper {
    fun map(input: Any?): Any?
}
