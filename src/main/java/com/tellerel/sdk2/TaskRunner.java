/*
 * Runs each task on a shared pool and returns its result through a Handler bound to the main
 * looper, so onResult always runs on the main thread, whatever thread called run.
 */
package com.tellerel.sdk2;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 执行 RequestTask: onStart, onPrepare, 后台 doInBackground, 主线程 onResult
 */
public final class TaskRunner {
    /**
     * A cached pool reuses idle threads and creates new ones on demand, so requests running at the
     * same time do not queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private TaskRunner() {
    }

    public static void run(final RequestTask task, final int taskId, final Object param) {
        final Handler main = new Handler(Looper.getMainLooper());
        // These two hooks run synchronously on the calling thread, before the background work is
        // submitted.
        task.onStart(taskId);
        task.onPrepare(taskId, param);
        EXECUTOR.execute(() -> {
            // An exception thrown here is not caught, so in that case onResult is never posted.
            final Object result = task.doInBackground(taskId, param);
            main.post(() -> task.onResult(taskId, result));
        });
    }
}
