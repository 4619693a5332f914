/*
 * Collects a free-text support message and sends it, with the stored user id and name, to the
 * server's notice address. Pressing submit checks the text; then trySend shows the loading dialog
 * and starts an asynchronous request. Its response handler reads a status code, shows a toast on
 * success and dismisses the dialog. When the reply is not readable JSON, trySend calls itself
 * again after switching servers, so the request and the dialog show repeat once per remaining
 * server.
 */
package io.velvato.ui.support;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bravirel.android.R;

import io.velvato.network.HttpCall;
import io.velvato.network.HttpRequest;
import io.velvato.ui.BaseActivity;
import io.velvato.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Lets the user send a support message to the server.
 * */
public class SupportActivity extends BaseActivity {

    /**
     * Message field, set in onCreate before the submit listener can read it.
     */
    EditText etQuery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        etQuery = findViewById(R.id.et_content);
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = etQuery.getText().toString();
                // Only a completely empty field is refused; text made only of spaces is still
                // sent.
                if (!content.equals("")) {
                    trySend(content);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_empty_code),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Shows the loading dialog and sends the user id, name and message. The dialog is dismissed
     * once a response parses as JSON, or when every server has failed to answer.
     */
    private void trySend(final String content) {
        showLoadingDialog();
        HttpCall call = new HttpCall();
        // 1 selects the GET method
        call.setMethodtype(1);
        call.setUrl(Utils.BASE_URL + Utils.URL_NOTICE);

        HashMap<String, String> data = new HashMap<>();
        // Concatenating with an empty string turns the id into text whatever its type.
        data.put("user_id", "" + Utils.userID);
        data.put("user_name", "" + Utils.userName);
        data.put("content", content);
        call.setParams(data);
        new HttpRequest(){
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    JSONObject object = new JSONObject(response);
                    // The status is stored in the shared Utils field whatever its value, not only
                    // on success.
                    Utils.userStatus = (int) object.get("status");
                    if(Utils.userStatus == Utils.RESULT_SUCCESS){
                        Toast.makeText(getApplicationContext(), "Submitted successfully", Toast.LENGTH_SHORT).show();
                    }
                    // Reached for any status that parses, so a non-success reply closes the dialog
                    // without a message.
                    scheduleDismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // the response was unreadable: retry on the next server, until each server
                    // has been tried
                    if (getServerUrl()) {
                        // This recursive call shows the dialog again and builds a fresh request,
                        // with the same message, for the newly chosen server.
                        trySend(content);
                    } else {
                        scheduleDismiss();
                    }
                }
            }
        }.execute(call);
    }

    public void showLoadingDialog(){
        loading.show();
    }

    public void scheduleDismiss(){
        loading.dismiss();
    }



    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_support;
    }
}
