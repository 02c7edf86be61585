/*
 * Connects to the Tencent microblog open API with OAuth 1.0 through QWeiboRequest. Sign-in has two
 * variants. gotoTengxun stores the request-token secret in the Struts session and redirects, and
 * back reads that secret back. gotoTengxunJsp instead returns the secret and the authorization
 * URL, and the caller must hand that secret to backJsp itself. Both back variants return the
 * access token, secret and user name. The caller then passes these into add, addPic, getMyWeibo
 * and getUserInfo, because the object keeps only the consumer key and secret.
 */
package dravavik.open;

import com.mime.qweibo.OauthKey;
import com.mime.qweibo.QParameter;
import com.mime.qweibo.QWeiboRequest;
import com.opensymphony.xwork2.ActionContext;

import dravavik.open.util.WeiboBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts2.ServletActionContext;

public class TengXun {

	private static final Log log = LogFactory.getLog(TengXun.class);
	/**
	 * Fixed at class load from open.tengxun.url, so changing the property later has no effect.
	 */
	private static final String API_URL = System.getProperty("open.tengxun.url", "https://open.t.qq.com");
	private String customKey;
	private String customSecret;

	public TengXun(String customKey,String customSecret){
		this.customKey=customKey;
		this.customSecret=customSecret;
	}
	
	//return null
		public String gotoTengxun(String url) throws Exception{
			String rqurl=API_URL + "/cgi-bin/request_token";
			
			List<QParameter> parameters = new ArrayList<QParameter>();
			OauthKey oauthKey = new OauthKey();
		    oauthKey.customKey = customKey;
		    oauthKey.customSecrect = customSecret;
		    oauthKey.callbackUrl = url;
	       
			QWeiboRequest request=new QWeiboRequest();
			String returnParameters = request.syncRequest(rqurl, "GET", oauthKey, parameters, null);
			
			try {
					String oauth_token;
					String oauth_token_secret;
					String[] tmp;
					// Assumes the token comes first and the secret second:
					// oauth_token=abc&oauth_token_secret=xyz yields abc and xyz. A null or shorter
					// reply throws inside the try and is logged, and no redirect is sent; the
					// method returns null either way.
					tmp = returnParameters.split("&");
					oauth_token = tmp[0].replaceAll("oauth_token=", "");
					oauth_token_secret = tmp[1].replaceAll("oauth_token_secret=", "");
				
					log.debug("requseting:http://open.t.qq.com/cgi-bin/authorize?oauth_token=" + oauth_token);
					
					// back reads the secret from this same session key, so both calls must run in
					// one user session.
					ActionContext.getContext().getSession().put("oauth_token_secret", oauth_token_secret);
					
					// The redirect carries no callback, because the callback was already given to
					// the request-token call through oauthKey.callbackUrl.
					ServletActionContext.getResponse().sendRedirect("http://open.t.qq.com/cgi-bin/authorize?oauth_token=" + oauth_token);
				} catch (Exception e) {
					log.error(e);
				}
				
			return null;
			

		}

		//return String[0]=oauth_token_secret String[1]=url
		public String[] gotoTengxunJsp(String url)throws Exception {
			// Performs the same request-token step as gotoTengxun but touches neither session nor
			// response, so it can run from a JSP. The caller keeps element 0 and later passes it
			// to backJsp.
			String rqurl=API_URL + "/cgi-bin/request_token";
			
			List<QParameter> parameters = new ArrayList<QParameter>();
			OauthKey oauthKey = new OauthKey();
		    oauthKey.customKey = customKey;
		    oauthKey.customSecrect = customSecret;
		    oauthKey.callbackUrl = url;
	       
			QWeiboRequest request=new QWeiboRequest();
			String returnParameters = request.syncRequest(rqurl, "GET", oauthKey, parameters, null);
			
			try {
					String oauth_token;
					String oauth_token_secret;
					String[] tmp;
					tmp = returnParameters.split("&");
					oauth_token = tmp[0].replaceAll("oauth_token=", "");
					oauth_token_secret = tmp[1].replaceAll("oauth_token_secret=", "");
				
					log.debug("requseting:http://open.t.qq.com/cgi-bin/authorize?oauth_token=" + oauth_token);
					
					// Element 0 is the secret and element 1 is the authorization URL. On a parse
					// failure the error is logged and null is returned.
					return new String[]{oauth_token_secret,"http://open.t.qq.com/cgi-bin/authorize?oauth_token=" + oauth_token};
				} catch (Exception e) {
					log.error(e);
				}
				return null;
		}
		
