/*
 * Gson model of a response with string error and status fields, mapped to those JSON keys and
 * exposed through getters.
 */
package com.zendania.service;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StatusResponse {
    @SerializedName("error")
    @Expose
    private String error;
    @SerializedName("status")
    @Expose
    private String status;
    public String getError() {
        return error;
    }

    public String getStatus() {
        return status;
    }

}
