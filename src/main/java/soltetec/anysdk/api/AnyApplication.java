/*
 * Relays each Application lifecycle callback to the DPSAPI singleton after the superclass version
 * has run. The SDK thereby sees this application object's attached context, its configuration
 * changes, its creation and its termination.
 */
package soltetec.anysdk.api;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

public class AnyApplication extends Application {

    @Override
    public void attachBaseContext(Context base) {
        // The base context is attached first, so the SDK receives an application whose base
        // context is already set.
        super.attachBaseContext(base);

        //sdk获取application对象
        DPSAPI.getInstance().onAppAttachBaseContext(this, base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //sdk获取配置改变监听
        DPSAPI.getInstance().onAppConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //sdk获取生命周期中的application对象的onCreate()回调
        DPSAPI.getInstance().onAppCreate(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        //sdk获取生命周期中的application对象的onTerminate()回调
        DPSAPI.getInstance().onAppTerminate();
    }

}
