/*
 * Builds small task graphs from Step, a Worker that sleeps a set time and then appends its name
 * with where it ran to the shared ran list. A run on the main looper is tagged "@main"; otherwise
 * the thread name is added with trailing digits stripped. Edges are wired with runBefore, and only
 * the roots are started. Background runs are awaited through a latch on the last task's callback,
 * and main-thread runs by idling the main looper.
 */
package com.soltetec.globalsdk.launcher.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.inner.core.task.TaskTimeListener;
import app.startup.util.ProcessUtils;

/** The startup task graph. */
@RunWith(RobolectricTestRunner.class)
public class WorkerTest {
    /**
     * Synchronized because worker threads append concurrently. JUnit makes a new test instance,
     * and so a new list, for each method.
     */
    private final List<String> ran = Collections.synchronizedList(new ArrayList<String>());

    private class Step extends Worker {
        private final long millis;

        Step(String name, boolean onMain, long millis) {
            super(name, onMain);
            this.millis = millis;
        }

        @Override
        public void doWork() {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            boolean main = Looper.myLooper() == Looper.getMainLooper();
            // Stripping the digits makes pool thread names comparable: "Worker Thread #3" becomes
            // "Worker Thread #".
            ran.add(taskName + (main ? "@main" : "@" + Thread.currentThread().getName().replaceAll("\\d+$", "")));
        }
    }

    @Test
    public void aTaskStartsOnlyWhenAllItsDependenciesFinishedAndReportsItsTime() throws Exception {
        Step fast = new Step("fast", false, 0);
        Step slow = new Step("slow", false, 150);
        Step last = new Step("last", false, 0);
        // last depends on both. fast finishes first and slow after 150 ms, so entries 1 and 2 of
        // ran must be slow and then last, both on worker threads.
        fast.runBefore(last);
        slow.runBefore(last);
        Map<String, Long> elapsed = new ConcurrentHashMap<>();
        TaskTimeListener recorder = new TaskTimeListener() {
            @Override
            public void recordElapsed(String taskName, long ms) {
                elapsed.put(taskName, ms);
            }
        };
        for (Step s : Arrays.asList(fast, slow, last)) s.setTimeListener(recorder);
        CountDownLatch done = new CountDownLatch(1);
        last.addCallback(taskName -> done.countDown());

        fast.start();
        slow.start();

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("slow@Worker Thread #", "last@Worker Thread #"), ran.subList(1, 3));
        assertTrue(last.isFinished());
        // The check uses at least 100 ms for a 150 ms sleep to leave room for coarse timing. There
        // is one elapsed entry per task.
        assertTrue(elapsed.get("slow") >= 100);
        assertEquals(3, elapsed.size());
    }

    @Test
    public void mainThreadTasksRunOnTheMainLooperAndReleaseFollowersInDelayOrder() {
        Step first = new Step("first", true, 0);
        // Followers are added with delays 30, 10 and 20. One idle() runs all four, and the
        // followers come out in ascending delay, not in the order they were added.
        for (int delay : new int[]{30, 10, 20}) {
            Step follower = new Step("after" + delay, true, 0);
            follower.setDelayMillis(delay);
            first.runBefore(follower);
        }

        first.start();
        // Starting a main-thread task only posts it, so nothing has run before the looper is
        // idled.
        assertTrue(ran.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("first@main", "after10@main", "after20@main", "after30@main"), ran);
    }

    @Test
    public void runningATaskTwiceOrInACycleIsRefused() {
        Step once = new Step("once", true, 0);
        once.start();
        // A second start throws, and so does making a task run before itself. The idle then runs
        // once exactly once.
        assertThrows(RuntimeException.class, once::start);
        assertThrows(RuntimeException.class, () -> once.runBefore(once));
        shadowOf(Looper.getMainLooper()).idle();

        Step a = new Step("a", true, 0);
        Step b = new Step("b", true, 0);
        // The cycle is accepted when wired and a.start succeeds. The error surfaces during idle
        // with "circular" in its message, after a and b have each run once.
        a.runBefore(b);
        b.runBefore(a);
        a.start();
        RuntimeException e = assertThrows(RuntimeException.class, () -> shadowOf(Looper.getMainLooper()).idle());
        assertTrue(e.getMessage(), e.getMessage().contains("circular"));
        assertEquals(Arrays.asList("once@main", "a@main", "b@main"), ran);
    }

    @Test
    public void theMainProcessRunsMainAndAllProcessTasksOnly() {
        Context context = RuntimeEnvironment.getApplication();
        // In the app's main process, flags 1 and 3 are accepted and 0 and 2 are refused.
        assertTrue(ProcessUtils.shouldRunInProcess(context, 1));
        assertFalse(ProcessUtils.shouldRunInProcess(context, 2));
        assertTrue(ProcessUtils.shouldRunInProcess(context, 3));
        assertFalse(ProcessUtils.shouldRunInProcess(context, 0));
    }
}
