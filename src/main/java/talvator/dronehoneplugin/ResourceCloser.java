/*
 * Releases a resource by its runtime type, checking AutoCloseable first, so an object that is also
 * an ExecutorService is closed rather than passed to shutdownAndAwait.
 */
package talvator.dronehoneplugin;

import android.content.res.TypedArray;

import java.util.concurrent.ExecutorService;

/**
 * Closes an AutoCloseable, ExecutorService, TypedArray, or throws.
 */
public final class ResourceCloser {

    public static void closeResource(Object resource) throws Exception {
        if (resource instanceof AutoCloseable) {
            ((AutoCloseable) resource).close();
        } else if (resource instanceof ExecutorService) {
            ExecutorUtils.shutdownAndAwait((ExecutorService) resource);
        } else if (resource instanceof TypedArray) {
            ((TypedArray) resource).recycle();
        } else {
            // Any other type, null included, ends in IllegalArgumentException.
            ArgumentRejecter.reject(resource);
        }
    }

}
