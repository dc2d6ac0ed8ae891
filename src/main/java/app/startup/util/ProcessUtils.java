/*
 * Works out which process the code runs in and makes startup decisions from that. readProcCmdline
 * supplies the name first; the ActivityManager lookup is used only when that read gives nothing,
 * and its result is cached. The main process is the one whose name equals the package name, and
 * shouldRunInProcess uses that test to filter work by a process code. Workers are also ordered by
 * delay, and helpers close cursors and streams while swallowing errors.
 */
package app.startup.util;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import app.log.Logger;

import com.soltetec.globalsdk.launcher.task.Worker;

import java.io.Closeable;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProcessUtils {
    private static String cachedProcessName;

    private static Comparator<Worker> workerComparator = new Comparator<Worker>() {
        @Override
        public int compare(Worker w1, Worker w2) {
            // Orders workers by ascending delay, so the smallest delay runs first.
            return w1.getDelayMillis() - w2.getDelayMillis();
        }
    };

    public static boolean isMainProcess(Context context) {
        String packageName = context.getPackageName();
        String processName = getProcessName(context);
        //noinspection SimplifiableIfStatement
        if (packageName != null) {
            // equalsIgnoreCase returns false when processName is null, so an unknown name is
            // treated as a non-main process.
            return packageName.equalsIgnoreCase(processName);
        }
        return false;
    }

    private static String readProcCmdline() {

        // The cmdline file holds the process name followed by NUL bytes; a single read of up to
        // 1024 bytes is taken.
        String cmdlinePath = "/proc/" + android.os.Process.myPid() + "/cmdline";
        FileInputStream cmdlineStream = null;
        byte[] buffer = new byte[1024];
        int len = 0;
        String processName = null;

        try {
            cmdlineStream = new FileInputStream(cmdlinePath);
            len = cmdlineStream.read(buffer);
        } catch (Exception e) {
            Logger.debug(e.getLocalizedMessage());
        } finally {
            closeQuietly(cmdlineStream);
        }

        if (len > 0) {
            // trim removes the trailing NUL bytes as well as whitespace, because it strips every
            // char up to U+0020.
            processName = new String(buffer, 0, len).trim();
        }

        return processName;
    }

    public static String getProcessName(Context context) {
        String processName = readProcCmdline();

        // The slower ActivityManager lookup runs only if the cmdline read failed or came back
        // empty.
        if (TextUtils.isEmpty(processName) && context != null) {
            processName = lookupProcessName(context);
        }

        return processName;
    }

    public static void sortWorkers(List<Worker> workers) {
        if (workers.size() <= 1) {
            return;
        }

        // Collections.sort is stable, so workers with equal delays keep their given order.
        Collections.sort(workers, workerComparator);
    }

    /**
     * 3：所有进程；1：仅主进程；2：仅非主进程。
     */
    public static boolean shouldRunInProcess(Context context, int process) {
        // Any code other than 1, 2 or 3 falls through to false.
        if (process == 3) {
            return true;
        }

        if (isMainProcess(context) && process == 1) {
            return true;
        }

        if (!isMainProcess(context) && process == 2) {
            return true;
        }

        return false;
    }

    public static boolean isCurrentProcess(Context context, String targetProcessName) {
        return TextUtils.equals(targetProcessName, getProcessName(context));
    }

    public static boolean closeCursor(Cursor cursor) {
        if (cursor == null) {
            return false;
        }
        try {
            cursor.close();
            return true;
        } catch (Exception e) {
            Logger.debug(e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * Returns true only when close completed, and false for null or a failure.
     */
    public static boolean closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return false;
        }
        try {
            closeable.close();
            return true;
        } catch (Exception ignore) {
            // Empty
        }
        return false;
    }

    private static String lookupProcessName(Context context) {
        if (context == null) {
            return null;
        }

        // Only a successful match is cached, so a failed lookup is retried on the next call.
        if (cachedProcessName != null) {
            return cachedProcessName;
        }

        int pid = android.os.Process.myPid();

        cachedProcessName = null;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return cachedProcessName;
        }

        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return cachedProcessName;
        }

        // Matches the entry whose pid is this process's pid; if none matches, the result stays
        // null.
        for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
            if (info != null && info.pid == pid) {
                cachedProcessName = info.processName;
                break;
            }
        }

        return cachedProcessName;
    }
}
