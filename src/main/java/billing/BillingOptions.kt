/*
 * Holds one untyped, nullable details value for billing options.
 */
package billing

class BillingOptions(@JvmField val details: Any?)
