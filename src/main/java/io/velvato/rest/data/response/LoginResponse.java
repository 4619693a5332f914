package io.velvato.rest.data.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the session-key reply, which has a numeric "result" code.
 */
public class LoginResponse {

    @SerializedName("result")
    @Expose
    private int result;

    public int getResult() {
        return result;
    }
}
