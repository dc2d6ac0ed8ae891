/*
 * Schedules named, empty delayed messages on a main-looper Handler by mapping each string name to
 * an integer message id. A name can then be cancelled through removeMessages. When one named
 * message is delivered, any still-pending messages with the same id are cleared.
 */
package app.startup.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MainHandler {

    private static Map<String, Integer> messageIds = new ConcurrentHashMap<>();

    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Unregistered ids, such as those sent directly through getHandler, resolve to null
            // and are ignored.
            if (MainHandler.getMessageName(msg.what) != null) {
                MainHandler.removeMessages(MainHandler.getMessageName(msg.what));
            }
        }
    };

    public static Handler getHandler() {
        return handler;
    }

    public static String getMessageName(int id) {
        return findMessageName(id);
    }

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long time) {
        handler.postDelayed(runnable, time);
    }

    public static void removeMessages(String name) {
        // A name that was never sent has no id and no messages to remove.
        Integer id = messageIds.get(name);
        if (id != null) {
            handler.removeMessages(id);
        }
    }

    public static void sendMessageDelayed(String name, long time) {
        // The first new name gets id 1, the second id 2; a name that is sent again keeps its first
        // id.
        messageIds.putIfAbsent(name, messageIds.size() + 1);
        handler.sendEmptyMessageDelayed(messageIds.get(name), time);
    }

    /**
     * Reverse lookup by linear scan over every registered name.
     */
    private static String findMessageName(int id) {
        for (Map.Entry<String, Integer> entry : messageIds.entrySet()) {
            if (id == entry.getValue()) {
                return entry.getKey();
            }
        }
        return null;
    }

}
