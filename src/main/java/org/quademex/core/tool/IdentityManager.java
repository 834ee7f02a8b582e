/*
 * Wraps a shared atomic counter whose starting value a subclass supplies by calling set from its
 * initialize. get and the increment methods throw NullPointerException until then.
 */
package org.quademex.core.tool;

import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ID 管理器
 */
public abstract class IdentityManager {
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    private AtomicLong current;

    public long get() {
        return current.get();
    }

    public long getAndAdd(long delta) {
        return current.getAndAdd(delta);
    }

    public long getAndIncrement() {
        return current.getAndIncrement();
    }

    public abstract void initialize();

    /**
     * Replaces the counter object, so values handed out before are not carried over.
     */
    protected void set(long value) {
        current = new AtomicLong(value);
        logger.info("identity set to {}", value);
    }
}
