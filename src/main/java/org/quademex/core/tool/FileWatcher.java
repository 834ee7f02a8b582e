/*
 * Polls file observers on one named background thread. The shared instance starts its loop when
 * the first observer is added, then sleeps for the interval and calls checkAndNotify on every
 * observer, pass after pass, until stop clears the running flag. Observers may be added or removed
 * from other threads during a pass.
 */
package org.quademex.core.tool;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.quademex.core.tool.filemonitor.FileObserver;

public class FileWatcher extends TryFreeTask {
    public static final long DefaultInterval = TimeUnit.SECONDS.toMillis(30);

    private long interval = DefaultInterval;
    private volatile boolean running = false;
    private final List<FileObserver> observers = new CopyOnWriteArrayList<FileObserver>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(
        new ThreadFactoryBuilder().setNameFormat("FileWatcher").build());

    private FileWatcher() {
    }

    public static FileWatcher getInstance() {
        return instance;
    }

    public synchronized void start() {
        if (running) {
            return;
        }

        running = true;
        executor.execute(this);
    }

    public synchronized void stop() {
        if (!running)
            return;

        running = false;
        executor.shutdown();
    }

    @Override
    protected void call() throws Exception {
        // running is checked only here, so stop takes effect after the current sleep and pass, and
        // the first check comes one full interval after start.
        while (running) {
            Thread.sleep(interval);
            for (FileObserver observer: observers) {
                observer.checkAndNotify();
            }
        }
    }

    public void setInterval(long interval) {
        // Zero or negative values are ignored, leaving the previous interval (30 000 ms by
        // default).
        if (interval > 0) {
            this.interval = interval;
        }
    }

    public void addObserver(FileObserver observer) {
        if (observer != null) {
            observer.initialize();
            observers.add(observer);

            if (!running) {
                start();
            }
        }
    }

    public void removeObserver(FileObserver observer) {
        if (observer != null) {
            observers.remove(observer);
        }
    }

    /**
     * Declared after DefaultInterval, which is not a compile-time constant, so that value is
     * already set when the constructor's field initialisers run.
     */
    private static final FileWatcher instance = new FileWatcher();
}
