/*
 * Stand-in for the Mojing VR SDK's com.cyveto.mojing.EyeTextureParameter: the texture one eye is
 * drawn into (handed out by MojingSDK.GetEyeTextureParameter).
 */
package com.cyveto.mojing;

public class EyeTextureParameter {
	public int m_EyeTexID;
	public int m_Width;
	public int m_Height;

	public EyeTextureParameter(int texId, int width, int height) {
		m_EyeTexID = texId;
		m_Width = width;
		m_Height = height;
	}
}