		//return String[oauth_token,oauth_Secret,userName]
		public String[] back(String oauth_token, String oauth_verifier) throws Exception{
			String url=API_URL + "/cgi-bin/access_token";
			
			List<QParameter> parameters = new ArrayList<QParameter>();
			OauthKey oauthKey = new OauthKey();
		    oauthKey.customKey = customKey;
		    oauthKey.customSecrect = customSecret;
		    oauthKey.tokenKey = oauth_token;
		    // This is the secret saved by gotoTengxun in this session; nothing here removes it
		    // afterwards.
		    oauthKey.tokenSecrect = (String) ActionContext.getContext().getSession().get("oauth_token_secret");
		    oauthKey.verify = oauth_verifier;

			QWeiboRequest request=new QWeiboRequest();
			String returnParameters = request.syncRequest(url, "GET", oauthKey, parameters, null);
			
			try {
					String oauth_Secret;
					String userName;
					String[] tmp;
					// The reply is read by position: oauth_token=t&oauth_token_secret=s&name=n
					// gives {t, s, n}. A reply with fewer than three parts throws inside the try,
					// gets logged, and null is returned.
					tmp = returnParameters.split("&");
					oauth_token = tmp[0].replaceAll("oauth_token=", "");
					oauth_Secret = tmp[1].replaceAll("oauth_token_secret=", "");
					userName = tmp[2].replaceAll("name=", "");
					 return new String[]{ oauth_token,  oauth_Secret,userName };
				} catch (Exception e) {
					log.error(e);
				}
				return null;
		}
		
		
		//return String[oauth_token,oauth_Secret,userName]
		public String[] backJsp(String tokenSecrect,String oauth_token, String oauth_verifier)throws Exception {
			String url=API_URL + "/cgi-bin/access_token";
			
			List<QParameter> parameters = new ArrayList<QParameter>();
			OauthKey oauthKey = new OauthKey();
		    oauthKey.customKey = customKey;
		    oauthKey.customSecrect = customSecret;
		    oauthKey.tokenKey = oauth_token;
		    // Takes the secret from the caller instead of the session, matching element 0 from
		    // gotoTengxunJsp.
		    oauthKey.tokenSecrect = tokenSecrect;
		    oauthKey.verify = oauth_verifier;

			QWeiboRequest request=new QWeiboRequest();
			String returnParameters = request.syncRequest(url, "GET", oauthKey, parameters, null);
			
			try {
					String oauth_Secret;
					String userName;
					String[] tmp;
					// Parsed by position exactly as in back, with the same null return on a
					// malformed reply.
					tmp = returnParameters.split("&");
					oauth_token = tmp[0].replaceAll("oauth_token=", "");
					oauth_Secret = tmp[1].replaceAll("oauth_token_secret=", "");
					userName = tmp[2].replaceAll("name=", "");
					 return new String[]{ oauth_token,  oauth_Secret,userName };
				} catch (Exception e) {
					log.error(e);
				}
				return null;
		}

	
		public WeiboBean add(String oauth_token, String oauth_Secret,String ip,String content) throws Exception{
			QWeiboRequest request=new QWeiboRequest();
			
			
			OauthKey oauthKey = new OauthKey();
		    oauthKey.customKey = customKey;
		    oauthKey.customSecrect = customSecret;
		    oauthKey.tokenKey = oauth_token; 
	        oauthKey.tokenSecrect = oauth_Secret;
	       

	        List<QParameter> parameters = new ArrayList<QParameter>();
			// The reply is requested as JSON and is fed straight into WeiboBean; clientip carries
			// the ip argument unchanged.
			parameters.add(new QParameter("format", "json"));
			parameters.add(new QParameter("content", content));
			parameters.add(new QParameter("clientip", ip));
			
			// The last argument is an empty list, since a text post has no file parameters.
			String message = request.syncRequest(API_URL + "/api/t/add", "POST", oauthKey, parameters,new ArrayList<QParameter>());
			log.debug(message);
			
			return new WeiboBean(message);
		}
		
		
		public WeiboBean addPic(String oauth_token, String oauth_Secret,String ip,String content,String filePathjuedui)throws Exception {

			QWeiboRequest request=new QWeiboRequest();
			
			OauthKey oauthKey = new OauthKey();
			   oauthKey.customKey = customKey;
			   oauthKey.customSecrect = customSecret;
			   oauthKey.tokenKey = oauth_token; 
			   oauthKey.tokenSecrect = oauth_Secret;
			       
			 List<QParameter> parameters = new ArrayList<QParameter>();
			parameters.add(new QParameter("format", "json"));
			parameters.add(new QParameter("content", content)); 	
			List<QParameter> parametersPic = new ArrayList<QParameter>();
			 // The picture goes in the separate list passed as the last argument of syncRequest,
			 // which the text-only calls leave empty; its value is the file path passed in.
			 parametersPic.add(new QParameter("pic", filePathjuedui));

			String message = request.syncRequest(API_URL + "/api/t/add_pic", "POST", oauthKey, parameters,parametersPic);

			log.debug(message);
	
			return new WeiboBean(message);
		}
		
