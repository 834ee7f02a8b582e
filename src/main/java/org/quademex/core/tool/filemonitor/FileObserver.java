package org.quademex.core.tool.filemonitor;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 文件观察者: 记录文件的状态, 检查时与之比较并通知监听器
 */
public class FileObserver {

    private final File file;

    /**
     * CopyOnWriteArrayList lets listeners be added while checkAndNotify is iterating.
     */
    private final List<FileListener> listeners = new CopyOnWriteArrayList<FileListener>();

    private boolean exists;

    private long lastModified;

    private long length;

    /**
     * Call initialize before the first check; until then the recorded state is absent, so an
     * existing file is reported as created.
     */
    public FileObserver(File file) {
        this.file = file;
    }

    public FileObserver addListener(FileListener listener) {
        listeners.add(listener);
        return this;
    }

    /**
     * Records whether the file exists, its last-modified time and its length.
     */
    public void initialize() {
        exists = file.exists();
        // File.lastModified and File.length give 0 for a missing file.
        lastModified = file.lastModified();
        length = file.length();
    }

    /**
     * Compares the file with the recorded state, records the new one, then tells the listeners:
     * onCreate when it appeared, onDelete when it is gone, onChange when its time or length
     * changed.
     */
    public void checkAndNotify() {
        boolean existed = exists;
        long lastModifiedBefore = lastModified;
        long lengthBefore = length;
        // The old state is saved first because initialize overwrites it.
        initialize();

        for (FileListener listener : listeners) {
            if (!existed && exists) {
                listener.onCreate(file);
            } else if (existed && !exists) {
                listener.onDelete(file);
            } else if (exists && (lastModified != lastModifiedBefore || length != lengthBefore)) {
                listener.onChange(file);
            }
        }
    }
}
