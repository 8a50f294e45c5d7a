// Stand-in for the Facebook SDK: the token of the last successful login.
package com.facebook;

public final class AccessToken {
	private static AccessToken current;
	private final String token;
	private final long expiresAtMillis;

	public AccessToken(String token, long expiresAtMillis) {
		this.token = token;
		this.expiresAtMillis = expiresAtMillis;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		current = accessToken;
	}

	public boolean isExpired() {
		return System.currentTimeMillis() >= expiresAtMillis;
	}
}
