/*
 * Starts CustomizeClockDetectService when an ACTION_MEDIA_MOUNTED broadcast arrives; null intents
 * and all other actions are only logged.
 */
package com.htc.widget.clockwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.htc.widget.clockwidget.util.MyLog;

public class SDMountListener extends BroadcastReceiver{
    

    @Override
    public void onReceive(Context context, Intent intent) {
        MyLog.i("receiver receivered");
        if(intent!=null)
        {
            String action = intent.getAction();
            MyLog.i("receiver receivered action:"+action);
            if(Intent.ACTION_MEDIA_MOUNTED.equals(action))
            {
                MyLog.i("SD mounted receivered");
                // Explicit intent that names the service class within this app's context.
                Intent startIntent = new Intent(context,CustomizeClockDetectService.class);
                context.startService(startIntent);
            }
        }
        
    }    

}
