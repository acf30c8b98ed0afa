/*
 * Builds a textured sphere as direct, native-order buffers of positions, texture coordinates and
 * short triangle indices, then compiles a shader pair that draws it. The constructor calls
 * creatSphere before initShader, and those calls and drawSelf all issue GLES20 calls, so they need
 * a current GL context. drawSelf reads the buffers and the handles those two steps stored. It
 * applies the xAngle, yAngle and zAngle rotations through MatrixState, uploads getFinalMatrix as
 * uMVPMatrix, and draws iCount indices with the texture bound to unit 0.
 */
package com.zenverex.emu.vr;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

public class SphereModel {
	/**
	 * drawSelf applies these three angles on every draw; they start at 0 and nothing in this class
	 * changes them.
	 */
	float xAngle = 0;
	float yAngle = 0;
	float zAngle = 0;
	/**
	 * Number of indices drawn, set by creatSphere to 10800 (30 bands × 60 columns × 2 triangles ×
	 * 3 indices).
	 */
	int iCount=0;
	int mProgram;
	int maPositionHandle; //顶点位置属性引用
	int maTexCoorHandle; //顶点纹理坐标属性引用
	int muMVPMatrixHandle; //总变换矩阵引用
	FloatBuffer  mVertexBuffer;//球顶点位置数据缓冲
	FloatBuffer   mTexCoorBuffer;//球顶点纹理坐标数据缓冲
	ShortBuffer indexBuffer;//顶点索引数据缓冲
	static double NV_PI=3;
	static { NV_PI=Math.PI; }
	//构造函数
	public SphereModel(float radius){
		//创建球体
		creatSphere(radius);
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
							"   vec4 finalColor=texture2D(sTexture, vTextureCoord);" +
							"   gl_FragColor = finalColor;" +
							"}";
		//创建着色程序
		initShader(vertexShader, fragmentShader);
	}

	//生成球面顶点、纹理坐标和索引
	public void creatSphere(float radius)
	{
		// With 15 here, each quarter turn is split into 15 steps of PI/30, giving 60 columns
		// around and 30 bands from pole to pole.
		int nAngleSpanHoz = 15;
		int nAngleSpanVer = 15;
	
		ArrayList<Float> hozsin = new ArrayList<Float>();
		ArrayList<Float> hozcos = new ArrayList<Float>();
	
		double fSinTimeX = NV_PI/ 2.0;
		double dFactorStep = NV_PI / (2 * nAngleSpanHoz);
	
		//水平方向一周分为4 * nAngleSpanHoz段
		for (int loop = 0; loop < 4 * nAngleSpanHoz; loop++)
		{
			hozsin.add((float)Math.sin(fSinTimeX));
			hozcos.add((float)Math.cos(fSinTimeX));
			fSinTimeX += dFactorStep;
		}
		// The copy of the first entry closes the ring: column 60 sits on column 0's position but
		// gets texture s 0 instead of 1, so the texture wraps without a seam.
		hozsin.add(hozsin.get(0));
		hozcos.add(hozcos.get(0));
	
		double dVerStep = NV_PI / (2 * nAngleSpanVer);
		double dVerStart = NV_PI / 2.0;
		double dAlpha = dVerStart;
	
		ArrayList<Float> alVertex = new ArrayList<Float>();
		ArrayList<Float>  alSTCood = new ArrayList<Float>();
	
		double dHoriRadio = 0;
		// Walks 31 rings from the top pole (dAlpha PI/2) down to the bottom one, with 61 vertices
		// each, 1891 in all.
		for (int nVerLoop = 0; nVerLoop <= 2 * nAngleSpanVer; nVerLoop++)
		{
			float t = (float)nVerLoop / (2 * nAngleSpanVer);
			float y = 0;
			// The pole rings are set exactly, so all 61 of their vertices collapse to one point at
			// y = ±radius whatever rounding dAlpha has gathered.
			if (0 == nVerLoop)
			{
				dHoriRadio = 0;
				y = radius;
			}
			else if (2 * nAngleSpanVer == nVerLoop)
			{
				dHoriRadio = 0;
				y = -radius;
			}
			else
			{
				dHoriRadio = radius * Math.cos(dAlpha);
				y = (float)(radius * Math.sin(dAlpha));
			}

			for (int nHorLoop = 0; nHorLoop <= 4 * nAngleSpanHoz; nHorLoop++)
			{
				// s runs from 1 at column 0 to 0 at column 60, while t runs from 0 at the top ring
				// to 1 at the bottom; for example, column 15 of ring 10 gets s 0.75 and t 0.333.
				float s = (float)(4 * nAngleSpanHoz - nHorLoop) / (4 * nAngleSpanHoz);
	
				// Column 0 starts at angle PI/2, so it lands on x = ring radius, z = 0.
				alVertex.add((float)(hozsin.get(nHorLoop) * dHoriRadio));
				alVertex.add(y);
				alVertex.add((float)(hozcos.get(nHorLoop) * dHoriRadio));
	
				alSTCood.add(s);
				alSTCood.add(t);
			}
			dAlpha -= dVerStep;
		}
	
		//将alVertex中的坐标值转存到float数组中
		float vertices[] = new float[alVertex.size()];
		for (int i = 0; i < alVertex.size(); i++) {
			vertices[i] = alVertex.get(i).floatValue();
		}
	
		float textureCoor[] = new float[alSTCood.size()];
		for (int i=0;i<alSTCood.size();i++){
			textureCoor[i]=alSTCood.get(i).floatValue();
		}
	
		//创建顶点坐标数据缓冲
		//vertices.length*4是因为一个float四个字节
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length*4);
		vbb.order(ByteOrder.nativeOrder());//设置字节顺序
		mVertexBuffer = vbb.asFloatBuffer();//转换为float型缓冲
		mVertexBuffer.put(vertices);//向缓冲区中放入顶点坐标数据
		// Rewinding is needed because put leaves the position at the end, and
		// glVertexAttribPointer reads from the buffer's current position.
		mVertexBuffer.position(0);//设置缓冲区起始位置
		
