/*
 * TaskRunner calls onStart and onPrepare on the caller's thread, then this doInBackground, then
 * onResult.
 */
package com.tellerel.sdk2;

/**
 * 网络请求任务, 由 TaskRunner 执行
 */
public interface RequestTask {
    void onStart(int taskId);

    void onPrepare(int taskId, Object param);

    void onProgress(int taskId, Object... param);

    /** 在后台线程执行 */
    Object doInBackground(int taskId, Object param);

    /** 在主线程收到 doInBackground 的返回值 */
    void onResult(int taskId, Object param);
}
