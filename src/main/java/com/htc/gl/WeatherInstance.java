/*
 * Animated, textured quad node in a scene tree. Setters fix base values for position, rotation,
 * scale, alpha and color. Each frame, update or updateByKeyFrame rebuilds the current values from
 * those bases plus the results of the attached AnimationObj list, then recurses into children.
 * draw then renders the quad with those values and pushes its alpha, position, rotation and scale
 * down to each child before drawing it. It finally restores the base values, so one update must
 * come before each draw.
 */
package com.htc.gl;

import com.htc.gl.shape.Renderable;
import com.htc.gl.weatheranim.AnimationObj;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class WeatherInstance extends Instance{
	
	/**
	 * Static, so every WeatherInstance shares one monitor. A child's update or draw, nested inside
	 * the parent's block, re-enters it on the same thread, which Java allows.
	 */
	private static final Object sLock = new Object();
    protected Vector<AnimationObj> m_Animation = new Vector<AnimationObj>();
    /**
     * Cached copy of m_Animation.size(), refreshed by every attach and detach. updateByKeyFrame
     * branches on it.
     */
    protected int mAimationSize = 0;
    private AnimationObj mTempAnimationObj; 
    long mStartAnimationTime = 0;
    
    private int mWidth = 1;
    private int mHeight = 1;
    
    /**
     * Each property has three fields: start is the base from the setters, temp is the sum of
     * animation deltas for the current frame, and value is what draw uses.
     */
    private float mXstart = 0;
    private float mXvalue = 0;
    private float mXtemp = 0;

    private float mYstart = 0;
    private float mYvalue = 0;
    private float mYtemp = 0;

    private float mZstart = 0;
    private float mZvalue = 0;
    private float mZtemp = 0;

    private float mAngle_Xstart = 0;
    private float mAngle_Xvalue = 0;
    private float mAngle_Xtemp = 0;

    private float mAngle_Ystart = 0;
    private float mAngle_Yvalue = 0;
    private float mAngle_Ytemp = 0;

    private float mAngle_Zstart = 0;
    private float mAngle_Zvalue = 0;
    private float mAngle_Ztemp = 0;

    /**
     * In the time-based path, setValue takes alpha from mAlphatemp, which resetTempValue seeds
     * with 1, rather than from mAlphastart.
     */
    private float mAlphastart = 1;
    private float mAlphavalue = 1;
    private float mAlphatemp = 0;

    private float mScale_Xstart = 1;
    private float mScale_Xvalue = 1;
    private float mScale_Xtemp = 0;

    private float mScale_Ystart = 1;
    private float mScale_Yvalue = 1;
    private float mScale_Ytemp = 0;

    /**
     * Alpha handed down by the parent during its draw. It is multiplied into the drawn alpha, then
     * reset to 1 after each draw.
     */
    private float mParent_Alpha = 1;
    
    private float mColor_Rstart = 1;
    private float mColor_Rvalue = 1;
    private float mColor_Rtemp = 0;
    private float mColor_Gstart = 1;
    private float mColor_Gvalue = 1;
    private float mColor_Gtemp = 0;
    private float mColor_Bstart = 1;
    private float mColor_Bvalue = 1;
    private float mColor_Btemp = 0;
    
    /**
     * Offset applied after the three rotations and before the scale, so the quad turns around a
     * point displaced from its own center.
     */
    private float mBefortAngle_X = 0;
    private float mBefortAngle_Y = 0;
    private float mBefortAngle_Z = 0;
    
    
    /**
     * When false, draw skips this node's own quad but still sets up and draws the children.
     */
    private boolean setRenderable = false;
    
    private boolean isUpdateChild = true;

    /**
     * Default texture coordinates in 16.16 fixed point, just above 0 and just below 1. v is near 1
     * at the bottom vertices and near 0 at the top, matching the vertex order of the shared quad.
     */
    int texture[] = {
        	0x01, 0xFFFF,
        	0x01, 0x01,
        	0xFFFF, 0xFFFF,
        	0xFFFF, 0x01
    };
    
    private IntBuffer mTextureBuffer;
    
    /**
     * Scratch array reused by every keyframe query, so each animation's result is consumed before
     * the next query overwrites it.
     */
    private float[] outValue =new float[4];
    
	public WeatherInstance(String name) {
		super(name);
		ByteBuffer tbb = ByteBuffer.allocateDirect(texture.length*4);
        tbb.order(ByteOrder.nativeOrder());
        mTextureBuffer = tbb.asIntBuffer();
        mTextureBuffer.put(texture);
        mTextureBuffer.position(0);  
	}
	
	/**
	 * Replaces the texture coordinates with a sub-rectangle given as fractions. For example, l=0,
	 * t=0, r=1, b=1 gives (0,65535), (0,0), (65535,65535), (65535,0). A fresh direct buffer is
	 * allocated on every call.
	 */
	public void  setUV(float l,float t,float r,float b){
		int texture[] = {
				(int)(65536* l), (int)(65535* b),
				(int)(65536* l), (int)(65536* t),
				(int)(65535* r), (int)(65535* b),
				(int)(65535* r), (int)(65536* t)
		};
		 ByteBuffer tbb = ByteBuffer.allocateDirect(texture.length*4);
	        tbb.order(ByteOrder.nativeOrder());
	        mTextureBuffer = tbb.asIntBuffer();
	        mTextureBuffer.put(texture);
	        mTextureBuffer.position(0);  
	}
	
	public void  setUpdateChild(boolean updte){
		isUpdateChild = updte;
	}
	
	public void setTranBeforeAngle(float mAngle_X, float mAngle_Y,float mAngle_Z) {
		mBefortAngle_X = mAngle_X;
		mBefortAngle_Y = mAngle_Y;
		mBefortAngle_Z = mAngle_Z;
	}
	
	/**
	 * Setters write both start and value, so a draw before any update already shows the new base.
	 */
	public void setColor(float mColor_R, float mColor_G,float mColor_B) {
		mColor_Rstart = mColor_R;
		mColor_Rvalue = mColor_R;
		mColor_Gstart = mColor_G;
		mColor_Gvalue = mColor_G;
		mColor_Bstart = mColor_B;
		mColor_Bvalue = mColor_B;
	}
	
	public void setRoation(float mAngle_X, float mAngle_Y,float mAngle_Z) {
		mAngle_Xstart = mAngle_X;
		mAngle_Xvalue = mAngle_X;
		mAngle_Ystart = mAngle_Y;
		mAngle_Yvalue = mAngle_Y;
		mAngle_Zstart = mAngle_Z;
		mAngle_Zvalue = mAngle_Z;
	}
	
	public void setSize(int mWidth, int mHeight) {
		this.mWidth = mWidth;
		this.mHeight = mHeight;
	}
	
	public void setPosition(int mX, int mY,int mZ) {
		mXvalue = mXstart = mX;
		mYvalue = mYstart = mY;
		mZvalue = mZstart = mZ;
	}

	public void setScale(float mScaleX, float mScaleY) {
		mScale_Xstart  = mScaleX;
		mScale_Xvalue  = mScaleX;
		mScale_Ystart = mScaleY;
		mScale_Yvalue = mScaleY;
	}
	
	public void setAlpha(float mAlpha) {
		mAlphavalue = mAlpha;
		mAlphastart = mAlpha;
	}

	/**
	 * Either attach method appends, so order of attachment is the order in which deltas are summed
	 * and keyframes applied.
	 */
	public void attachAnimationChild(AnimationObj pAnimationObj){
		m_Animation.addElement(pAnimationObj);
		mAimationSize = m_Animation.size();
	}
	public void attachAnimationChildbyKeyFrame(AnimationObj pAnimationObj){
		m_Animation.addElement(pAnimationObj);
		mAimationSize = m_Animation.size();
	}
	
	public boolean detachAnimationChild(AnimationObj pAnimationObj){
		boolean isOk = m_Animation.remove(pAnimationObj);
		mAimationSize = m_Animation.size();
	    return isOk;
		
	}
	public boolean detachAnimationChild(String name){
		boolean isOk=false;
		AnimationObj targetNode = findAnimationChild(name);
		 if(targetNode!=null){
			 isOk = m_Animation.remove(targetNode);
			 mAimationSize = m_Animation.size();
		 } 
	    return isOk;
	}
	/**
	 * Linear search that returns the first animation whose name equals the argument, or null if
	 * none matches.
	 */
	public AnimationObj findAnimationChild(String name)
	{
		int size = m_Animation.size();
		AnimationObj node = null;
		for (int i=0; i<size; i++)
		{
			node = m_Animation.elementAt(i);
			if (node.getObjName().equals(name) == true)
			{
				return node;
			}
		}
		return null;
	}
	 
	/**
	 * Records the wall-clock origin that update() measures from, for this node and all its
	 * descendants. Without this call the origin stays 0, and the elapsed time from the epoch
	 * overflows the int cast.
	 */
	public void startAnimation(){
		mStartAnimationTime= System.currentTimeMillis();
		
		if(m_Children!=null){
			for (int i=0; i<m_Children.size(); i++){
				((Instance)m_Children.elementAt(i)).startAnimation();
			}
		}
	}
	
	public void update()
	{
		synchronized(sLock){
			resetTempValue();
			// Elapsed milliseconds since startAnimation. Each AnimationObj turns this into one
			// delta, which checkChange adds to the property selected by its kind.
			int diff = (int)(System.currentTimeMillis()-mStartAnimationTime);
	    	if(m_Animation!=null&&m_Animation.size()>0){
	    		int size = m_Animation.size();
				for (int i=0; i<size; i++){
					checkChange(m_Animation.elementAt(i).getAnimationKind(),m_Animation.elementAt(i).update(diff));
				}	
				
	    	}
	    	setValue();
	    	if(isUpdateChild){
		    	if(m_Children!=null){
		    		for (int i=0; i<m_Children.size(); i++){
			    		((Instance)(m_Children.elementAt(i))).update();
			    		}
		    		}
	    	}
		}
	}
	/**
	 * Same as update() but with a caller-supplied elapsed time, passed unchanged to children, so a
	 * whole subtree can be driven from one clock.
	 */
	public void update(int difftime)
	{

		synchronized(sLock){
			resetTempValue();
	    	if(m_Animation!=null&&m_Animation.size()>0){
	    		int size = m_Animation.size();
				for (int i=0; i<size; i++){
					checkChange(m_Animation.elementAt(i).getAnimationKind(),m_Animation.elementAt(i).update(difftime));
				}
	    	} 
			setValue();
	    	if(isUpdateChild){
		    	if(m_Children!=null){
		    		for (int i=0; i<m_Children.size(); i++){
			    		((Instance)(m_Children.elementAt(i))).update(difftime);
			    		}
		    		}
	    	}
		}
	}
	/**
	 * Keyframe path: values are written directly by checkChangeByKeyFrame on top of the bases
	 * restored by resetTempValue, and setValue is not called. An animation whose updateByKeyFrame
	 * returns false leaves its property at the base.
	 */
	public void updateByKeyFrame(float frame) {
		synchronized(sLock){
			resetTempValue();
	    	if(m_Animation!=null&&mAimationSize>0){
	    		// Only counts 1 to 4 are handled. With five or more animations attached, the
	    		// default branch applies none of them.
	    		switch (mAimationSize){
	    			case 1:
	    				mTempAnimationObj = m_Animation.elementAt(0);
	    				if(mTempAnimationObj.updateByKeyFrame(frame,outValue)){
	    					checkChangeByKeyFrame(mTempAnimationObj.getAnimationKind(),outValue);
	    				}
				    break;
	    			case 2:   
	    				mTempAnimationObj = m_Animation.elementAt(0);
	    				if(mTempAnimationObj.updateByKeyFrame(frame,outValue)){
	    					checkChangeByKeyFrame(mTempAnimationObj.getAnimationKind(),outValue);
	    				}
	    				mTempAnimationObj = m_Animation.elementAt(1);
	    				if(mTempAnimationObj.updateByKeyFrame(frame,outValue)){
	    					checkChangeByKeyFrame(mTempAnimationObj.getAnimationKind(),outValue);
	    				}
	    				break;
	    			case 3:
	    				mTempAnimationObj = m_Animation.elementAt(0);
	    				if(mTempAnimationObj.updateByKeyFrame(frame,outValue)){
	    					checkChangeByKeyFrame(mTempAnimationObj.getAnimationKind(),outValue);
	    				}
	    				mTempAnimationObj = m_Animation.elementAt(1);
	    				if(mTempAnimationObj.updateByKeyFrame(frame,outValue)){
	    					checkChangeByKeyFrame(mTempAnimationObj.getAnimationKind(),outValue);
	    				}
	    				mTempAnimationObj = m_Animation.elementAt(2);
	    				if(mTempAnimationObj.updateByKeyFrame(frame,outValue)){
	    					checkChangeByKeyFrame(mTempAnimationObj.getAnimationKind(),outValue);
	    				}
	    				break;
	    			case 4:
	    				mTempAnimationObj = m_Animation.elementAt(0);
	    				if(mTempAnimationObj.updateByKeyFrame(frame,outValue)){
	    					checkChangeByKeyFrame(mTempAnimationObj.getAnimationKind(),outValue);
	    				}
	    				mTempAnimationObj = m_Animation.elementAt(1);
	    				if(mTempAnimationObj.updateByKeyFrame(frame,outValue)){
	    					checkChangeByKeyFrame(mTempAnimationObj.getAnimationKind(),outValue);
	    				}
	    				mTempAnimationObj = m_Animation.elementAt(2);
	    				if(mTempAnimationObj.updateByKeyFrame(frame,outValue)){
	    					checkChangeByKeyFrame(mTempAnimationObj.getAnimationKind(),outValue);
	    				}
	    				mTempAnimationObj = m_Animation.elementAt(3);
	    				if(mTempAnimationObj.updateByKeyFrame(frame,outValue)){
	    					checkChangeByKeyFrame(mTempAnimationObj.getAnimationKind(),outValue);
	    				}
	    				break;
	    		
	    			default:
	    				break;
	    		}
	    	}
	    	if(isUpdateChild){
		    	if(m_Children!=null){
		    		for (int i=0; i<m_Children.size(); i++){
			    		((Instance)(m_Children.elementAt(i))).updateByKeyFrame(frame);
			    		}
		    		}
	    	}
		}
	}
	
	
	/**
	 * Example: mXstart 10 plus summed deltas of 3 and -1 gives mXvalue 12.
	 */
	private void setValue() {
		mXvalue = mXstart + mXtemp;
		mYvalue = mYstart + mYtemp;
		mZvalue = mZstart + mZtemp;
		
		mAngle_Xvalue = mAngle_Xstart + mAngle_Xtemp;
		mAngle_Yvalue = mAngle_Ystart + mAngle_Ytemp;
		mAngle_Zvalue = mAngle_Zstart + mAngle_Ztemp;
		mScale_Xvalue = mScale_Xstart + mScale_Xtemp;
		mScale_Yvalue = mScale_Ystart + mScale_Ytemp;
		// Alpha is clamped to 0..1. For example, 1 plus deltas of 0.4 gives 1.4 and draws as 1,
		// while 1 plus -1.5 draws as 0.
		mAlphavalue = mAlphatemp;
		if(mAlphavalue<0){
			mAlphavalue = 0;
		}else{
			if(mAlphavalue>1){
				mAlphavalue = 1;
			}
		}
	}
	/**
	 * Runs at the start of every update and at the end of every draw. Any position, angle or scale
	 * added by a parent in the previous draw is discarded here.
	 */
	private void resetTempValue() {
		mScale_Ytemp = 0;
		mScale_Xtemp = 0;
		mZtemp = 0;
		mYtemp = 0;
		mXtemp = 0;
		mAlphatemp = 1;
		
		mAngle_Ztemp = 0;
		mAngle_Ytemp = 0;
		mAngle_Xtemp = 0;
		mColor_Btemp = 0;
		mColor_Gtemp = 0;
		mColor_Rtemp = 0;
		
		mXvalue = mXstart;
		mYvalue = mYstart;
		mZvalue = mZstart;
		mScale_Xvalue = mScale_Xstart;
		mScale_Yvalue = mScale_Ystart;
		mAngle_Xvalue = mAngle_Xstart;
		mAngle_Yvalue = mAngle_Ystart;
		mAngle_Zvalue = mAngle_Zstart;
		mColor_Rvalue = mColor_Rstart;
		mColor_Gvalue = mColor_Gstart;
		mColor_Bvalue = mColor_Bstart;
		mAlphavalue = mAlphastart;
	}
	// kind: 7 alpha, 65536 position, 65537 scale, 65538 rotation
    private void checkChangeByKeyFrame(int kind, float[] value){
    	// Scale and alpha are taken as absolute values. Position and rotation are offsets from the
    	// base, so mXstart 10 with value[0] 5 gives mXvalue 15. Unknown kinds are ignored.
    	switch(kind){
			case 65537:
				mScale_Xvalue=value[0];
				mScale_Yvalue=value[1]; 
				break;
			case 7:
				mAlphavalue = value[0];
				if(mAlphavalue<0){
					mAlphavalue = 0;
				}else{
					if(mAlphavalue>1){
						mAlphavalue = 1;
					}
				}
				break;
			case 65536:
				mXvalue = mXstart + value[0];
				mYvalue = mYstart + value[1];
				mZvalue = mZstart + value[2];
				break;
			case 65538:
				mAngle_Xvalue = mAngle_Xstart + value[0];
				mAngle_Yvalue = mAngle_Ystart + value[1];
				mAngle_Zvalue = mAngle_Zstart + value[2];
				break;
				
		}
    }
	// kind: 1-3 position, 4-6 rotation, 7 alpha, 8-9 scale
	private void checkChange(int kind, float temp){
		// Deltas accumulate, so two animations of kind 1 returning 2 and 3 move x by 5. Kinds
		// outside 1 to 9, including color, are ignored.
		switch(kind){
			case 1:
				mXtemp += temp;
				break;
			case 2:

				mYtemp += temp;
				break;
			case 3:
				mZtemp +=temp;
				break;
			case 4:
				mAngle_Xtemp += temp;
				break;
			case 5:
				mAngle_Ytemp += temp;
				break;
			case 6:
				mAngle_Ztemp += temp;
				break;
			case 7:
				mAlphatemp += temp;
				break;
			
			case 8:
				mScale_Xtemp += temp;
				break;
			case 9:
				mScale_Ytemp += temp;
				break;
		}
	}
	
	
	public void setAlphaByParent(float value){
		mParent_Alpha = value;
	}
	
	/**
	 * Called by the parent's draw just before this node draws. Parent position and angles are
	 * simply added, without rotating this node's position by the parent's rotation.
	 */
	public void setPositionByParent(float addX,float addY, float addZ){
		mXvalue += addX;
		mYvalue += addY;
		mZvalue += addZ;
		
	}
	
	public void setAngleByParent(float addX,float addY, float addZ){
		mAngle_Xvalue += addX;
		mAngle_Yvalue += addY;
		mAngle_Zvalue += addZ;
	}
	
	/**
	 * Scale is inherited by multiplication. The third factor is not used.
	 */
	public void setScaleByParent(float addX,float addY, float addZ){
		mScale_Xvalue *= addX;
		mScale_Yvalue *= addY;
	}
	
	/**
	 * The model-view matrix is pushed and popped around the quad only. Children therefore inherit
	 * the parent's transform through the ByParent calls, not through the GL matrix stack.
	 */
	@Override
	public void draw(GL10 gl) {
		if(m_Visible){
			synchronized(sLock){
				if(setRenderable){
					if (m_Material != null) {
						m_Material.setMaterialParameters(gl);
					} else {
						gl.glDisable(GL10.GL_TEXTURE_2D);
					}
					// Drawn alpha is this node's alpha times the alpha passed down by its parent,
					// so a chain of nodes each at 0.5 multiplies out to 0.25.
					gl.glColor4f(mColor_Rvalue,mColor_Gvalue,mColor_Bvalue, mAlphavalue * mParent_Alpha);
				
					gl.glMatrixMode(GL10.GL_MODELVIEW);
					// model matrix
					gl.glPushMatrix();
					gl.glTranslatef(mXvalue, mYvalue, mZvalue);
					gl.glRotatef(mAngle_Xvalue, 1, 0, 0);
					gl.glRotatef(mAngle_Yvalue, 0, 1, 0);
					gl.glRotatef(mAngle_Zvalue, 0, 0, 1);
					gl.glTranslatef(mBefortAngle_X, mBefortAngle_Y, mBefortAngle_Z);
					// Width and height scale the half-unit quad. For example, width 100 at scale 1
					// spans 100 units in x.
					gl.glScalef(mWidth * mScale_Xvalue, mHeight * mScale_Yvalue, 1);
					 gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, mTextureBuffer);          
					
			    	 // Draws the four vertices from whatever vertex pointer is current, such as
			    	 // the shared quad set by the enclosing SpaceInstance.
			    	 gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
				
			    	gl.glPopMatrix();
				}
				// Each child receives the combined alpha and this node's current transform before
				// drawing, and its own draw clears those additions again afterwards.
				if(m_Children!=null){
					for (int i=0; i<m_Children.size(); i++){
						((Instance)(m_Children.elementAt(i))).setAlphaByParent(mParent_Alpha *mAlphavalue);
			    		((Instance)(m_Children.elementAt(i))).setPositionByParent(mXvalue,mYvalue,mZvalue);
			    		((Instance)(m_Children.elementAt(i))).setAngleByParent(mAngle_Xvalue,mAngle_Yvalue,mAngle_Zvalue);
			    		((Instance)(m_Children.elementAt(i))).setScaleByParent(mScale_Xvalue ,mScale_Yvalue,1);
			    		((Instance)(m_Children.elementAt(i))).draw(gl);
			    		}
				}
				// Resetting here means the next draw shows the base values unless update or
				// updateByKeyFrame runs first.
				mParent_Alpha = 1;
				resetTempValue();
			}
		}
	}
	
	 public void setRenderable(boolean bool) { 
		 setRenderable = bool; 
	 }
	 /**
	  * Turns on drawing of this node's quad and stores the given Renderable.
	  */
	 public void setRenderable(Renderable renderable) { 
		 setRenderable = true; 
		 m_Renderable = renderable;
	 }
	 
	/**
	 * Destroys each attached animation, then drops the list. The update paths check m_Animation
	 * for null and skip the animations afterwards.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(m_Animation!=null){
			for (int i=0; i<m_Animation.size(); i++){
				m_Animation.elementAt(i).onDestroy();
				
		    }
			m_Animation.clear();
			mAimationSize = 0;
			m_Animation = null;
		}
	}

}
