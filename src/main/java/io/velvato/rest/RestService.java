/*
 * Wraps the endpoint interface in a lazily built singleton. It keeps the session cookie and CSRF
 * token in static fields and attaches both to each request. A caller first opens a session through
 * getSession, or through startSession, which also logs in, and setCookie then stores the token and
 * session id. Each later request method copies the token into its request object and flattens that
 * object's public fields into multipart parts. It then enqueues the call, and the result comes
 * back asynchronously through the supplied Retrofit Callback.
 */
package io.velvato.rest;

import android.util.Log;

import io.velvato.rest.data.request.ChangePasswordRequest;
import io.velvato.rest.data.request.CheckLoginRequest;
import io.velvato.rest.data.request.CheckVersionRequest;
import io.velvato.rest.data.request.GetCheckServerRequest;
import io.velvato.rest.data.request.GetCodeDetailRequest;
import io.velvato.rest.data.request.GetPriceInfoRequest;
import io.velvato.rest.data.request.GetServerListRequest;
import io.velvato.rest.data.request.GetUserInfoRequest;
import io.velvato.rest.data.request.GlobalPaymentRequest;
import io.velvato.rest.data.request.KoreanPaymentRequest;
import io.velvato.rest.data.request.LoginRequest;
import io.velvato.rest.data.request.LogoutRequest;
import io.velvato.rest.data.request.SignUpRequest;
import io.velvato.rest.data.request.StartVpnRequest;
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

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestService {
    private static RestService instance;
    /**
     * getInstance replaces this client with builder.build() before the first instance exists, so
     * Retrofit is always built with the builder's client.
     */
    private static OkHttpClient client = new OkHttpClient();
    private static OkHttpClient.Builder builder = new OkHttpClient.Builder();
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Read only when the instance is constructed; assigning it later does not change the existing
     * Retrofit object.
     */
    public static String BASE_URL = "https://www.vpn-service.example/";
    private Retrofit retrofit;
    private ITitanService service;

    /**
     * Shared by all requests and null until setCookie runs, so any call made before then carries
     * null values.
     */
    private static String csrftoken;
    private static String cookie;

    private RestService() {

        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        service = retrofit.create(ITitanService.class);
    }

    /**
     * Builds the client and service on the first call only; later calls return the same object for
     * the life of the process.
     */
    public static RestService getInstance() {
        if (instance == null) {
            client = builder.build();
            instance = new RestService();
        }
        return instance;
    }

    /**
     * Formats the Cookie header value; for example, token "t1" and sessid "s9" give "csrftoken=t1;
     * sessionid=s9". The token is also kept on its own because every request repeats it as a form
     * field.
     */
    public static void setCookie(String token, String sessid) {
        cookie = "csrftoken=" + token + "; sessionid=" + sessid;
        csrftoken = token;
    }

    /**
     * Enqueues the GET and returns at once; the shown body throws no IOException itself.
     */
    public void getSession(Callback<GetSessionResponse> callback) throws IOException {

        Call<GetSessionResponse> call = service.getSession();

        call.enqueue(callback);
    }

    // Opens the v1 session and ties it to the signed-in account
    public void startSession(String username, String password) {
        // The steps run in order: the login request is built only inside the session callback,
        // after setCookie, so it carries the fresh token and cookie. A null body or a network
        // failure ends the chain, and the empty login callbacks discard the login result.
        try {
            getSession(new Callback<GetSessionResponse>() {
                @Override
                public void onResponse(Call<GetSessionResponse> call, Response<GetSessionResponse> response) {
                    // Without a body there is no token or session id to store, so login is not
                    // attempted.
                    if (response.body() == null) return;
                    setCookie(response.body().getCsrftoken(), response.body().getSessionid());
                    LoginRequest request = new LoginRequest();
                    request.username = username;
                    request.password = password;
                    try {
                        // login reads the static token and cookie that were set just above.
                        login(request, new Callback<LoginResponse>() {
                            @Override
                            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                            }

                            @Override
                            public void onFailure(Call<LoginResponse> call, Throwable t) {
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<GetSessionResponse> call, Throwable t) {
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void getCodeDetail(GetCodeDetailRequest request, Callback<GetCodeDetailResponse> callback) throws IOException {
        // Each request method from here on follows the same pattern. It overwrites the request's
        // token field with the stored token before converting the fields, so any value the caller
        // put there is replaced.
        request.csrfmiddlewaretoken = csrftoken;

        Call<GetCodeDetailResponse> call = service.getCodeDetail(
                cookie,
                convertPartMap(request)
        );

        // enqueue sends the request asynchronously, and this method returns before the callback
        // runs.
        call.enqueue(callback);
    }

    public void signUp(SignUpRequest request, Callback<SignUpResponse> callback) throws IOException {

        request.csrfmiddlewaretoken = csrftoken;

        Call<SignUpResponse> call = service.signUp(
                cookie,
                convertPartMap(request)
        );

        call.enqueue(callback);
    }

    public void login(LoginRequest request, Callback<LoginResponse> callback) throws IOException{
        request.csrfmiddlewaretoken = csrftoken;

        Call<LoginResponse> call = service.login(
                cookie,
                convertPartMap(request)
        );

        call.enqueue(callback);
    }

    public void getUserInfo(GetUserInfoRequest request, Callback<GetUserInfoResponse> callback) throws IOException{
        request.csrfmiddlewaretoken = csrftoken;

        Call<GetUserInfoResponse> call = service.getUserInfo(
                cookie,
                convertPartMap(request));

        call.enqueue(callback);
    }

    public void checkLogin(CheckLoginRequest request, Callback<CheckLoginResponse> callback) throws IOException {
        request.csrfmiddlewaretoken = csrftoken;

        Call<CheckLoginResponse> call = service.checkLogin(
                cookie,
                convertPartMap(request)
        );

        call.enqueue(callback);
    }

    public void logout(LogoutRequest request, Callback<LogoutResponse> callback) throws  IOException {
        request.csrfmiddlewaretoken = csrftoken;

        Call<LogoutResponse> call = service.logout(
                cookie,
                convertPartMap(request)
        );

        call.enqueue(callback);
    }

    public void changePassword(ChangePasswordRequest request, Callback<ChangePasswordResponse> callback) throws IOException {
        request.csrfmiddlewaretoken = csrftoken;

        Call<ChangePasswordResponse> call = service.changePassword(
                cookie,
                convertPartMap(request)
        );

        call.enqueue(callback);
    }

    public void startVpn(StartVpnRequest request, Callback<StartVpnResponse> callback) throws IOException{
        request.csrfmiddlewaretoken = csrftoken;

        Call<StartVpnResponse> call = service.startVpn(
                cookie,
                convertPartMap(request)
        );

        call.enqueue(callback);
    }

    public void getPriceInfo(GetPriceInfoRequest request, Callback<GetPriceInfoResposne> callback) throws IOException{
        request.csrfmiddlewaretoken = csrftoken;

        Call<GetPriceInfoResposne> call = service.getPriceInfo(
                cookie,
                convertPartMap(request)
        );

        call.enqueue(callback);
    }

    public void globalPaymentRequest(GlobalPaymentRequest request, Callback<GlobalPaymentResponse> callback) throws IOException{
        request.csrfmiddlewaretoken = csrftoken;

        Call<GlobalPaymentResponse> call = service.globalPaymentRequest(
                cookie,
                convertPartMap(request)
        );

        call.enqueue(callback);
    }

    public void koreanPaymentRequest(KoreanPaymentRequest request, Callback<KoreanPaymentResponse> callback) throws IOException{
        request.csrfmiddlewaretoken = csrftoken;

        Call<KoreanPaymentResponse> call = service.koreanPaymentRequest(
                cookie,
                convertPartMap(request)
        );

        call.enqueue(callback);
    }

    public void checkVersion(CheckVersionRequest request, Callback<CheckVersionResponse> callback) throws IOException{
        request.csrfmiddlewaretoken = csrftoken;

        Call<CheckVersionResponse> call = service.checkVersion(
                cookie,
                convertPartMap(request)
        );

        call.enqueue(callback);
    }

    /**
     * This method and checkServer go to the absolute URLs declared in the interface rather than
     * BASE_URL, yet they send the same cookie.
     */
    public void getServerList(GetServerListRequest request, Callback<GetServerListResponse> callback) throws IOException{
        request.csrfmiddlewaretoken = csrftoken;

        Call<GetServerListResponse> call = service.getServerList(
                cookie,
                convertPartMap(request)
        );

        call.enqueue(callback);
    }

    public void checkServer(GetCheckServerRequest request, Callback<GetCheckServerResponse> callback) throws IOException{
        request.csrfmiddlewaretoken = csrftoken;

        Call<GetCheckServerResponse> call = service.checkServer(
                cookie,
                convertPartMap(request)
        );

        call.enqueue(callback);
    }

    // Turns each public String field of the request into a text/plain multipart part
    private Map<String, RequestBody> convertPartMap(Object data) {
        String name;
        String value;

        Map<String, RequestBody> sendParams = new HashMap<>();
        // getFields returns public fields only, inherited ones included, so only public request
        // fields are ever sent.
        Field[] fields = data.getClass().getFields();

        Log.d(TAG, "convertPartMap: " + fields.length);

        for (Field field : fields) {
            field.setAccessible(true);
            try {
                name = field.getName();
                // Every public field of a request class must be a String. Any other type throws
                // ClassCastException here, which this catch does not cover.
                value = (String) field.get(data);
                Log.d(TAG, "name: " + name);
                // Part names are the Java field names, so renaming a request field changes the
                // form key the server receives. For example, a field called username is sent as a
                // text/plain part named "username".
                sendParams.put(name, RequestBody.create(MediaType.parse("text/plain"), value));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        // getFields gives no fixed order and the result is a HashMap, so the order of the parts in
        // the body is not fixed.
        return sendParams;
    }
}
