/*
 * Android Handler that turns messages posted by BKPluginsSDK into UI. A BKPLUGINS_DOWNLOAD_HINTING
 * message shows a two-button dialog, and its positive button hands the carried URL to the SDK's
 * install method. A BKPLUGINS_DOWNLOADING_HINTING message shows a long toast. Both kinds carry a
 * HashMap<String, String> in obj, with the keys read below.
 */
package cn.pelvovex.BKPluginsSDK;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.HashMap;

/**
 * Built with the no-argument Handler constructor, so it dispatches on the Looper of the thread
 * that creates it, and that thread must have one.
 */
public class BKPluginsHandler extends Handler {
    
    public final static int BKPLUGINS_DOWNLOAD_HINTING    = 1;
    public final static int BKPLUGINS_DOWNLOADING_HINTING = 2;
    
    public Context       the_context;
    public BKPluginsSDK  the_plugins;
    
    /**
     * These are fields rather than locals so the click listener can read them. The listener reads
     * str_url only when clicked, so it installs from the most recently shown dialog's URL.
     */
    public String str_title;
    public String str_message;
    public String str_button;
    public String str_url;
    
    public BKPluginsHandler(Context context, BKPluginsSDK plugins) {
        the_context = context;
        the_plugins = plugins;
    }
    
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == BKPLUGINS_DOWNLOAD_HINTING) {
            showDownloadHinting(msg);
        } else if (msg.what == BKPLUGINS_DOWNLOADING_HINTING) {
            showDownloadingHinting(msg);
        }
    }
    
    private void showDownloadHinting(Message msg) {
        @SuppressWarnings("unchecked")
        HashMap<String, String> params = (HashMap<String, String>) msg.obj;
        
        str_title   = params.get("title");
        str_message = params.get("message");
        str_button  = params.get("button");
        str_url     = params.get("url");
        
        new AlertDialog.Builder(the_context)
        .setTitle(str_title)
        .setMessage(str_message)
        .setPositiveButton(str_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                the_plugins.install(str_url, "大眼游戏助手");
            }
        })
        .setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
            // Empty, so dismissing the dialog is the only effect.
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        })
        .create().show();
    }
    
    private void showDownloadingHinting(Message msg) {
        @SuppressWarnings("unchecked")
        HashMap<String, String> params = (HashMap<String, String>)msg.obj;
        String str_message = params.get("message");
        
        Toast.makeText(the_context, str_message, Toast.LENGTH_LONG).show();
    }
}
