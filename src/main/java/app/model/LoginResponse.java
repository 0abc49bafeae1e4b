/*
 * Gson maps a login reply onto this class: the access_token and error JSON keys fill the two
 * read-only fields.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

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
