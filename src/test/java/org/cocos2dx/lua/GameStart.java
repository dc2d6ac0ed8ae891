/*
 * Reads standard input until it closes, after one host start, and hands each non-blank line to the
 * host as a command with its argument. After every command it prints the class name of the
 * activity then on top, so the output follows the screen flow line by line.
 */
package org.cocos2dx.lua;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The program's start (README's start command), not a test: the game in Robolectric with the
 * stand-in backend. Each line of standard input, "command {json}", goes to
 * DPSLuaHelper.commandFunction; the Lua bridge prints every reply that Lua receives, and this
 * prints the activity on top.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void run() throws Exception {
        GameHost host = new GameHost();
        host.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) continue;
            int space = line.indexOf(' ');
            // Only the first space splits, so "setLanguage {"language":"ja"}" becomes command
            // setLanguage with the JSON as argument. A line with no space, such as "logout", gets
            // an empty argument.
            host.command(space < 0 ? line : line.substring(0, space), space < 0 ? "" : line.substring(space + 1).trim());
            System.out.println("top: " + host.top.getClass().getName());
        }
    }
}
