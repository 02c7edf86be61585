// Stand-in for the TengXun weibo SDK's OAuth key: the consumer pair, the token pair, and the
// callback and verifier of the sign-in steps. QWeiboRequest signs with it.
package com.mime.qweibo;

public class OauthKey {
	public String customKey;

	public String customSecrect;

	public String tokenKey;

	public String tokenSecrect;

	public String callbackUrl;

	public String verify;
}
