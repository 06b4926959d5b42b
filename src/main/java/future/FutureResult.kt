/*
 * Names a generic CompletableFuture as FutureResult, for any result type.
 */
package future

typealias FutureResult<T> = java.util.concurrent.CompletableFuture<T>
