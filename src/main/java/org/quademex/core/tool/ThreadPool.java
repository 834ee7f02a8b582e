/*
 * Process-wide pair of executors: a cached pool with threads named background-N runs tasks at
 * once, and a one-thread scheduler named scheduled-N runs delayed ones. Runnables are wrapped in
 * TryFreeTask so their exceptions are logged rather than thrown. Callables are submitted as they
 * are and report failures through their Future.
 */
package org.quademex.core.tool;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThreadPool {
    private final Logger logger = LoggerFactory.getLogger(ThreadPool.class);

    private ExecutorService executor = Executors.newCachedThreadPool(
            new ThreadFactoryBuilder().setNameFormat("background-%d").build());
    private ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(
            1, new ThreadFactoryBuilder().setNameFormat("scheduled-%d").build());

    /**
     * 添加任务
     *
     * @param task
     */
    public void addTask(Runnable task) {
        if (task instanceof TryFreeTask) {
            // The cast selects the TryFreeTask overload. Without it, the call would resolve to
            // this same method and recurse, and an existing TryFreeTask gains nothing from a
            // second wrap.
            addTask((TryFreeTask)task);
        } else {
            TryFreeTask wrapTask = new TryFreeTask() {
                @Override
                protected void call() throws Exception {
                    task.run();
                }
            };

            addTask(wrapTask);
        }
    }

    /**
     * 添加任务
     *
     * @param task
     */
    public void addTask(TryFreeTask task) {
        executor.execute(task);
    }

    /**
     * 提交任务
     *
     * @param task
     */
    public <T> Future<T> submit(Callable<T> task) {
        return executor.submit(task);
    }

    /**
     * 添加任务
     *
     * @param task  任务
     * @param delay 延迟执行时间
     * @param unit  延迟时间单位
     */
    public void addTask(Runnable task, int delay, TimeUnit unit) {
        if (task instanceof TryFreeTask) {
            addTask((TryFreeTask) task, delay, unit);
        } else {
            TryFreeTask wrapTask = new TryFreeTask() {
                @Override
                protected void call() throws Exception {
                    task.run();
                }
            };

            addTask(wrapTask, delay, unit);
        }
    }

    /**
     * 添加任务
     *
     * @param task  任务
     * @param delay 延迟执行时间
     * @param unit  延迟时间单位
     */
    public void addTask(TryFreeTask task, int delay, TimeUnit unit) {
        // With a single scheduler thread, delayed tasks run one at a time, so a long one holds
        // back others that fall due meanwhile.
        scheduledExecutorService.schedule(task, delay, unit);
    }

    /**
     * 提交任务
     *
     * @param task
     * @param delay
     * @param unit
     */
    public <T> Future<T> submit(Callable<T> task, int delay, TimeUnit unit) {
        return scheduledExecutorService.schedule(task, delay, unit);
    }

    /**
     * Stops both executors from accepting new work, lets tasks already submitted continue, and
     * waits for them up to the limits in waitShutdown.
     */
    public void destroy() throws Exception {
        executor.shutdown();
        scheduledExecutorService.shutdown();
        waitShutdown();
    }

    public void waitShutdown() {
        try {
            // Waits up to five seconds per executor, ten in all. An interrupt during the first
            // wait is logged, and the second wait still runs.
            executor.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            logger.error("awaitTermination.", e);
        }
        try {
            scheduledExecutorService.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            logger.error("await scheduled Termination.", e);
        }
    }

    /**
     * Replacing an executor does not shut down the one it replaces.
     */
    public void setExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    public void setScheduledExecutorService(ScheduledExecutorService scheduledExecutorService) {
        this.scheduledExecutorService = scheduledExecutorService;
    }

    private ThreadPool() {
    }

    public static ThreadPool getInstance() {
        return instance;
    }

    private static final ThreadPool instance = new ThreadPool();
}
