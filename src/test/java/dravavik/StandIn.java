package dravavik;

import standin.StandInServer;

public class StandIn {
	/** Starts the stand-in server and points every address setting at its platform's prefix. */
	public static void start() throws Exception {
		String base = StandInServer.start();
		System.setProperty("duanxin.quantuo.url", base + "/quantuo");
		System.setProperty("duanxin.shirui.url", base + "/shirui");
		System.setProperty("weibo4j.url", base + "/sina");
		System.setProperty("open.sohu.url", base + "/sohu");
		System.setProperty("open.tengxun.url", base + "/tengxun");
		System.setProperty("open.wangyi.url", base + "/wangyi");
	}
}
