/*
 * Sends and receives text messages through three gateways: two are reached with hand-built HTTP
 * requests carrying GBK-encoded form parameters, and the third through the emay SDK client. The
 * constructor stores credentials on each instance but creates and registers the shared static emay
 * client only when none exists yet, so later instances reuse the first one's client. Send methods
 * join the phone array into one recipient string. Receive methods return strings of the form
 * "mobile@@@content". Most failures are logged and reported as false, 0 or an empty list rather
 * than thrown.
 */
package dravavik.duanxin;

import cn.emay.sdk.client.api.Client;
import cn.emay.sdk.client.api.MO;
import cn.emay.sdk.client.listener.ReceiveMessageListener;
import cn.emay.sdk.communication.socket.ResponseMsg;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * @ClassName: DuanxinUtil
 * @Description:
 * <pre>
 *  短信服务接口辅助类
 * </pre> 
 */
public class DuanxinUtil {
	private static final Log log = LogFactory.getLog(DuanxinUtil.class);

	/**
	 * Both base URLs are read once, when the class loads, from system properties; the literal is
	 * only the default when the property is unset.
	 */
	private static final String QUANTUO_URL = System.getProperty("duanxin.quantuo.url", "http://211.155.228.22");

	private static final String SHIRUI_URL = System.getProperty("duanxin.shirui.url", "http://www.smsadmin.cn");

	/**
	 * This field is static and shared by all instances; sendEmay and recieveEmay need at least one
	 * constructor call to have run first.
	 */
	private static Client emayClient = null;

	private String userName;

	private String passWord;


	/**
	 * 
	 * @Title: DuanxinUtil
	 * 
	 * @param userName
	 * @param passWord
	 * @throws Exception
	 */
	public DuanxinUtil(String userName, String passWord) throws Exception {
		this.userName = userName;
		this.passWord = passWord;
		// Because of this check, only the first constructed instance's userName and passWord are
		// used to create and register the emay client.
		if (emayClient == null) {
			emayClient = new Client(userName, passWord);
			emayClient.registEx(passWord);
		}
	}

	private static String encodeParam(String value) throws UnsupportedEncodingException {
		// String.valueOf turns a null value into the text "null" before encoding, and GBK is used
		// so Chinese message text is encoded as bytes of that charset.
		return URLEncoder.encode(String.valueOf(value), "GBK");
	}

	

