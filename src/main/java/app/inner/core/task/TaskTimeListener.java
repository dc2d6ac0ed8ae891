/*
 * Writes one debug line per task, for example "task init took 12 ms".
 */
package app.inner.core.task;

import app.log.Logger;

/**
 * Worker's elapsed-time listener: each startup task reports how long its doWork took.
 */
public class TaskTimeListener {

    public void recordElapsed(String taskName, long elapsed) {
        Logger.debugArgs("task %s took %d ms", taskName, elapsed);
    }
}
