/*
 * Fetches the user's account data asynchronously and hands it to the view set through setView.
 * Each callback hides the loading dialog; only a reply with a body also reaches onComplete.
 */
package io.velvato.ui.userinfo;

import android.util.Log;

import io.velvato.rest.RestService;
import io.velvato.rest.data.request.GetUserInfoRequest;
import io.velvato.rest.data.response.GetUserInfoResponse;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserInfoPresenter implements UserInfoContract.Presenter {

    protected final String TAG = getClass().getSimpleName();
    private UserInfoContract.View view;
    private RestService mService = RestService.getInstance();

    @Override
    public void setView(UserInfoContract.View view) {
        this.view = view;
    }

    @Override
    public void getUserInfo() {
        try {
            // The request has no fields set; if the call throws an IOException, only the stack
            // trace is printed and the view is not notified.
            mService.getUserInfo(new GetUserInfoRequest(), new Callback<GetUserInfoResponse>() {
                @Override
                public void onResponse(Call<GetUserInfoResponse> call, Response<GetUserInfoResponse> response) {
                    // A non-success HTTP status has no body: only the dialog is hidden, as on failure
                    if (response.body() == null) {
                        view.hideLoading();
                        return;
                    }
                    Log.d(TAG, "onResponse: " + response.body().getValue());
                    // Hiding before onComplete means the dialog is already gone if onComplete
                    // leaves for the intro screen.
                    view.hideLoading();
                    view.onComplete(response.body());
                }

                @Override
                public void onFailure(Call<GetUserInfoResponse> call, Throwable t) {
                    view.hideLoading();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
