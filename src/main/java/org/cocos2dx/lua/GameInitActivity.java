/*
 * Shows a splash layout looked up by name, then three seconds later opens AppActivity and finishes
 * itself. The delay runs on a one-thread scheduled executor created in onCreate and stopped in
 * onDestroy, so onDestroy relies on onCreate having set that field.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import uk.lgl.MainActivity;

public class GameInitActivity extends AppCompatActivity {

    private ScheduledExecutorService executorService;

    /**
     * Looks up a layout id by its resource name at runtime; getIdentifier returns 0 when no layout
     * has that name, and setContentView would then fail.
     */
    public static int getLayoutId(Context context,String name){
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Called before super.onCreate, so it receives the activity before the activity's own
        // creation steps run.
        MainActivity.Start(this);


        super.onCreate(savedInstanceState);
        Log.e("GameInitActivity","onCreate");
        setContentView(getLayoutId(GameInitActivity.this,"dps_splash_view"));
        Log.e("GameInitActivity","pushActivity");

        executorService = Executors.newSingleThreadScheduledExecutor();
        // The task runs on the executor's thread rather than the main thread, and startActivity
        // and finish are called from there.
        executorService.schedule(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(GameInitActivity.this,AppActivity.class));
                finish();
            }
        },3, TimeUnit.SECONDS);
        // The worker thread ends once the scheduled start has run.
        executorService.shutdown();
    }

    @Override
    protected void onDestroy() {
        // A splash destroyed early (e.g. rotated) starts no game activity of its own.
        executorService.shutdownNow();
        super.onDestroy();
    }
}
