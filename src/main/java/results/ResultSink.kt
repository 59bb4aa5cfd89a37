package results

import java.util.concurrent.CompletableFuture

/** Where a result is delivered once. */
class ResultSink : CompletableFuture<Any?>()
