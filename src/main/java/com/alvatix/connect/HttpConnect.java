/*
 * Sends one blocking HTTP request per call and returns the whole response body as a string. Stored
 * cookies from Cookie go out with the request and are replaced by any set-cookie header in the
 * response. Every failure becomes a NetworkException, typed by how far the request got.
 */
package com.alvatix.connect;

import com.alvatix.utils.Methods;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public class HttpConnect
{
	// 返回服务器网络连接状态,true表示可以连网
	public static boolean succeedConnect = false;

	public static String sendHttpGet(String url) throws NetworkException {
		return HttpConnect.sendHttp(url, null);
	}

	public static String sendHttpPost(String url, String PostData)
			throws NetworkException {
		return HttpConnect.sendHttp(url, PostData);
	}

	/**
	 * A null PostData selects GET; any other value, even "", selects POST with that body.
	 */
	public static String sendHttp(String url, String PostData)
			throws NetworkException {
		String result = null;
		HttpConnection hcon = null;
		DataInputStream dis = null;
		DataOutputStream dos = null;
		ByteArrayOutputStream responseMessage = new ByteArrayOutputStream();
		// Stays Type_NetworkBreak unless the server answers with a non-200 code, so connection,
		// write and read errors all report as a network break.
		int exception = NetworkException.Type_NetworkBreak;
		try {
			hcon = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
			hcon.setRequestMethod(PostData == null ? HttpConnection.GET
					: HttpConnection.POST);
			hcon.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			hcon.setRequestProperty("Accept-Charset", "UTF-8,*");
			hcon.setRequestProperty("X-Wap-Proxy-Cookie", "none");
			String _cookie = Cookie.getCookie();
			if (_cookie != null) {
				hcon.setRequestProperty("Cookie", _cookie);
			}

			if (PostData != null) {
				dos = ((OutputConnection) hcon).openDataOutputStream();
				// getBytes encodes the body in the platform default encoding.
				byte[] request_body = PostData.getBytes();
				for (int i = 0; i < request_body.length; i++) {
					dos.writeByte(request_body[i]);
				}
			}

			int rc = hcon.getResponseCode();
			// Set once any response code arrives, even a failing one; nothing here sets it back to
			// false.
			succeedConnect = true;
			if (rc != HttpConnection.HTTP_OK) {
				System.out.println("rc:" + rc);
				exception = NetworkException.Type_ServerBreak;
				// This bare Exception is caught just below and rethrown as a NetworkException with
				// the Type_ServerBreak code.
				throw new Exception();
			}
			int ch;

			dis = new DataInputStream(((InputConnection) hcon).openInputStream());
			while ((ch = dis.read()) != -1) {
				responseMessage.write(ch);
			}

			result = Methods.bytesToString(responseMessage.toByteArray());

			// 查找cookie
			String cookieValue = hcon.getHeaderField("set-cookie");
			if (cookieValue != null) {
				Cookie.setCookie(cookieValue);
			}
		}
		catch (Exception e) {
			throw new NetworkException(exception);
		}
		finally {
			try {
				if (hcon != null)
					hcon.close();
				if (dis != null)
					dis.close();
				if (dos != null)
					dos.close();
			}
			catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		return result;
	}
}
