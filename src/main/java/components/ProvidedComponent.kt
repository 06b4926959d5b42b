/*
 * Declares a marker interface with no members.
 */
package components

interface ProvidedComponent
