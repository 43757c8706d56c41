/*
 * Loads per-screen-size layout settings from an XML resource at construction and answers lookups
 * by exact width and height. fromXML walks the document and passes each start tag to parseInfo. A
 * Resolution tag starts a new Env in mData, and parseResolution reads its size and looks ahead to
 * the next start tag. parseAnimationOffset then fills in offsets and scales and appends the Env to
 * mEnvList, which is only built during construction.
 */
package com.htc.WeatherClockWidget.util;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/** EnvSetting class */
public class EnvSetting{
	/**
	 * Gates the debug logging in fromXML and getValue; next logs its errors regardless of this
	 * flag.
	 */
	private boolean 					localLOG 				= true;
	private static final String TAG 							= "Env_Setting";	// TAG for Env Setting

    private boolean  					mboolFileExist 	= true;
	private ArrayList<Env>		mEnvList = new ArrayList<Env>();
    /**
     * The entry currently being filled. parseInfo replaces it at each Resolution tag, and
     * parseAnimationOffset adds it to the list.
     */
    private Env							mData = null;
    private Context         mContext;

	public class Env{
	   	/**
	   	 * These defaults remain when a Resolution tag lacks width or height, so such an entry
	   	 * matches a 320x480 lookup. Offsets default to 0 and scales to 0.0.
	   	 */
	   	public int width_ = 320;
	   	public int height_ = 480;
	   	public int offset_x_ = 0;
		public int offset_y_ = 0;
		public float scale_x_ = 0.0f;
		public float scale_y_ = 0.0f;
	}

	/** EnvSetting ctor*/
    public EnvSetting(Context c, int xmlresid){
    	 mContext = c;
       fromXML(xmlresid);
    }

    /** get right ENV info **/
    public Env getEnv(int width, int height){
	   	int size = mEnvList.size();
	   	for(int i=0 ; i< size; i++){
	   		Env env = mEnvList.get(i);
	   		if((width == env.width_) && (height == env.height_)){
	   			return env;
	   		}
	   	}
	   	return null;
    }

    /** check xml file exist or not **/
    public boolean isFileExist(){
        return mboolFileExist;
    }
    
    /**
     * Uses the same search as getEnv; when no size matches it returns 0, the same result as an
     * entry whose offset is 0.
     */
    public int getOffsetX(int width, int height){
		int size =mEnvList.size();
		for(int i=0 ; i< size; i++){
			Env env = mEnvList.get(i);
			if((width == env.width_) && (height == env.height_)){
				return env.offset_x_;
			}
		}
		return 0;
	}
	
    public int getOffsetY(int width, int height){
		int size = mEnvList.size();
		for(int i=0 ; i< size; i++){
			Env env = mEnvList.get(i);
			if((width == env.width_) && (height == env.height_)){
				return env.offset_y_;
			}
		}
		return 0;
	}
    
    /** parsing the setting XML */
    private void fromXML(int xmlresid){
        // Only the resource parser is kept here, so finally can close it; the factory parser made
        // below is replaced before it is used.
        XmlResourceParser res = null;
        try{
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();

            mboolFileExist = true;

            xpp = res = mContext.getResources().getXml(xmlresid);

            //Declare XMl parsing variable
            int eventType = xpp.getEventType();

            // Events that parseResolution consumes through next never reach this loop, which
            // resumes after them.
            while(true){
                switch(eventType){
                    case XmlPullParser.START_TAG:
                        parseInfo(xpp);
                        break;
                    default:
                        break;
                }

                eventType = xpp.next();
                if(eventType == XmlPullParser.END_DOCUMENT) break;
            }
        }catch(IOException ioe){
            if(localLOG) Log.d(TAG, "Exception reading XML data: " + ioe, ioe);
        }catch(XmlPullParserException xppe){
            if(localLOG) Log.e(TAG, "Exception reading XML data: " + xppe, xppe);
        }finally{
            if(res != null) res.close();
        }
    }

    /** parsing the Resolution and AnimationAttr **/
    private void parseInfo(XmlPullParser xpp){
    	if(xpp.getName().equals("Resolution")){
    		mData = new Env();
    		parseResolution(xpp);
    	}
    }

    /**
     * Lets parseResolution's loop end on an error: the exception is logged and END_DOCUMENT is
     * returned instead.
     */
    private int next(XmlPullParser xpp){
    	try{
	  		return xpp.next();
        }catch(IOException ioe){
            Log.d(TAG, "Exception reading XML data: " + ioe, ioe);
        }catch(XmlPullParserException xppe){
            Log.e(TAG, "Exception reading XML data: " + xppe, xppe);
        }
    	return XmlPullParser.END_DOCUMENT;
    }
    
    /** parsing the Resolution and Scale info; stops at the first child start tag **/
    private void parseResolution(XmlPullParser xpp){
    	int eventType;
    	for(int i=0 ; i< xpp.getAttributeCount() ; i++){
    		if (xpp.getAttributeName(i).equals("width")){
    			mData.width_ = Integer.valueOf(xpp.getAttributeValue(i));
    		}else if(xpp.getAttributeName(i).equals("height")){
    			mData.height_ = Integer.valueOf(xpp.getAttributeValue(i));
    		}
    	}
        // The entry reaches mEnvList only when the first start tag after Resolution is
        // AnimationAttr. Any other first child, or none, drops it; that tag is handed to
        // parseInfo.
        while(true){
            eventType = next(xpp);
            switch(eventType){
                case XmlPullParser.START_TAG:
                	if(xpp.getName().equals("AnimationAttr")){
		                parseAnimationOffset(xpp);
                	}else{
                		// Already consumed here, so a following Resolution is parsed now.
                		parseInfo(xpp);
                	}
		        	return;
                case XmlPullParser.END_TAG:
                   break;
                default:
                   break;
            }
            if(eventType == XmlPullParser.END_DOCUMENT) break;
        }
    }
    
    /** parsing the offset_x, offset_y **/
    private void parseAnimationOffset(XmlPullParser xpp){
    	for(int i=0 ; i< xpp.getAttributeCount() ; i++){
    		if (xpp.getAttributeName(i).equals("offset_x")){
    			mData.offset_x_ = Integer.valueOf(xpp.getAttributeValue(i));
    		}else if(xpp.getAttributeName(i).equals("offset_y")){
    			mData.offset_y_ = Integer.valueOf(xpp.getAttributeValue(i));
    		}else if(xpp.getAttributeName(i).equals("scale_x")){
    			mData.scale_x_ =getValue(xpp.getAttributeValue(i));
    		}else if(xpp.getAttributeName(i).equals("scale_y")){
    			mData.scale_y_ =getValue(xpp.getAttributeValue(i));
    		}
    	}
    	mEnvList.add(mData);
    }

    /** parsing the string to float **/
    private float getValue(String val){
    	// Text before the last % is read as a percentage, so "50%" gives 0.5, while "1.5" is read
    	// as plain 1.5. A % at position 0 does not count as a percentage.
    	int pos = val.lastIndexOf("%");
    	if(localLOG) Log.d(TAG, "before getValue() :"+val);
    	if(pos > 0){
    		return Float.valueOf(val.substring(0, pos)) / 100;
    	}else{
    		return Float.valueOf(val);
    	}
    }
}
