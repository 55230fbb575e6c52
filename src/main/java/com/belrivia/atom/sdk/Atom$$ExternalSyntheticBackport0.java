/*
 * Static helpers that mirror newer Java APIs: a one-element set and a close routine that picks its
 * action from the object's runtime type. Closeable objects and Android resources are closed or
 * released, and executors are shut down through shutdownAndAwait. Unsupported types end in
 * throwUnsupported, and any failure is rethrown unchecked through rethrow.
 */
package com.belrivia.atom.sdk;

import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;

import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public final /* synthetic */ class Atom$$ExternalSyntheticBackport0 {
    /**
     * Casts to an inferred type parameter, so a checked Throwable escapes without being declared;
     * the return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable error) throws T {
        throw (T)error;
    }
    
    public static Set setOf(final Object obj) {
        // Set.of rejects null with NullPointerException and returns an immutable set.
        return Set.of(obj);
    }
    
    public static void closeQuietly(final Object obj) {
        try {
            if (obj instanceof AutoCloseable) {
                ((AutoCloseable)obj).close();
            }
            else if (obj instanceof ExecutorService) {
                shutdownAndAwait((ExecutorService)obj);
            }
            else if (obj instanceof TypedArray) {
                ((TypedArray)obj).recycle();
            }
            else if (obj instanceof MediaMetadataRetriever) {
                ((MediaMetadataRetriever)obj).release();
            }
            else {
                // Null fails every instanceof check and also lands here, raising
                // IllegalArgumentException.
                if (!(obj instanceof MediaDrm)) {
                    throwUnsupported(obj);
                    return;
                }
                ((MediaDrm)obj).release();
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    public static void shutdownAndAwait(final ExecutorService executorService) {
        // The shared common pool is never shut down, so passing it returns immediately.
        if (executorService != ForkJoinPool.commonPool()) {
            if (!executorService.isTerminated()) {
                executorService.shutdown();
                boolean isTerminated = false;
                boolean interrupted = false;
                while (!isTerminated) {
                    try {
                        // Waits in one-day steps until termination is confirmed.
                        isTerminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
                    }
                    catch (InterruptedException ex) {
                        // Only the first interrupt forces shutdownNow; later interrupts just keep
                        // waiting.
                        if (!interrupted) {
                            executorService.shutdownNow();
                            interrupted = true;
                        }
                    }
                }
                if (interrupted) {
                    // Restores the interrupt flag that catching the exception cleared.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
    
    public static void throwUnsupported(final Object object) {
        throw new IllegalArgumentException();
    }
}
