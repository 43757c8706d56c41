package com.htc.gl.weatheranim;

public class AnimationKey {

	public boolean 	mHaveNext = false;
	public int 		mNextFrame = Integer.MAX_VALUE;
	public int 		mDiffFrame=0;
	public float 	mInternalFrame=0.0f;
	public int 		mSize = 0;
	public float[] 	mNextValue ;
	public float[] 	mInternalValue ;
	public int 		mFrame;
	public float[] 	mValue;
	private float[] 	mDiffValue;
	
	public  AnimationKey(int frame,float interval){
		mFrame = frame;
		mValue = new float[1];
		mValue[0] = interval;
	}
	
	public  AnimationKey(int frame,float angle,float zoom){
		mFrame = frame;
		mValue = new float[2];
		mValue[0] = angle;
		mValue[1] = zoom;
	}
	
	public  AnimationKey(int frame,float x,float y,float zoom){
		mFrame = frame;
		mValue = new float[3];
		mValue[0] = x;
		mValue[1] = y;
		mValue[2] = zoom;
	}
	public  AnimationKey(int frame,float[] value){
		mFrame = frame;
		mValue = value;
	}
	/**
	 * Stores the per-frame step toward the next key. Example: this key is at frame 0 with value 10
	 * and the next is at frame 20 with 30, so the step is (30 - 10) * (1/20) = 1.0 per frame.
	 * value must not be longer than mValue.
	 */
	public void setNextKeyParameter(int nframe,float[] value){
		mHaveNext = true;
		mNextFrame = nframe;
		mDiffFrame = nframe - mFrame;
		mInternalFrame = 1.0f / mDiffFrame;
		int size = value.length;
		mNextValue = new float[size];
		mInternalValue = new float[size];
		// The next key's values are copied here, not kept by reference.
		for (int i = 0; i < size; i++) {
			mNextValue[i] = value[i];
			mInternalValue[i] = (mNextValue[i] - mValue[i])  * mInternalFrame;
		}
		
	}
	public int getFrame(){
		return mFrame;
	}
	public float[] getValue(){
		return mValue;
	}
}
