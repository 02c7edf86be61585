// Stand-in for the Sina weibo SDK's exception: a sign-in step that failed.
package weibo4j;

public class WeiboException extends Exception {
	public WeiboException(Exception cause) {
		super(cause);
	}
}
