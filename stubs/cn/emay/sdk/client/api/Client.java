// Stand-in for the Emay SMS SDK's client together with the Emay gateway, kept in memory:
// no Emay server is reachable, so what is sent stays here and incoming messages come from deliver().
package cn.emay.sdk.client.api;

import cn.emay.sdk.client.listener.ReceiveMessageListener;
import cn.emay.sdk.communication.socket.ResponseMsg;

import java.util.ArrayList;
import java.util.List;

public class Client {
	/** Every message the gateway took: {phone, message, time of a scheduled send or null}. */
	public static final List<String[]> SENT = new ArrayList<String[]>();

	private static final List<MO> INCOMING = new ArrayList<MO>();

	/** The stand-in gateway serves one account, whatever its name and password. */
	public Client(String user, String password) {
	}

	/** Registers the account's password with the gateway; 0 means registered. */
	public int registEx(String password) {
		return 0;
	}

	/** Queues a message that a phone sent to the account, as the gateway would receive it. */
	public static void deliver(String mobile, String content) {
		synchronized (INCOMING) {
			INCOMING.add(new MO(mobile, content));
		}
	}

	/** Answers how many messages the gateway took. */
	public int sendSMS(String[] phones, String message, int priority) {
		return sendScheduledSMS(phones, message, null);
	}

	public int sendScheduledSMS(String[] phones, String message, String time) {
		int taken = 0;
		synchronized (SENT) {
			for (String phone : phones) {
				if (phone != null && !"".equals(phone)) {
					SENT.add(new String[] { phone, message, time });
					taken++;
				}
			}
		}
		return taken;
	}

	public boolean asynSendSMS(String phone, String message, String addSerial, String charset,
			int priority, String smsId, ReceiveMessageListener listener) {
		int taken = sendSMS(new String[] { phone }, message, priority);
		listener.onReceive(new ResponseMsg(taken));
		return taken > 0;
	}

	/** The stand-in keeps no account, so there is no balance to report. */
	public double getBalance() {
		return 0;
	}

	/** Hands out the messages waiting for the account, once. */
	public List<MO> getMO() {
		synchronized (INCOMING) {
			List<MO> waiting = new ArrayList<MO>(INCOMING);
			INCOMING.clear();
			return waiting;
		}
	}
}
