/*
 * Adds the device model and system version from SdkConfig to every outgoing request, reading both
 * fields anew for each call.
 */
package api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Network interceptor of the SDK's client: every request that goes out on the network carries
 * the device model and the system version (SdkConfig) as headers.
 */
public class NetworkInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header replaces any value already set under that name, so each header is sent once.
        Request request = chain.request().newBuilder()
                .header("deviceModel", SdkConfig.deviceModel)
                .header("systemVersion", SdkConfig.systemVersion)
                .build();
        return chain.proceed(request);
    }
}
