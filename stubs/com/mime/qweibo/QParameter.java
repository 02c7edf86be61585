// Stand-in for the TengXun weibo SDK's request parameter: a name and its value (for a file, its path).
package com.mime.qweibo;

public class QParameter {
	final String name;

	final String value;

	public QParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
