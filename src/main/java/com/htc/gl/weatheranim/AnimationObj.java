/*
 * Produces animated float values in two independent ways that share one interpolation routine.
 * setAnimation followed by update(time) moves a single value from a start to an end over a time
 * window, clamping outside it. addKeyFrame builds an ordered list of AnimationKey objects, and
 * updateByKeyFrame finds the keys around a frame and interpolates each component between them.
 * Both paths go through onCount, which uses a plugged-in AnimationCount if one is set and linear
 * interpolation otherwise.
 */
package com.htc.gl.weatheranim;

import java.util.ArrayList;

public class AnimationObj {
	public static final int ANIMATION_NONE = 0;
	public static final int ANIMATION_TRANS_XAXIS = 1;
	public static final int ANIMATION_TRANS_YAXIS = 2;
	public static final int ANIMATION_TRANS_ZAXIS = 3;
	public static final int ANIMATION_ANGLE_XAXIS = 4;
	public static final int ANIMATION_ANGLE_YAXIS = 5;
	public static final int ANIMATION_ANGLE_ZAXIS = 6;
	public static final int ANIMATION_ALPHA = 7;
	public static final int ANIMATION_SCALE_X = 8;
	public static final int ANIMATION_SCALE_Y = 9;
	/**
	 * The kind is only stored and handed back by getAnimationKind; nothing here branches on it, so
	 * callers decide what each value means.
	 */
	public static final int ANIMATION_POSITION = 0x10000;
	public static final int ANIMATION_ANGLE = 0x10002;
	public static final int ANIMATION_SCALE = 0x10001;
	public static final int ANIMATION_COLOR = 0x10003;

	private String mName;
	private float[] mInternalValue;
	private int mAnimationKind = ANIMATION_NONE;
	
	private float mDuration = 0f;
	private int mStartTime = 0;
	private int mEndTime = 0;
	private float mStartValue = 0f;
	private float mEndValue = 0f;
	private float mOutputValue = 0f;

	private AnimationCount mAnimationCount = null;
	private final ArrayList<AnimationKey> mKeyFrame = new ArrayList<AnimationKey>();

	/**
	 * Replaces the default linear step: it receives elapsed time, total duration and both end
	 * values, and returns the value to output, so easing curves can be plugged in.
	 */
	public interface AnimationCount{
		
		public float onCount(float diff_time,float duration,float start_value,float end_value);
	}
	
	public AnimationObj(String name){
		mName = name;
	}
	public AnimationObj(String name,int kind){
		mName = name;
		mAnimationKind = kind;
	}
	public String getObjName(){
		return mName;
	}
	public int getAnimationKind(){
		return mAnimationKind;
	}
	/**
	 * The run covers start_time to start_time + duration. Example: start 100 and duration 50 run
	 * from 100 to 150.
	 */
	public void setAnimation(int kind,int start_time,int duration ,float start_value,float end_value){
		mAnimationKind =kind;
		mDuration = duration;
		mStartTime = start_time;
		mEndTime = start_time + duration;
		mStartValue = start_value;
		mOutputValue = start_value;
		mEndValue = end_value;
	}
	
	/**
	 * Example with start 100 and duration 50: time 90 returns the start value, 160 returns the end
	 * value, and 125 passes 25 elapsed to onCount for the halfway value; the bounds are inclusive,
	 * so 100 and 150 are interpolated.
	 */
	public float update(int time){
		if( time < mStartTime){
			if( mOutputValue != mStartValue ){
				mOutputValue = mStartValue;
			}
		}else if( time > mEndTime){
			if( mOutputValue != mEndValue ){
				mOutputValue = mEndValue;
			}
		}else{
			int diff_time = time - mStartTime;
			mOutputValue = onCount(diff_time, mDuration, mStartValue, mEndValue);
		}
		return mOutputValue;
	}
	
	/**
	 * With no counter and a zero duration, this returns end instead of dividing by zero. Example:
	 * start 0, end 10, difftime 25 and duration 50 give 5.
	 */
	private float onCount(float difftime,float duration,float start,float end){
		float outvalue = end;
		if( mAnimationCount!= null){
			outvalue = mAnimationCount.onCount(difftime, duration, start, end);
		}else{
			if( duration != 0)
				outvalue = (start + ( (end- start) * difftime / duration ));
		}
		return outvalue;
	}
	public float getCountValue(){
		return mOutputValue;
	}
	
	public void setAnimationCount(AnimationCount count){
		mAnimationCount = count;
	}
	
