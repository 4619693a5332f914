package io.velvato.rest.data.request;

/**
 * Each public String field is sent as one multipart part (see RestService.convertPartMap). Ties
 * the v1 session to the account.
 */
public class LoginRequest {

    public String csrfmiddlewaretoken;
    public String username;
    public String password;
}
