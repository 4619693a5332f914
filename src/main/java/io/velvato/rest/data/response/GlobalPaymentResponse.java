package io.velvato.rest.data.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the payment reply; "result" holds the address of the payment page.
 */
public class GlobalPaymentResponse {

    @SerializedName("result")
    @Expose
    public String result;
}
