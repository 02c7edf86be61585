// Stand-in for the TengXun weibo SDK's request: one OAuth 1.0 HMAC-SHA1 signed request, signed by
// signpost and sent with HttpURLConnection; it answers the response body whatever the HTTP status.
package com.mime.qweibo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import oauth.signpost.OAuth;
import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.http.HttpParameters;

public class QWeiboRequest {
	private static final String BOUNDARY = "----QWeiboRequestBoundary";

	/**
	 * Parameters go in the query for GET, in a form body for POST, and in a multipart/form-data
	 * body beside the content of each file in files (its value is the file's path) when files is
	 * not empty; only the query and the form body are signed, as OAuth 1.0 has it.
	 */
	public String syncRequest(String url, String method, OauthKey key, List<QParameter> parameters,
			List<QParameter> files) throws Exception {
		OAuthConsumer consumer = new DefaultOAuthConsumer(key.customKey, key.customSecrect);
		consumer.setTokenWithSecret(key.tokenKey, key.tokenSecrect);
		HttpParameters additional = new HttpParameters();
		if (key.callbackUrl != null) {
			additional.put(OAuth.OAUTH_CALLBACK, key.callbackUrl, true);
		}
		if (key.verify != null) {
			additional.put(OAuth.OAUTH_VERIFIER, key.verify, true);
		}
		boolean post = "POST".equals(method);
		boolean multipart = post && files != null && !files.isEmpty();
		StringBuilder form = new StringBuilder();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (QParameter parameter : parameters) {
			if (multipart) {
				part(body, "name=\"" + parameter.name + "\"\r\n", parameter.value.getBytes("UTF-8"));
				continue;
			}
			form.append(form.length() == 0 ? "" : "&").append(OAuth.percentEncode(parameter.name))
					.append('=').append(OAuth.percentEncode(parameter.value));
			if (post) {
				additional.put(parameter.name, parameter.value, true);
			}
		}
		if (multipart) {
			for (QParameter file : files) {
				part(body, "name=\"" + file.name + "\"; filename=\"" + new File(file.value).getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n",
						Files.readAllBytes(new File(file.value).toPath()));
			}
			body.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		} else if (post) {
			body.write(form.toString().getBytes("UTF-8"));
		} else if (form.length() > 0) {
			url += (url.indexOf('?') == -1 ? "?" : "&") + form;
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		connection.setDoOutput(post);
		if (multipart) {
			// A form body goes with HttpURLConnection's default type, which signpost does not read.
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		}
		consumer.setAdditionalParameters(additional);
		consumer.sign(connection);
		if (post) {
			OutputStream out = connection.getOutputStream();
			body.writeTo(out);
			out.close();
		}
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
				: connection.getErrorStream();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; in != null && (n = in.read(buffer)) != -1;) {
			answer.write(buffer, 0, n);
		}
		connection.disconnect();
		return answer.toString("UTF-8");
	}

	private static void part(ByteArrayOutputStream body, String disposition, byte[] content) throws Exception {
		body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; " + disposition + "\r\n")
				.getBytes("UTF-8"));
		body.write(content);
		body.write("\r\n".getBytes("UTF-8"));
	}
}
