/*
 * Application subclass that installs a crash callback at startup and keeps two process-wide
 * executors that the activities share: a single-thread one, for tasks that must run one after
 * another in order, and a cached pool, for tasks that may overlap. getInstance recovers this
 * object from any Context whose application context is this class.
 */
package cc.teltevik.app.systemhelper;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import cc.teltevik.lib.crashhandler.CrashHandler;
import cc.teltevik.lib.base.util.Logger;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SystemHelperApp extends Application {
    private static final Executor singleThreadExecutor = Executors.newSingleThreadExecutor();
    private static final Executor cachedThreadPool = Executors.newCachedThreadPool();

    @Override
    public void onCreate() {
        super.onCreate();
        // The callback may be called on any thread, so it posts its reporting to the main looper,
        // where a Toast can be shown.
        CrashHandler.install(new CrashHandler.ExceptionHandler() {
            @Override
            public void handleException(final Thread thread, final Throwable throwable) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A failure while reporting is logged through Logger instead of being
                        // thrown again on the main thread.
                        try {
                            Log.d("Cockroach", thread + "\n" + throwable.toString());
                            throwable.printStackTrace();
                            Toast.makeText(SystemHelperApp.this, "Exception Happend\n" + thread + "\n" + throwable.toString(), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Throws IllegalArgumentException when the application context is not a SystemHelperApp.
     */
    public static SystemHelperApp getInstance(Context context) {
        Context mContext = context.getApplicationContext();
        if (mContext instanceof SystemHelperApp) {
            return (SystemHelperApp) mContext;
        } else {
            throw new IllegalArgumentException("context must be from SystemHelperApp");
        }
    }

    public static Executor getSingleThreadExecutor() {
        return singleThreadExecutor;
    }

    public static Executor getCachedThreadPool() {
        return cachedThreadPool;
    }
}
