/*
 * Stand-in for the Cocos2d-x engine's org.cocos2dx.lib.Cocos2dxLuaJavaBridge (its native Lua bridge),
 * which is not here. It prints each string that Lua receives, keeps it in `received`, and keeps the
 * retained Lua function handles in `retained`.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
    /** Every string handed to a Lua function, in order. */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /** The Lua function handles retained and not yet released (one entry per retain). */
    public static final List<Integer> retained = Collections.synchronizedList(new ArrayList<Integer>());

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        System.out.println("lua(" + luaFunctionId + ") <- " + value);
        received.add(value);
        return 0;
    }

    public static int retainLuaFunction(int luaFunctionId) {
        retained.add(luaFunctionId);
        return Collections.frequency(retained, luaFunctionId);
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        retained.remove(Integer.valueOf(luaFunctionId));
        return Collections.frequency(retained, luaFunctionId);
    }
}
