/*
 * Declares the SDK's server endpoints as a Retrofit service interface. Each method binds one
 * relative path constant to an HTTP verb and to how its parameter map is sent, and returns an
 * RxJava Observable of the response parsed into a BaseModel typed by its payload. Callers build
 * the map, get the implementation from a Retrofit instance set up elsewhere, and subscribe; with
 * Retrofit's RxJava adapter the request runs on subscription. Paths have no leading slash, so
 * Retrofit resolves them against the base URL's path.
 */
package api;

import com.soltetec.globalsdk.model.BaseModel;
import com.soltetec.globalsdk.model.BindInfoModel;
import com.soltetec.globalsdk.model.CheckPayModel;
import com.soltetec.globalsdk.model.CreateOrderModel;
import com.soltetec.globalsdk.model.DeviceUidList;
import com.soltetec.globalsdk.model.RoleInfosModel;
import com.soltetec.globalsdk.model.SwitchUserModel;
import com.soltetec.globalsdk.model.UserModel;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface OssApi {

    /**
     * Interface fields are implicitly static final compile-time constants, which is what lets the
     * annotations below use them; each path ends with a slash, which becomes part of the request
     * URL.
     */
    public String verifyPath = "ossdk/orders/verify/";
    public String bindInfoPath = "ossdk/account/getBindInfo/";
    public String guessAccountPath = "ossdk/account/guess/account/";
    public String roleInfosPath = "ossdk/account/roleInfos/";
    public String avaLanguagesPath = "ossdk/common/getAvaLanguages/";
    public String recoverAccountPath = "ossdk/account/recoverAccount/";
    public String exchangeUidPath = "ossdk/account/exchangeUid/";
    public String thirdLoginPath = "ossdk/account/third/login/";
    public String translatePath = "ossdk/common/translate/";
    public String registPath = "ossdk/account/regist/";
    public String detectTranslatePath = "ossdk/common/detectTranslate/";
    public String availableAidsPath = "ossdk/account/availableAids/";
    public String bindPath = "ossdk/account/bind/";
    public String createPreRegisterOrderPath = "ossdk/orders/createPreRegisterOrder/";
    public String createOrderPath = "ossdk/orders/create/";
    public String loginPath = "ossdk/account/login/";
    public String appendPath = "ossdk/analytics/append/";
    public String lastLoginTypePath = "ossdk/account/getLastLoginType/";
    public String newVerifyPath = "ossdk/orders/new/verify/";
    public String updateRegistTokenPath = "ossdk/account/updateRegistToken/";
    public String cancelAccountPath = "ossdk/account/cancelAccount/";


    @FormUrlEncoded
    @POST(verifyPath)
    public Observable<BaseModel<CheckPayModel>> verifyOrder(@FieldMap Map<String, Object> params);


    @FormUrlEncoded
    @POST(translatePath)
    public Observable<BaseModel<CheckPayModel>> translate(@FieldMap Map<String, String> params);


    @FormUrlEncoded
    @POST(registPath)
    public Observable<BaseModel<UserModel>> regist(@FieldMap Map<String, Object> params);

    /**
     * GET with the map sent as query parameters instead of a body; null values are rejected here
     * as they are for field maps.
     */
    @GET(bindInfoPath)
    public Observable<BaseModel<BindInfoModel>> getBindInfo(@QueryMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(loginPath)
    public Observable<BaseModel<UserModel>> login(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(exchangeUidPath)
    public Observable<BaseModel<SwitchUserModel>> exchangeUid(@FieldMap Map<String, Object> params);

    @GET(lastLoginTypePath)
    public Observable<BaseModel<CheckPayModel>> getLastLoginType(@QueryMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(thirdLoginPath)
    public Observable<BaseModel<UserModel>> thirdLogin(@FieldMap Map<String, Object> params);

    @GET(guessAccountPath)
    public Observable<BaseModel<CheckPayModel>> guessAccount(@QueryMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(createOrderPath)
    public Observable<BaseModel<CreateOrderModel>> createOrder(@FieldMap Map<String, Object> params);

    @GET(availableAidsPath)
    public Observable<BaseModel<DeviceUidList>> getAvailableAids(@QueryMap Map<String, Object> params);


    @GET(roleInfosPath)
    public Observable<BaseModel<RoleInfosModel>> getRoleInfos(@QueryMap Map<String, Object> params);

    /**
     * Declared with a raw BaseModel, so callers get the response without a typed payload;
     * recoverAccount and updateRegistToken below are declared the same way.
     */
    @FormUrlEncoded
    @POST(appendPath)
    public Observable<BaseModel> appendAnalytics(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(createPreRegisterOrderPath)
    public Observable<BaseModel<CheckPayModel>> createPreRegisterOrder(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(bindPath)
    public Observable<BaseModel<BindInfoModel>> bindAccount(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(cancelAccountPath)
    public Observable<BaseModel<CheckPayModel>> cancelAccount(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(detectTranslatePath)
    public Observable<BaseModel<CheckPayModel>> detectTranslate(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(newVerifyPath)
    public Observable<BaseModel<CheckPayModel>> newVerify(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST(recoverAccountPath)
    public Observable<BaseModel> recoverAccount(@FieldMap Map<String, Object> params);

    /**
     * Not form-encoded like the others: the whole map is serialized as the request body by
     * whichever converter the Retrofit instance was built with, so its encoding depends on that
     * setup.
     */
    @POST(updateRegistTokenPath)
    public Observable<BaseModel> updateRegistToken(@Body Map<String, Object> params);
}
