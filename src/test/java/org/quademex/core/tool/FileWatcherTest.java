/*
 * Tests the shared file watcher by registering observers for paths in a JUnit temporary directory
 * and recording each listener callback as a line of text in a blocking queue. Each test changes
 * files on disk, then takes the recorded events from the queue in order, waiting up to ten seconds
 * for each one. The watcher and the test thread meet only through that queue. The check interval
 * is shortened once for the class, before any test registers an observer.
 */
package org.quademex.core.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.quademex.core.tool.filemonitor.FileListener;
import org.quademex.core.tool.filemonitor.FileObserver;

class FileWatcherTest {

    @TempDir
    Path dir;

    /**
     * Each entry is the event kind followed by the file name, for example "change watched.txt". A
     * blocking queue lets the test wait, with a timeout, for callbacks that arrive after the file
     * operation has returned.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

    private final FileListener recorder = new FileListener() {
        @Override
        public void onCreate(File file) {
            events.add("create " + file.getName());
        }

        @Override
        public void onChange(File file) {
            events.add("change " + file.getName());
        }

        @Override
        public void onDelete(File file) {
            events.add("delete " + file.getName());
        }
    };

    @BeforeAll
    static void shortInterval() {
        // The watcher is one instance, so this interval also holds for every other test class that
        // uses it.
        FileWatcher.getInstance().setInterval(20);
    }

    /**
     * Writes through a temporary file and a move, so that a check never sees half a write.
     */
    private void write(Path file, String text) throws Exception {
        // The temporary file sits in the same directory, for example "watched.txt.tmp", because an
        // atomic move generally fails across file stores.
        Path temporary = dir.resolve(file.getFileName() + ".tmp");
        Files.write(temporary, text.getBytes());
        Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    private String next() throws InterruptedException {
        // Returns null when nothing arrives within ten seconds, so a missing event fails the
        // assertion instead of hanging the test.
        return events.poll(10, TimeUnit.SECONDS);
    }

    @Test
    void createChangeAndDeleteEachReachTheListenerOnce() throws Exception {
        Path file = dir.resolve("watched.txt");
        FileWatcher.getInstance().addObserver(new FileObserver(file.toFile()).addListener(recorder));

        // The observer is registered before the file exists, so this first write must be reported
        // as a create, not a change.
        write(file, "a");
        assertEquals("create watched.txt", next());
        write(file, "abc");
        assertEquals("change watched.txt", next());
        Files.delete(file);
        assertEquals("delete watched.txt", next());
        // The short wait proves that no extra event follows, such as a second change or a repeated
        // delete.
        assertNull(events.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    void listenerThatAddsAnObserverDoesNotStopTheWatch() throws Exception {
        Path trigger = dir.resolve("trigger.txt");
        Path later = dir.resolve("later.txt");
        final FileWatcher watcher = FileWatcher.getInstance();
        watcher.addObserver(new FileObserver(trigger.toFile()).addListener(new FileListener() {
            @Override
            public void onCreate(File file) {
                // Registers new observers from inside a callback, which must not end the watch for
                // the observers already in place.
                watcher.addObserver(new FileObserver(later.toFile()).addListener(recorder));
                // Observes the trigger file itself a second time, this time with the recorder, so
                // its next write shows up in the queue.
                watcher.addObserver(new FileObserver(file).addListener(recorder));
                events.add("added");
            }

            @Override
            public void onChange(File file) {
            }

            @Override
            public void onDelete(File file) {
            }
        }));

        write(trigger, "go");
        // "added" shows the callback finished both registrations before the test goes on.
        assertEquals("added", next());
        write(later, "x");
        assertEquals("create later.txt", next());
        write(trigger, "go on");
        // Comes from the observer added in the callback, which proves the watch survived that
        // registration.
        assertEquals("change trigger.txt", next());
    }
}
