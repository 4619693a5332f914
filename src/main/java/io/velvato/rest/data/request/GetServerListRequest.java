package io.velvato.rest.data.request;

/**
 * Each public String field is sent as one multipart part (see RestService.convertPartMap).
 */
public class GetServerListRequest {

    public String csrfmiddlewaretoken;
}
