package io.velvato.rest.data.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the user-info reply, which has a numeric "result" code and the account fields.
 */
public class GetUserInfoResponse {

    @SerializedName("result")
    @Expose
    private int result;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("rec")
    @Expose
    private String rec;
    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("product_name")
    @Expose
    private String productName;
    @SerializedName("info_value")
    @Expose
    private String infoValue;
    @SerializedName("value")
    @Expose
    private String value;

    public int getResult() {
        return result;
    }

    public String getEmail() {
        return email;
    }

    public String getRec() {
        return rec;
    }

    public String getUsername() {
        return username;
    }

    public String getProductName() {
        return productName;
    }

    public String getInfoValue() {
        return infoValue;
    }

    public String getValue() {
        return value;
    }
}