	/**
	 * 
	 * @Title: sendQuantuo
	 * 
	 * @Description:
	 * <pre>
	 * 群发短信
	 * </pre>
	 * 
	 * @param phone
	 * @param message
	 * @return
	 * @throws Exception
	 * @return boolean
	 */
	public boolean sendQuantuo(String[] phone, String message)throws Exception {
		// The message must be non-null, since equals is called on it directly.
		if (phone == null || phone.length < 1 || message.equals("")) {
			return false;
		}
		String mobile = "";
		for (String tempPhone : phone) {
			if (tempPhone == null || "".equals(tempPhone)) {
				continue;
			}
			// Empty and null entries are skipped and every kept number gets a trailing comma, so
			// {"a","","b"} becomes "a,b,".
			mobile += tempPhone + ",";
		}
		BufferedReader in = null;
		try {
			// The sdt and snd parameters are always sent empty.
			String param = "uid=" + encodeParam(userName) + "&pwd=" + encodeParam(passWord) + "&rev="
					+ encodeParam(mobile) + "&msg=" + encodeParam(message) + "&sdt=&snd=";

			URL httpurl = new URL(QUANTUO_URL + "/sms/ylSend.do");
			HttpURLConnection httpConn = (HttpURLConnection) httpurl
					.openConnection();
			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);
			httpConn.setRequestMethod("POST");

			// The body is written in GBK and the output stream is closed before the response is
			// read.
			PrintWriter out = new PrintWriter(new OutputStreamWriter(httpConn
					.getOutputStream(), "GBK"));
			out.print(param);
			out.flush();
			out.close();
			in = new BufferedReader(new InputStreamReader(
					httpConn.getInputStream()));
			String line = null;
			String result = "";
			while ((line = in.readLine()) != null) {
				result += line;
			}
			log.debug(result);
			// Success means only that the text "Success" appears somewhere in the response lines
			// joined together without separators.
			if (result.indexOf("Success") == -1) {
				log.error("给" + mobile + "发送短信：" + message
						+ "--------错误---------，原因：" + result);
				return false;
			}
		} catch (Exception e) {
			log.error("调用外部接口发送短信出现异常:", e);
			return false;
		} finally {
			if (in != null) {
				in.close();
			}
		}
		return true;
	}
	
	
	/**
	 * 
	 * @Title: recieveQuantuo
	 * 
	 * @Description:
	 * <pre>
	 * 接收客户短信
	 * </pre>
	 * 
	 * @return
	 * @throws Exception
	 * @return List
	 */
	public List recieveQuantuo() throws Exception {
		List<String> temp = new ArrayList<String>();
		try {
			URL url = new URL(QUANTUO_URL + "/sms/ylRes.do?uid="
					+ encodeParam(userName) + "&pwd=" + encodeParam(passWord)
					);

			HttpURLConnection httpURLConnection = (HttpURLConnection) url
					.openConnection();
			httpURLConnection.setRequestProperty("Content-Type",
					"text/html; GBK");
			httpURLConnection.setRequestMethod("GET");

			InputStream httpIn;
			String responseBody = null;
			// 获取HTTP响应流
			httpIn = httpURLConnection.getInputStream();
			byte tempByte;
			// 处理HTTP响应流
			if (null != httpIn) {
				ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
				while (-1 != (tempByte = (byte) httpIn.read())) {
					byteOut.write(tempByte);
				}
				responseBody = new String(byteOut.toByteArray(), "GBK");
			}
			httpURLConnection.disconnect();
			log.debug(responseBody);
			int m = 0, n = 0;
			String mobile = "", content = "";
			while (true) {
				// Each pass takes the first remaining mobile tag, then the msg that follows it;
				// for "<mobile>123</mobile><msg>hi</msg>", m is 8, n is 11, mobile is "123", the
				// rest is "<msg>hi</msg>", and "123@@@hi" is added.
				m = responseBody.indexOf("<mobile>");
				if (m == -1) {
					break;
				} else {
					m += 8;
				}
				n = responseBody.indexOf("</mobile>");
				mobile = responseBody.substring(m, n);
				// 校验号码为数字，否则抛出异常
				Long.parseLong(mobile);
				// Nine characters skips the closing mobile tag, so the next search starts after
				// this number.
				responseBody = responseBody.substring(n + 9);
				m = responseBody.indexOf("<msg>") + 5;
				n = responseBody.indexOf("</msg>");
				content = responseBody.substring(m, n);
				temp.add(mobile + "@@@" + content);
				log.debug("系统收到外部短信：" + mobile + "@@@" + content);
			}
		} catch (Exception io) {
			log.error(io);
		}
		return temp;
	}
	
	
	/**
	 * 
	 * @Title: sendShiRui
	 * 
	 * @Description:
	 * <pre>
	 * 发送短信的方法
	 * </pre>
	 * 
	 * @param phone
	 * @param message
	 * @return
	 * @throws Exception
	 * @return boolean
	 */
	public boolean sendShiRui(String[] phone, String message,String synchronous)throws Exception {
		if (phone == null || phone.length < 1 || message.equals("")) {
			return false;
		}
		String mobile = "";
		for (String tempPhone : phone) {
			// Each number gets a leading ';', and the regex below strips only the first one, so
			// {"a","b"} gives ";a;b", then "a;b".
			mobile += ";" + tempPhone;
		}
		mobile=mobile.replaceAll("^;", "");
		BufferedReader in = null;
		try {
			// The uid and pwd values are fixed literals in this string, not this instance's
			// userName and passWord; synchronous is sent as dtime.
			String param = "uid=YOUR_UID&pwd=YOUR_PASSWORD&mobile="+encodeParam(mobile)+"&msg=" + encodeParam(message) + "&dtime="+encodeParam(synchronous);

			URL httpurl = new URL(SHIRUI_URL + "/smsmarketing/wwwroot/api/post_send/");
			HttpURLConnection httpConn = (HttpURLConnection) httpurl.openConnection();
			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);
			httpConn.setRequestMethod("POST");

			PrintWriter out = new PrintWriter(new OutputStreamWriter(httpConn
					.getOutputStream(), "GBK"));
			out.print(param);
			out.flush();
			out.close();
			in = new BufferedReader(new InputStreamReader(
					httpConn.getInputStream()));
			String line = null;
			String result = "";
			while ((line = in.readLine()) != null) {
				result += line;
			}
			// The response is only logged, so any reply counts as success and only an exception
			// gives false.
			log.debug(result);
		} catch (Exception e) {
			log.error("调用外部接口发送短信出现异常:", e);
			return false;
		} finally {
			if (in != null) {
				in.close();
			}
		}
		return true;
	}
	
	/**
	 * 
	 * @Title: sendEmay
	 * 
	 * @Description:
	 * <pre>
	 * 亿美的群发定时短信
	 * </pre>
	 * 
	 * @param phone
	 * @param message
	 * @return
	 * @throws Exception
	 * @return int
	 */
	public int sendEmay(String[] phone, String message,String synchronous) throws Exception {
		
		// synchronous picks the mode: "Y" sends the whole array in one call, "N" sends to each
		// number asynchronously, and any other value is passed on as the schedule for
		// sendScheduledSMS.
		if(phone == null || phone.length < 1 || message.equals("") || synchronous.equals(""))
			return 0;
		
		try {
			int temp = 0;
			boolean status=false;
			if(synchronous.equals("Y")){
				temp = emayClient.sendSMS(phone, message, 5);
			}
			else if(synchronous.equals("N")){
				for(int i=0;i<phone.length;i++){
					// The listener ignores replies, so the result reflects only whether each call
					// was accepted.
					status=emayClient.asynSendSMS(phone[i], message, "", "GBK", 3, "", new ReceiveMessageListener(){
						public void onReceive(ResponseMsg arg0){
														
						}});
					// temp becomes 1 once any number's call returns true and stays 1 even if later
					// calls fail.
					if(status)temp=1;						
				}
			}
			else
				temp = emayClient.sendScheduledSMS(phone, message,synchronous);
			
			return temp;
		} catch (Exception e) {
			log.error("调用外部接口发送短信出现异常:", e);
			// The balance is logged beside the failure to help tell whether the account has run
			// out.
			log.error("亿美余额：" + emayClient.getBalance());
			return 0;
		}
	}

	/**
	 * 
	 * @Title: recieveEmay
	 * 
	 * @Description:
	 * <pre>
	 * 接收亿美客户短信
	 * </pre>
	 * 
	 * @return
	 * @throws Exception
	 * @return List
	 */
	public List recieveEmay() throws Exception {
		List<String> temp = new ArrayList<String>();
		List<MO> molist = emayClient.getMO();
		// A null or empty MO list yields an empty result list rather than null.
		if (molist != null && molist.size() > 0) {
			for (int i = 0; i < molist.size(); i++) {
				MO m = molist.get(i);
				log.debug("系统收到外部短信：" + m.getMobileNumber() + "@@@"
						+ m.getSmsContent());
				temp.add(m.getMobileNumber() + "@@@" + m.getSmsContent());
			}
		}
		log.debug("接收完毕");
		return temp;
	}


	public static void main(String[] args) throws Exception {
		
	}
}
