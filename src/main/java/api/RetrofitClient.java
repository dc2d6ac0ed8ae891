/*
 * Lazily builds one shared Retrofit instance and hands out OssApi proxies from it. Both the base
 * URL and the logging level are decided from SoltetecApi's debug flag when the instance is first
 * created, so changing that flag later does not affect the existing client.
 */
package api;

import com.soltetec.globalsdk.api.SoltetecApi;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    private static RetrofitClient instance;
    private Retrofit retrofit = null;

    private RetrofitClient() {
        initialize();
    }

    private void initRetrofit() {
        String baseUrl = SoltetecApi.getInstance().isDebug() ? SdkConfig.testBaseUrl : SoltetecApi.getInstance().getBaseUrl();
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(createHttpClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * The first call constructs the client, so the debug flag and base URL that SoltetecApi
     * reports at that moment are the ones used for the rest of the process.
     */
    public static RetrofitClient getInstance() {
        if (instance == null)
            instance = new RetrofitClient();
        return instance;
    }

    private void initialize() {
        initRetrofit();
    }

    private OkHttpClient createHttpClient() {
        // In debug mode BODY writes full request and response headers and bodies to standard
        // output; otherwise nothing is logged.
        HttpLoggingInterceptor.Level level = SoltetecApi.getInstance().isDebug() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE;
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                System.out.println(message);
            }
        });
        httpLoggingInterceptor.setLevel(level);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // The logging interceptor runs as an application interceptor, once per call, while
        // NetworkInterceptor sees each network request; connection failures are retried.
        builder.addInterceptor(httpLoggingInterceptor).addNetworkInterceptor(new NetworkInterceptor()).retryOnConnectionFailure(true);

        return builder.build();
    }

    public OssApi createApi() {
        return retrofit.create(OssApi.class);
    }
}
