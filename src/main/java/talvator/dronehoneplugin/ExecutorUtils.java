/*
 * Shuts an executor down and blocks until it terminates, keeping the caller's interrupt status.
 */
package talvator.dronehoneplugin;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public final class ExecutorUtils {
    public static void shutdownAndAwait(ExecutorService executor) {
        // Shutting down the common pool has no effect, so waiting for it to terminate would never
        // end.
        if (executor == ForkJoinPool.commonPool()) {
            return;
        }

        boolean isTerminated = executor.isTerminated();
        if (isTerminated) {
            return;
        }

        // Disable new tasks from being submitted.
        executor.shutdown();

        {
            boolean interrupted = false;
            // Waits in one-day slices until the executor terminates. The first interrupt escalates
            // to shutdownNow, later interrupts are ignored, and the wait goes on either way.
            while (!isTerminated) {
                try {
                    isTerminated = executor.awaitTermination(1, TimeUnit.DAYS);
                } catch (InterruptedException e) {
                    if (!interrupted) {
                        executor.shutdownNow(); // Cancel currently executing tasks.
                        interrupted = true;
                    }
                }
            }

            // Catching InterruptedException cleared the flag, so it is set again here for callers
            // to see.
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
