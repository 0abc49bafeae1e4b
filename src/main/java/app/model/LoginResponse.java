package app.model;

import b.a.a.x.Expose;
import b.a.a.x.SerializedName;

public class LoginResponse {
	@Expose
	@SerializedName("access_token")
	private String accessToken;
	@Expose
	@SerializedName("error")
	private String error;

	public LoginResponse() {
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getError() {
		return error;
	}

}
