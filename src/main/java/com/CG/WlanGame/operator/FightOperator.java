/*
 * Issues battle-related HTTP calls to one clientapi endpoint through a shared Volley queue. Each
 * public method builds a POST StringRequest whose getParams supplies model and action fields, the
 * call's arguments and the device clientparams, adds it to the queue and returns at once. The
 * reply later reaches the caller's DEResponse as raw text or as an entity parsed by JsonUtil, and
 * Volley errors or parse failures go to onFailed. Most requests build their body with
 * getParamBody, which leaves clientparams unencoded; getGameServerInfo instead relies on Volley's
 * default form encoding and adds a timestamp and MD5 signature. getInstance must run before any
 * request, because it creates the queue and stores the context.
 */
package com.CG.WlanGame.operator;

import android.content.Context;
import android.util.Log;

import com.CG.WlanGame.entity.FightUserInfo;
import com.CG.WlanGame.entity.GetFightGame;
import com.CG.WlanGame.entity.OnlineInfo;
import com.CG.WlanGame.entity.UserMiquan;
import com.CG.WlanGame.operator.util.ClientParamsUtils;
import com.CG.WlanGame.operator.util.ConstantConfig;
import com.zenverex.netplay.operator.util.DEResponse;
import com.CG.WlanGame.operator.util.JsonUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 对战相关接口
 */
public class FightOperator implements IFightOperator {

	/**
	 * Set by the first getInstance call and read by each getParams to build clientparams.
	 */
	private static Context mContext;
	/**
	 * Volatile, so a thread that sees a non-null instance in the unlocked check also sees the
	 * context and queue assigned before it.
	 */
	private static volatile FightOperator fightOperator;
	private static RequestQueue requestQueue;
	/** The battle clientapi; a setting points it at the stand-in in runs and tests. */
	static final String API_URL = System.getProperty("battle.api.url", "http://api.example/clientapi/");

	/**
	 * Double-checked lazy creation: only the first caller's context is stored and used to build
	 * the queue, and contexts passed later are ignored.
	 */
	public static FightOperator getInstance(Context context) {
		if (fightOperator == null) {

			synchronized (FightOperator.class) {
				if (fightOperator == null) {
					mContext = context;
					requestQueue = Volley.newRequestQueue(context);
					fightOperator = new FightOperator();

				}
			}
		}
		return fightOperator;
	}

