package io.velvato.rest.data.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the init-session reply: a numeric "result" code, the csrf token and the session
 * id.
 */
public class GetSessionResponse {

    @SerializedName("result")
    @Expose
    private int result;
    @SerializedName("csrftoken")
    @Expose
    private String csrftoken;
    @SerializedName("sessionid")
    @Expose
    private String sessionid;

    public int getResult() {
        return result;
    }

    public String getCsrftoken() {
        return csrftoken;
    }

    public String getSessionid() {
        return sessionid;
    }
}
