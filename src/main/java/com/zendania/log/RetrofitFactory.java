/*
 * Builds a new Retrofit instance on every call. It uses an OkHttp client with BASIC request
 * logging and 60 second connect, write and read timeouts, Gson conversion, and the base URL from
 * UserConfigStore. The newest instance is also kept in the static retrofit field.
 */
package com.zendania.log;

import okhttp3.OkHttpClient;

import com.zendania.db.UserConfigStore;

import retrofit2.Retrofit;

import java.util.concurrent.TimeUnit;

public class RetrofitFactory {
	
	 public static Retrofit retrofit;
	    
	    public static Retrofit createRetrofit(){
	        okhttp3.logging.HttpLoggingInterceptor http = new okhttp3.logging.HttpLoggingInterceptor();
	        http.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BASIC);
	
	        OkHttpClient.Builder builder = new OkHttpClient.Builder();
	        builder.addInterceptor(http);
	        builder.connectTimeout(60,TimeUnit.SECONDS);
	        builder.writeTimeout(60,TimeUnit.SECONDS);
	        builder.readTimeout(60,TimeUnit.SECONDS);
	        OkHttpClient client = builder.build();
	        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
	        // Retrofit throws if this URL is malformed or if its path does not end in a slash.
	        retrofitBuilder.baseUrl(UserConfigStore.getUrl());
	        retrofitBuilder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
	        retrofitBuilder.client(client);
	        retrofit = retrofitBuilder.build();
	        return retrofit;
	    }

}
