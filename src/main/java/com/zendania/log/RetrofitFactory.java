package com.zendania.log;

import c.x;

import com.zendania.db.UserConfigStore;

import f.m;

import java.util.concurrent.TimeUnit;

public class RetrofitFactory {
	
	 public static m retrofit;
	    
	    public static m createRetrofit(){
	        c.h0.a_2 http = new c.h0.a_2();
	        http.a(c.h0.a_2.a_3.BASIC);
	
	        x.b_2 builder = new x.b_2();
	        builder.a(http);
	        builder.a(60,TimeUnit.SECONDS);
	        builder.c(60,TimeUnit.SECONDS);
	        builder.b(60,TimeUnit.SECONDS);
	        x client = builder.a();
	        m.b_2 retrofitBuilder = new m.b_2();
	        retrofitBuilder.a(UserConfigStore.getUrl());
	        retrofitBuilder.a(f.p.a.a_2.a());
	        retrofitBuilder.a(client);
	        retrofit = retrofitBuilder.a();
	        return retrofit;
	    }

}
