/*
 * Stand-in for the Mojing VR SDK's com.cyveto.mojing.MojingSDK (the native VR renderer, lens
 * catalogue and head tracking). No renderer is rebuilt: the lens catalogue is a small table of
 * the glasses the app names (GlassType), eye textures are plain records sized from the surface,
 * the head never moves (identity head view), and each DrawTexture call is counted. Controller data
 * sent by the input pieces is kept.
 */
package com.cyveto.mojing;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MojingSDK {
	private static final String TAG = "MojingSDK";

	/* manufacturer key, manufacturer, product key, product, glass key, glass, field of view */
	private static final String[][] GLASSES = {
		{"MJ", "暴风魔镜", "MJ2", "暴风魔镜II", "MJ2-STD", "", "96"},
		{"MJ", "暴风魔镜", "MJ3", "暴风魔镜III", "MJ3-STD", "", "96"},
		{"MJ", "暴风魔镜", "MJ3PLUS", "暴风魔镜III Plus", "MJ3PLUS-B", "B镜片", "96"},
		{"MJ", "暴风魔镜", "MJ3PLUS", "暴风魔镜III Plus", "MJ3PLUS-A", "A镜片", "96"},
		{"MJ", "暴风魔镜", "MJ4", "暴风魔镜IV", "MJ4-96", "标准镜片(96)", "96"},
		{"MJ", "暴风魔镜", "MJGY", "观影镜", "MJGY-STD", "观影镜", "80"},
		{"MJ", "暴风魔镜", "MJXD", "魔镜小D", "MJXD-STD", "标准镜片", "90"},
		{"MJ", "暴风魔镜", "MJ5", "暴风魔镜5代", "MJ5-STD", "魔镜5", "100"},
		{"MJ", "暴风魔镜", "MJRIO", "暴风魔镜RIO", "MJRIO-STD", "魔镜RIO", "100"},
		{"MJ", "暴风魔镜", "MJS1", "暴风魔镜 S1", "MJS1-662", "GS-662", "100"},
		{"JZCK", "深圳聚众创科技有限公司", "JZCK-BOX", "Vr box", "JZCK-BOX-STD", "标准镜片", "90"},
		{"JZCK", "深圳聚众创科技有限公司", "JZCK-MINI", "vrmini", "JZCK-MINI-STD", "标准镜片", "90"},
		{"XZ", "深圳小宅科技有限公司", "XZ-Z4", "小宅z4", "XZ-Z4-STD", "标准镜片", "100"},
		{"DP", "大朋VR", "DP-KK", "大朋看看", "DP-KK-STD", "标准镜片", "96"},
	};
	private static final float DEFAULT_FOV = 96f;

	private static String sGlassesKey;
	private static int sSurfaceWidth = 1280;
	private static int sSurfaceHeight = 720;
	private static int sDrawCount;
	private static float[] sControllerData;

	public static boolean Init(Context context) {
		return true;
	}

	public static void SetEngineVersion(String version) {
	}

	public static String GetManufacturerList(String lang) {
		return list("ManufacturerList", 0, null, -1);
	}

	public static String GetProductList(String manufacturerKey, String lang) {
		return list("ProductList", 2, manufacturerKey, 0);
	}

	public static String GetGlassList(String productKey, String lang) {
		return list("GlassList", 4, productKey, 2);
	}

	/* The rows whose parent key matches, one {KEY, Display} each, duplicates once. */
	private static String list(String name, int keyCol, String parentKey, int parentCol) {
		JSONObject result = new JSONObject();
		JSONArray array = new JSONArray();
		try {
			String last = null;
			for (String[] row : GLASSES) {
				if (parentKey != null && !row[parentCol].equals(parentKey)) {
					continue;
				}
				if (row[keyCol].equals(last)) {
					continue;
				}
				last = row[keyCol];
				JSONObject item = new JSONObject();
				item.put("KEY", row[keyCol]);
				if (row[keyCol + 1].length() > 0) {
					item.put("Display", row[keyCol + 1]);
				}
				array.put(item);
			}
			result.put(name, array);
		} catch (JSONException e) {
			Log.e(TAG, "list " + name, e);
		}
		return result.toString();
	}

	/* Called by MojingSurfaceView.setGlassesKey; true when the key is in the catalogue. */
	static synchronized boolean setGlassesKey(String key) {
		for (String[] row : GLASSES) {
			if (row[4].equals(key)) {
				sGlassesKey = key;
				return true;
			}
		}
		return false;
	}

	public static synchronized float GetMojingWorldFOV() {
		for (String[] row : GLASSES) {
			if (row[4].equals(sGlassesKey)) {
				return Float.parseFloat(row[6]);
			}
		}
		return DEFAULT_FOV;
	}

	static synchronized void setSurfaceSize(int width, int height) {
		sSurfaceWidth = width;
		sSurfaceHeight = height;
	}

	public static void SetCenterLine(int width, int r, int g, int b, int a) {
	}

	/* Half the surface: each eye's image is centred in its half. */
	public static synchronized float GetGlassesSeparationInPix() {
		return sSurfaceWidth / 2f;
	}

	/* Eye 1 is the left eye, 2 the right one; each gets half the surface. */
	public static synchronized EyeTextureParameter GetEyeTextureParameter(int eye) {
		return new EyeTextureParameter(eye, sSurfaceWidth / 2, sSurfaceHeight);
	}

	/* The head does not move here: the view is the identity. */
	public static void getLastHeadView(float[] headView) {
		android.opengl.Matrix.setIdentityM(headView, 0);
	}

	public static synchronized void DrawTexture(int leftTexId, int rightTexId) {
		sDrawCount++;
	}

	public static void SetOverlayPosition(float x, float y, float width, float height) {
	}

	public static synchronized void DrawTextureWithOverlay(int leftTexId, int rightTexId, int leftOverlayId, int rightOverlayId) {
		sDrawCount++;
	}

	/* The number of frames drawn so far (DrawTexture and DrawTextureWithOverlay). */
	public static synchronized int getDrawCount() {
		return sDrawCount;
	}

	public static synchronized void SendControllerDataV2(float[] data, long timestamp, boolean recenter) {
		sControllerData = data.clone();
	}

	/* The last controller data (orientation, accel, gyro, recentered orientation) sent in. */
	public static synchronized float[] getLastControllerData() {
		return sControllerData;
	}

	/* This app hosts no Snapdragon VR Unity player: controller keys go to the input manager. */
	public static boolean IsUseUnityForSVR() {
		return false;
	}
}
