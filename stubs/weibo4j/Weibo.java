// Stand-in for the Sina weibo SDK's Weibo: its OAuth 1.0 sign-in, handed on to signpost's
// DefaultOAuthProvider on <weibo4j.url>/oauth/request_token, /oauth/authorize and /oauth/access_token.
// The consumer pair is read from the weibo4j.oauth.consumerKey and consumerSecret system properties.
package weibo4j;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;

import weibo4j.http.AccessToken;
import weibo4j.http.RequestToken;

public class Weibo {
	private String token;

	private String tokenSecret;

	public RequestToken getOAuthRequestToken(String callbackURL) throws WeiboException {
		OAuthConsumer consumer = consumer();
		try {
			String authorizationURL = provider().retrieveRequestToken(consumer, callbackURL);
			return new RequestToken(consumer.getTokenSecret(), authorizationURL);
		} catch (Exception e) {
			throw new WeiboException(e);
		}
	}

	public AccessToken getOAuthAccessToken(String token, String tokenSecret, String oauthVerifier)
			throws WeiboException {
		OAuthConsumer consumer = consumer();
		consumer.setTokenWithSecret(token, tokenSecret);
		OAuthProvider provider = provider();
		provider.setOAuth10a(true);
		try {
			provider.retrieveAccessToken(consumer, oauthVerifier);
			return new AccessToken(consumer.getToken(), consumer.getTokenSecret());
		} catch (Exception e) {
			throw new WeiboException(e);
		}
	}

	/** The access token pair that this Weibo's calls are made with. */
	public void setToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	private static OAuthConsumer consumer() {
		return new DefaultOAuthConsumer(System.getProperty("weibo4j.oauth.consumerKey"),
				System.getProperty("weibo4j.oauth.consumerSecret"));
	}

	private static OAuthProvider provider() {
		String url = System.getProperty("weibo4j.url", "http://api.t.sina.com.cn");
		return new DefaultOAuthProvider(url + "/oauth/request_token", url + "/oauth/access_token",
				url + "/oauth/authorize");
	}
}
