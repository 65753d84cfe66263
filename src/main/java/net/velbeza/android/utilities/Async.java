/*
 * Sends tasks either to a shared cached thread pool, which passes them Application.CONTEXT, or to
 * the main thread's looper, which passes them the caller's context. Both methods return at once
 * without waiting for the task.
 */
package net.velbeza.android.utilities;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on a background thread or on the main thread.
 */
public class Async {
    /**
     * A cached pool reuses idle threads and creates new ones when all are busy, so background
     * tasks do not wait behind each other.
     */
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    public interface Task {
        void execute(Context currentContext);
    }

    public static void doOnBackgroundThread(final Task task) {
        BACKGROUND.execute(new Runnable() {
            @Override
            public void run() {
                task.execute(Application.CONTEXT);
            }
        });
    }

    public static void doOnMainThread(final Context context, final Task task) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                task.execute(context);
            }
        });
    }
}
