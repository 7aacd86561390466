/*
 * Sends one HTTP request per action and turns the reply into listener callbacks. The expected
 * order is createConnection for the action's URL, then setHttpHeader to pick the method and
 * headers, then executeHttp. executeHttp writes a deflate-compressed JSON body for POST or simply
 * connects, then hands the status, headers and encoding to processResponse. processResponse routes
 * each status to NetworkParser header parsing and to onSuccess or onError on the GeneralListener.
 * With AppConfig.NETWORK_TEST set, replies come from asset JSON files named after the URL's last
 * path segment. The connection, context, listener and last body text are instance state that
 * release clears.
 */
package com.eltevia.bluelink_c.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.eltevia.bluelink_c.constant.AppConfig;
import com.eltevia.bluelink_c.custom.log.LOG;
import java.util.zip.DeflaterInputStream;
import com.eltevia.bluelink_c.model.INetworkActionCode;
import com.eltevia.bluelink_c.model.NetworkParser;
import com.eltevia.bluelink_c.model.ProtocolManager;
import com.eltevia.bluelink_c.network.sslpinning.JKPinnedPublicKey;
import com.eltevia.bluelink_c.network.sslpinning.JKPinningConnection;
import com.eltevia.bluelink_c.ui.BluelinkApp;
import com.eltevia.bluelink_c.util.Common;
import com.eltevia.bluelink_c.util.LogUtils;
import com.eltevia.bluelink_c.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseNetworkManager implements NetworkManager {

	/**
	 * Selects the UrlFactory manager that resolves URLs and HTTP methods; it stays -1 unless a
	 * subclass assigns it.
	 */
	protected int mServerType = -1;
	protected Context mContext = null;
	protected HttpURLConnection mConn = null;
	protected GeneralListener mListener = null;
	/**
	 * Holds the last reply text: the body for 200, the error body for other failure statuses, or
	 * the asset body in test mode, where executeHttp fills it before processResponse reads it.
	 */
	public String result = "";



	/**
	 * Dispatches on the status code. A 200 reads and reports the body, a 204 reports no content,
	 * and 408 and 504 report timeouts. Every other code reads the error stream into result and
	 * then reports an error.
	 */
	private void processResponse(INetworkActionCode action, int respCode, Map<String, List<String>> header, String contentEncoding) throws IOException {

		// Without headers nothing is reported, so the listener gets no callback at all for this
		// request.
		if (header == null) {
			return;
		}

		LogUtils.logcat(getClass().getSimpleName(), "network response , 액션 : " + action + " , header : " + header + "\n respCode : " + respCode);
		switch (respCode) {
			case HttpURLConnection.HTTP_OK:

				// header 값 전달
				NetworkParser.getInst().parsingHeader(mContext, action, header);

				// In test mode result was already filled from the asset body by executeHttp, so no
				// stream is read.
				if(AppConfig.NETWORK_TEST){

					result = result;

				}else{
					if (mConn == null) {
						break;
					}
					InputStream inputStream = mConn.getInputStream();

					result = readResponse(inputStream, contentEncoding);

					LogUtils.logcat(getClass().getSimpleName(), "network response , mAction : " + action + " , header : " + header + "\n contents : " + result);
				}

				// An empty 200 body is reported like a 204, with code HTTP_NO_CONTENT and a null
				// body.
				if(result.length() == 0){

					if (mListener != null) {
						mListener.onSuccess(action, HttpURLConnection.HTTP_NO_CONTENT, null);
					}

				}else{

					LOG.debug(new Object[]{"Response >> " + result});

					// the headerDate addition is only passed to the listener, the stored result stays unchanged
					String response = result;
					if (mListener != null) {
						// For these two actions the reply's "Date" header list is added under
						// headerDate. If the body is not a JSON object, the exception is printed
						// and the body is passed on unchanged. The "Date" lookup is
						// case-sensitive; a null lookup puts no headerDate key.
						if (action == INetworkActionCode.N_POLLING
								|| action == INetworkActionCode.N_CAR_FINDER) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								jsonObject.put("headerDate", header.get("Date"));
								response = jsonObject.toString();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Code 0 marks a reply that carries a body, as opposed to HTTP_NO_CONTENT
						// for an empty one.
						mListener.onSuccess(action, 0, response);
					}

				}

				break;

			case HttpURLConnection.HTTP_NO_CONTENT:
				// Only these command-style actions have their 204 headers parsed; all other
				// actions go straight to the no-content callback.
				if (action == INetworkActionCode.N_REMOTE_START
						|| action == INetworkActionCode.N_REMOTE_STOP
						|| action == INetworkActionCode.N_DOOR_LOCK
						|| action == INetworkActionCode.N_DOOR_UNLOCK
						|| action == INetworkActionCode.N_ON_LIGHT
						|| action == INetworkActionCode.N_ON_HORNNLIGHT
						|| action == INetworkActionCode.N_CAR_FINDER
						|| action == INetworkActionCode.N_SMS_CODE_REQ
						|| action == INetworkActionCode.N_CREDENTIALS) {
					NetworkParser.getInst().parsingHeader(mContext, action, header);
				}

				LOG.debug(new Object[]{"Response >> no content"});
				if (mListener != null)
					mListener.onSuccess(action, HttpURLConnection.HTTP_NO_CONTENT, null);
				break;
			// A 408 is reported with error code 99, not 408, so listeners see 99 for a request
			// timeout.
			case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
				if (action == INetworkActionCode.N_POLLING) {
					NetworkParser.getInst().parsingHeader(mContext, action, header);
				}
				LOG.debug(new Object[]{"Response >> request timeout"});
				if (mListener != null)
					mListener.onError(action, 99);
				break;
			// Gateway timeouts keep their own status as the error code.
			case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
				if (action == INetworkActionCode.N_POLLING) {
					NetworkParser.getInst().parsingHeader(mContext, action, header);
				}
				LOG.debug(new Object[]{"Response >> gateway timeout"});
				if (mListener != null)
					mListener.onError(action, HttpURLConnection.HTTP_GATEWAY_TIMEOUT);
				break;
			// Polling headers are parsed for every status, this fallback branch included.
			default:
				if (action == INetworkActionCode.N_POLLING) {
					NetworkParser.getInst().parsingHeader(mContext, action, header);
				}
				LOG.debug(new Object[]{"Response >> response : " + respCode});
				// In test mode a matching asset turns the error into a success: for a URL ending
				// in "/vehicles", vehicles.json is loaded and sent through onSuccess with code 0.
				// With no listener or an empty segment, control falls through to onError.
				if(AppConfig.NETWORK_TEST){
					String fileName = StringUtils.substringAfterLast(getUrl(action), "/");

					String str = Common.FileUtil.loadStringFromAssetFile(BluelinkApp.getApplication().getAssets(), fileName+".json");

					if(!TextUtils.isEmpty(fileName)){
						LogUtils.logcat(getClass().getSimpleName(), "462 등 권한없어서 에러로 떨어질 때도 json 바꿔치기함.." + fileName+".json");
						result = str;
						if (mListener != null){
							mListener.onSuccess(action, 0, result);
							return;
						}
					}
				}else{
					// getErrorStream can be null when the server sent no error body; result then
					// becomes empty.
					InputStream inputStream = mConn.getErrorStream();

					result = inputStream != null ? readResponse(inputStream, contentEncoding) : "";
				}


				if (mListener != null){
					mListener.onError(action, respCode);
				}
				break;
		}

	}

	/**
	 * Decodes the body as UTF-8 text. It first unwraps a "deflate" body with InflaterInputStream
	 * or a "gzip" body with GZIPInputStream; any other encoding, null included, is read as-is. A
	 * read error is logged, and the text read so far is returned.
	 */
	private String readResponse(InputStream is, String contentEncoding) {
		int len = 0;
		char[] buffer = new char[1024];
		StringBuffer sb = new StringBuffer();
		InputStream gzipUnzippedInputStream = null;
		InputStreamReader isr = null;
		InputStream in = is;
		try {
			/* gzip / deflate / 평문일 경우에 따라 처리 */
			if ("deflate".equals(contentEncoding)) {
				gzipUnzippedInputStream = new InflaterInputStream(is);
				in = gzipUnzippedInputStream;
			} else if ("gzip".equals(contentEncoding)) {
				gzipUnzippedInputStream = new GZIPInputStream(is);
				in = gzipUnzippedInputStream;
			}
			isr = new InputStreamReader(in, "UTF-8");
			while ((len = isr.read(buffer)) > 0) {
				sb.append(new String(buffer, 0, len));
			}
		} catch (IOException e) {
			LOG.error(e);
		} finally {
			// Closing the outermost wrapper that was opened also closes the streams it wraps, so
			// one close is enough.
			try {
				if (isr != null) {
					isr.close();
				} else if (gzipUnzippedInputStream != null) {
					gzipUnzippedInputStream.close();
				} else if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				LOG.error(e);
			}
		}
		return sb.toString();
	}

	/**
	 * Compresses the JSON text at best compression and streams it to the connection, matching the
	 * Content-Encoding: deflate header set here. Opening the output stream starts the request, so
	 * no separate connect call follows. The read timeout is TIMEOUT_COUNT times TIMEOUT_SLEEP
	 * milliseconds.
	 */
	private void requestPost(JSONObject data) throws IOException {
		OutputStream os = null;
		mConn.setRequestProperty("Content-Encoding", "deflate");
		mConn.setRequestProperty("Content-Type", "application/json");
		mConn.setDoOutput(true);
		mConn.setReadTimeout(ProtocolManager.TIMEOUT_COUNT
				* ProtocolManager.TIMEOUT_SLEEP);

		LogUtils.logcat(getClass().getSimpleName(), "BaseNetworkManager.requestPost");

		// getBytes uses the platform default charset.
		ByteArrayInputStream bais = new ByteArrayInputStream(data.toString()
				.getBytes());
		Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
		DeflaterInputStream dis = new DeflaterInputStream(bais, deflater);
		try {
			os = mConn.getOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = dis.read(buffer)) > 0) {
				os.write(buffer, 0, len);
			}
			os.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// The exception is rethrown after printing, so executeHttp's caller sees the failure.
			throw e;
		} finally {
			LOG.debug(new Object[]{"Response >> os.close | bais.close | dis.close !!"});

			if (os != null) {
				os.close();
			}
			bais.close();
			dis.close();
			// DeflaterInputStream does not end a Deflater it was handed, so its native memory is
			// freed here.
			deflater.end();
		}
	}

	/**
	 * Requires mConn to be an HttpsURLConnection; the cast fails for a plain http connection.
	 * IGNORE_ALL installs a TLSv1.2 context, or plain TLS on older API levels, while PUBLIC
	 * installs the platform default socket factory. A failed context setup is only logged and
	 * leaves the factory unchanged.
	 */
	private void setSSLCertificate(SSLCertificate networkCertificate) {
		if (mConn != null) {
			HttpsURLConnection httpsConn = (HttpsURLConnection) mConn;

			if (networkCertificate == SSLCertificate.IGNORE_ALL) {
				try {
					SSLContext sUCB = null;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						sUCB = SSLContext.getInstance("TLSv1.2");
					} else {
						sUCB = SSLContext.getInstance("TLS");
					}

					// default trust managers, server certificates are still verified
					sUCB.init(null, null, null);

					httpsConn.setSSLSocketFactory(sUCB.getSocketFactory());
				} catch (NoSuchAlgorithmException e) {
					LOG.error(e);
				} catch (KeyManagementException e) {
					LOG.error(e);
				}
			} else if (networkCertificate == SSLCertificate.PUBLIC) {
				httpsConn.setSSLSocketFactory(((SSLSocketFactory) SSLSocketFactory
						.getDefault()));
			}
		}
	}

	/**
	 * Aborts any connection in progress, then drops all references through release.
	 */
	@Override
	public void cancel() {
		LOG.debug(new Object[]{"cancel() >> request network cancel"});

		if (mConn != null) {
			mConn.disconnect();
		}

		release();
	}

	public void createConnection(String strURL) throws IOException, KeyManagementException, NoSuchAlgorithmException {
		URL url = new URL(strURL);




		if( strURL.startsWith("https://") ){

			JKPinnedPublicKey publicKey = JKPinnedPublicKey.sharedInstance(null);


			mConn = new JKPinningConnection(publicKey).createConnection(url);



		}else{
			mConn = (HttpURLConnection) url.openConnection();

		}

	}


	/**
	 * Needs mConn from createConnection and the method from setHttpHeader first. Type 0 sends a
	 * POST body, and any other value connects without one. After the status is read, the header
	 * fields and Content-Encoding go to processResponse.
	 */
	public void executeHttp(INetworkActionCode action, JSONObject data) throws IOException {

		int respCode = 0;
		int type;
		Map<String, List<String>> map = null;



		// The asset file supplies the reply: its "code", a "header" object whose values each
		// become one-element lists, and a "body" object that fills result. For a URL ending in
		// "/login" the file is login.json. Any exception, such as a missing asset, is printed, and
		// the real request runs instead.
		if(AppConfig.NETWORK_TEST){
			try{
				final String url = getUrl(action);
				final String strData = (data!=null ? data.toString() : "");
				LogUtils.logcat(getClass().getSimpleName(), "dummy call, request json : " + strData);

				String urlpath = StringUtils.substringAfterLast(url, "/");
				LogUtils.logcat("NETWORK_TEST", "fileName : " + urlpath);

				if(urlpath!=null && urlpath.length()>0){
					JSONObject jsonObject = null;
					String str = Common.FileUtil.loadStringFromAssetFile(BluelinkApp.getApplication().getAssets(), urlpath+".json");

					jsonObject = new JSONObject(str);
					respCode = jsonObject.optInt("code");

					JSONObject jsonObject_header = jsonObject.optJSONObject("header");

					Map<String, List<String>> header;


					header = new HashMap<String, List<String>>();


					String key = null;
					if(jsonObject_header!=null) {
						Iterator<String> keys = jsonObject_header.keys();

						while (keys.hasNext()) {
							key = keys.next();
							List<String> list = new ArrayList<String>();
							list.add(jsonObject_header.optString(key));
							header.put(key, list);
						}
					}

					JSONObject jsonObject_body = jsonObject.optJSONObject("body");
					result = "";
					if(jsonObject_body!=null){
						result = jsonObject_body.toString();
					}

					// Waits one second before processing the asset reply.
					Thread.sleep(1000);

					Log.d("NETWORK_TEST", "Status Code : " + respCode);
					Log.d("NETWORK_TEST", "Headers : " + jsonObject_header);
					Log.d("NETWORK_TEST", "response : "+jsonObject_body);

					processResponse(action, respCode, header, "Content-Encoding");
					return;
				}
			}catch (Exception e){
				e.printStackTrace();
			}

		}

		type = this.getHttpType(action);
		mConn.setDoInput(true);

		// 0 : POST
		if (type == 0) {
			LogUtils.logcat(this.getClass().getSimpleName(), "request post, action :  " + action + " ,  data : " + data);
				requestPost(data);

		} else {
			mConn.setDoOutput(false);
			mConn.connect();
		}

		// Blocks until the status line arrives; an IOException here propagates to the caller.
		respCode = mConn.getResponseCode();

		String encoding = null;
		if (mConn != null) {
			map = mConn.getHeaderFields();
			encoding = mConn.getContentEncoding();
		}

		processResponse(action, respCode, map, encoding);

	}

	/**
	 * Both lookups go through UrlFactory keyed by mServerType, so they depend on it being set
	 * first.
	 */
	public String getUrl(INetworkActionCode action) {
		return UrlFactory.getManager(mServerType).getUrl(action);
	}

	public int getHttpType(INetworkActionCode action) {
		return UrlFactory.getManager(mServerType).getHttpMethodType(action);
	}

	/**
	 * Only drops references and does not disconnect; cancel disconnects before calling this.
	 */
	@Override
	public void release() {
		LOG.debug(new Object[]{"release() >> "});

		if (mContext != null) {
			mContext = null;
		}

		if (mConn != null) {
			mConn = null;
		}

		if (mListener != null) {
			mListener = null;
		}

	}

	/**
	 * Choices for the socket factory installed by setSSLCertificate.
	 */
	public enum SSLCertificate {
		IGNORE_ALL, PUBLIC
	}

	/**
	 * Must run before the connection starts, since HttpURLConnection rejects method and property
	 * changes afterwards. Type 1 sets GET, 0 sets POST and 2 sets DELETE; any other value keeps
	 * the connection's default method. header must be non-null, and its entries are added rather
	 * than replaced.
	 */
	public void setHttpHeader(INetworkActionCode action,
			Map<String, String> header) throws ProtocolException {
		if (mConn != null) {
			int type = this.getHttpType(action);
			// 1 : GET, 0 : POST, 2 : DELETE
			if (type == 1) {
				mConn.setRequestMethod("GET");
			} else if (type == 0) {
				mConn.setRequestMethod("POST");
			} else if (type == 2) {
				mConn.setRequestMethod("DELETE");
			}

			if (header.size() > 0) {
				for (Map.Entry<String, String> f : header.entrySet()) {
					LOG.debug(new Object[]{"setHttpHeader >> " + f.getKey() + ": "
							+ f.getValue()});
					mConn.addRequestProperty(f.getKey(), f.getValue());
				}
			}

			// Set after the caller's entries, asking the server to close the connection after this
			// reply.
			mConn.setRequestProperty("connection", "close");
		}
	}
}
