/*
 * Wraps a set of features of any type.
 */
package featuresets

class FeatureSet(@JvmField val features: Set<*>)
