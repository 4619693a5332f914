/*
 * Holds the JSON reply of a server-list request as Gson maps it: an integer result code and a list
 * of server entries, each described by the inner VpnServer type. Gson fills the fields through
 * reflection, using the keys given in @SerializedName. The getters and setters only read or
 * replace those fields.
 */
package io.velvato.rest.data.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetServerListResponse {

    /**
     * Filled from the JSON key "result". It stays 0 when the key is absent, since int fields
     * default to zero.
     */
    @SerializedName("result")
    @Expose
    private int result;
    /**
     * Stays null, not empty, when the reply has no "data" key or sets it to JSON null, so callers
     * of getData must check for null.
     */
    @SerializedName("data")
    @Expose
    private List<VpnServer> data = null;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public List<VpnServer> getData() {
        return data;
    }

    public void setData(List<VpnServer> data) {
        this.data = data;
    }

    public class VpnServer {

        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("hostdomain")
        @Expose
        private String hostdomain;
        @SerializedName("hostip")
        @Expose
        private String hostip;
        @SerializedName("is_active")
        @Expose
        private int isActive;
        @SerializedName("is_status")
        @Expose
        private int isStatus;
        @SerializedName("country")
        @Expose
        private String country;
        /**
         * Typed as Object, so Gson keeps whatever JSON value arrives: a String, a Double for
         * numbers, a map for an object, a list for an array, or null.
         */
        @SerializedName("pd_name")
        @Expose
        private Object pdName;
        @SerializedName("telecom")
        @Expose
        private String telecom;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getHostdomain() {
            return hostdomain;
        }

        public void setHostdomain(String hostdomain) {
            this.hostdomain = hostdomain;
        }

        public String getHostip() {
            return hostip;
        }

        public void setHostip(String hostip) {
            this.hostip = hostip;
        }

        public int getIsActive() {
            return isActive;
        }

        public void setIsActive(int isActive) {
            this.isActive = isActive;
        }

        public int getIsStatus() {
            return isStatus;
        }

        public void setIsStatus(int isStatus) {
            this.isStatus = isStatus;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public Object getPdName() {
            return pdName;
        }

        public void setPdName(Object pdName) {
            this.pdName = pdName;
        }

        public String getTelecom() {
            return telecom;
        }

        public void setTelecom(String telecom) {
            this.telecom = telecom;
        }

    }

}
