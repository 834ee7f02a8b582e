/*
 * Lets one thread block in waitCallback until another thread calls callback, with swapObject as a
 * slot for passing a result between them.
 */
package org.quademex.core.tool;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 锁同步器
 */
public class Monitor {
    /**
     * 默认回调超时时间
     */
    private static final long DEFAULT_TIMEOUT = 30;

    private static final TimeUnit TIMEOUT_UNIT = TimeUnit.MINUTES;

    private final Lock lock = new ReentrantLock();

    private final Condition condition = lock.newCondition();

    /**
     * Counted in minutes, the fixed TIMEOUT_UNIT; defaults to 30.
     */
    private long timeout = DEFAULT_TIMEOUT;

    private Object swapObject;

    /**
     * 锁等待
     */
    public boolean waitCallback() throws InterruptedException {
        lock.lock();
        try {
            // Returns false if the timeout elapses first. A callback that happened before this
            // call is not remembered, so it cannot release this waiter.
            return condition.await(timeout, TIMEOUT_UNIT);
        } finally {
            lock.unlock();
        }
    }

    /**
     * 数据返回
     */
    public void callback() {
        lock.lock();
        try {
            // Wakes every thread waiting on this monitor, not just one.
            condition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 设置超时时间
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public long getTimeout() {
        return timeout;
    }

    /**
     * 设置交换对象，用于二方数据交换
     */
    public void setSwapObject(Object swapObject) {
        this.swapObject = swapObject;
    }

    /**
     * 获取线程交换对象
     */
    public Object getSwapObject() {
        return swapObject;
    }

}
