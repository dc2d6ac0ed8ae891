/*
 * Feeds answers and exceptions straight into ApiObserver's onNext and onError through a subclass
 * that records which callback fired as one string, "ok" or "code msg", so each case is checked
 * with one assertEquals.
 */
package api;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.soltetec.globalsdk.model.BaseModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

/** How ApiObserver maps answers and transport errors onto onSuccess and onFailure. */
@RunWith(RobolectricTestRunner.class)
public class ApiObserverTest {

    private static class Recorder extends ApiObserver<Object> {
        String result;

        @Override
        public void onSuccess(Object r) {
            result = "ok";
        }

        @Override
        public void onFailure(int code, String msg) {
            result = code + " " + msg;
        }
    }

    private static String next(Object answer) {
        // A fresh Recorder per call keeps one case's result from leaking into the next.
        Recorder r = new Recorder();
        r.onNext(answer);
        return r.result;
    }

    private static String error(Throwable e) {
        Recorder r = new Recorder();
        r.onError(e);
        return r.result;
    }

    @Test
    public void answersSucceedOnlyWithCodeOne() {
        assertEquals("ok", next(new Gson().fromJson("{\"code\":1,\"msg\":\"\"}", BaseModel.class)));
        assertEquals("-9 no account", next(new Gson().fromJson("{\"code\":-9,\"msg\":\"no account\"}", BaseModel.class)));
        // Anything that is not a BaseModel fails with -999; only the code is checked, by splitting
        // at the first space.
        assertEquals(-999, Integer.parseInt(next("not a model").split(" ")[0]));
    }

    @Test
    public void transportErrorsBecomeMinus999WithTheirKind() {
        // Each known transport error maps to -999 with its own fixed message, whatever the HTTP
        // status; any other exception gives -999 with its toString text.
        assertEquals("-999 网络超时", error(new HttpException(Response.error(500, ResponseBody.create(null, "")))));
        assertEquals("-999 连接错误", error(new ConnectException()));
        assertEquals("-999 连接超时", error(new SocketTimeoutException()));
        assertEquals("-999 数据解析失败", error(new JsonParseException("bad")));
        assertEquals("-999 java.lang.IllegalStateException: x", error(new IllegalStateException("x")));
    }
}
