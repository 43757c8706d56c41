/*
 * Draws one textured square using OpenGL ES 1.0 fixed-point arrays. The constructor fills direct
 * native-order buffers with four corners, texture coordinates and the indices of two triangles,
 * setUV can swap in a new texture-coordinate buffer, and draw hands the vertex and texture buffers
 * to GL and issues one indexed draw.
 */
package com.htc.modle;

import com.htc.gl.shape.Renderable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Face implements Renderable {
	private IntBuffer mVertexBuffer;
	private IntBuffer mColorBuffer;
	private IntBuffer mTextureBuffer;
	private ByteBuffer mIndexBuffer;
	
	public Face(){
		// In the GL_FIXED 16.16 format 65536 is 1.0, so one = 32768 places the corners at plus or
		// minus 0.5, while uvUnit sits just below 1.0 and 1 just above 0.
		int uvUnit = 65535;
		int one 		= 32768;
				
		int vertices[] = { 
				-one, -one, 0, 
				one, -one, 0, 
				one, one, 0, 
				-one, one, 0, 
		};
		// 填充顶点顏色
		int colors[] ={
				0x10000, 0x10000, 0x10000, 0x10000,
				0x10000, 0x10000, 0x10000, 0x10000,
				0x10000, 0x10000, 0x10000, 0x10000,
				0x10000, 0x10000, 0x10000, 0x10000,
		};
		
		int texture[] = {       
				1, uvUnit, 
				uvUnit, uvUnit, 
				uvUnit, 1, 
				1, 1, 
		};
		// Two triangles sharing the diagonal from corner 3 to corner 1 cover the square; draw
		// relies on there being exactly six indices.
		byte indeces[] = {
				0, 3, 1, 
				1, 3, 2, 
		};
		
		// 必须用 ByteBuffer 包装繩
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		// Direct buffers in native byte order are needed because GL reads this memory itself.
		vbb.order(ByteOrder.nativeOrder());
		mVertexBuffer = vbb.asIntBuffer();
		mVertexBuffer.put(vertices);
		mVertexBuffer.position(0);
		
		ByteBuffer cbb = ByteBuffer.allocateDirect(colors.length * 4);
		cbb.order(ByteOrder.nativeOrder());
		
		mColorBuffer = cbb.asIntBuffer();
		mColorBuffer.put(colors);
		mColorBuffer.position(0);
		
		ByteBuffer tbb = ByteBuffer.allocateDirect(texture.length * 4);
		tbb.order(ByteOrder.nativeOrder());
		
		mTextureBuffer = tbb.asIntBuffer();
		mTextureBuffer.put(texture);
		mTextureBuffer.position(0);
		
		mIndexBuffer = ByteBuffer.allocateDirect(indeces.length);
		mIndexBuffer.put(indeces);
		mIndexBuffer.position(0);
	}
	
	float zAngle = 0f;
	float xAngle = 0f;
	float yAngle = 0f;
	
	float zAngleStart = 0f;
	float xAngleStart = 0f;
	float yAngleStart = 0f;
	
	float zAngleEnd = zAngle;
	float xAngleEnd = xAngle;
	float yAngleEnd = yAngle;
	
	float xTran = 0f;
	float yTran = 0f;
	
	float yStart = 0f;
	float yEnd = yTran;

	long mStartTime = 0;
	int mDuration = 0;
	float mDurationReciprocal = 0f;
	
	float colorR = 0f;
	float colorG = 0f;
	float colorB = 0f;
	
	float mUV_x = 0;
	float mUV_y = 0;
	float mUV_w = 1;
	float mUV_h = 1;

	/**
	 * Example: l 0, t 0, r 1, b 1 gives corner 0 (l, b) = (0, 65535) and corner 2 (r, t) = (65535,
	 * 0), so the vertex with the lowest y samples b.
	 */
	public void setUV(float l,float t,float r,float b){
		float fx = 65536;
		int uvUnit = 65535;
		int texture[] = {       
				(int)(l*fx), (int)(b*uvUnit), 
				(int)(r*uvUnit), (int)(b*uvUnit), 
				(int)(r*uvUnit), (int)(t*fx), 
				(int)(l*fx), (int)(t*fx), 
		};
		ByteBuffer tbb = ByteBuffer.allocateDirect(texture.length * 4);
		tbb.order(ByteOrder.nativeOrder());
		
		mTextureBuffer = tbb.asIntBuffer();
		mTextureBuffer.put(texture);
		mTextureBuffer.position(0);
	}
	
	public void setColor(float r,float g,float b){
		colorR = r;
		colorG = g;
		colorB = b;
	}
	
	public void hasOffset(float x,float y,float z){
	}
	
	/**
	 * Vertex and texture-coordinate arrays are not enabled here, so the caller must have enabled
	 * them and bound a texture; blending stays enabled after return, and only the modelview matrix
	 * is saved and restored.
	 */
	public void draw(GL10 gl){
		gl.glMatrixMode(GL10.GL_MODELVIEW);
         gl.glPushMatrix();

         gl.glFrontFace(GL10.GL_CW);

         // 指定 顶点和纹理 数据
         gl.glVertexPointer(3, GL10.GL_FIXED, 0, mVertexBuffer);
         gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, mTextureBuffer);
         
         gl.glEnable(GL10.GL_BLEND);
         gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

         gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_BYTE, mIndexBuffer);

         gl.glPopMatrix();
	}

	
}
