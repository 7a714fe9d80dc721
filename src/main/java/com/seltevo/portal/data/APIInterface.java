/*
 * Declares the portal's REST endpoints as Retrofit calls; Retrofit.create on an instance from
 * APIClient turns them into a working implementation. Paths under api/v1/public cover login,
 * registration, password creation, the version check and startup data. Paths under api/v1/auth
 * cover the profile, authorizations, CRs, QR check-in, NOC time registration and symptom
 * declarations, and rely on the Bearer header the client adds once a login is stored. Query and
 * part names come from Define. Most bodies are caller-built RequestBody objects; two endpoints
 * take typed objects that Gson serializes.
 */
package com.seltevo.portal.data;

import com.seltevo.portal.data.response.BaseResponse;
import com.seltevo.portal.data.response.CheckForUpdate;
import com.seltevo.portal.data.response.CheckInResponse;
import com.seltevo.portal.data.response.CheckSymptomResponse;
import com.seltevo.portal.data.response.ListAuthResponse;
import com.seltevo.portal.data.response.ListCRResponse;
import com.seltevo.portal.data.response.LoginResponse;
import com.seltevo.portal.data.response.QRCodeResponse;
import com.seltevo.portal.data.response.RegisterTimeNOCResponse;
import com.seltevo.portal.data.response.UnitResponse;
import com.seltevo.portal.entity.Auth;
import com.seltevo.portal.entity.CR;
import com.seltevo.portal.entity.InitCheckIn;
import com.seltevo.portal.entity.Symptom;
import com.seltevo.portal.entity.User;
import com.google.gson.JsonObject;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import static com.seltevo.portal.data.Define.ADDRESS;
import static com.seltevo.portal.data.Define.BIRTHDAY;
import static com.seltevo.portal.data.Define.CONTACT_NUMBER;
import static com.seltevo.portal.data.Define.CR_ID;
import static com.seltevo.portal.data.Define.CR_TYPE_ID;
import static com.seltevo.portal.data.Define.DNI;
import static com.seltevo.portal.data.Define.EMAIL;
import static com.seltevo.portal.data.Define.EMPL_ID;
import static com.seltevo.portal.data.Define.FROM_DATE_TIME;
import static com.seltevo.portal.data.Define.NAME;
import static com.seltevo.portal.data.Define.PAGE;
import static com.seltevo.portal.data.Define.REASON;
import static com.seltevo.portal.data.Define.STATUS;
import static com.seltevo.portal.data.Define.SUB_CR_TYPE_ID;
import static com.seltevo.portal.data.Define.TO_DATE_TIME;

public interface APIInterface {
    /**
     * A RequestBody argument is sent exactly as the caller built it; Gson is used only to decode
     * the LoginResponse.
     */
    @POST("api/v1/public/login")
    Call<LoginResponse> login(@Body RequestBody params);

    /**
     * The sec variants of login and register use a separate path under public/sec but take and
     * return the same types.
     */
    @POST("api/v1/public/sec/login")
    Call<LoginResponse> loginForSecurity(@Body RequestBody params);

    @POST("api/v1/public/register")
    Call<User> register(@Body RequestBody params);

    @POST("api/v1/public/sec/register")
    Call<User> registerForSecurity(@Body RequestBody params);

    @POST("api/v1/public/createpassword")
    Call<User> createPassword(@Body RequestBody params);

    /**
     * The DNI is sent as a query string on a body-less GET, e.g.
     * api/v1/public/sec/active?dni=value.
     */
    @GET("api/v1/public/sec/active")
    Call<User> activeSecurity(@Query(DNI) String dni);

    @POST("api/v1/public/checkVersionApp")
    Call<CheckForUpdate> checkUpdate(@Body RequestBody params);

    /**
     * Decoded into UnitResponse, which holds offices, CR types, holidays, NOC times and the
     * check-in timeout.
     */
    @GET("api/v1/public/init")
    Call<UnitResponse> init();

    /**
     * This multipart overload sends an avatar file plus the contact number. The file part has no
     * name in the annotation, so its name comes from the MultipartBody.Part itself.
     */
    @Multipart
    @PUT("api/v1/auth/profile")
    Call<User> updateProfile(@Part MultipartBody.Part avatar, @Part(CONTACT_NUMBER) RequestBody body);

    /**
     * Sends five named text parts and no avatar to the same profile endpoint.
     */
    @Multipart
    @PUT("api/v1/auth/profile")
    Call<User> updateProfileSymptomDeclaration(@Part(CONTACT_NUMBER) RequestBody phone, @Part(ADDRESS) RequestBody address, @Part(BIRTHDAY) RequestBody birthday, @Part(EMAIL) RequestBody email, @Part(NAME) RequestBody name);

    /**
     * Same profile endpoint with only the contact number part.
     */
    @Multipart
    @PUT("api/v1/auth/profile")
    Call<User> updateProfile(@Part(CONTACT_NUMBER) RequestBody params);

