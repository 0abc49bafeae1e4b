/*
 * Retrofit interface for three POST calls, with paths relative to the Retrofit base URL:
 * form-encoded login, scan verification with an Authorization header and JSON body, and log upload
 * with query parameters and a raw file body.
 */
package com.zendania.service;

import app.model.LoginResponse;

import com.google.gson.JsonObject;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {

    @FormUrlEncoded
    @POST("api/login")
    Call<LoginResponse> login(@Field("username") String username);

    @POST("api/verifyScan")
    Call<StatusResponse> verifyScan(@Header("Authorization") String token, @Body JsonObject body);

    @POST("api/uploadLog")
    Call<Void> uploadLog(@Query("driverId") String driverId, @Query("description") String description, @Body RequestBody file);
}