	@Override
	public void getGameServerInfo(final String gameid, final DEResponse<String, Exception> deresponse) {

		// Delivers the raw response string. getBody is not overridden here, so Volley's default
		// body URL-encodes every entry from getParams, clientparams included.
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				API_URL,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						deresponse.onSuccessful(response);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("Response", error.toString());
				deresponse.onFailed(error);
			};
		}) {
			// Volley calls this when it builds the body, so the time is taken at dispatch, and the
			// same string feeds both the time parameter and the sign input.
			@Override
			protected Map<String, String> getParams() {
				// 获取当前时间与校验MD5值
				String time = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss").format(new Date());

				// The sign input is gameid, then the formatted time, then a fixed suffix; getMd5
				// hashes it and the hash is sent as sign.
				String sign = gameid + time + "SIGN_SALT_PLACEHOLDER";
				String md5 = ConstantConfig.getMd5(sign);

				Map<String, String> params = new HashMap<String, String>();
				params.put("model", "netgame");
				params.put("action", "getgameinfo");
				params.put("gameid", gameid);
				params.put("time", time);
				params.put("sign", md5);

				try {
					// Decoded here because Volley's default encoding encodes it again. If decoding
					// throws, put is skipped and the request goes out without clientparams.
					params.put("clientparams", URLDecoder.decode(
							ClientParamsUtils.getClientParams(mContext), "utf-8"));
				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();
				}
				// Builds a key=value& string only for the console print below; it has no effect on
				// the request.
				String str = "";
				for (String key : params.keySet()) {
					str = str + key + "=" + params.get(key) + "&";
				}
				System.out.println("--------------------->>>>>>>>>>" + str);
				return params;
			}
		};
		requestQueue.add(postRequest);
	}

	@Override
	public void refreshPower(String uid, String ticket,
			final DEResponse<UserMiquan, Exception> deresponse) {
		// 请求体
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				API_URL, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						// If parsing or the callback's own onSuccessful throws, the exception goes
						// to onFailed, so a failing success handler can be followed by onFailed.
						try {
							UserMiquan userMiquan = JsonUtil
									.jsonToObj(response, UserMiquan.class);
							deresponse.onSuccessful(userMiquan);
						} catch (Exception e) {
							e.printStackTrace();
							deresponse.onFailed(e);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						deresponse.onFailed(error);
					};
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("model", "ucenter");
				params.put("action", "refreshpower");
				params.put("clientparams",
						ClientParamsUtils.getClientParams(mContext));
				params.put("uid", uid);
				params.put("ticket", ticket);
				return params;
			}

			// Replaces Volley's default body so clientparams is sent unencoded while the other
			// values are URL-encoded.
			@Override
			public byte[] getBody() throws AuthFailureError {
				Map<String, String> params = getParams();
				return getParamBody(params);
			}
		};
		// 添加至请求队列
		requestQueue.add(postRequest);
	}

	/**
	 * Sends only gameid and clientparams, with no uid or ticket, and parses the reply into
	 * OnlineInfo.
	 */
	@Override
	public void getOnline(String gameid, final DEResponse<OnlineInfo, Exception> deresponse) {
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				API_URL, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							OnlineInfo onlineInfo = JsonUtil
									.jsonToObj(response, OnlineInfo.class);
							deresponse.onSuccessful(onlineInfo);
						} catch (Exception e) {
							e.printStackTrace();
							deresponse.onFailed(e);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						deresponse.onFailed(error);
					};
				}) {
			@Override
			protected Map<String, String> getParams() {
				// 获取在线人数
				Map<String, String> params = new HashMap<String, String>();
				params.put("model", "netgame");
				params.put("action", "getonline");
				params.put("gameid", gameid);
				params.put("clientparams",
						ClientParamsUtils.getClientParams(mContext));
				return params;
			}

			@Override
			public byte[] getBody() throws AuthFailureError {
				Map<String, String> params = getParams();
				return getParamBody(params);
			}
		};
		// 添加至请求队列
		requestQueue.add(postRequest);

	}

	/**
	 * Action getselfrank with uid, ticket and gameid; the reply parses into FightUserInfo, the
	 * type getUserRank also returns.
	 */
	@Override
	public void getFightUserInfo(String uid, String ticket, String gameid,
			final DEResponse<FightUserInfo, Exception> deresponse) {

		// 请求体
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				API_URL, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							FightUserInfo fightUserInfo = JsonUtil
									.jsonToObj(response, FightUserInfo.class);
							deresponse.onSuccessful(fightUserInfo);

						} catch (Exception e) {
							e.printStackTrace();
							deresponse.onFailed(e);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						deresponse.onFailed(error);
					};
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("model", "ucenter");
				params.put("action", "getselfrank");
				params.put("clientparams",
						ClientParamsUtils.getClientParams(mContext));
				params.put("uid", uid);
				params.put("ticket", ticket);
				params.put("gameid", gameid);
				return params;
			}

			@Override
			public byte[] getBody() throws AuthFailureError {
				Map<String, String> params = getParams();
				return getParamBody(params);
			}
		};
		// 添加至请求队列
		requestQueue.add(postRequest);

	}

	/**
	 * Passes the raw response text through unparsed; the try only catches exceptions thrown by
	 * onSuccessful itself, which are then handed to onFailed.
	 */
	@Override
	public void getFighteligible(String uid, String ticket, String gameid,
			String roomType, final DEResponse<String, Exception> deresponse) {
		// 请求体
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				API_URL, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							deresponse.onSuccessful(response);
						} catch (Exception e) {
							e.printStackTrace();
							deresponse.onFailed(e);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						deresponse.onFailed(error);
					};
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("model", "ucenter");
				params.put("action", "fighteligible");
				params.put("clientparams",
						ClientParamsUtils.getClientParams(mContext));
				params.put("uid", uid);
				params.put("ticket", ticket);
				params.put("gameid", gameid);
				params.put("roomtype", roomType);
				return params;
			}

			@Override
			public byte[] getBody() throws AuthFailureError {
				Map<String, String> params = getParams();
				return getParamBody(params);
			}
		};
		// 添加至请求队列
		requestQueue.add(postRequest);

	}

	/**
	 * Same parameters as getFighteligible but with action usepower; the reply is also logged at
	 * error level before reaching the callback.
	 */
	@Override
	public void usePower(String uid, String ticket, String gameid,
			String roomType, final DEResponse<String, Exception> deresponse) {

		// 请求体
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				API_URL, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("usePower", response);
						try {
							deresponse.onSuccessful(response);
						} catch (Exception e) {
							e.printStackTrace();
							deresponse.onFailed(e);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						deresponse.onFailed(error);
					};
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("model", "ucenter");
				params.put("action", "usepower");
				params.put("clientparams",
						ClientParamsUtils.getClientParams(mContext));
				params.put("uid", uid);
				params.put("ticket", ticket);
				params.put("gameid", gameid);
				params.put("roomtype", roomType);
				return params;
			}

			@Override
			public byte[] getBody() throws AuthFailureError {
				Map<String, String> params = getParams();
				return getParamBody(params);
			}
		};
		// 添加至请求队列
		requestQueue.add(postRequest);

	}

	/**
	 * Like getFightUserInfo but with action getuserrank and no ticket.
	 */
	@Override
	public void getUserRank(String uid, String gameid,
			final DEResponse<FightUserInfo, Exception> deresponse) {
		// 请求体
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				API_URL, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							FightUserInfo fightUserInfo = JsonUtil
									.jsonToObj(response, FightUserInfo.class);
							deresponse.onSuccessful(fightUserInfo);

						} catch (Exception e) {
							e.printStackTrace();
							deresponse.onFailed(e);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						deresponse.onFailed(error);
					};
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("model", "ucenter");
				params.put("action", "getuserrank");
				params.put("clientparams",
						ClientParamsUtils.getClientParams(mContext));
				params.put("uid", uid);
				params.put("gameid", gameid);
				return params;
			}

			@Override
			public byte[] getBody() throws AuthFailureError {
				Map<String, String> params = getParams();
				return getParamBody(params);
			}
		};
		// 添加至请求队列
		requestQueue.add(postRequest);
	}

	/**
	 * The callback comes before gameid in this signature; the reply parses into GetFightGame,
	 * whose setting holds the FightGame.
	 */
	@Override
	public void getFightGame(String uid, String ticket, final DEResponse<GetFightGame, Exception> deresponse, String gameid) {
		// 请求体
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				API_URL, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							GetFightGame mGetFightGame = JsonUtil
									.jsonToObj(response, GetFightGame.class);
							deresponse.onSuccessful(mGetFightGame);

						} catch (Exception e) {
							e.printStackTrace();
							deresponse.onFailed(e);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						deresponse.onFailed(error);
					};
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("model", "netgame");
				params.put("action", "getgamesetting");
				params.put("clientparams",
						ClientParamsUtils.getClientParams(mContext));
				params.put("uid", uid);
				params.put("ticket", ticket);
				params.put("gameid", gameid);
				return params;
			}

			@Override
			public byte[] getBody() throws AuthFailureError {
				Map<String, String> params = getParams();
				return getParamBody(params);
			}
		};
		// 添加至请求队列
		requestQueue.add(postRequest);
	}

	// clientparams 的值原样写入，其余参数做URL编码
	public static byte[] getParamBody(Map<String, String> params)
			throws AuthFailureError {
		// Stays null when params is null or empty. Otherwise it becomes key=value pairs each
		// followed by '&', in the map's iteration order, which HashMap leaves unspecified; e.g.
		// model=ucenter and clientparams a=b give model=ucenter&clientparams=a=b& in some order.
		byte[] body = null;
		if (params != null && params.size() > 0) {
			StringBuilder encodedParams = new StringBuilder();
			try {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					encodedParams.append(URLEncoder.encode(entry.getKey(),
							"UTF-8"));
					encodedParams.append('=');
					// Case-insensitive, so any capitalisation of the clientparams key skips
					// encoding; its value must already be in the form the server expects, since an
					// embedded & or = is copied as-is.
					if (entry.getKey().equalsIgnoreCase("clientparams")) {
						encodedParams.append(entry.getValue());
					} else if (entry.getValue() == null) {
						encodedParams.append("");
					} else {
						encodedParams.append(URLEncoder.encode(entry
								.getValue(), "UTF-8"));
					}
					encodedParams.append('&');
				}

				body = encodedParams.toString().getBytes("UTF-8");
			} catch (UnsupportedEncodingException uee) {
				// Every Java platform must support UTF-8, so this only turns the checked exception
				// into an unchecked one.
				throw new RuntimeException("Encoding not supported: UTF-8", uee);
			}
		}
		return body;
	}

}