    /**
     * Returns the raw ResponseBody, because no typed result is decoded.
     */
    @PUT("api/v1/auth/logout")
    Call<ResponseBody> logout();

    //For Authorization
    @GET("api/v1/auth/employee")
    Call<ListAuthResponse> getListAuth(@Query(PAGE) int page);

    /**
     * Create and edit share one path and differ only in the HTTP method: POST here, PUT below.
     */
    @POST("api/v1/auth/employee/authorization")
    Call<Auth> createAuth(@Body RequestBody params);

    @PUT("api/v1/auth/employee/authorization")
    Call<Auth> editAuth(@Body RequestBody params);

    //For CR:
    @GET("api/v1/auth/cr/list/employee")
    Call<ListCRResponse> getListStaffCR(@Query(PAGE) int page);

    /**
     * The QR payload comes back as a string inside QRCodeResponse.
     */
    @POST("api/v1/auth/cr/qr")
    Call<QRCodeResponse> getQRCode(@Body RequestBody params);

    /**
     * Multipart CR creation with a certificate file. Each text field is its own part, named from
     * Define.
     */
    @Multipart
    @POST("api/v1/auth/cr/createWithCertificate")
    Call<CR> createCR(@Part MultipartBody.Part file, @Part(EMPL_ID) RequestBody emplID, @Part(CR_TYPE_ID) RequestBody crTypeId,
                      @Part(FROM_DATE_TIME) RequestBody fromDateTime, @Part(TO_DATE_TIME) RequestBody toDateTime,
                      @Part(REASON) RequestBody reason, @Part(SUB_CR_TYPE_ID) RequestBody subCrTypeId);

    /**
     * Edit sends the same fields as create, plus the CR id and status parts.
     */
    @Multipart
    @PUT("api/v1/auth/cr/editWithCertificate")
    Call<CR> editCR(@Part MultipartBody.Part file, @Part(EMPL_ID) RequestBody emplID, @Part(CR_ID) RequestBody crId, @Part(CR_TYPE_ID) RequestBody crTypeId,
                    @Part(FROM_DATE_TIME) RequestBody fromDateTime, @Part(TO_DATE_TIME) RequestBody toDateTime,
                    @Part(REASON) RequestBody reason, @Part(SUB_CR_TYPE_ID) RequestBody subCrTypeId, @Part(STATUS) RequestBody status);

    /**
     * Overloads without a certificate send one caller-built body to separate create and edit
     * paths.
     */
    @POST("api/v1/auth/cr/create")
    Call<CR> createCR(@Body RequestBody params);

    @PUT("api/v1/auth/cr/edit")
    Call<CR> editCR(@Body RequestBody params);

   @PUT("api/v1/auth/cr/confirm")
    Call<CR> confirmCR(@Body RequestBody params);

    /**
     * The page number goes in the page query parameter; the content list of ListCRResponse holds
     * that page's CRs.
     */
    @GET("api/v1/auth/cr/list")
    Call<ListCRResponse> getListMyCR(@Query(PAGE) int page);

    @GET("api/v1/auth/cr/init-checkin")
    Call<InitCheckIn> initCheckIn();

    /**
     * {crId} is filled from the long argument, e.g. 42 gives api/v1/auth/cr/42.
     */
    @GET("api/v1/auth/cr/{crId}")
    Call<CR> getCrDetail(@Path("crId") long crId);

    /**
     * The result carries both the CR and an employee, see CheckInResponse.
     */
    @POST("api/v1/auth/cr/checkin")
    Call<CheckInResponse> checkInQRCode(@Body RequestBody params);

    /**
     * The typed body is serialized to JSON by Gson, unlike the RequestBody endpoints.
     */
    @POST("api/v1/auth/employee/register-noc-time")
    Call<RegisterTimeNOCResponse> registerTime(@Body RegisterTimeNOCRequest params);

    /**
     * Reads from config/symptom/check; checkDeclaration below reads from the separate
     * log/symptom/check path.
     */
    @GET("api/v1/auth/config/symptom/check")
    Call<BaseResponse> getStatusSymptomDeclaration();

    /**
     * The server returns a bare JSON array, so the result type is List<Symptom> with no wrapper
     * object.
     */
    @GET("api/v1/auth/symptom/list")
    Call<List<Symptom>> getListSymptom();

    /**
     * The private fields of SymptomRequest, empId and commentary, become the keys of the JSON
     * body.
     */
    @POST("api/v1/auth/log/symptom/save")
    Call<CheckSymptomResponse> saveDeclarationLog(@Body SymptomRequest symptomRequest);

    /**
     * Decoded into a generic JsonObject, so callers read its fields by name.
     */
    @GET("api/v1/auth/log/symptom/check")
    Call<JsonObject> checkDeclaration();
}
