/*
 * Callbacks through which BKPluginsSDK.handle_message reports plugin results to the host.
 */
package cn.pelvovex.BKPluginsSDK;

public interface BKPluginsInterface {
    public void on_auth_ret(int code, String msg, String data);
    public void on_share_ret(int code, String msg);
    public void on_pay_ret(int product, int code, String msg);
}