	/********** KEY FRAME *************/
	private int mCurrentFrame = 0;
	private int mNextFrame = 0;
	private boolean mHaveNext = false;
	private int mVectorNum = 0;
	private float mDiffFrame = 0;
	private int mAnimSize = 0;
	private AnimationKey mAnimKey = null;
	
	
	/**
	 * Before appending, the previous last key is told the new key's frame and value so it can
	 * precompute its per-frame step, which links keys in the order they are added.
	 */
	public void addKeyFrame(AnimationKey key){
		int size = mKeyFrame.size();
		if( size > 0 ){
			AnimationKey obj = mKeyFrame.get(size - 1);
			obj.setNextKeyParameter(key.getFrame(), key.getValue());
		}
		mKeyFrame.add(key);
		mAnimSize = mKeyFrame.size();
	}
	
	public void clearKeyFrame(){
		mAnimSize = 0; 
		mKeyFrame.clear();
	}
	
	/**
	 * These hold the bracketing keys of the most recent updateByKeyFrame call and are overwritten
	 * on every call.
	 */
	int startFrame = -1;
	int endFrame = 100000;
	float[] startValue = null;
	float[] endValue = null;
	public float[] updateByKeyFrame(int frame){
		float[] OutputValue = null;
		int size = mKeyFrame.size() ;
		if( size == 0){
			return null;	
		}
		startFrame = mKeyFrame.get(0).getFrame();
		endFrame = mKeyFrame.get(mKeyFrame.size() - 1).getFrame();
		startValue = mKeyFrame.get(0).getValue();
		endValue = mKeyFrame.get(mKeyFrame.size() - 1).getValue();
		
		// Example with keys at frames 0, 20 and 40 and frame 25: start moves to 0 then 20, and key
		// 40 becomes the end, giving 5 elapsed of a 20-frame span. A frame before the first key or
		// past the last leaves start and end on that same key, so the zero span makes the default
		// path return its value unchanged.
		for(int i = 0 ; i< size ; i++ ) {
			int keyFrame = mKeyFrame.get(i).getFrame();
			if( ((keyFrame <= frame) && (startFrame <= keyFrame)) ){
				startFrame = keyFrame;
				startValue = mKeyFrame.get(i).getValue();
			}else if( ((keyFrame >= frame) && (endFrame >= keyFrame))){
				endFrame = keyFrame;
				endValue = mKeyFrame.get(i).getValue();
			}
		}
	
		if( startValue != null && endValue != null){
			// Only the shorter of the two value arrays is interpolated, so keys with different
			// component counts yield their common prefix.
			int valueSize = Math.min(startValue.length, endValue.length);
			OutputValue = new float[valueSize];
			for(int i=0 ; i< valueSize ; i++){
				OutputValue[i] = onCount(frame - startFrame, endFrame - startFrame, startValue[i], endValue[i]);
			}
		}
		return OutputValue;
	}
	
	/**
	 * Same key search as the array-returning overload, but writes into outValue, which must hold
	 * at least as many elements as the shorter bracketing value; returns false when there are no
	 * keys.
	 */
	public boolean updateByKeyFrame(float frame,float[] outValue){
		int size = mKeyFrame.size() ;
		boolean exit = false;
		if( size == 0){
			return exit;	
		}
		startFrame = mKeyFrame.get(0).getFrame();
		endFrame = mKeyFrame.get(mKeyFrame.size() - 1).getFrame();
		startValue = mKeyFrame.get(0).getValue();
		endValue = mKeyFrame.get(mKeyFrame.size() - 1).getValue();
		
		for(int i = 0 ; i< size ; i++ ) {
			int keyFrame = mKeyFrame.get(i).getFrame();
			if( ((keyFrame <= frame) && (startFrame <= keyFrame)) ){
				startFrame = keyFrame;
				startValue = mKeyFrame.get(i).getValue();
			}else if( ((keyFrame >= frame) && (endFrame >= keyFrame))){
				endFrame = keyFrame;
				endValue = mKeyFrame.get(i).getValue();
			}
		}
	
		if( startValue != null && endValue != null){
			int valueSize = Math.min(startValue.length, endValue.length);
			for(int i=0 ; i< valueSize ; i++){
				outValue[i] = onCount(frame - startFrame, endFrame - startFrame, startValue[i], endValue[i]);
			}
			exit = true;
		}
		return exit;
	}
	
	/**
	 * Drops all keys and the custom counter, after which onCount falls back to linear
	 * interpolation.
	 */
	public void onDestroy(){
		mKeyFrame.clear();
		mAnimationCount = null;
	}
}
