package io.velvato.rest.data.request;

/**
 * Each public String field is sent as one multipart part (see RestService.convertPartMap).
 */
public class GlobalPaymentRequest {

    public String csrfmiddlewaretoken;
    public String month_type;
    public String session;
    public String pgcode;
}
