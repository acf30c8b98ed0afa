/*
 * At construction, builds a pass-through shader program, a full-screen quad and one framebuffer.
 * Each call attaches the destination texture to that framebuffer and draws the source texture into
 * it. The attachment is removed after each call, so the framebuffer holds no texture between
 * calls.
 */
package com.zenverex.emu.vr;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Render-to-texture copy: draws one GL texture over the whole of another through a framebuffer
 * of its own. Must be made and used on the GL thread.
 */
public class DrawUtils {
	private int mProgram;
	private int maPositionHandle;
	private int maTexCoorHandle;
	private int mFrameBuffer;
	private FloatBuffer mVertexBuffer;
	private FloatBuffer mTexCoorBuffer;

	public DrawUtils() {
		// Four clip-space corners in triangle-strip order: top-left, bottom-left, top-right,
		// bottom-right.
		float[] vertices = new float[] { -1, 1, -1, -1, 1, 1, 1, -1 };
		// Texture coordinates paired with those corners, so the source maps onto the target
		// without flipping.
		float[] texCoors = new float[] { 0, 1, 0, 0, 1, 1, 1, 0 };
		mVertexBuffer = ShaderUtil.toBuffer(vertices);
		mTexCoorBuffer = ShaderUtil.toBuffer(texCoors);
		String vertexShader = "" +
				"attribute vec2 aPosition;" +
				"attribute vec2 aTexCoor;" +
				"varying vec2 vTextureCoord;" +
				"void main(){" +
				"   gl_Position = vec4(aPosition,0,1);" +
				"   vTextureCoord = aTexCoor;" +
				"}";
		String fragmentShader = "precision mediump float;" +
				"uniform sampler2D sTexture;" +
				"varying vec2 vTextureCoord;" +
				"void main(){" +
				"   gl_FragColor = texture2D(sTexture, vTextureCoord);" +
				"}";
		mProgram = ShaderUtil.createProgram(vertexShader, fragmentShader);
		maPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
		maTexCoorHandle = GLES20.glGetAttribLocation(mProgram, "aTexCoor");
		int[] fbo = new int[1];
		GLES20.glGenFramebuffers(1, fbo, 0);
		mFrameBuffer = fbo[0];
	}

	/**
	 * Draws srcTex over all of dstTex (width x height pixels), then binds the default framebuffer again.
	 */
	public void drawTextureTo(int srcTex, int dstTex, int width, int height) {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
				GLES20.GL_TEXTURE_2D, dstTex, 0);
		// If the attachment is incomplete, nothing is drawn, but the detach and unbind below still
		// run.
		if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) == GLES20.GL_FRAMEBUFFER_COMPLETE) {
			// The viewport must match the target texture rather than the screen, or only part of
			// the texture is covered.
			GLES20.glViewport(0, 0, width, height);
			GLES20.glUseProgram(mProgram);
			GLES20.glVertexAttribPointer(maPositionHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, mVertexBuffer);
			GLES20.glVertexAttribPointer(maTexCoorHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, mTexCoorBuffer);
			GLES20.glEnableVertexAttribArray(maPositionHandle);
			GLES20.glEnableVertexAttribArray(maTexCoorHandle);
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, srcTex);
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		}
		// Detaching leaves dstTex free to be sampled later, because it is no longer bound as a
		// render target.
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
				GLES20.GL_TEXTURE_2D, 0, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}
}
