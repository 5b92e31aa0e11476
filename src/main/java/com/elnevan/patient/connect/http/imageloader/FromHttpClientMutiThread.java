package com.elnevan.patient.connect.http.imageloader;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Image downloader for universal-image-loader that fetches network images through one HttpClient
 * shared by the loader threads, so pictures behind the login session (doctor heads, message
 * attachments) load with the session cookie. A Cookie given as the display option's extra is
 * sent on its own; otherwise the cookie store of the first login is used.
 */
public class FromHttpClientMutiThread extends BaseImageDownloader {
	/**
	 * Static, so every downloader instance shares the store given to setCookieStore; null until
	 * then.
	 */
	private static CookieStore sCookieStore;
	private final DefaultHttpClient mClient;

	public FromHttpClientMutiThread(Context context) {
		super(context);
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, DEFAULT_HTTP_CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, DEFAULT_HTTP_READ_TIMEOUT);
		// The pooling manager lets several loader threads run requests on this one client at the
		// same time.
		mClient = new DefaultHttpClient(new PoolingClientConnectionManager(), params);
	}

	public static void setCookieStore(CookieStore store) {
		sCookieStore = store;
	}

	@Override
	protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
		HttpGet get = new HttpGet(imageUri);
		// A fresh context per request, so the cookie store is attached only for this call.
		HttpContext context = new BasicHttpContext();
		if (extra instanceof Cookie) {
			Cookie cookie = (Cookie) extra;
			// Only name=value is sent, and the shared store is not attached to this request.
			get.addHeader("Cookie", cookie.getName() + "=" + cookie.getValue());
		} else if (sCookieStore != null) {
			context.setAttribute(ClientContext.COOKIE_STORE, sCookieStore);
		}
		HttpResponse response = mClient.execute(get, context);
		HttpEntity entity = response.getEntity();
		int status = response.getStatusLine().getStatusCode();
		if (status != 200) {
			// Consuming the body hands the pooled connection back before the error is thrown.
			EntityUtils.consume(entity);
			throw new IOException("Image request failed with response code " + status);
		}
		// The whole image is read into memory here, so the connection is free for reuse once this
		// returns.
		return new BufferedHttpEntity(entity).getContent();
	}
}
