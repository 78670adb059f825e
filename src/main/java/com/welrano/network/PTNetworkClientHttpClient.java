/*
 * Sends each PTRequest through one shared Apache HttpClient and reports the outcome to the
 * request's response as a PTResult code with optional JSON. _connect checks connectivity, builds a
 * POST form body or a GET query string, executes the call and maps the outcome to a code: 0 for a
 * 200 whose body is a JSON object, 1 for no network, 2 for a timeout or interruption, 4 for
 * another status, 5 for other failures, and 6 for a 200 body that is not a JSON object. A timeout
 * or I/O failure on a POST to either of two endpoints is resent once as GET.
 */
package com.welrano.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welrano.WelraNoPlatform;
import com.welrano.utils.PTDebug;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PTNetworkClientHttpClient extends PTNetworkClient
{
	private static final String TAG = "NetworkClientHttpClient";
	
	/**
	 * The thread-safe manager pools connections, so the single httpClient can serve _connect calls
	 * from several threads at once.
	 */
	private ClientConnectionManager connectManager;
	private HttpClient httpClient;
	
	public PTNetworkClientHttpClient(){
		HttpParams params = new BasicHttpParams();
		
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params,HTTP.ISO_8859_1); 
		HttpProtocolParams.setUseExpectContinue(params, false);
		
		// Both values are milliseconds: 10000 allows ten seconds to connect and ten seconds of
		// silence while reading. These limits surface as ConnectTimeoutException and
		// SocketTimeoutException respectively.
		params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
		
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		
		connectManager = new ThreadSafeClientConnManager(params, registry);
		
		httpClient = new DefaultHttpClient(connectManager, params);
	}

	/**
	 * Builds a POST with a UTF-8 form body or a GET with the parameters in the query string. For
	 * the GET, keys are appended as they are and values are URL-encoded, so address A with {q: "a
	 * b"} gives A?q=a+b. Otherwise it throws a RuntimeException, which _connect reports as code 5.
	 */
	private HttpUriRequest createHttpRequest(PTRequest request) throws Exception {
		HttpUriRequest httpRequest;
			
		if (request.getRequestMethod() == "POST") {
			httpRequest = new HttpPost(request.getRequestAddress());
			
			List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		    for (Map.Entry<String, String> entry : request.getParamMap().entrySet()) {
	        	list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
	        }
			((HttpPost) httpRequest).setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
		} else if (request.getRequestMethod() == "GET") {
			StringBuilder urlBuffer = new StringBuilder();
			urlBuffer.append(request.getRequestAddress()).append("?");
			
			for (Map.Entry<String, String> entry : request.getParamMap().entrySet()) {
				urlBuffer.append(entry.getKey()).append("=")
				.append(URLEncoder.encode(entry.getValue(), "UTF-8")).append("&");
			}
			// drops the trailing "&", or the "?" when there are no parameters
			urlBuffer.deleteCharAt(urlBuffer.length() - 1);
			
			httpRequest = new HttpGet(urlBuffer.toString());
		} else {
			throw new RuntimeException("Unknow Http Request Method : " + request.getRequestMethod());
		}
		
		return httpRequest;
	}
	
	// failed POSTs to these endpoints are sent again as GET
	private boolean needRetryByGet(PTRequest request) {
		String requestAddress = request.getRequestAddress();
		
		// The retry sets the method to the GET literal, so this is false for the resent request
		// and a request is retried at most once.
		return request.getRequestMethod() == "POST" &&
				(requestAddress.contains("api/pingback/open") || requestAddress.contains("api/pay/update_order"));
	}
	
	@Override
	protected void onConnectStart(PTRequest request) {
		
	}
	
	/**
	 * Runs the request on the calling thread and reports at most once through the request's
	 * response. Nothing is reported when the request is interrupted or has no response, or when a
	 * GET retry reports in its place.
	 */
	@Override
	protected void _connect(PTRequest request) {
		PTDebug.log_networkData("NetworkClientHttpClientimpl", "NetworkClientHttpClientimpl   _connect");
		
		// Each call keeps its own result, so calls from several threads don't mix theirs.
		PTResponse.PTResult result = null;
		
		if (isNetworkAvailable()) {
			PTDebug.log_networkData(TAG, "---------------Send Http Request---------------");
			PTDebug.log_networkData(TAG, "RequestURL : " + request.getRequestAddress());
			
			try {
				HttpUriRequest httpRequest = createHttpRequest(request);
				if (request.isInterrupted()) {
					return;
				}
				
				HttpResponse response = httpClient.execute(httpRequest);
				
				// An interruption during execute drops the answer without reporting it.
				if (request.isInterrupted()) {
					// the unread body would keep its connection from the others
					EntityUtils.consume(response.getEntity());
					return;
				}
				
				if (response != null) {
					int responseCode = response.getStatusLine().getStatusCode();
					// Only 200 counts as success; a 204 or any other status takes the code 4
					// branch, whose body is consumed to free the connection.
					if (responseCode == HttpStatus.SC_OK) {
						int ret = 0;
						JSONObject data = null;
						try {
							// The whole body becomes data with ret 0. Text that is not a JSON
							// object gives ret 6 with data null, while a read failure goes to the
							// IOException handler instead.
							String responseJSON = EntityUtils.toString(response.getEntity());
							PTDebug.log_networkData(TAG, responseJSON);
							data = new JSONObject(responseJSON);
						} catch (JSONException e) {
							ret = 6;
						}
						result = new PTResponse.PTResult(ret, data);
					} else {
						PTDebug.log_warning(TAG, "Server return error code : " + responseCode);
						result = new PTResponse.PTResult(4, null);
						EntityUtils.consume(response.getEntity());
					}
				} else {
					result = new PTResponse.PTResult(5, null);
				}
			} catch (ConnectTimeoutException cte) {
				// ConnectTimeoutException is caught first because it is a subclass of
				// InterruptedIOException. Both give code 2 unless the request qualifies for the
				// GET retry.
				PTDebug.log_warning(TAG, "---------------Request Timed Out---------------");
				if (needRetryByGet(request)) {
					PTDebug.log_warning(TAG, "Retry by GET");
					request.setRequestMethod("GET");
					// The nested call reports its own result, so this one returns without
					// reporting.
					_connect(request);
					return;
				}
				result = new PTResponse.PTResult(2, null);
			} catch (InterruptedIOException iioe) {
				PTDebug.log_warning(TAG, "---------------Request Interrupted---------------");
				if (needRetryByGet(request)) {
					PTDebug.log_warning(TAG, "Retry by GET");
					request.setRequestMethod("GET");
					_connect(request);
					return;
				}
				result = new PTResponse.PTResult(2, null);
			} catch (ClientProtocolException cpe) {
				// ClientProtocolException is an IOException caught ahead of the general handler.
				// It gives code 5 with no GET retry, even for the two endpoints.
				PTDebug.log_warning(TAG, "---------------Request Failed---------------\r\n http execute throws ClientProtocolException");
				PTDebug.log_warning(cpe);
				result = new PTResponse.PTResult(5, null);
			} catch (IOException ie) {
				PTDebug.log_warning(TAG, "---------------Request Failed---------------\r\n http execute throws IOException");
				PTDebug.log_warning(ie);
				if (needRetryByGet(request)) {
					PTDebug.log_warning(TAG, "Retry by GET");
					request.setRequestMethod("GET");
					_connect(request);
					return;
				}
				result = new PTResponse.PTResult(5, null);
			} catch (Exception e) {
				// Covers the RuntimeException from createHttpRequest and any other failure that is
				// not an I/O one.
				PTDebug.log_warning(TAG, "---------------Request Failed---------------\r\n http execute throws Unknown Exception");
				PTDebug.log_warning(e);
				result = new PTResponse.PTResult(5, null);
			}
		} else {
			result = new PTResponse.PTResult(1, null);
		}
		
		// Every path that reaches here has set result, so onResponse never gets null. An
		// interruption noticed at this late point still suppresses the call.
		if (request.getResponse() != null && !request.isInterrupted()) {
			request.getResponse().onResponse(result);
		}
	}

	@Override
	public boolean isNetworkAvailable() {
		boolean result = false;
		
		// WelraNoPlatform.init must have run first, or getInstance() is null and this throws.
		// _connect calls this outside its try, so the throw escapes _connect.
		ConnectivityManager connectivityManager = (ConnectivityManager) 
				WelraNoPlatform.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
			// A network that is available but not yet connected still counts, while a null active
			// network means none.
			if (activeNetwork != null && activeNetwork.isAvailable()) {
				result = true;
			}
		}
		
		return result;
	}

	@Override
	protected void onConnectStop(PTRequest request) {
		
	}
}
