/*
 * Resolves a shared cloud-drive link to a direct download URL on a background thread and reports
 * the outcome to a listener on the thread that created the instance. WyRefresh and Refresh each
 * start a worker that chains the static HTTP helpers (Get, Get302, GetImg) with GetJson and
 * RegGet, stores results in instance fields, and posts a numbered Message to myHandler, which maps
 * that code to a listener call. All requests share one static cookie map that SaveCookies fills
 * from responses and AddCookies replays, so earlier calls seed the session for later ones. When a
 * captcha is demanded, the caller calls Refresh again with the values given to needCode plus the
 * answer.
 */
package com.zenverex.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenverex.sdk.appstore.impl.AppOperator;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PanUtil {
	/**
	 * Built once at class load: '?' is replaced by the OS release and '*' by the device model, so
	 * release 9 on model X1 yields 'Android 9; de-de; X1'. Every request helper sends it as
	 * User-Agent.
	 */
	public static String BAIDU_USERAGENT = "Mozilla/5.0 (Linux; U; Android ?; de-de; *) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30"
			.replace("?", Build.VERSION.RELEASE).replace("*",
					Build.MODEL);
	/**
	 * Each host can be overridden through the named JVM system property, and the literal is only
	 * the default; it is read once at class load, so later property changes have no effect.
	 */
	static final String WEIYUN_HOST = System.getProperty("pan.weiyun.url", "http://web2.cgi.weiyun.com");
	static final String BAIDU_PAN_HOST = System.getProperty("pan.baidu.url", "http://pan.baidu.com");
	static final String BAIDU_PCS_HOST = System.getProperty("pan.baidupcs.url", "http://pcs.baidu.com");

	/**
	 * Cookie name to value, static and therefore shared by every PanUtil instance and thread; only
	 * the synchronized SaveCookies and AddCookies touch it.
	 */
	private static HashMap<String, String> CookieContiner = new HashMap<String, String>();

	/**
	 * Share page URL; besides being parsed, it is sent as Referer on the download, captcha and
	 * cookie-planting requests.
	 */
	String url;
	/**
	 * Download request URL: empty on the first call, then built from the page and carried through
	 * needCode so a retry can append the captcha answer.
	 */
	String _downUrl;
	/**
	 * Value appended as the input parameter when a captcha retry is made.
	 */
	String _imgcode;
	/**
	 * Captcha token: set from the server's vcode field when errno is -19, and a non-empty value on
	 * entry selects the retry branch in Refresh.
	 */
	String _vcodeCode;
	String fsId;
	AppOperator.getPanListener getListener;
	/**
	 * Held in a field because the worker hands its results to myHandler through fields, not inside
	 * the Message.
	 */
	Bitmap vcode;
	/**
	 * Final link: first set from dlink, then replaced by Get302 with the last URL that answered
	 * 200.
	 */
	String RDurl;
	String weiyunurlString;

	/**
	 * Makes two GETs: the first reads the share name and size, the second sends that name as
	 * pack_name and reads download_url. The share key is the 32 characters after the last '/', so
	 * with the slash at index 20 it is characters 21 to 52; a shorter URL throws and is reported
	 * as code 2.
	 */
	public void WyRefresh(final String wyUrl, AppOperator.getPanListener listener) {
		getListener = listener;
		new Thread() {
			public void run() {
				try {
					// 从URL页面抓取文件基本信息
					String wyCode = wyUrl.substring(wyUrl.lastIndexOf("/")+1,wyUrl.lastIndexOf("/")+1+32);
					Long file_size = 0L;
					String file_name = "";
					String callback = "";
					
					// The same nine-character token goes on both requests as the '_' parameter,
					// while callback stays empty.
					String random = getRandomString(9);
					String baseInfoUrl = WEIYUN_HOST + "/outlink.fcg?cmd=12002&g_tk=&data=%7B%22req_header%22%3A%7B%22cmd%22%3A12002%2C%22appid%22%3A30111%2C%22version%22%3A2%2C%22major_version%22%3A2%7D%2C%22req_body%22%3A%7B%22ReqMsg_body%22%3A%7B%22weiyun.WeiyunShareViewMsgReq_body%22%3A%7B%22os_info%22%3A%22windows%22%2C%22browser%22%3A%22ie%22%2C%22share_key%22%3A%22" + wyCode + "%22%7D%7D%7D%7D&callback="+ callback +"&_="+random;
					String Referer = WEIYUN_HOST + "/cdr_proxy.html";
					// Get returns null on an I/O error; GetJson then returns null and the chained
					// getJSONObject throws, which the catch turns into code 2.
					String entryContent = PanUtil.Get(baseInfoUrl, Referer, 3, 3);

					JSONObject baseInfoJson = PanUtil.GetJson(entryContent).getJSONObject("rsp_body").getJSONObject("RspMsg_body").getJSONObject("weiyun.WeiyunShareViewMsgRsp_body");
					// share_name is needed by the second request, where it is JSON-quoted and then
					// URL-encoded as pack_name.
					file_name = baseInfoJson.getString("share_name");
					file_size = baseInfoJson.getLong("file_size");

					// 请求下载信息
					String downloadUrl = WEIYUN_HOST + "/outlink.fcg?cmd=12003&g_tk=&data=%7B%22req_header%22%3A%7B%22cmd%22%3A12003%2C%22appid%22%3A30111%2C%22version%22%3A2%2C%22major_version%22%3A2%7D%2C%22req_body%22%3A%7B%22ReqMsg_body%22%3A%7B%22weiyun.WeiyunShareDownloadMsgReq_body%22%3A%7B%22share_key%22%3A%22" 
					+ wyCode  + "%22%2C%22pack_name%22%3A" + URLEncoder.encode(JSONObject.quote(file_name), "UTF-8") +"%7D%7D%7D%7D&callback=" + callback + "&_=" + random;
					
					String donwloadJson = PanUtil.Get(downloadUrl, Referer, 3, 3);
					JSONObject rsp_body = GetJson(donwloadJson).getJSONObject("rsp_body").getJSONObject("RspMsg_body").getJSONObject("weiyun.WeiyunShareDownloadMsgRsp_body");
					String weiyunurl = rsp_body.getString("download_url");
					
					// Stored in a field because myHandler reads it when code 3 arrives.
					weiyunurlString = weiyunurl;
					
					Message msgMessage = new Message();
					msgMessage.what = 3;
					myHandler.sendMessage(msgMessage);
				} catch (Exception e) {
					// Any failure in either request or in navigating the JSON ends here.
					Message msgMessage = new Message();
					msgMessage.what = 2;
					myHandler.sendMessage(msgMessage);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * The first call passes empty downUrl and vcodeCode; after needCode the caller passes back the
	 * returned downUrl, vcodeCode and fileId plus the answer as imgCode. Neither downUrl nor
	 * vcodeCode may be null, since equals is called on them.
	 */
	public void Refresh(String pageUrl, String downUrl, String vcodeCode,
			String imgCode, String fileId, AppOperator.getPanListener listener) {
		LogUtil.i("devlogtest", "baidu_url1" + pageUrl);
		url = pageUrl;
		_downUrl = downUrl;
		_vcodeCode = vcodeCode;
		_imgcode = imgCode;
		fsId = fileId;
		getListener = listener;
		new Thread() {
			public void run() {
				try {
					// 首次请求时从分享页面解析下载链接参数
					if (_downUrl.equals("")) {
						// No Referer on the page fetch; cookies from this response are kept for
						// the download request.
						String entryContent = PanUtil.Get(url, null, 3, 3);
						Log.e("entryContent", entryContent);
						// RegGet yields an empty string when a field is absent, so a changed page
						// produces a URL with empty parameters instead of an exception, and the
						// server's errno decides the outcome.
						String share_uk = RegGet("FileUtils.uk=\"(.*?)\"",
								entryContent);
						String share_id = RegGet(
								"FileUtils.shareid=\"(.*?)\"", entryContent);
						String share_timestamp = RegGet(
								"FileUtils.timestamp=\"(.*?)\"", entryContent);
						String share_sign = RegGet(
								"FileUtils.downloadsign=\"(.*?)\"",
								entryContent);
						// The pattern matches the fs_id pair whose quotes appear backslash-escaped
						// inside the page text.
						fsId = RegGet("\\\\\"fs_id\\\\\":\\\\\"(.*?)\\\\\",",
								entryContent);
						// r is '0.' plus 16 random digits, a fraction such as 0.4817...; fid_list
						// wraps fsId in URL-encoded square brackets.
						_downUrl = BAIDU_PAN_HOST + "/share/download?uk="
								+ share_uk + "&shareid=" + share_id
								+ "&fid_list=%5B" + fsId + "%5D&sign="
								+ share_sign + "&timestamp=" + share_timestamp
								+ "&r=0." + getRandomNumber(16);
					}

					// 驗證碼觸發下載，驗證碼輸入框成功與否
					if (!_vcodeCode.equals("")) {
						LogUtil.i("devlog", _downUrl);
						// Strips any earlier input/vcode pair first, so repeated retries do not
						// stack parameters: '...&input=a&vcode=b' becomes '...' before the new
						// pair is added.
						if (_downUrl.indexOf("&input=") != -1) {
							_downUrl = _downUrl.substring(0,
									_downUrl.indexOf("&input="));
						}
						_downUrl = _downUrl + "&input=" + _imgcode + "&vcode="
								+ _vcodeCode;
						LogUtil.i("devlog", _downUrl);
					}

					// 判斷是否有需要觸發驗證碼
					String donwloadJson = PanUtil.Get(_downUrl, url, 3, 3);

					// donwloadJson0 is null if the request or parse failed; getString then throws
					// NullPointerException, which the inner catch does not handle, so the outer
					// catch reports code 2.
					JSONObject donwloadJson0 = PanUtil.GetJson(donwloadJson);
					String errno = "";
					try {
						// errno stays empty when absent, which falls through to the failure
						// branch.
						errno = donwloadJson0.getString("errno");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// -19 asks for a captcha and 0 grants the link; any other value is reported as
					// failure.
					if (errno.equals("-19")) {
						// 觸發驗證碼
						String vcodeUrl = donwloadJson0.getString("img");
						_vcodeCode = donwloadJson0.getString("vcode");
						// GetImg returns null if the image cannot be fetched or decoded, in which
						// case needCode receives a null bitmap.
						Bitmap vcode = PanUtil.GetImg(vcodeUrl, url, 3, 3);
						PanUtil.this.vcode = vcode;
						
						Message msgMessage = new Message();
						msgMessage.what = 1;
						myHandler.sendMessage(msgMessage);
					} else if(errno.equals("0")) {
						
						// dlink is only the starting point; the cookie-planting GET adds cookies
						// to the shared map before Get302 follows the redirects with them.
						RDurl = donwloadJson0.getString("dlink");
						// 種cookies
						PanUtil.Get(BAIDU_PCS_HOST + "/rest/2.0/pcs/file?method=plantcookie&type=ett", url, 3, 3);

						// Get302 overwrites RDurl with the last URL answering 200; if the chain
						// ends in another status or fails, RDurl keeps the dlink value.
						Get302(RDurl, url, 3, 3);
						// The worker waits five seconds before reporting success, so the listener
						// is not called until then.
						Thread.sleep(5000);
						
						LogUtil.i("devlog", RDurl);

						Message msgMessage = new Message();
						msgMessage.what = 0;
						myHandler.sendMessage(msgMessage);
					} else {
						Message msgMessage = new Message();
						msgMessage.what = 2;
						myHandler.sendMessage(msgMessage);

					}
				} catch (Exception e) {
					// Exceptions from regex, JSON, encoding or the sleep all report code 2.
					Message msgMessage = new Message();
					msgMessage.what = 2;
					myHandler.sendMessage(msgMessage);
				}
			}

		}.start();

	}

	/**
	 * Created when the instance is constructed, so it binds to that thread's Looper; PanUtil must
	 * be built on a thread with a Looper, and every listener call runs there. Codes: 0 success
	 * with RDurl, 1 captcha needed, 2 failure, 3 success with weiyunurlString.
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Passes back exactly the values a retry call to Refresh needs.
				getListener.needCode(_downUrl, _vcodeCode, vcode, fsId);
			} else if (msg.what == 0) {
				getListener.getSuccess(RDurl);
			} else if (msg.what == 2) {
				getListener.getFaile();
			} else if (msg.what == 3) {
				getListener.getSuccess(weiyunurlString);
			}
		}
	};

	/**
	 * Returns group 1 of the first match only, or an empty string when nothing matches; the regex
	 * must contain a capturing group.
	 */
	static String RegGet(String regex, String content) {
		Pattern pt = Pattern.compile(regex);
		Matcher mt = pt.matcher(content);
		if (mt.find()) {
			return mt.group(1);
		} else {
			return "";
		}
	}

	/**
	 * Each character is drawn from 36 lowercase letters and digits, so length 9 gives strings like
	 * 'k3x0a9q2m', and length 0 gives an empty string.
	 */
	static String getRandomString(int length) { // length表示生成字符串的长度
		String base = "abcdefghijklmnopqrstuvwxyz0123456789";
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			int number = random.nextInt(base.length());
			sb.append(base.charAt(number));
		}
		return sb.toString();
	}

	/**
	 * Returns the body decoded as UTF-8, or null when the request or read throws. Timeouts are in
	 * seconds, so 3 becomes 3000 ms, and response cookies are merged into the shared map before
	 * the body is read.
	 */
	public static String Get(String URL, String Referer,
			int ConnectionTimeout, int SoTimeout) {
		HttpGet httpGet = new HttpGet(URL);
		httpGet.setHeader("User-Agent", BAIDU_USERAGENT);
		// AddCookies never returns null, so a Cookie header, possibly empty, is sent on every
		// call.
		String cookies = AddCookies();
		if (cookies != null) {
			httpGet.setHeader("Cookie", cookies);
		}
		LogUtil.e("cookies:Get", "" + CookieContiner.size());
		if (Referer != null) {
			httpGet.setHeader("Referer", Referer);
		}
		String returnString = null;
		HttpParams httpParameters = new BasicHttpParams();
		try {
			// ConnectionTimeout秒连接超时，SoTimeout秒数据连接超时
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					ConnectionTimeout * 1000);
			HttpConnectionParams.setSoTimeout(httpParameters, SoTimeout * 1000);
			// 发送HTTP GET请求
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			SaveCookies(httpResponse);
			HttpEntity httpEntity = httpResponse.getEntity();
			InputStream inputStream = httpEntity.getContent();
			// 以下是对获得的数据流进行的处理
			// 为了数据缓冲区的缘故用BufferedInputStream包装一下
			BufferedInputStream bufferedInputStream = new BufferedInputStream(
					inputStream);
			ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(50);
			int current = 0;
			// 下列循环将读取的整个字节型数据文件byteArrayBuffer中
			while ((current = bufferedInputStream.read()) != -1) {
				byteArrayBuffer.append((byte) current);
			}
			// 转码
			returnString = EncodingUtils.getString(
					byteArrayBuffer.toByteArray(), "utf-8");
			bufferedInputStream.close();
			httpClient.getConnectionManager().shutdown();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return returnString;

	}

	/**
	 * Follows redirects itself: automatic handling is off, and on 301 or 302 it calls itself with
	 * the first Location header, always with 3-second timeouts. The first URL answering 200 is
	 * stored in RDurl, while other statuses and errors return without changing it. Unlike Get, it
	 * does not save response cookies.
	 */
	public void Get302(String URL, String Referer, int ConnectionTimeout,
			int SoTimeout) {
		HttpGet httpGet = new HttpGet(URL);
		httpGet.setHeader("User-Agent", BAIDU_USERAGENT);
		String cookies = AddCookies();
		if (cookies != null) {
			httpGet.setHeader("Cookie", cookies);
		}
		LogUtil.e("cookies:Get", "" + CookieContiner.size());
		if (Referer != null) {
			httpGet.setHeader("Referer", Referer);
		}
		HttpParams httpParameters = new BasicHttpParams();
		// ConnectionTimeout秒连接超时，SoTimeout秒数据连接超时
		int connectionTimeoutMillis = ConnectionTimeout * 1000;
		try {
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					connectionTimeoutMillis);
			HttpConnectionParams.setSoTimeout(httpParameters, SoTimeout * 1000);
			httpParameters.setParameter("http.protocol.handle-redirects", false);
			// 发送HTTP GET请求
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			// Shutting down before checking the status works because the status line and headers
			// are already parsed; the body is never read.
			httpClient.getConnectionManager().shutdown();
			if (httpResponse.getStatusLine().getStatusCode() == 302
					|| httpResponse.getStatusLine().getStatusCode() == 301) {
				Header[] headers = httpResponse.getHeaders("location");
				// A redirect with no Location header ends the chain without setting RDurl.
				if (headers.length > 0) {
					Get302(headers[0].getValue(), Referer, 3, 3);
				}
			} else if (httpResponse.getStatusLine().getStatusCode() == 200) {
				RDurl = URL;
				return;
			} else {
				return;
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends params as a UTF-8 form body and returns the response text, or null on error. Referer
	 * is set without a null check, and X-Requested-With marks the request as an
	 * XMLHttpRequest-style call.
	 */
	public static String Post(String URL, String Referer,
			List<BasicNameValuePair> params, int ConnectionTimeout,
			int SoTimeout) {
		HttpPost httpPost = new HttpPost(URL);
		httpPost.setHeader("User-Agent", BAIDU_USERAGENT);
		httpPost.setHeader("X-Requested-With", "XMLHttpRequest");
		httpPost.setHeader("Referer", Referer);
		String cookies = AddCookies();
		if (cookies != null) {
			httpPost.setHeader("Cookie", cookies);
		}
		LogUtil.e("cookies:Post", "" + CookieContiner.size());
		String returnString = null;
		HttpParams httpParameters = new BasicHttpParams();
		try {
			if (params != null) {
				// 设置POST请求实体，以使用指定的字符编码
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
						"utf-8");
				httpPost.setEntity(entity);
				// Logs every parameter name and value before sending.
				for (BasicNameValuePair param : params) {
					LogUtil.e(">>>" + param.getName(), param.getValue());
				}
			}
			// 设置连接超时
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					ConnectionTimeout * 1000);
			HttpConnectionParams.setSoTimeout(httpParameters, SoTimeout
					* 1000);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			// 发送HTTP POST请求
			HttpResponse httpResponse = httpClient.execute(httpPost);
			SaveCookies(httpResponse);
			HttpEntity httpEntity = httpResponse.getEntity();
			InputStream inputStream = httpEntity.getContent();
			// 以下是对获得的数据流进行的处理
			// 为了数据缓冲区的缘故用BufferedInputStream包装一下
			BufferedInputStream bufferedInputStream = new BufferedInputStream(
					inputStream);
			ByteArrayBuffer m_byteArrayBuffer = new ByteArrayBuffer(50);
			int current = 0;
			// 下列循环将读取的整个字节型数据文件m_byteArrayBuffer中
			while ((current = bufferedInputStream.read()) != -1) {
				m_byteArrayBuffer.append((byte) current);
			}
			returnString = EncodingUtils.getString(
					m_byteArrayBuffer.toByteArray(), "utf-8");
			bufferedInputStream.close();
			httpClient.getConnectionManager().shutdown();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return returnString;
	}

	/**
	 * Returns the decoded Bitmap, or null if the request fails or the stream is not a decodable
	 * image; response cookies are saved as in Get.
	 */
	public static Bitmap GetImg(String URL, String Referer,
			int ConnectionTimeout, int SoTimeout) {
		Bitmap returnImage = null;
		HttpGet getRequest = new HttpGet(URL);
		getRequest.setHeader("User-Agent", BAIDU_USERAGENT);
		if (Referer != null) {
			getRequest.setHeader("Referer", Referer);
		}
		String cookies = AddCookies();
		if (cookies != null) {
			getRequest.setHeader("Cookie", cookies);
		}
		LogUtil.e("cookies:GetImg", "" + CookieContiner.size());
		HttpParams httpParameters = new BasicHttpParams();
		// ConnectionTimeout秒连接超时，SoTimeout秒数据连接超时
		int connectionTimeoutMillis = ConnectionTimeout * 1000;

		try {
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					connectionTimeoutMillis);
			HttpConnectionParams.setSoTimeout(httpParameters, SoTimeout * 1000);
			// 发送HTTP GET请求
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = httpClient.execute(getRequest);
			SaveCookies(httpResponse);
			HttpEntity httpEntity = httpResponse.getEntity();
			InputStream inputStream = httpEntity.getContent();
			returnImage = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
			httpClient.getConnectionManager().shutdown();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return returnImage;
	}

	/**
	 * Returns null for null input or on a JSONException; the top-level value is cast to
	 * JSONObject, so the text must begin with an object.
	 */
	public static JSONObject GetJson(String html) {
		JSONObject jsonObject = null;
		if (html != null) {
			try {
				JSONTokener jsonParser = new JSONTokener(html);
				jsonObject = (JSONObject) jsonParser.nextValue();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonObject;
	}

	/**
	 * Keeps only the name=value part before the first ';' of each Set-Cookie header, splitting on
	 * the first '=' only: 'a=b=c; path=/' stores key 'a' with value 'b=c'. A repeated name
	 * overwrites the earlier value, and attributes such as path or expiry are dropped.
	 */
	private static synchronized void SaveCookies(HttpResponse httpResponse) {
		Header[] cookieHeaders = httpResponse.getHeaders("Set-Cookie");
		if (cookieHeaders != null) {
			for (int i = 0; i < cookieHeaders.length; i++) {
				String[] cookievalues = cookieHeaders[i].getValue().split(";");
				if (cookievalues.length > 0) {
					String[] keyPair = cookievalues[0].split("=", 2);
					String key = keyPair[0].trim();
					String value = keyPair.length > 1 ? keyPair[1].trim() : "";
					CookieContiner.put(key, value);
				}
			}
		}
	}

	/**
	 * Joins every stored pair as 'name=value;' in HashMap iteration order, e.g. 'a=b=c;x=1;'; an
	 * empty map yields an empty string, not null.
	 */
	private static synchronized String AddCookies() {
		StringBuilder sb = new StringBuilder();
		Iterator<Map.Entry<String, String>> iter = CookieContiner
				.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String key = entry.getKey().toString();
			String val = entry.getValue().toString();
			sb.append(key).append("=").append(val).append(";");
		}
		return sb.toString();
	}

	/**
	 * Digits only; Refresh puts 16 of them after '0.' to form the r parameter.
	 */
	String getRandomNumber(int length) {
		String base = "0123456789";
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			int number = random.nextInt(base.length());
			sb.append(base.charAt(number));
		}
		return sb.toString();
	}
}
