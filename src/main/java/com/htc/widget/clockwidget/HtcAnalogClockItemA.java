/*
 * Describes a folder-based analog clock widget for the home screen, creating
 * HtcAnalogClock44ViewAdj views. Each instance carries a parent folder id and a subfolder name,
 * which shape its name and select the preview bitmap its properties return.
 */
package com.htc.widget.clockwidget;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;

import com.htc.home.WidgetItemInterface;
import com.htc.home.WidgetItemProperties;
import com.htc.home.WidgetViewInterface;
import com.htc.widget.clockwidget.util.MyLog;

public class HtcAnalogClockItemA implements WidgetItemInterface {

    int mParentFolderId =0;
    String mFolder;

	public HtcAnalogClockItemA() {
	}

	public HtcAnalogClockItemA(int pfolderId, String subfolder) {
		mParentFolderId = pfolderId;
		mFolder = subfolder;
	}
	
    public class NewClockProperties extends WidgetProperty {

    	@Override
		public Drawable getDrawable(int previewSize) {
    		
    		IActivityManager am = ActivityManagerNative.getDefault();
    		Resources res= Resources.getSystem();
    		int ori = 0;
    		try {
    			Configuration cf = am.getConfiguration();
    			ori = cf.orientation;
    		} catch (RemoteException e) {
    			e.printStackTrace();
    		}

    		MyLog.i("getDrawable:"+ ori +" mParentFolderId:"+mParentFolderId + " mFolder:"+mFolder);
			final Bitmap bitmaporg = LayoutProperties.getPreview(mParentFolderId, mFolder, ori);
			BitmapDrawable bmp= new BitmapDrawable(res, bitmaporg);
			if(bmp==null){
				MyLog.e("getDrawable null");
			}
    		return bmp;
		}

	}

	@Override
	public WidgetItemProperties getExtraProperties(){
		return new NewClockProperties();
	}

	public WidgetViewInterface createWidgetView() {
        return new HtcAnalogClock44ViewAdj();
    }

    public int getIconResource() {
        return -1;
    }

    public String getName() {
    	// Folder id 2 gets the "_cus" form, e.g. subfolder "a" gives "HtcAnalogClockItemA_cusa"
    	// and any other id "HtcAnalogClockItemAa"; a null subfolder appends the text "null".
    	String name = "HtcAnalogClockItemA" + mFolder;
    	if(mParentFolderId == 2){
    		name = "HtcAnalogClockItemA_cus" + mFolder;
    	}
        return name;
    }

    public int getTextResource() {
        return R.string.add_analog_clock_widget;
    }
    
    public int getParentFolderId(){
		return mParentFolderId;
    }
    
    public String getFolder(){
		return mFolder;
    }
}
