package io.velvato.network;

import java.util.HashMap;

/**
 * Call information that HttpRequest reads: request method (1 GET, 2 POST, 3 PUT, 4 DELETE), url
 * and parameters.
 */
public class HttpCall {

    private int methodtype;
    private String url;
    private HashMap<String, String> params;

    public int getMethodtype() {
        return methodtype;
    }

    public void setMethodtype(int methodtype) {
        this.methodtype = methodtype;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }
}
