/*
 * Base for tasks whose failures should be logged rather than propagated: run calls call and logs
 * any Exception, while Errors still escape.
 */
package org.quademex.core.tool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 简易任务
 */
public abstract class TryFreeTask implements Runnable {
    private static final Logger logger = LoggerFactory.getLogger(TryFreeTask.class);

    @Override
    public void run() {
        try {
            call();
        } catch (Exception e) {
            logger.error("run task failed", e);
        }
    }

    protected abstract void call() throws Exception;
}
