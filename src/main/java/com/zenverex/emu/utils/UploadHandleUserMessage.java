/*
 * Sends a one-off POST report about a connected game controller through a Volley queue shared by
 * all instances. upload builds a StringRequest whose getParams collects values from the HandUpload
 * object, the device's InputDevice record and the Build fields. Its getBody turns that map into a
 * form-encoded body through the static getBody helper. The request is queued to run in the
 * background, so upload returns before anything is sent, and the result is only logged.
 */
package com.zenverex.emu.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.InputDevice;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zenverex.entity.HandUpload;
import com.zenverex.entity.InputInfoUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class UploadHandleUserMessage {

	private Context mContext;
	private static RequestQueue requestQueue;

	public UploadHandleUserMessage(Context context) {
		mContext=context;
		// The queue is static and created only once, so every instance shares the same queue.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}

	}
	/**
	 * A device_id of -1 skips the InputDevice lookup and reports the connection as "spp_model";
	 * any other value is passed to InputDevice.getDevice.
	 */
	public void upload(final int device_id, final HandUpload handUpload) {

		// The target address is read from the "stats.url" system property, with a built-in default
		// when the property is unset.
		StringRequest postRequest = new StringRequest(Request.Method.POST, System.getProperty("stats.url", "http://stats.example/api/"),
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.e("Response", response);

			}
		},
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("Response", error.toString());
			}
		}
				){
			@Override
			public byte[] getBody() throws AuthFailureError {
				// This override builds the body itself from getParams, so the device is read when
				// Volley writes the request rather than when upload is called.
				Map<String, String> params = getParams();
				return UploadHandleUserMessage.getBody(params);
			}
			protected Map<String, String> getParams() {
				String connect_modle= "";
				// The name from handUpload is kept unless a matching InputDevice is found, which
				// replaces it with the device's own name.
				String handlename=handUpload.getJoystick_model();;
				// Both ids stay -1 in the "pid" and "vid" fields when device_id is -1 or the
				// device can no longer be found.
				int productId=-1;
				int vendorId=-1;
				if (device_id!=-1) {
					//通过input设备编号得到设备驱动信息
					InputDevice mInputDevice=InputDevice.getDevice(device_id);
					// getDevice returns null for an id that is not present; then connect_model is
					// sent empty and pid/vid as -1.
					if (mInputDevice!=null) {
					handlename=mInputDevice.getName();
				      //系统版本大于等于4.4
				       if (android.os.Build.VERSION.SDK_INT >=android.os.Build.VERSION_CODES.KITKAT) {
				    	   // getProductId and getVendorId exist only from API 19 (KITKAT), so
				    	   // older systems read the ids through InputInfoUtils instead.
				    	   productId=mInputDevice.getProductId();
				   		   vendorId=mInputDevice.getVendorId();
				       }else {
				    	   //获取InputInfoutils util对象
				    	   InputInfoUtils  mInputInfoUtils=new InputInfoUtils();
				    	   productId=mInputInfoUtils.getDeviceInfo(mInputDevice.getId()).getProduct();
				   		   vendorId=mInputInfoUtils.getDeviceInfo(mInputDevice.getId()).getVendor();
				       }
					//根据厂商和产品编号判断连接方式
					if(vendorId==1452){
						if (productId==828||productId==829||productId==1371) {
							connect_modle="usb_line_model";
						}else if (productId==556||productId==557) {
							connect_modle="usb_2.4g_model";
						}

					}else if (vendorId==65535) {
						connect_modle="hid_model";
					}
					}
				}else {
					//获取蓝牙连接配置
					connect_modle="spp_model";
				}

				// 新建map
				Map<String, String> params = new HashMap<String, String>();
				// 设定提交参数
				params.put("model", "appstore");
				params.put("action", "collect_joystick_active");
				params.put("uid", handUpload.getUid());
				params.put("clientparams", handUpload.getClientparams());
				params.put("gameid", handUpload.getGameid());
				params.put("joystick_model", handlename);
				// Build.VERSION.SDK is the API level as a string. Because params is a HashMap, the
				// fields reach the body in hash order, not in the order they are added.
				params.put("device_model", android.os.Build.MODEL);
				params.put("connect_model", connect_modle);
				params.put("pid",productId+"");
				params.put("vid",vendorId+"");
				params.put("version", android.os.Build.VERSION.SDK);
				params.put("serial", handUpload.getSerial());

				// msg is built only for the log line below; the body that is sent is built
				// separately by the static getBody.
				String msg = "";
				Set entryset=params.entrySet();
				Iterator ite=entryset.iterator();
				while(ite.hasNext()){
					Map.Entry entry=(Map.Entry)ite.next();
					String key=(String)entry.getKey();
					String value=(String)entry.getValue();
					msg += key + "=" + value + "&";
				}
				LogUtil.e("Collect", msg);

				return params;
			}
		};

		requestQueue.add(postRequest);
	}
	/**
	 * Converts Map of post parameters into a byte array.
	 */
	public static byte[] getBody(Map<String,String> params) throws AuthFailureError {
		// A null or empty map returns null instead of an empty byte array.
		if (params != null && params.size() > 0) {
			StringBuilder encodedParams = new StringBuilder();
			try {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					encodedParams.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
					encodedParams.append('=');
					String clientparams="clientparams";
					// The clientparams value is appended without URL encoding, so any '&' or '='
					// in it goes into the body as is. A null clientparams value is appended by
					// StringBuilder as the text "null".
					if(entry.getKey().equalsIgnoreCase(clientparams)){
						encodedParams.append(entry.getValue());
					}else if(entry.getValue()==null){
						encodedParams.append("");
					}else{
						encodedParams.append(URLEncoder.encode(entry.getValue(),"UTF-8"));
					}
					// Every pair, including the last, ends with '&'; for example {a=1} becomes
					// "a=1&".
					encodedParams.append('&');
				}
				return encodedParams.toString().getBytes("UTF-8");
			} catch (UnsupportedEncodingException uee) {
				// Every Java platform must support UTF-8, so this only turns the checked exception
				// into an unchecked one.
				throw new RuntimeException("Encoding not supported: UTF-8", uee);
			}
		}
		return null;
	}
}
