// Stand-in for the Emay SDK's incoming (mobile originated) message.
package cn.emay.sdk.client.api;

public class MO {
	private final String mobileNumber;

	private final String smsContent;

	public MO(String mobileNumber, String smsContent) {
		this.mobileNumber = mobileNumber;
		this.smsContent = smsContent;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public String getSmsContent() {
		return smsContent;
	}
}
