/*
 * Tests three shared tools: the thread pool, the Monitor handshake between two threads and a
 * counting IdentityManager. The pool part checks plain, delayed and value-returning submissions,
 * including tasks that throw. The Monitor part has a second thread answer repeatedly until the
 * waiter has its reply. The IdentityManager part traces the counter after a custom start value.
 */
package org.quademex.core.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.Test;

class ToolTest {

    @Test
    void threadPoolRunsTasksDelayedTasksAndCallables() throws Exception {
        ThreadPool pool = ThreadPool.getInstance();
        CountDownLatch ran = new CountDownLatch(2);
        // A task that throws is queued first, so the latch, counted down by the two later tasks,
        // shows that the failure does not stop them.
        pool.addTask(() -> {
            throw new IllegalStateException("expected in this test");
        });
        pool.addTask(ran::countDown);
        // TryFreeTask lets the task body throw checked exceptions from call().
        pool.addTask(new TryFreeTask() {
            @Override
            protected void call() throws Exception {
                ran.countDown();
            }
        });
        assertTrue(ran.await(5, TimeUnit.SECONDS));

        AtomicLong ranAt = new AtomicLong();
        CountDownLatch delayed = new CountDownLatch(1);
        long start = System.nanoTime();
        // This delayed task fails after 10 ms. The 200 ms task must still run afterwards.
        pool.addTask(() -> {
            throw new IllegalStateException("expected in this test");
        }, 10, TimeUnit.MILLISECONDS);
        pool.addTask(() -> {
            ranAt.set(System.nanoTime());
            delayed.countDown();
        }, 200, TimeUnit.MILLISECONDS);
        assertTrue(delayed.await(5, TimeUnit.SECONDS));
        // The start time is taken before scheduling, so the elapsed time can only be longer than
        // the real delay, never shorter.
        assertTrue(ranAt.get() - start >= TimeUnit.MILLISECONDS.toNanos(200));

        assertEquals("value", pool.submit(() -> "value").get(5, TimeUnit.SECONDS));
        assertEquals(7, pool.submit(() -> 7, 50, TimeUnit.MILLISECONDS).get(5, TimeUnit.SECONDS));
    }

    @Test
    void monitorHandsTheSwapObjectToTheWaiter() throws Exception {
        Monitor monitor = new Monitor();
        monitor.setTimeout(1);
        AtomicBoolean done = new AtomicBoolean();
        Thread other = new Thread(() -> {
            while (!done.get()) {
                // The reply is set and the callback repeated every 10 ms, so the waiter gets it
                // whether it starts waiting before or after the first callback.
                monitor.setSwapObject("reply");
                monitor.callback();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        other.start();
        try {
            assertTrue(monitor.waitCallback());
            assertEquals("reply", monitor.getSwapObject());
        } finally {
            done.set(true);
            other.join();
        }

        Monitor alone = new Monitor();
        // With no other thread calling back, a zero timeout must make waitCallback return false.
        alone.setTimeout(0);
        assertFalse(alone.waitCallback());
    }

    @Test
    void identityManagerCountsOnFromItsStart() {
        IdentityManager ids = new IdentityManager() {
            @Override
            public void initialize() {
                set(100);
            }
        };
        ids.initialize();
        assertEquals(100, ids.get());
        assertEquals(100, ids.getAndIncrement());
        // getAndIncrement left the counter at 101, which is returned here before 5 is added,
        // leaving 106.
        assertEquals(101, ids.getAndAdd(5));
        assertEquals(106, ids.get());
    }
}
