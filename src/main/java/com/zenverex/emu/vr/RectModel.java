package com.zenverex.emu.vr;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * A textured quad w x h centred on the view axis at depth z: the virtual screen or menu plane
 * of the VR scene. Texture row t=0 is the quad's bottom edge (GL order). The constructor calls
 * GLES20, so it must run on a thread with a current GL context.
 */
public class RectModel {
	int mProgram;
	int maPositionHandle;
	int maTexCoorHandle;
	int muMVPMatrixHandle;
	FloatBuffer mVertexBuffer;
	FloatBuffer mTexCoorBuffer;

	public RectModel(float width, float height, float z) {
		float x = width / 2;
		float y = height / 2;
		float[] vertices = new float[] {
				-x, y, z,
				-x, -y, z,
				x, y, z,
				x, -y, z,
		};
		float[] texCoors = new float[] {
				0, 1,
				0, 0,
				1, 1,
				1, 0,
		};
		mVertexBuffer = ShaderUtil.toBuffer(vertices);
		mTexCoorBuffer = ShaderUtil.toBuffer(texCoors);
		String vertexShader = "" +
				"uniform mat4 uMVPMatrix;" +
				"attribute vec3 aPosition;" +
				"attribute vec2 aTexCoor;" +
				"varying vec2 vTextureCoord;" +
				"void main(){" +
				"   gl_Position = uMVPMatrix * vec4(aPosition,1);" +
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
		muMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
	}

	public void drawSelf(int texId) {
		GLES20.glUseProgram(mProgram);
		GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, MatrixState.getFinalMatrix(), 0);
		GLES20.glVertexAttribPointer(maPositionHandle, 3, GLES20.GL_FLOAT, false, 3 * 4, mVertexBuffer);
		GLES20.glVertexAttribPointer(maTexCoorHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, mTexCoorBuffer);
		GLES20.glEnableVertexAttribArray(maPositionHandle);
		GLES20.glEnableVertexAttribArray(maTexCoorHandle);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}
}
