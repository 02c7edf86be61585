// Stand-in for the Sina weibo SDK's access token pair.
package weibo4j.http;

public class AccessToken {
	private final String token;

	private final String tokenSecret;

	public AccessToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}
}