		//创建顶点纹理坐标数据缓冲
		//textureCoor.length*4是因为一个float四个字节
		ByteBuffer tbb = ByteBuffer.allocateDirect(textureCoor.length*4);
		tbb.order(ByteOrder.nativeOrder());//设置字节顺序
		mTexCoorBuffer = tbb.asFloatBuffer();//转换为float型缓冲
		mTexCoorBuffer.put(textureCoor);//向缓冲区中放入顶点纹理坐标数据
		mTexCoorBuffer.position(0);//设置缓冲区起始位置
		
		//组织索引数组
		ArrayList<Integer> alIndex1 = new ArrayList<Integer>();
		for (int j=0;j<nAngleSpanVer*2;j++){//行
			for(int i=0;i<nAngleSpanHoz*4;i++){//列
				// Each ring holds 61 vertices, so the vertex one ring down is 61 further on; the
				// largest index, N11 of the last cell, is 1890, well inside short range.
				int N00=j*(nAngleSpanHoz*4+1)+i;//-------N00 N01-
				int N10=(j+1)*(nAngleSpanHoz*4+1)+i;//-|/   \|----
				int N01=N00+1;//-----------N10 N11-
				int N11=N10+1;
				
				// Each quad becomes two triangles, N00-N11-N10 and N00-N01-N11, which share the
				// diagonal N00-N11.
				alIndex1.add(N00);
				alIndex1.add(N11);
				alIndex1.add(N10);
				
				alIndex1.add(N00);
				alIndex1.add(N01);
				alIndex1.add(N11);
			}
		}
		
		short indices[]=new short[alIndex1.size()];
		iCount = indices.length;
		for(int i=0;i<indices.length;i++){
			indices[i]=alIndex1.get(i).shortValue();
		}
		//将索引数组加入索引缓冲
		ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length*2);
		ibb.order(ByteOrder.nativeOrder());//设置字节顺序
		indexBuffer=ibb.asShortBuffer();//转换为short型缓冲
		indexBuffer.put(indices);//向缓冲区中放入顶点索引数据
		indexBuffer.position(0);//设置缓冲区起始位置
		
	}
	/**
	 * Stores the attribute and uniform locations that drawSelf uses.
	 */
	public void initShader(String vertexShader, String fragmentShader) {
		mProgram = ShaderUtil.createProgram(vertexShader, fragmentShader);
		maPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
		maTexCoorHandle = GLES20.glGetAttribLocation(mProgram, "aTexCoor");
		muMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
		
	}
	
	public void drawSelf(int texId){	
		//绕x轴旋转
		MatrixState.rotate(xAngle,1,0,0);
		//绕y轴旋转
		MatrixState.rotate(yAngle,0,1,0);
		//绕z轴旋转
		MatrixState.rotate(zAngle,0,0,1);
		
		//指定使用某套着色器程序
		GLES20.glUseProgram(mProgram);
		
		//将最终变换矩阵传入渲染管线
		GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, MatrixState.getFinalMatrix(),0);
		//为画笔指定顶点位置数据

		GLES20.glVertexAttribPointer (
		maPositionHandle,   
		3, 
		GLES20.GL_FLOAT, 
		false,
		3*4,   //每个顶点三个坐标，一个float四个字节
		mVertexBuffer
		);
		//为画笔指定纹理坐标数据
		GLES20.glVertexAttribPointer  
		(
		maTexCoorHandle, 
		2, 
		GLES20.GL_FLOAT, 
		false,
		2*4, //每个顶点两个坐标，一个float四个字节
		mTexCoorBuffer
		);

		//允许顶点位置传入渲染管线
		GLES20.glEnableVertexAttribArray(maPositionHandle);
		GLES20.glEnableVertexAttribArray(maTexCoorHandle);
		//绑定纹理
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		// The sampler uniform is never set, so it keeps the GL default of unit 0, which is the
		// unit made active above.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
		
		
		//绘制球体
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, iCount, GLES20.GL_UNSIGNED_SHORT, indexBuffer );

		//禁止顶点数组
		GLES20.glDisableVertexAttribArray(maPositionHandle);
		GLES20.glDisableVertexAttribArray(maTexCoorHandle);
        // Client-side attribute arrays are read only while no array buffer is bound, and this
        // leaves that binding at 0.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

	}	
}
