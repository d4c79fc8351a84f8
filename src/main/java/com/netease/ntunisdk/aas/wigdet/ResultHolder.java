/*
 * Passes one result from a producing thread to a waiting thread. Every access goes through lock.
 * setResult stores the value and sets state to 2, and it wakes a thread only when a waiter has
 * already set state to 1.
 */
package com.netease.ntunisdk.aas.wigdet;

/**
 * 同步Result容器
 * @param <Result> 结果类型
 */
public final class ResultHolder<Result> {
    public final Object lock = new Object();
    public Result result = null;
    // 1: 有线程在等待结果, 2: 结果已设置
    public int state = 0;
    public long timeoutMillis = 0;

    /**
     * 设置返回值
     * @param result 返回值
     */
    public final void setResult(Result result) {
        boolean notifyNeeded;
        synchronized (lock) {
            // state is read under the same lock the waiter holds, so a waiter that has set state
            // to 1 cannot miss this notify.
            notifyNeeded = (1 == state);
            this.result = result;
            state = 2;
            if (notifyNeeded) {
                lock.notify();
            }
        }
    }

}