		public WeiboBean getMyWeibo(String oauth_token, String oauth_Secret,String pageNumber) throws Exception{
			QWeiboRequest request=new QWeiboRequest();
		
			OauthKey oauthKey = new OauthKey();
		    oauthKey.customKey = customKey;
		    oauthKey.customSecrect = customSecret;
		    oauthKey.tokenKey = oauth_token; 
	        oauthKey.tokenSecrect = oauth_Secret;
	       

	        List<QParameter> parameters = new ArrayList<QParameter>();
		    parameters.add(new QParameter("format", "json"));
			// Only reqnum varies, taking the pageNumber argument; pageflag, pagetime, lastid, type
			// and contenttype are always sent as 0.
			parameters.add(new QParameter("pageflag", "0"));
			parameters.add(new QParameter("pagetime", "0"));
			parameters.add(new QParameter("reqnum", pageNumber));
			parameters.add(new QParameter("lastid", "0"));
			parameters.add(new QParameter("type", "0"));
			parameters.add(new QParameter("contenttype", "0"));

			String message = request.syncRequest(API_URL + "/api/statuses/broadcast_timeline", "GET", oauthKey, parameters, new ArrayList<QParameter>());
			log.debug(message);
			
			return new WeiboBean(message);
			
		}
		
		public WeiboBean getUserInfo(String oauth_token, String oauth_Secret) throws Exception{
			QWeiboRequest request=new QWeiboRequest();
			OauthKey oauthKey = new OauthKey();
		    oauthKey.customKey = customKey;
		    oauthKey.customSecrect = customSecret;
		    oauthKey.tokenKey = oauth_token; 
	        oauthKey.tokenSecrect = oauth_Secret;
	       

	        List<QParameter> parameters = new ArrayList<QParameter>();
			parameters.add(new QParameter("format", "json"));


			String message = request.syncRequest(API_URL + "/api/user/info", "GET", oauthKey, parameters, new ArrayList<QParameter>());
			log.debug(message);

			return new WeiboBean(message);
		}
	public static void main(String[] args) throws Exception {
		
		
	}

}
