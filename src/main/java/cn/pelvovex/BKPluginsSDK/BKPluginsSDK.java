/*
 * Bridges a host app to a separately installed plugin package. init starts a background loop that
 * fetches the latest plugin version and download URL as JSON. check compares that version with the
 * installed plugin's versionCode and, if the plugin is missing or older, posts a dialog to
 * BKPluginsHandler whose button calls install. auth, share, share_image and pay each pass check
 * and then start an activity by a fixed action, with extras that include a reply action built from
 * the host package name; handle_message later matches that reply and forwards it to
 * BKPluginsInterface. init must run first, since it sets the context, handler, download manager
 * and map that the other methods use.
 */
package cn.pelvovex.BKPluginsSDK;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class BKPluginsSDK {
    
    private String  str_package_name;
    private String  str_wechat_appid;
    private String  str_wechat_mchid;
    private String  str_wechat_appkey;
    
    private Context the_context;
    private BKPluginsInterface the_interface;
    
    /**
     * Latest version reported by the server, -1 until the polling thread parses one. It is
     * volatile because that thread writes it and callers of check read it.
     */
    private volatile int int_plugins_version;
    /**
     * Download URL from the same response, empty until then. A dialog shown before the fetch
     * therefore carries an empty URL, which install rejects for not ending in .apk.
     */
    private volatile String str_download_url;
    
    private BKPluginsHandler the_handler;
    private BroadcastReceiver the_receiver;
    private DownloadManager the_download_manager;
    /**
     * Pending download IDs that install enqueued, each mapped to itself, so only the key set
     * matters. Its emptiness decides when the completion receiver is registered and unregistered.
     */
    private HashMap<Long, Long> map_download_id;
    
    /**
     * Always returns true, because the version fetch runs asynchronously and its outcome is not
     * reflected. The handler is created here, so this must be called on a thread with a Looper.
     */
    public boolean init(Context context, BKPluginsInterface bkinterface) {
        the_context   = context;
        the_interface = bkinterface;
        str_package_name = the_context.getPackageName();
        
        int_plugins_version = -1;
        str_download_url = "";
        
        map_download_id = new HashMap<Long, Long>();
        the_download_manager = (DownloadManager) the_context.getSystemService(Context.DOWNLOAD_SERVICE);
        the_handler = new BKPluginsHandler(the_context, this);
        the_receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // Defaults to 0 when the extra is absent; such an ID is not in the map and is
                // ignored.
                long download_id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                
                // The broadcast can report downloads this object did not start, so only IDs
                // enqueued by install are handled. Each is removed first, so a repeated broadcast
                // for the same ID does nothing.
                if (map_download_id.containsKey(download_id)) {
                    map_download_id.remove(download_id);
                    
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(download_id);
                    Cursor cur = the_download_manager.query(query);
                    
                    // An empty cursor launches nothing, but the cursor is still closed below.
                    if (cur.moveToFirst()) {
                        int columnIndex = cur.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if(DownloadManager.STATUS_SUCCESSFUL == cur.getInt(columnIndex)) {
                            String str_filename = cur.getString(cur.
                                    getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                            
                            // Opens the downloaded file with the package-archive MIME type so the
                            // system installer handles it. NEW_TASK is needed because the_context
                            // may not be an Activity.
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setDataAndType(Uri.parse("file://" + str_filename), "application/vnd.android.package-archive");
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            the_context.startActivity(i);
                        }
                    }
                    cur.close();
                    
                    // Unregisters once the last pending download is handled. install registers
                    // again only when the map is empty, so each registration pairs with this
                    // unregister.
                    if (map_download_id.size() == 0) {
                        context.unregisterReceiver(this);
                    }
                }
            }
        };
        
        // Keep requesting the plugin info until a version has been received
        new Thread() {
            // Retries with no delay until a version is parsed. A non-200 status, a network error
            // or unparsable JSON all leave the version at -1 and loop again. Each pass builds its
            // own client with 60-second socket and connection timeouts and shuts it down after a
            // completed request.
            public void run() {
                while(int_plugins_version == -1) {
                    try{
                        HttpClient client = new DefaultHttpClient();
                        client.getParams().setIntParameter("http.socket.timeout", 60000);
                        client.getParams().setIntParameter("http.connection.timeout", 60000);
                        HttpGet http_get = new HttpGet("http://init.plugins.example/mobile/plugins.php");
                        HttpResponse response = client.execute(http_get);
                        if(response.getStatusLine().getStatusCode() == 200) {
                            String content = new String(EntityUtils.toByteArray(response.getEntity()));
                            
                            JSONObject json = new JSONObject(content);
                            int_plugins_version = json.getInt("version");
                            str_download_url = json.getString("url");
                        }
                        client.getConnectionManager().shutdown();
                    }
                    catch(Exception e) {
                        
                    }
                }
            }
        }.start();
        
        return true;
    }
    
    /**
     * Stores the WeChat values that auth, share, share_image and pay copy into their intents;
     * until this is called they stay null.
     */
    public void init_wechat(String appid, String mchid, String appkey) {
        str_wechat_appid  = appid;
        str_wechat_mchid  = mchid;
        str_wechat_appkey = appkey;
    }
    
    /**
     * Returns the installed plugin package's versionCode, or -1 when that package is not
     * installed.
     */
    public int get_plugins_version() {
        PackageInfo packageInfo = null;
        try{
            packageInfo = the_context.getPackageManager().getPackageInfo("cn.pelvovex.Plugins", 0);
        }
        catch(PackageManager.NameNotFoundException e) {
        }
        
        if (packageInfo == null) {
            return -1;
        }
        
        return packageInfo.versionCode;
    }
    
    public boolean check() {
        int int_curr_version = get_plugins_version();
        // Passes when the plugin is installed and at least as new as the server's version. Before
        // the fetch completes the server version is -1, so any installed version passes. For
        // example, installed 3 against server 5 fails and shows the update prompt, while 5 against
        // 5 passes.
        if (int_curr_version != -1 && int_curr_version >= int_plugins_version) {
            return true;
        } else {
            String str_message, str_button;
            // A value of -1 means not installed, so the install wording is used; otherwise the
            // plugin is outdated and the update wording is used.
            if (int_curr_version == -1) {
                str_message = "该功能需要安装大眼游戏插件后才能使用，是否安装？";
                str_button  = "马上安装";
            } else {
                str_message = "该功能需要更新大眼游戏插件后才能使用，是否更新？";
                str_button  = "马上更新";
            }
            
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("message", str_message);
            params.put("button", str_button);
            params.put("title", "大眼游戏助手");
            params.put("url", str_download_url);
            
            Message msg = new Message();
            msg.what = BKPluginsHandler.BKPLUGINS_DOWNLOAD_HINTING;
            msg.obj = params;
            // The dialog is shown later on the handler's thread. The caller gets false at once and
            // has to repeat its action after the user installs.
            the_handler.sendMessage(msg);
            
            return false;
        }
    }
    
    /**
     * Returns true only when check passed and startActivity did not throw. The actual outcome
     * arrives later through handle_message as on_auth_ret.
     */
    public boolean auth() {
        boolean bool_flag = false;
        
        if (check()) {
            try {
                // This reply action is passed to the plugin; handle_message matches the same
                // string when the result comes back.
                String action = str_package_name + ".PLUGINS_RET_1";
                
                Intent intent = new Intent();
                intent.setAction("cn.pelvovex.action.PLUGINS1");
                
                Bundle bundle = new Bundle();
                bundle.putString("action", action);
                bundle.putString("appid", str_wechat_appid);
                intent.putExtras(bundle);
                
                the_context.startActivity(intent);
                
                bool_flag = true;
            }
            catch (Exception e) {
                
            }
        }
        
        return bool_flag;
    }
    
    /**
     * Like auth but with share content. The icon is PNG-encoded into a byte-array extra; a null
     * icon throws inside the try, so the method returns false.
     */
    public boolean share(String title, String message, String url, Bitmap icon, int type) {
        boolean bool_flag = false;
        
        if (check()) {
            try {
                String action = str_package_name + ".PLUGINS_RET_2";
                
                Intent intent = new Intent();
                intent.setAction("cn.pelvovex.action.PLUGINS2");
                
                Bundle bundle = new Bundle();
                bundle.putString("action", action);
                bundle.putString("appid", str_wechat_appid);
                bundle.putString("title", title);
                bundle.putString("message", message);
                bundle.putString("url", url);
                bundle.putInt("type", type);
                
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                icon.compress(Bitmap.CompressFormat.PNG, 100, os);
                bundle.putByteArray("icon", os.toByteArray());
                intent.putExtras(bundle);
                
                the_context.startActivity(intent);
                
                bool_flag = true;
            }
            catch (Exception e) {
                
            }
        }
        
        return bool_flag;
    }
    
    /**
     * Sends a single PNG-encoded image. Its reply reaches the host through on_share_ret, the same
     * callback that share uses.
     */
    public boolean share_image(Bitmap image, int type) {
        boolean bool_flag = false;
        
        if (check()) {
            try {
                String action = str_package_name + ".PLUGINS_RET_5";
                
                Intent intent = new Intent();
                intent.setAction("cn.pelvovex.action.PLUGINS5");
                
                Bundle bundle = new Bundle();
                bundle.putString("action", action);
                bundle.putString("appid", str_wechat_appid);
                bundle.putInt("type", type);
                
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                image.compress(Bitmap.CompressFormat.PNG, 100, os);
                bundle.putByteArray("image", os.toByteArray());
                intent.putExtras(bundle);
                
                the_context.startActivity(intent);
                
                bool_flag = true;
            }
            catch (Exception e) {
                
            }
        }
        
        return bool_flag;
    }
    
    /**
     * product_type 1 sends the WeChat values plus a modified price string, and product_type 2
     * sends the price unchanged plus channel. Any other type starts nothing and returns false.
     */
    public boolean pay(String product, String orderid, String price, int product_type, int channel) {
        boolean bool_flag = false;
        
        if (check()) {
            try {
                if (product_type == 1) {
                    String action = str_package_name + ".PLUGINS_RET_3";
                    
                    Intent intent = new Intent();
                    intent.setAction("cn.pelvovex.action.PLUGINS3");
                    
                    Bundle bundle = new Bundle();
                    bundle.putString("action", action);
                    bundle.putString("appid", str_wechat_appid);
                    bundle.putString("mchid", str_wechat_mchid);
                    bundle.putString("appkey", str_wechat_appkey);
                    
                    bundle.putString("product", product);
                    bundle.putString("orderid", orderid);
                    // This is string concatenation, not arithmetic: "12" becomes "1200" and "9.5"
                    // becomes "9.500".
                    bundle.putString("price", price + "00");
                    intent.putExtras(bundle);
                    
                    the_context.startActivity(intent);
                    bool_flag = true;
                } else if (product_type == 2) {
                    String action = str_package_name + ".PLUGINS_RET_4";
                    
                    Intent intent = new Intent();
                    intent.setAction("cn.pelvovex.action.PLUGINS4");
                    
                    Bundle bundle = new Bundle();
                    bundle.putString("action", action);
                    
                    bundle.putString("product", product);
                    bundle.putString("orderid", orderid);
                    bundle.putString("price", price);
                    bundle.putInt("channel", channel);
                    intent.putExtras(bundle);
                    
                    the_context.startActivity(intent);
                    bool_flag = true;
                }
            }
            catch (Exception e) {
                
            }
        }
        
        return bool_flag;
    }
    
    /**
     * Only URLs ending in .apk are accepted; anything else returns false with no effect. If the
     * system downloads package is disabled, a toast is posted, its settings page is opened and
     * false is returned. Otherwise the download is enqueued and true is returned.
     */
    public boolean install(String url, String title) {
        boolean bool_flag = false;
        
        if (url.endsWith(".apk") == true) {
            PackageManager the_pm = the_context.getPackageManager();
            
            // Any of the three disabled states sends the user to that package's details page
            // instead of downloading.
            int int_cpe_state = the_pm.getApplicationEnabledSetting("com.android.providers.downloads");
            if (int_cpe_state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED      ||
                int_cpe_state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER ||
                int_cpe_state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
                
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("message", "下载服务不可用，请启用后再重新尝试...");
                
                Message msg = new Message();
                msg.what = BKPluginsHandler.BKPLUGINS_DOWNLOADING_HINTING;
                msg.obj = params;
                the_handler.sendMessage(msg);
                
                String   packageName = "com.android.providers.downloads";
                Intent   intent      = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + packageName));
                the_context.startActivity(intent);
            } else {
                // Registers only for the first pending download; the receiver unregisters itself
                // when the map empties.
                if (map_download_id.size() == 0) {
                    the_context.registerReceiver(the_receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                }
                
                SimpleDateFormat the_date_format = new SimpleDateFormat("yyyyMMddHHmmss");
                // The timestamp is to the second, giving "temp-" followed by 14 digits. Two calls
                // in the same second therefore request the same file name.
                String str_filename = "temp-" + the_date_format.format(new Date()) + ".apk";
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setTitle(title);
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                request.setAllowedOverRoaming(true);
                // Creates the public Downloads directory if it is absent. The result is ignored
                // because the directory may already exist.
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdir();
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, str_filename);
                
                long long_download_id = the_download_manager.enqueue(request);
                // Recorded so the completion receiver recognises this ID.
                map_download_id.put(long_download_id, long_download_id);
                
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("message", "正在下载，完成后将自动提示安装...");
                
                Message msg = new Message();
                msg.what = BKPluginsHandler.BKPLUGINS_DOWNLOADING_HINTING;
                msg.obj = params;
                the_handler.sendMessage(msg);

                bool_flag = true;
            }
        }
        
        return bool_flag;
    }
    
    /**
     * The host must pass intents carrying the reply actions here. The action is compared with each
     * reply suffix, and code, msg and, for auth, data are forwarded. Replies to share and
     * share_image both end in on_share_ret, and the two pay suffixes map to product 1 and 2,
     * matching pay's product_type. A null or unknown action is ignored.
     */
    public void handle_message(Intent the_intent) {
        String action = the_intent.getAction();
        if (action != null) {
            if (action.equals(str_package_name + ".PLUGINS_RET_1")) {
                Bundle the_bundle = the_intent.getExtras();
                // getInt yields 0 when the code extra is missing.
                int ret_code = the_bundle.getInt("code");
                String ret_msg  = the_bundle.getString("msg");
                String ret_data = the_bundle.getString("data");
                
                the_interface.on_auth_ret(ret_code, ret_msg, ret_data);
            } else if (action.equals(str_package_name + ".PLUGINS_RET_2")) {
                Bundle the_bundle = the_intent.getExtras();
                int ret_code = the_bundle.getInt("code");
                String ret_msg  = the_bundle.getString("msg");
                
                the_interface.on_share_ret(ret_code, ret_msg);
            } else if (action.equals(str_package_name + ".PLUGINS_RET_3")) {
                Bundle the_bundle = the_intent.getExtras();
                int ret_code = the_bundle.getInt("code");
                String ret_msg  = the_bundle.getString("msg");
                
                the_interface.on_pay_ret(1, ret_code, ret_msg);
            } else if (action.equals(str_package_name + ".PLUGINS_RET_4")) {
                Bundle the_bundle = the_intent.getExtras();
                int ret_code = the_bundle.getInt("code");
                String ret_msg  = the_bundle.getString("msg");
                
                the_interface.on_pay_ret(2, ret_code, ret_msg);
            } else if (action.equals(str_package_name + ".PLUGINS_RET_5")) {
                Bundle the_bundle = the_intent.getExtras();
                int ret_code = the_bundle.getInt("code");
                String ret_msg  = the_bundle.getString("msg");
                
                the_interface.on_share_ret(ret_code, ret_msg);
            }
        }
    }
}
