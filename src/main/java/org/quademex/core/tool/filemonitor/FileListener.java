/*
 * Callbacks FileObserver.checkAndNotify makes when a file appears, changes or disappears.
 */
package org.quademex.core.tool.filemonitor;

import java.io.File;

/**
 * 文件变化监听器
 */
public interface FileListener {

    void onCreate(File file);

    void onChange(File file);

    void onDelete(File file);
}
