/*
 * Connects to the Sohu microblog API with OAuth 1.0. gotoSohu obtains a request token, stores its
 * secret in the Struts session under oauth_token_secret and redirects the browser. back reads that
 * secret to trade the token for an access token and secret. The caller then passes those two
 * strings into add, getMyWeibo and getUserInfo, because the object itself keeps only the consumer
 * key and secret. Most calls are signed by QWeiboRequest; add signs a raw HttpURLConnection with
 * signpost instead.
 */
package dravavik.open;

import com.mime.qweibo.OauthKey;
import com.mime.qweibo.QParameter;
import com.mime.qweibo.QWeiboRequest;
import com.opensymphony.xwork2.ActionContext;

import dravavik.open.util.WeiboBean;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.http.HttpParameters;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts2.ServletActionContext;

public class Sohu {
	private static final Log log = LogFactory.getLog(Sohu.class);
	/**
	 * Read once at class load, so setting open.sohu.url later has no effect on this class.
	 */
	private static final String API_URL = System.getProperty("open.sohu.url", "http://api.t.sohu.com");
	private String customKey;
	private String customSecret;

	public Sohu(String customKey,String customSecret){
		this.customKey=customKey;
		this.customSecret=customSecret;
	}
	//return null
	public String gotoSohu(String url) throws Exception{
		String rqurl=API_URL + "/oauth/request_token";
		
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
				// The reply is read by position, token first and secret second:
				// oauth_token=abc&oauth_token_secret=xyz gives abc and xyz. A shorter or null
				// reply throws inside the try and is logged, no redirect is sent, and the method
				// still returns null.
				tmp = returnParameters.split("&");
				oauth_token = tmp[0].replaceAll("oauth_token=", "");
				oauth_token_secret = tmp[1].replaceAll("oauth_token_secret=", "");
			
				log.debug("requseting:http://api.t.sohu.com/oauth/authorize?oauth_callback="+url+"&oauth_token=" + oauth_token);

				ActionContext.getContext().getSession().put("oauth_token_secret", oauth_token_secret);

				// The callback is URL-encoded because it sits inside this query string, while the
				// token is appended as received.
				ServletActionContext.getResponse().sendRedirect("http://api.t.sohu.com/oauth/authorize?oauth_callback="+URLEncoder.encode(url, "utf-8")+"&oauth_token=" + oauth_token);

			} catch (Exception e) {
				log.error(e);
			}

		return null;
	}
	//return String[oauth_token,oauth_Secret]
	public String[] back(String oauth_token, String oauth_verifier) throws Exception{
		String url=API_URL + "/oauth/access_token";
		
		List<QParameter> parameters = new ArrayList<QParameter>();
		OauthKey oauthKey = new OauthKey();
	    oauthKey.customKey = customKey;
	    oauthKey.customSecrect = customSecret;
	    oauthKey.tokenKey = oauth_token;
	    // Reads the secret that gotoSohu saved in the same session; it stays in the session after
	    // this call.
	    oauthKey.tokenSecrect = (String) ActionContext.getContext().getSession().get("oauth_token_secret");
	    oauthKey.verify = oauth_verifier;

		QWeiboRequest request=new QWeiboRequest();
		String returnParameters = request.syncRequest(url, "GET", oauthKey, parameters, null);
		
		try {
				String oauth_Secret;
				String[] tmp;
				// Uses the same positional parse as gotoSohu. On a malformed or null reply the
				// error is logged and null is returned, so callers must check for it.
				tmp = returnParameters.split("&");
				oauth_token = tmp[0].replaceAll("oauth_token=", "");
				 oauth_Secret = tmp[1].replaceAll("oauth_token_secret=", "");
				 return new String[]{ oauth_token,  oauth_Secret };
			} catch (Exception e) {
				log.error(e);
			}
			return null;
	}
	
	public WeiboBean add(String oauth_token, String oauth_Secret,String content) throws Exception{
		OAuthConsumer consumer = new DefaultOAuthConsumer(customKey, customSecret); 
        consumer.setTokenWithSecret(oauth_token, oauth_Secret);
        URL url = new URL(API_URL + "/statuses/update.json"); 
        HttpURLConnection request = (HttpURLConnection) url.openConnection(); 
	    request.setDoOutput(true); 
	    request.setRequestMethod("POST"); 

	    HttpParameters para = new HttpParameters();
	    // The signed parameter must equal the body exactly. URLEncoder turns spaces into '+',
	    // which is rewritten to %20 in both places: "a b" becomes a%20b in the signature and
	    // status=a%20b in the body.
	    para.put("status", URLEncoder.encode(content, "utf-8").replaceAll("\\+", "%20"));
	    consumer.setAdditionalParameters(para);

        // Signing sets the Authorization header, so it has to happen before getOutputStream, after
        // which headers can no longer be changed.
        consumer.sign(request); 
        
        OutputStream ot = request.getOutputStream(); 
        ot.write(("status=" + URLEncoder.encode(content, "utf-8")).replaceAll("\\+", "%20").getBytes()); 
        ot.flush(); 
        ot.close(); 
 
        request.connect();  
        log.debug("Response: " + request.getResponseCode() + " " + request.getResponseMessage()); 

        // getInputStream throws for error status codes, so a rejected post surfaces as an
        // exception from add rather than as a bean. Reply lines are joined without their line
        // breaks.
        BufferedReader reader = new BufferedReader(new InputStreamReader(request.getInputStream(), "UTF-8")); 
        String line = null; 
        String result="";
        while((line = reader.readLine()) != null) { 
        	log.debug(line);
        	result+=line;
        } 
        reader.close();
        return new WeiboBean(result);
	}
	
	public WeiboBean getMyWeibo(String oauth_token, String oauth_Secret,String pageNumber) throws Exception{
		QWeiboRequest request=new QWeiboRequest();
		OauthKey oauthKey = new OauthKey();
	    oauthKey.customKey = customKey;
	    oauthKey.customSecrect = customSecret;
	    oauthKey.tokenKey = oauth_token; 
        oauthKey.tokenSecrect = oauth_Secret;
       

        List<QParameter> parameters = new ArrayList<QParameter>();
	    // pageNumber is passed unchanged as the count parameter.
	    parameters.add(new QParameter("count", pageNumber));
	    
		String message = request.syncRequest(API_URL + "/statuses/user_timeline.json", "GET", oauthKey, parameters, new ArrayList<QParameter>());
		// Puts the raw reply under a single myweibo key whatever its top-level JSON form, so [..]
		// becomes {"myweibo":[..]}.
		message="{\"myweibo\":"+message+"}";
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
	    
		String message = request.syncRequest(API_URL + "/users/show.json", "GET", oauthKey, parameters, new ArrayList<QParameter>());
		log.debug(message);
		
		return new WeiboBean(message);
	}
	
	public static void main(String[] args) throws Exception {
	
	}


}
