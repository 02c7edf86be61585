// Stand-in for the Sina weibo SDK's request token: its secret and the authorization page's URL.
package weibo4j.http;

public class RequestToken {
	private final String tokenSecret;

	private final String authorizationURL;

	public RequestToken(String tokenSecret, String authorizationURL) {
		this.tokenSecret = tokenSecret;
		this.authorizationURL = authorizationURL;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public String getAuthorizationURL() {
		return authorizationURL;
	}
}
