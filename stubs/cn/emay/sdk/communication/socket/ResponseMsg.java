// Stand-in for the Emay SDK's answer to an asynchronous send: how many messages the gateway took.
package cn.emay.sdk.communication.socket;

public class ResponseMsg {
	public final int taken;

	public ResponseMsg(int taken) {
		this.taken = taken;
	}
}
