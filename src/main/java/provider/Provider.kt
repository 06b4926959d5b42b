/*
 * Declares a holder that yields a value, and a sink that is handed a holder.
 */
package provider

interface ProviderHolder {
    fun get(): Any?
}

interface ProviderSink {
    fun onProvided(holder: ProviderHolder)
}
