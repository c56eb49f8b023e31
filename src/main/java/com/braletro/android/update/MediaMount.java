/*
 * Listens for storage mount and removal broadcasts. On a mount it works out a usable path for the
 * new volume, keeps it for getPath and passes it to the callback set with setMountedCall.
 * Registration happens in the constructor, so the receiver is live as soon as it exists.
 */
package com.braletro.android.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.orhanobut.logger.Logger;
import com.braletro.android.utils.StorageUtil;

public class MediaMount extends BroadcastReceiver{

    private Context  mContext;
    private MountedCall mountedCall;
    private String path;

    public MediaMount(Context context){
        this.mContext=context;
        registerEvent();
    }

    public  void setMountedCall(MountedCall call){
        this.mountedCall=call;
    }


    public String getPath() {
        return path;
    }

    private void registerEvent() {

        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        // Media broadcasts carry a file URI for the volume, and a filter with actions but no data
        // scheme would not match intents that carry data.
        filter.addDataScheme("file");
        mContext.registerReceiver(this, filter);

    }


    private void unregisterEvent(){
        mContext.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String usbpath = intent.getData().getPath();

        if (intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)
                || intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {

        }

        // U盘插入
        else if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {



            // The raw mount point is passed with "LOST.DIR" to StorageUtil.checkUsb, and its
            // result is what gets stored and reported.
            String realpath = StorageUtil.checkUsb(usbpath, "LOST.DIR");
            Logger.d("usb path:" + realpath);
            this.path=realpath;

            // A mount that arrives before setMountedCall only updates path.
            if(mountedCall!=null){
                mountedCall.onMounted(realpath);
            }
        }

    }


    public interface   MountedCall {
        void  onMounted(final String path);
    }

  

}
