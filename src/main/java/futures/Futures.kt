/*
 * Declares an async transform to a pending result, and wraps a known value in an already completed
 * future.
 */
package futures

import concurrent.PendingResult
import java.util.concurrent.CompletableFuture

interface AsyncTransform {
    fun apply(input: Any?): PendingResult
}

object ImmediateFutures {
    @JvmStatic
    fun of(value: Any?): PendingResult = CompletableFuture.completedFuture(value)
}
