/*
 * Scene node that owns one shared unit quad and sets the GL state its children draw with. The
 * constructor copies the quad into a direct, native-order int buffer. draw turns on alpha blending
 * and clockwise front faces, points the vertex array at the quad, then draws each child.
 * updateByKeyFrame hands the frame to every child under a lock shared by all instances of this
 * class.
 */
package com.htc.gl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class SpaceInstance extends Instance{
	
	private static final Object sLock = new Object();
	private IntBuffer mVertexBuffer;
	/**
	 * 0x08000 is 0.5 in the 16.16 fixed-point format that GL_FIXED reads, so the quad spans -0.5
	 * to 0.5 in x and y. Its vertices are ordered for a four-vertex triangle strip.
	 */
	int one = 0x08000;
	int vertices[] = { 
			-one, -one,  0,
			-one,  one,  0,
            one, -one,  0,
            one,  one,  0,
    }; 

	public SpaceInstance(String name) {
		super(name);
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length*4);
        vbb.order(ByteOrder.nativeOrder());
        mVertexBuffer = vbb.asIntBuffer();
        mVertexBuffer.put(vertices);
        mVertexBuffer.position(0);  
	}

	@Override
	public void updateByKeyFrame(float frame) {

		synchronized(sLock){
			if (m_Children != null) {
				for (int i = 0; i < m_Children.size(); i++) {
					((Instance) (m_Children.elementAt(i))).updateByKeyFrame(frame);
				}
			}
		}
		
	}

	@Override
	public void draw(GL10 gl) {
		if (m_Visible) {
            gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glFrontFace(GL10.GL_CW);
			// Children that call glDrawArrays without setting their own vertex pointer, such as
			// WeatherInstance.draw, draw this quad.
			gl.glVertexPointer(3, GL10.GL_FIXED, 0, mVertexBuffer);
            if (m_Children != null) {
				for (int i = 0; i < m_Children.size(); i++) {
					((Instance)(m_Children.elementAt(i))).draw(gl);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}


}
