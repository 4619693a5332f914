package io.velvato.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bravirel.android.R;

import io.velvato.ui.intro.IntroActivity;
import io.velvato.ui.signup.RegisterActivity;
import io.velvato.utils.Utils;

/**
 * Login screen. It reuses IntroActivity's login.php call (checkUser) and server list load
 * (getServerList, which opens MainActivity); IntroActivity.onCreate skips its launch steps here.
 */
public class LoginActivity extends IntroActivity {

    private EditText etUsername, etPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        etUsername = findViewById(R.id.et_username);
        etPassword = findViewById(R.id.et_password);

        findViewById(R.id.bt_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = etUsername.getText().toString();
                String password = etPassword.getText().toString();

                if (username.equals(""))
                    showToast(getString(R.string.error_empty_username));
                else if (password.equals(""))
                    showToast(getString(R.string.error_empty_password));
                else {
                    loading.show();
                    checkUser(username, password);
                }
            }
        });

        findViewById(R.id.tv_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
            }
        });
    }

    // checkUser calls this once login.php accepted the account: remember it for the next launch.
    @Override
    protected void getServerList(final String user_name, final String user_password) {
        loading.dismiss();
        Utils.setStringByKey(getApplicationContext(), user_name, "username");
        Utils.setStringByKey(getApplicationContext(), user_password, "password");
        super.getServerList(user_name, user_password);
    }

    // IntroActivity opens this screen when the login is refused (401); here the screen stays.
    @Override
    protected void goToLogin() {
        loading.dismiss();
        showToast(getString(R.string.error_login_failed));
    }

    private void showToast(String content) {
        Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_login;
    }
}
