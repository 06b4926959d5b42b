/*
 * Names a CompletableFuture of any nullable value as PendingResult.
 */
package concurrent

typealias PendingResult = java.util.concurrent.CompletableFuture<Any?>
