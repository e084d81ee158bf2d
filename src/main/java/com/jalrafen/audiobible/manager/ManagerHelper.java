/*
 * Base for helpers that make their notifier once, at construction, and log under the concrete
 * subclass.
 */
package com.jalrafen.audiobible.manager;

import com.jalrafen.audiobible.util.EventSync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ManagerHelper<E extends EventSync, N> {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    protected final N notifier;

    protected ManagerHelper() {
        // Runs before the subclass's field initializers, so createNotifier must not rely on those
        // fields.
        notifier = createNotifier();
    }

    protected abstract N createNotifier();

    protected Logger getLogger() {
        return logger;
    }
}
