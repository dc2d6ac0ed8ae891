/*
 * Adapts RxJava results into two callbacks, onSuccess and onFailure, which subclasses implement.
 * onNext treats each emitted value as a BaseModel and routes it by its server code, and it calls
 * onSuccess only for ErrorCode.SUCCESS. onError logs the stack trace, sorts the throwable into a
 * category and turns that category into a fixed Chinese message through dispatchError. Failures
 * that come from onError or from a caught exception reach onFailure with code -999, while server
 * failures carry the server's own code.
 */
package api;

import android.net.ParseException;
import android.util.Log;

import com.soltetec.globalsdk.api.SoltetecApi;
import com.soltetec.globalsdk.model.BaseModel;
import com.google.gson.JsonParseException;

import io.reactivex.observers.DisposableObserver;

import java.io.ByteArrayOutputStream;
import java.io.InterruptedIOException;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

public abstract class ApiObserver<T> extends DisposableObserver<T> {

    /**
     * These are the category constants picked by onError; dispatchError maps each one to a
     * message, but the code handed to onFailure is -999, not the constant.
     */
    public static final int UNKNOWN_ERROR_CODE = 1004;
    public static final int TIMEOUT_CODE = 1005;
    public static final int CONNECT_ERROR_CODE = 1006;
    public static final int NETWORK_TIMEOUT_CODE = 1007;
    public static final int PARSE_ERROR_CODE = 1008;
    public static final int BASE_ERROR_CODE = 100000;


    /**
     * 返回成功
     *
     *
     * @param result
     */
    public abstract void onSuccess(T result);

    /**
     * 返回失败
     *
     * @param msg
     */
    public abstract void onFailure(final int code, String msg);

    @Override
    public void onStart() {

    }

    @Override
    public void onError(Throwable e) {
        // The full stack trace is captured into a string so that it goes out as one Log.e entry
        // under the GameSDK tag.
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        e.printStackTrace(new PrintStream(buf));
        Log.e("GameSDK", ">>>>>>>onError  :   " + buf.toString());


        // The checks run in order and the first matching type wins; for example, an HttpException
        // maps to NETWORK_TIMEOUT_CODE and a ConnectException to CONNECT_ERROR_CODE.
        if (e instanceof HttpException) {
            dispatchError(NETWORK_TIMEOUT_CODE);
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            dispatchError(CONNECT_ERROR_CODE);
        } else if (e instanceof InterruptedIOException) {
            dispatchError(TIMEOUT_CODE);
        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            dispatchError(PARSE_ERROR_CODE);
            e.printStackTrace();
        } else {
            // Any unmatched throwable is reported with its toString text, and a null throwable
            // gets a fixed unknown-network-error message.
            if (e != null) {
                onFailure(-999, e.toString());
            } else {
                onFailure(-999, "未知网络错误");

            }
        }
    }

    /*
      * 构建错误json
      */
    private String buildErrorJson(int failCode, String exceptionString) {
        // Builds an object with failCode and exceptionString keys; if a put fails, the string
        // holds whatever keys were added before it.
        JSONObject object = new JSONObject();
        try {
            object.put("failCode", failCode);
            object.put("exceptionString", exceptionString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /*
     * 分发错误
     */


    private void dispatchError(int errorCode) {
        // A code with no matching case falls through, and onFailure is not called.
        switch (errorCode) {
            case UNKNOWN_ERROR_CODE:
                onFailure(-999, "未知错误");
                break;

            case CONNECT_ERROR_CODE:
                onFailure(-999, "连接错误");

                break;

            case TIMEOUT_CODE:
                onFailure(-999, "连接超时");

                break;

            case NETWORK_TIMEOUT_CODE:
                onFailure(-999, "网络超时");

                break;

            case PARSE_ERROR_CODE:
                onFailure(-999, "数据解析失败");
                break;
        }
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onNext(T result) {
        try {
            // The cast throws ClassCastException when T is not a BaseModel, and the catch below
            // reports that as a -999 failure; an exception thrown from onSuccess is caught and
            // reported the same way.
            BaseModel baseModel = (BaseModel) result;
            if (baseModel.getCode() == ErrorCode.SUCCESS) {
                onSuccess(result);
            } else if (baseModel.getCode() == ErrorCode.TOKEN_INVALID) {
                onFailure(baseModel.getCode(), baseModel.getMsg());
                SoltetecApi.getInstance().showThirdLoginDialog();
            } else if (baseModel.getCode() == ErrorCode.PUBLIC_DIALOG) {
                // For PUBLIC_DIALOG neither onSuccess nor onFailure is called, so the caller gets
                // no callback for this response.
                SoltetecApi.getInstance().showPublicDialog();
            } else {

                onFailure(baseModel.getCode(), baseModel.getMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
            onFailure(-999, e.toString());


        }
    }
}
