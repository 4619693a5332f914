/*
 * Declares the server's REST endpoints for Retrofit; each method returns a Call that has not been
 * sent yet. One GET opens a session and takes no arguments. Every other endpoint is a multipart
 * POST that takes a cookie header value and a map of named form parts. Relative paths resolve
 * against the base URL the Retrofit instance was built with. The server-list and server-check
 * endpoints declare absolute URLs instead and so bypass that base URL.
 */
package io.velvato.rest;

import io.velvato.rest.data.response.ChangePasswordResponse;
import io.velvato.rest.data.response.CheckLoginResponse;
import io.velvato.rest.data.response.CheckVersionResponse;
import io.velvato.rest.data.response.GetCheckServerResponse;
import io.velvato.rest.data.response.GetCodeDetailResponse;
import io.velvato.rest.data.response.GetPriceInfoResposne;
import io.velvato.rest.data.response.GetServerListResponse;
import io.velvato.rest.data.response.GetSessionResponse;
import io.velvato.rest.data.response.GetUserInfoResponse;
import io.velvato.rest.data.response.GlobalPaymentResponse;
import io.velvato.rest.data.response.KoreanPaymentResponse;
import io.velvato.rest.data.response.LoginResponse;
import io.velvato.rest.data.response.LogoutResponse;
import io.velvato.rest.data.response.SignUpResponse;
import io.velvato.rest.data.response.StartVpnResponse;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

public interface ITitanService {

    /**
     * Takes no cookie, so it can run before any session exists. RestService reads the CSRF token
     * and session id from its response to build the cookie used by the other calls.
     */
    @GET("v1/app_init_session")
    Call<GetSessionResponse> getSession();

    /**
     * Each map entry becomes one form part named by its key, and the cookie string is sent
     * unchanged as the Cookie header.
     */
    @Multipart
    @POST("v1/app_get_detail")
    Call<GetCodeDetailResponse> getCodeDetail(
            @Header("cookie") String cookie,
            @PartMap Map<String, RequestBody> params
    );

    @Multipart
    @POST("v1/app_android_version")
    Call<CheckVersionResponse> checkVersion(
            @Header("cookie") String cookie,
            @PartMap Map<String, RequestBody> params
    );

    /**
     * Because this URL is absolute, changing the base URL does not redirect this call.
     */
    @Multipart
    @POST("https://203.0.113.10/v1/app_get_server_list")
    Call<GetServerListResponse> getServerList(
            @Header("cookie") String cookie,
            @PartMap Map<String, RequestBody> params
    );

    /**
     * Like the server list call, this request ignores the base URL.
     */
    @Multipart
    @POST("https://203.0.113.10/v1/app_check_server")
    Call<GetCheckServerResponse> checkServer(
            @Header("cookie") String cookie,
            @PartMap Map<String, RequestBody> params
    );

    @Multipart
    @POST("v1/app_user_signup")
    Call<SignUpResponse> signUp(
            @Header("cookie") String cookie,
            @PartMap Map<String, RequestBody> params
    );

    @Multipart
    @POST("v1/app_session_key")
    Call<LoginResponse> login(
            @Header("cookie") String cookie,
            @PartMap Map<String, RequestBody> params
    );

    /**
     * As with every POST here, the CSRF token travels as a form part that RestService puts into
     * the request object, not as a header.
     */
    @Multipart
    @POST("v1/app_get_userinfo")
    Call<GetUserInfoResponse> getUserInfo(
            @Header("cookie") String cookie,
            @PartMap Map<String, RequestBody> params
    );

    @Multipart
    @POST("v1/app_check_login")
    Call<CheckLoginResponse> checkLogin(
            @Header("cookie") String cookie,
            @PartMap Map<String, RequestBody> params
    );

    @Multipart
    @POST("v1/app_user_logout")
    Call<LogoutResponse> logout(
            @Header("cookie") String cookie,
            @PartMap Map<String, RequestBody> params
    );

    @Multipart
    @POST("v1/app_change_password")
    Call<ChangePasswordResponse> changePassword(
            @Header("cookie") String cookie,
            @PartMap Map<String, RequestBody> params
    );

    @Multipart
    @POST("v1/app_start_vpn")
    Call<StartVpnResponse> startVpn(
            @Header("cookie") String cookie,
            @PartMap Map<String, RequestBody> params
    );

    @Multipart
    @POST("v1/app_get_price")
    Call<GetPriceInfoResposne> getPriceInfo(
            @Header("cookie") String cookie,
            @PartMap Map<String, RequestBody> params
    );

    @Multipart
    @POST("v1/app_payletter_global")
    Call<GlobalPaymentResponse> globalPaymentRequest(
            @Header("cookie") String cookie,
            @PartMap Map<String, RequestBody> params
    );

    @Multipart
    @POST("v1/app_payletter_korea")
    Call<KoreanPaymentResponse> koreanPaymentRequest(
            @Header("cookie") String cookie,
            @PartMap Map<String, RequestBody> params
    );
}
