/*
 * doPost, doGet and doDelete each build a fresh client through getNewHttpClient, add signature,
 * timestamp and nonce headers plus a Cookie header from stored cookies, execute, and turn a 200
 * body into text with changeInputStream. When no request cookie was stored before the call, a 200
 * response makes getCookie save the client's cookies to preferences. The name and value fields
 * hold the last stored cookie and stay set on the instance across later calls. A non-200 status or
 * an exception is logged and yields null; isNetworkAvailable is a standalone check.
 */
package cn.com.norvivel.oneyear.https;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import cn.com.norvivel.oneyear.utils.APIValue;
import cn.com.norvivel.oneyear.utils.CommonConst;
import cn.com.norvivel.oneyear.utils.CommonUtils;
import cn.com.norvivel.oneyear.utils.PreferencesUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * Builds a new client for every call and sends GET, POST or DELETE with signature, timestamp and
 * nonce headers, and a Cookie header once a cookie is saved. Each method returns the body text on
 * status 200, and null on any other status or on an exception.
 */
public class CookieHttpUtils implements APIValue, CommonConst{
	private static final String TAG = "CookieHttpUtils";
	// 定义cookie名的变量
	private String name,value;
	/**
	 * 发送cookie POST请求
	 * @param path 请求路径
	 * @param params 请求参数
	 * @param encode 字符集
	 * @return 返回结果字符串
	 */
	public String doPost(String path, Map<String, String> params, String encode,Activity mActivity) {
		Log.d(TAG, "[API]POST: "+path);  
		// Params become form pairs in the map's iteration order; null or empty params give an
		// empty list.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		System.out.println("params---"+params);
		if (params != null && !params.isEmpty()) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		try {
			// A new client per call, so no connection or cookie state is shared between calls
			// through the client itself.
			DefaultHttpClient client = getNewHttpClient(path);
			// An empty list gives an empty form body; an unknown encode throws
			// UnsupportedEncodingException, caught below, and the method returns null.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list,encode);
			HttpPost httpPost = new HttpPost(path);
			// 定义cookie的值
			String cook = PreferencesUtils.getRequestCookie(mActivity);
			// Saved cookies are read only when a request cookie is stored; the loop leaves name
			// and value at the last cookie, e.g. cookies a=1 then b=2 give the header Cookie: b=2.
			if(cook != null){
				List<BasicClientCookie> listCookies = PreferencesUtils.getCookie(mActivity);
				BasicCookieStore store = new BasicCookieStore();
				for(BasicClientCookie  c: listCookies){
					store.addCookie(c);
					name =c.getName();
					value=c.getValue();
				}
			} 
			// The signature is computed from this timestamp and nonce, and all three go out as
			// headers.
			String timestamp=CommonUtils.getPhotosUploadTime();
			String nonce=String.valueOf(CommonUtils.getSixRandom());
			// 加密后的字符串
			String signature=CommonUtils.getSignature(timestamp,nonce);
			// 存放请求头参数的Map集合
			Map<String, String> reqHeadMap=new HashMap<String, String>();
			reqHeadMap.put("signature", signature);
			reqHeadMap.put("timestamp", timestamp);
			reqHeadMap.put("nonce", nonce);
			// value can remain from an earlier call on the same instance, so a Cookie header may
			// be sent even when this call loaded no cookie.
			if(value != null){
				reqHeadMap.put("Cookie", name+"="+value);
			}
			
			if(reqHeadMap!=null){
				  // Headers are added in HashMap key order, which is not the order they were put.
				  Iterator<String> i = reqHeadMap.keySet().iterator();
				  while(i.hasNext()){
				   String key= i.next();
				   httpPost.addHeader(key, reqHeadMap.get(key));
				  }
			}  
			
			httpPost.setEntity(entity);
			HttpResponse response = client.execute(httpPost);
			// Only status 200 counts; e.g. 204 or 404 is logged below and null is returned.
			if (response.getStatusLine().getStatusCode() == 200) {
					// 获取第一手Cookie
					if(cook==null){
						// cook was read before the request, so cookies are captured only on a
						// successful call made while no request cookie was stored.
						getCookie(client,mActivity);
					}
					// The body is decoded with the same encode used for the form entity.
					return changeInputStream(response.getEntity().getContent(),
							encode);
			}
			Log.e(TAG, "Failed calling api:"+path);
			Log.e(TAG, String.valueOf(response.getStatusLine().getStatusCode()));
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "Failed calling api:"+path, e);
		} catch (ClientProtocolException e) {
			Log.e(TAG, "Failed calling api:"+path, e);
		} catch (Exception e) {
			Log.e(TAG, "Failed calling api:"+path, e);
		}
		// Reached after a non-200 status or any caught exception.
		return null;
	}
	
	/**
	 * 第一次请求endpoint时，将Cookie存在sharedPreferences中
	 * @param client  请求所用的客户端
	 * @param mActivity activity
	 */
	private static void getCookie(DefaultHttpClient client,Activity mActivity){
		// 获取Cookie
		List<Cookie> cookies = client.getCookieStore().getCookies(); 
		// Passes all cookies the client collected during the call to PreferencesUtils.setCookie.
		PreferencesUtils.setCookie(mActivity, cookies);
	}
	
	
	/**
	 * 发送get请求
	 * @param path 请求路径
	 * @param params 请求参数
	 * @param encode 字符集
	 * @return 返回结果字符串
	 */
	public String doGet(String path, Map<String, String> params, String encode,Activity mActivity) {
		Log.d(TAG, "[API]GET: "+path);  
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		if (params != null && !params.isEmpty()) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		try {
			DefaultHttpClient client = getNewHttpClient(path);
			// Query params are UTF-8 encoded whatever encode is, which here applies only to the
			// response; {a=1} turns "/list" into "/list?a=1", and no params give "/list?".
			HttpGet httpGet = new HttpGet(path+"?"+URLEncodedUtils.format(list, "UTF-8"));
			// 定义cookie的值
			String cook = PreferencesUtils.getRequestCookie(mActivity);
			// Same cookie and header steps as doPost.
			if(cook != null){				
				List<BasicClientCookie> listCookies = PreferencesUtils.getCookie(mActivity);
				BasicCookieStore store = new BasicCookieStore();
				for(BasicClientCookie  c: listCookies){
					store.addCookie(c);
					name =c.getName();
					value=c.getValue();
				}
			} 
			String timestamp=CommonUtils.getPhotosUploadTime();
			String nonce=String.valueOf(CommonUtils.getSixRandom());
			// 加密后的字符串
			String signature=CommonUtils.getSignature(timestamp,nonce);
			// 存放请求头参数的Map集合
			Map<String, String> reqHeadMap=new HashMap<String, String>();
			reqHeadMap.put("signature", signature);
			reqHeadMap.put("timestamp", timestamp);
			reqHeadMap.put("nonce", nonce);
			if(value != null){
				reqHeadMap.put("Cookie", name+"="+value);
			}
			
			if(reqHeadMap!=null){
				  Iterator<String> i = reqHeadMap.keySet().iterator();
				  while(i.hasNext()){
				   String key= i.next();
				   httpGet.addHeader(key, reqHeadMap.get(key));
				  }
			}
			// Same 200 check, first-cookie capture and decoding as doPost.
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == 200) {
					// 获取第一手Cookie
					if(cook==null){
						getCookie(client,mActivity);
					}
					return changeInputStream(response.getEntity().getContent(),
							encode);
			}
			Log.e(TAG, "Failed calling api:"+path);
			Log.e(TAG, String.valueOf(response.getStatusLine().getStatusCode()));
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "Failed calling api:"+path, e);
		} catch (ClientProtocolException e) {
			Log.e(TAG, "Failed calling api:"+path, e);
		} catch (Exception e) {
			Log.e(TAG, "Failed calling api:"+path, e);
		}
		return null;
	}
	
	
	/**
	 * 发送Delete请求
	 * @param path 请求路径
	 * @param params 请求参数
	 * @param encode 字符集
	 * @return 返回结果字符串
	 */
	public String doDelete(String path, Map<String, String> params, String encode,Activity mActivity) {
		Log.d(TAG, "[API]DELETE: "+path);  
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		if (params != null && !params.isEmpty()) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		try {
			DefaultHttpClient client = getNewHttpClient(path);
			// Built like doGet: a UTF-8 query string, possibly empty, after '?'.
			HttpDelete httpDelete = new HttpDelete(path+"?"+URLEncodedUtils.format(list, "UTF-8"));
			// 定义cookie的值
			String cook = PreferencesUtils.getRequestCookie(mActivity);
			if(cook != null){				
				List<BasicClientCookie> listCookies = PreferencesUtils.getCookie(mActivity);
				BasicCookieStore store = new BasicCookieStore();
				for(BasicClientCookie  c: listCookies){
					store.addCookie(c);
					name =c.getName();
					value=c.getValue();
				}
			} 
			String timestamp=CommonUtils.getPhotosUploadTime();
			String nonce=String.valueOf(CommonUtils.getSixRandom());
			// 加密后的字符串
			String signature=CommonUtils.getSignature(timestamp,nonce);
			// 存放请求头参数的Map集合
			Map<String, String> reqHeadMap=new HashMap<String, String>();
			reqHeadMap.put("signature", signature);
			reqHeadMap.put("timestamp", timestamp);
			reqHeadMap.put("nonce", nonce);
			if(value != null){
				reqHeadMap.put("Cookie", name+"="+value);
			}
			
			if(reqHeadMap!=null){
				  Iterator<String> i = reqHeadMap.keySet().iterator();
				  while(i.hasNext()){
				   String key= i.next();
				   httpDelete.addHeader(key, reqHeadMap.get(key));
				  }
			}
			// No body is sent; the status and decoding rules match doPost.
			HttpResponse response = client.execute(httpDelete);
			if (response.getStatusLine().getStatusCode() == 200) {
					// 获取第一手Cookie
					if(cook==null){
						getCookie(client,mActivity);
					}
					return changeInputStream(response.getEntity().getContent(),
							encode);
			}
			Log.e(TAG, "Failed calling api:"+path);
			Log.e(TAG, String.valueOf(response.getStatusLine().getStatusCode()));
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "Failed calling api:"+path, e);
		} catch (ClientProtocolException e) {
			Log.e(TAG, "Failed calling api:"+path, e);
		} catch (Exception e) {
			Log.e(TAG, "Failed calling api:"+path, e);
		}
		return null;
	}
	
	

	
	/**
	 * 将输入的字符换转成字符串
	 * @param inputStream inputStream
	 * @param encode encode
	 * @return 字符串
	 */
	public static String changeInputStream(InputStream inputStream,String encode) {
		// Reads in 1024-byte chunks until read returns -1; e.g. a 2500-byte body takes reads of
		// 1024, 1024 and 452.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int len = 0;
		// Stays "" for a null stream or when reading or decoding throws, so this method returns an
		// empty string there, not null.
		String result = "";
		if (inputStream != null) {
			try {
				while ((len = inputStream.read(data)) != -1) {
					outputStream.write(data, 0, len);
				}
				// The whole buffer is decoded at once, so multibyte characters split across chunk
				// boundaries still decode correctly.
				result = new String(outputStream.toByteArray(), encode);
			} catch (Exception e) {
				Log.e(TAG, "Failed encoding input stream with "+encode, e);
			}
		}
		return result;
	}
	
	
	/**
	 * 检测网络状况
	 * @param activity activity
	 * @return true/false
	 */
	public static boolean isNetworkAvailable(Activity activity) {
		// Uses the application context for the system service lookup.
		Context context = activity.getApplicationContext();
		// 获取手机所有连接管理对象（包括对wi-fi,net等链接的管理）
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			// 获取网络连接管理的对象
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				// True as soon as any listed network reports CONNECTED; false when the service or
				// the list is null or none is connected.
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * 创建一个新的连接
	 * @param url url
	 * @return 连接的对象
	 */
	@SuppressWarnings("deprecation")
	public synchronized DefaultHttpClient getNewHttpClient(String url) {
		// Synchronized on the instance, so concurrent calls on one object build clients one at a
		// time; every client gets HTTP/1.1, the library's default content charset and Expect:
		// 100-continue.
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.DEFAULT_CONTENT_CHARSET);
		HttpProtocolParams.setUseExpectContinue(params, true);
		DefaultHttpClient ret_client;
		try {
			// TIME_OUT, from the implemented interfaces, serves as the pool wait, connect and
			// socket read timeout alike.
			ConnManagerParams.setTimeout(params, TIME_OUT);
			HttpConnectionParams.setConnectionTimeout(params, TIME_OUT);
			HttpConnectionParams.setSoTimeout(params, TIME_OUT);
			boolean isSSLConnection = false;
			if (url != null) {
				// Case-insensitive, so "HTTPS:" also counts.
				if (url.toLowerCase().startsWith("https:")) {
					isSSLConnection = true;
				}
			}
			// An https URL with IsNeedSSLValidate false gets an explicit registry: plain sockets
			// on 80 and the default SSL factory on 443 behind a thread-safe connection manager.
			// Every other case, https with the flag true included, uses the plain constructor with
			// the same params.
			if (isSSLConnection && !IsNeedSSLValidate) { // SSL连接，使用系统默认的证书和主机名验证
				SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

				SchemeRegistry schReg = new SchemeRegistry();
				schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				schReg.register(new Scheme("https", sf, 443));
				ClientConnectionManager conManager = new ThreadSafeClientConnManager(params, schReg);
				ret_client= new DefaultHttpClient(conManager, params);
			}else{//普通的http连接
				ret_client = new DefaultHttpClient(params);
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed create Http Connection Client", e);
			// On a setup failure the client is still built from the params, so this method does
			// not return null.
			ret_client = new DefaultHttpClient(params);
		}
		return ret_client;
	}
}
