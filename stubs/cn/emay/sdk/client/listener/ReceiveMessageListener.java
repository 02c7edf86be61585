// Stand-in for the Emay SDK's listener of an asynchronous send's answer.
package cn.emay.sdk.client.listener;

import cn.emay.sdk.communication.socket.ResponseMsg;

public interface ReceiveMessageListener {
	void onReceive(ResponseMsg msg);
}
