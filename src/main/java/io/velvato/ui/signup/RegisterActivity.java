/*
 * Collects the sign-up fields, checks them locally and posts the name and email to the send-code
 * endpoint; the password is not part of this request. Only a success status stores the username,
 * email and password in static Utils fields and opens the verification screen. A loading dialog is
 * shown before each request and is dismissed on each of the three handled statuses or on a final
 * failure. When the response cannot be parsed, the request is retried through getServerUrl against
 * another server.
 */
package io.velvato.ui.signup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bravirel.android.R;

import io.velvato.network.HttpCall;
import io.velvato.network.HttpRequest;
import io.velvato.ui.BaseActivity;
import io.velvato.ui.verifycode.VerifyCodeActivity;
import io.velvato.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    /**
     * Bound once in initUI and read on each register tap.
     */
    private EditText etUsername, etEmail, etPassword, etCPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);

        initUI();
    }

    private void initUI(){
        etUsername = findViewById(R.id.et_username);
        etEmail = findViewById(R.id.et_email);
        etPassword = findViewById(R.id.et_password);
        etCPassword = findViewById(R.id.et_confirm_password);

        findViewById(R.id.bt_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = etUsername.getText().toString();
                String password = etPassword.getText().toString();
                String cPassword = etCPassword.getText().toString();
                String email = etEmail.getText().toString();

                // The checks run in order and stop at the first failure: empty username, empty
                // email, either password empty, then mismatch. For example, "abc" against "abd"
                // gives the mismatch toast. Nothing is trimmed, so a field holding only spaces
                // passes the empty checks.
                if(username.equals(""))
                    showToast(getString(R.string.error_empty_username));
                else if(email.equals(""))
                    showToast(getString(R.string.error_empty_email));
                else if(password.equals("") || cPassword.equals(""))
                    showToast(getString(R.string.error_empty_password));
                else if(!password.equals(cPassword)){
                    showToast(getString(R.string.error_match_password));
                }
                else {
                    sendEmail(username, email, password);
                }
            }
        });

        findViewById(R.id.tv_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void sendEmail(final String username, final String email, final String password){
        showLoadingDialog();
        HttpCall httpCall = new HttpCall();
        httpCall.setMethodtype(1);
        httpCall.setUrl(Utils.BASE_URL + Utils.URL_SEND_CODE);

        // Only name and email go into the request, and the password stays in memory until a
        // success response.
        HashMap<String, String> params = new HashMap<>();
        params.put("name", username);
        params.put("email", email);

        httpCall.setParams(params);

        new HttpRequest(){
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    JSONObject content = new JSONObject(response);
                    // "status" must be present and hold an integer; a response that is not JSON or
                    // lacks the key throws JSONException and goes to the retry path below.
                    int result_code = (Integer) content.get("status");

                    // On success the dialog is dismissed before the fields are stored. This screen
                    // stays on the back stack under the verification screen, so back returns to
                    // the filled form.
                    if (result_code == Utils.RESULT_SUCCESS) {
                        scheduleDismiss();
                        Utils.userName = username;
                        Utils.userEmail = email;
                        Utils.userPassword = password;

                        goToVerifyPage();

                    } else if (result_code == Utils.RESULT_FAILED) {
                        showToast(getString(R.string.error_not_send));
                        scheduleDismiss();
                    } else if(result_code == Utils.RESULT_USER_EXIST){
                        showToast(getString(R.string.error_duplicated));
                        scheduleDismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a parse failure the same values are resent to the next server, until
                    // each server has been tried.
                    if (getServerUrl()) {
                        // The recursive call shows the loading dialog again before issuing the new
                        // request.
                        sendEmail(username, email, password);
                    } else {
                        showToast(getString(R.string.error_not_send));
                        scheduleDismiss();
                    }
                }
            }
        }.execute(httpCall);
    }

    /**
     * Starts verification without finishing this activity.
     */
    private void goToVerifyPage(){
        Intent intent = new Intent(RegisterActivity.this, VerifyCodeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
    }

    public void showLoadingDialog() {
        loading.show();
    }
    private void showToast(String content){
        // Uses the application context, unlike the activity context used by SettingActivity's
        // toasts.
        Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
    }
    /**
     * Dismisses at once; nothing is scheduled despite the name.
     */
    public void scheduleDismiss() {loading.dismiss();}

    @Override
    protected Context getContext() {
        return RegisterActivity.this;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_register;
    }
}
