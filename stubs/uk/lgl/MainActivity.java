/*
 * Stand-in for uk.lgl.MainActivity, outside code that no registry serves; GameInitActivity calls
 * its Start(Context) before the splash. It starts nothing here.
 */
package uk.lgl;

import android.content.Context;

public class MainActivity {
    public static void Start(Context context) {
    }
}
