/*
 * Installs one process-wide default handler that first passes every uncaught throwable to the
 * caller's ExceptionHandler and then, on the main thread only, keeps the main looper running.
 */
package cc.teltevik.lib.crashhandler;

import android.os.Looper;

/**
 * Routes uncaught exceptions to an ExceptionHandler instead of ending the app. A crash on a
 * background thread ends only that thread. A crash on the main thread ends its loop; the main
 * thread then loops again, so posted work (the handler's own report included) still runs.
 */
public final class CrashHandler {

    public interface ExceptionHandler {
        void handleException(Thread thread, Throwable throwable);
    }

    public static void install(final ExceptionHandler handler) {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                handler.handleException(thread, throwable);
                // Comparing loopers tells whether this is the main thread; on any other thread the
                // method returns and that thread ends.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    while (true) {
                        try {
                            // A throw from a later message reaches the handler with the same
                            // thread, and the while loop starts the looper again.
                            Looper.loop();
                        } catch (Throwable e) {
                            handler.handleException(thread, e);
                        }
                    }
                }
            }
        });
    }
}
