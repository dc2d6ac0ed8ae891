/*
 * Runs one startup task inside a dependency graph of tasks. runBefore links two tasks so that the
 * later one holds the earlier one as a dependency and the earlier one lists it as a follower.
 * start() moves a task from idle to queued and posts it to the main-thread handler or the shared
 * executor. Once doWork returns, the task is marked finished, its elapsed time is reported, and
 * each follower is told. A follower starts itself when its last dependency has been removed.
 * Callbacks are then fired and the follower and callback lists are cleared.
 */
package com.soltetec.globalsdk.launcher.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import app.inner.core.task.TaskExecutors;
import app.inner.core.task.TaskTimeListener;
import app.startup.util.ProcessUtils;

/**
 * 任务
 */
public abstract class Worker {

    /**
     * The state only moves forward: IDLE becomes QUEUED in start(), then RUNNING and FINISHED
     * inside the runnable, and nothing here sets it back to IDLE.
     */
    public static final int STATE_IDLE = 0;// 初始化状态
    public static final int STATE_RUNNING = 1;//线程启动
    public static final int STATE_FINISHED = 2;//已完成
    public static final int STATE_QUEUED = 3;//已提交，等待执行

    public static final int PRIORITY_DEFAULT = 0;// 默认优先级
    /**
     * One executor is shared by every non-main-thread worker.
     */
    private static ExecutorService EXECUTOR = TaskExecutors.getExecutor(); //启动任务的线程池
    private static Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());//主线程
    public String taskName;//任务名
    /**
     * Holds the dependencies that have not yet finished; onDependencyFinished shrinks it and
     * starts this task once it is empty.
     */
    public Set<Worker> dependencies;//依赖的Task
    private int delayMillis = 0;//延迟启动多少
    /**
     * Passed to Process.setThreadPriority on the thread that runs doWork; it is 0 unless it is
     * set.
     */
    private int priority;//优先级
    private List<TaskListener> callbacks = new ArrayList<>();
    private Runnable taskRunnable;
    /**
     * The field is volatile, so isRunning, isFinished and getState on other threads see the latest
     * write from the running thread.
     */
    private volatile int state = STATE_IDLE;
    /**
     * Holds the workers registered through runBefore, each of which waits on this one.
     */
    private List<Worker> followers;
    private boolean runOnMainThread;
    private TaskTimeListener timeListener;

    {
        // The instance initializer runs for every constructor, so both collections exist whichever
        // constructor is used.
        followers = new ArrayList<>();
        dependencies = new HashSet<>();
    }

    public Worker(String taskName) {
        this(taskName, PRIORITY_DEFAULT);
    }

    /**
     * This constructor leaves priority at PRIORITY_DEFAULT; the other two leave runOnMainThread
     * false.
     */
    public Worker(String taskName, boolean runOnMainThread) {
        this.taskName = taskName;
        this.runOnMainThread = runOnMainThread;
    }

    public Worker(String taskName, int priority) {
        this.taskName = taskName;
        this.priority = priority;
    }

    public static int getPriorityOf(Worker task) {
        return task.priority;
    }

    public static void setStateOf(Worker task, int state) {
        task.setState(state);
    }

    public void setDelayMillis(int delayMillis) {
        this.delayMillis = delayMillis;
    }

    private void setState(int state) {
        this.state = state;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isRunning() {
        return state == STATE_RUNNING;
    }

    public boolean isFinished() {
        return state == STATE_FINISHED;
    }

    /**
     * 将该任务前执行的Task添加进来
     * @param task 依赖的Task
     */
    public void addDependency(Worker task) {
        // The set is a HashSet, so adding the same task twice keeps one entry, and one finish
        // notification is enough to clear it.
        dependencies.add(task);
    }

    public void reportElapsed(long elapsed) {
        // The listener is read into a local once, so the null check and the call use the same
        // reference even if setTimeListener runs in between.
        TaskTimeListener listener = timeListener;
        if (listener != null) {
            listener.recordElapsed(taskName, elapsed);
        }
    }

    /**
     * 上一个Task执行完成后会调用下一个Task的这个方法
     *
     * @param task 上一个完成的task
     */
    public void onDependencyFinished(Worker task) {
        // The lock makes the remove-then-check step atomic, so only the last finishing dependency
        // sees the set empty. For example, with {A, B}, A finishing leaves {B}, and B finishing
        // leaves {}, which calls start(). An already empty set is skipped, so this path does not
        // start a task again.
        synchronized (this) {
            if (!dependencies.isEmpty()) {
                dependencies.remove(task);
                if (dependencies.isEmpty()) {
                    start();
                }
            }
        }
    }

    public void addCallback(TaskListener callback) {
        // Duplicates are detected with equals through a linear scan, and a repeated listener is
        // not added.
        if (!this.callbacks.contains(callback)) {
            this.callbacks.add(callback);
        }
    }

    public void setTimeListener(TaskTimeListener recoder) {
        timeListener = recoder;
    }

    /**
     * 添加在当前任务完成后执行的任务
     */
    public void runBefore(Worker worker) {
        if (worker == this) {
            throw new RuntimeException("A task should not after itself.");
        }
        // Both sides are linked here: the worker waits on this task, and notifyFinished on this
        // task reaches the worker.
        worker.addDependency(this);
        this.followers.add(worker);
    }

    public void reset() {
        // This runs at the end of the runnable; dependencies are left as they are.
        followers.clear();
        callbacks.clear();
    }

    public abstract void doWork();

    /**
     * 提交任务执行：主线程任务投递到主线程Handler，其它任务交给线程池
     */
    public void start() {
        synchronized (this) {
            // Only an IDLE task may be started, so a second start, including one reached through a
            // dependency cycle, throws.
            if (this.state != STATE_IDLE) {
                throw new RuntimeException("You try to run task " + this.taskName + " twice, " +
                        "is there a circular dependency?");
            }
            setState(STATE_QUEUED);
            if (taskRunnable == null) {
                this.taskRunnable = new Runnable() {
                    @Override
                    public void run() {
                        //设置线程优先级
                        Process.setThreadPriority(getPriorityOf(Worker.this));
                        long start = System.currentTimeMillis();
                        setStateOf(Worker.this, STATE_RUNNING);
                        // If doWork throws, the state stays RUNNING and the timing, notification
                        // and reset steps are skipped.
                        doWork();
                        setStateOf(Worker.this, STATE_FINISHED);
                        long end = System.currentTimeMillis();
                        // The elapsed time is the wall-clock difference in milliseconds.
                        reportElapsed(end - start);

                        // Followers are notified before reset() clears the list that this step
                        // reads.
                        notifyFinished();
                        //执行完成释放资源
                        reset();
                    }
                };
            }
            if (runOnMainThread) {
                MAIN_HANDLER.post(taskRunnable);
            } else {
                EXECUTOR.execute(taskRunnable);
            }
        }
    }

    public void notifyFinished() {
        // 通知后续依赖该任务的Task，并回调监听
        if (!followers.isEmpty()) {
            // Followers are notified, and may be started, in the order that
            // ProcessUtils.sortWorkers leaves them in.
            ProcessUtils.sortWorkers(followers);
            for (Worker task : followers) {
                task.onDependencyFinished(Worker.this);
            }
        }

        if (!callbacks.isEmpty()) {
            for (TaskListener callback : callbacks) {
                callback.onTaskFinished(taskName);
            }
            // The list is cleared after firing, so each callback gets at most one onTaskFinished.
            callbacks.clear();
        }
    }

    public void removeDependency(Worker dependencyTask) {
        // This runs without the lock and does not start the task even if the set becomes empty.
        dependencies.remove(dependencyTask);
    }

    public int getState() {
        return state;
    }

    public void setName(String name) {
        this.taskName = name;
    }

    public int getDelayMillis() {
        return delayMillis;
    }

    public interface TaskListener {
        void onTaskFinished(String taskName);
    }

}
