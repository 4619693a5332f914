package io.velvato.rest.data.response;

/**
 * Gson model for this reply; nothing reads its fields.
 */
public class SignUpResponse {
}
