/*
 * Runs the OAuth 1.0 sign-in with Sina Weibo through weibo4j. goToSina fetches a request token,
 * keeps its secret in the Struts session and redirects the browser. sinaBack then trades the
 * returned token and verifier for an access token. All calls on one Sina object share a single
 * Weibo instance.
 */
package dravavik.open;

import com.opensymphony.xwork2.ActionContext;

import org.apache.struts2.ServletActionContext;

import weibo4j.Weibo;
import weibo4j.WeiboException;
import weibo4j.http.AccessToken;
import weibo4j.http.RequestToken;

public class Sina {
	private Weibo weibo = new Weibo();


	/**
	 * System properties are process-wide, so building another Sina with other credentials
	 * overwrites them for the whole JVM.
	 */
	public Sina(String ApiKey, String ApiSecret) {
		System
				.setProperty("weibo4j.oauth.consumerKey",
						ApiKey);
		System.setProperty("weibo4j.oauth.consumerSecret", ApiSecret);

	}

	public String goToSina(String url) throws WeiboException {

			RequestToken requestToken = weibo.getOAuthRequestToken(url);
			ActionContext.getContext().getSession().put(
					"oauth_token_secret", requestToken.getTokenSecret());

			try {
				ServletActionContext.getResponse().sendRedirect(
						requestToken.getAuthorizationURL());
			} catch (Exception e) {
				e.printStackTrace();
			}

		return null;
	}

	public String[] sinaBack(String oauth_token, String oauth_verifier) throws Exception {
			AccessToken accessToken = weibo.getOAuthAccessToken(
					oauth_token,
					(String) ActionContext.getContext().getSession().get(
							"oauth_token_secret"), oauth_verifier);
			// The secret is dropped once it has been exchanged, so a second callback in the same
			// session reads null for it.
			ActionContext.getContext().getSession().remove(
					"oauth_token_secret");
			oauth_token = accessToken.getToken();
			weibo.setToken(oauth_token, accessToken.getTokenSecret());
		return new String[]{oauth_token,accessToken.getTokenSecret()};
	}
	
	public Weibo getWeiboUtil(String oauth_token, String oauth_Secret) throws WeiboException{
		weibo.setToken(oauth_token, oauth_Secret);
		return weibo;
	}
}
