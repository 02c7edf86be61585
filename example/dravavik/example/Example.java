package dravavik.example;

import com.opensymphony.xwork2.ActionContext;

import dravavik.StandIn;
import dravavik.duanxin.DuanxinUtil;
import dravavik.open.Sohu;
import dravavik.open.util.WeiboBean;

import java.util.HashMap;

import org.apache.struts2.ServletActionContext;
import org.springframework.mock.web.MockHttpServletResponse;

import standin.StandInServer;

/** Uses the library as a Struts2 action would, against the stand-in server. */
public class Example {
	public static void main(String[] args) throws Exception {
		// The action's part: its context with a session, and the servlet response.
		ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
		ActionContext.getContext().setSession(new HashMap<String, Object>());
		MockHttpServletResponse response = new MockHttpServletResponse();
		ServletActionContext.setResponse(response);
		// Starts the stand-in server and points every address setting at it.
		StandIn.start();

		DuanxinUtil duanxin = new DuanxinUtil("demo", "secret");
		System.out.println("sendQuantuo: " + duanxin.sendQuantuo(new String[] { "13800000001" }, "您好"));
		// Each record is {uid, phone, message}, so this prints "demo 13800000001 您好".
		System.out.println("gateway holds: " + String.join(" ", StandInServer.QUANTUO_SENT.get(0)));
		StandInServer.queueQuantuo("demo", "13800000001", "收到");
		// The queued message comes back as "13800000001@@@收到". The server hands the queue out
		// once, so a second call would print an empty list.
		System.out.println("recieveQuantuo: " + duanxin.recieveQuantuo());

		Sohu sohu = new Sohu("key", "secret");
		sohu.gotoSohu("http://app.example/back");
		String redirect = response.getRedirectedUrl();
		System.out.println("redirected to: " + redirect);
		// Adding 12 skips "oauth_token=" and keeps the rest of the URL, so the token must be the
		// redirect's last parameter: "…/authorize?oauth_token=abc" gives "abc".
		String token = redirect.substring(redirect.lastIndexOf("oauth_token=") + 12);
		// authorize acts as user "demo" allowing the token and answers the verifier. back trades
		// the token and verifier for the pair {access token, secret}.
		String[] access = sohu.back(token, StandInServer.authorize(token, "demo"));
		System.out.println("access token: " + access[0] + " secret: " + access[1]);
		System.out.println("posted: " + sohu.add(access[0], access[1], "第一条微博").get("text"));
		for (WeiboBean status : sohu.getMyWeibo(access[0], access[1], "10").getList("myweibo")) {
			System.out.println("timeline: " + status.getString("text"));
		}
		StandInServer.stop();
	}
}
