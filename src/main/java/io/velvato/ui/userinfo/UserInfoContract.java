/*
 * Pairs the user info screen's callbacks with its presenter: the presenter receives the view
 * through setView, then getUserInfo reports back through hideLoading and onComplete.
 */
package io.velvato.ui.userinfo;

import io.velvato.rest.data.response.GetUserInfoResponse;
import io.velvato.ui.BaseContract;

public interface UserInfoContract {

    interface View extends BaseContract.View{

        void showLoading();

        void hideLoading();

        void onComplete(GetUserInfoResponse response);
    }

    interface Presenter extends BaseContract.Presenter<View>{

        void setView(View view);

        void getUserInfo();
    }
}
