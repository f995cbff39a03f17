/*
 * Shows one in-game web page over the activity. The constructor adds a full-screen vertical
 * LinearLayout, and displayWebViewFullEx puts a WebView in it with a bottom toolbar of back,
 * forward, close and refresh buttons. updateWebViewExURL loads a page behind a progress dialog,
 * and removeWebViewEx tears everything down and tells native code. These three post their work
 * with runOnUiThread. The toolbar, key handling and loading all act on the shared m_webView, so a
 * URL sent before the display runnable has run is dropped.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.pelvovex.PelvovexXueZhanMaJiang.BaiDu.R;

public class WebViewTools {

	private static boolean m_bool_first =  true; 
	private Activity mAppActivity = null;
	
	private int m_webViewKey = 0;

	private LinearLayout m_webLayout = null;
	private WebView m_webView = null;

	private ProgressDialog mWebViewProgressDialog = null;
	
	/**
	 * Holds WebViews by integer key for removeWebViewEx(int).
	 */
	private SparseArray<WebView> m_webviewMap = new SparseArray<WebView>();
	
	/**
	 * These are static, so one toolbar is shared by all instances. A null value means the next
	 * display must inflate and attach it.
	 */
	private static LinearLayout bottomLayout = null;
	private static Button btn_back = null;
	/**
	 * Bottom margin in pixels kept under the WebView on each layout pass.
	 */
	public static int bottom_height = 28;
	
	public WebViewTools(Activity activity) {
		mAppActivity = activity;

		m_webLayout = new LinearLayout(mAppActivity);
		m_webLayout.setOrientation(LinearLayout.VERTICAL) ;
		mAppActivity.addContentView(m_webLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
	}

	/**
	 * Implemented in native code and called each time a current WebView is removed.
	 */
	private native static void nativeRemoveWebView();

	public void displayWebViewFullEx(final int x, final int y, final int width, final int height) {
		mAppActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				m_webView = new WebView(mAppActivity);
				if (null != m_webView) {
					m_bool_first =  true;	
					m_webView.getSettings().setDefaultTextEncodingName("UTF-8");
					m_webLayout.addView(m_webView);
					
					// The WebView was just added without params, so LinearLayout gave it default
					// LinearLayout.LayoutParams; read before addView, they would be null.
					LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) m_webView.getLayoutParams(); //取m_webView当前的线性布局参数
					linearParams.leftMargin = 0;
					linearParams.bottomMargin = bottom_height;
					linearParams.width = width;
					// A height of 0 with weight 1 makes the WebView take all the vertical space
					// the toolbar leaves.
					linearParams.height = 0;
					linearParams.weight = 1;
					
					if (bottomLayout == null) {
						// The toolbar is added after the WebView so it sits below it. It must be
						// attached before the findViewById lookups, which search the activity's
						// view tree.
						bottomLayout = (LinearLayout) LayoutInflater.from(mAppActivity).inflate(R.layout.layout_bottom, null);
						m_webLayout.addView(bottomLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));					
						ImageView button_back = (ImageView) mAppActivity.findViewById(R.id.button1);	
						button_back.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								// These listeners read m_webView when clicked, so they act on
								// whichever WebView is current.
								if (m_webView != null && m_webView.canGoBack()) {
									m_webView.goBack();									
								}
							}
						});
						ImageView button_forward = (ImageView) mAppActivity.findViewById(R.id.button2);
						
						button_forward.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								if (m_webView != null && m_webView.canGoForward()) {
									m_webView.goForward();									
								}
							}
						});
						
						ImageView button_close = (ImageView) mAppActivity.findViewById(R.id.button3);
						button_close.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {								
								if (m_webView != null ) {
									removeWebViewEx();																
								}
							}
						});
						
						ImageView button_fresh = (ImageView) mAppActivity.findViewById(R.id.button4);
						button_fresh.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								m_webView.reload();
							}
						});
						
					}

					
					 
					m_webView.setLayoutParams(linearParams);					
					m_webView.setHorizontalScrollBarEnabled(false);
					m_webView.setBackgroundColor(Color.TRANSPARENT);
					m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
					m_webView.getSettings().setAppCacheEnabled(false);
					m_webView.getSettings().setJavaScriptEnabled(true);
					m_webView.setWebViewClient(new WebViewClient()	{
					    @Override  
					    public void onPageFinished(WebView view, String url) {
							super.onPageFinished(view, url);
							// Dismisses the dialog that updateWebViewExURL showed, if it is still
							// up.
							if (null != mWebViewProgressDialog && mWebViewProgressDialog.isShowing()) {
								mWebViewProgressDialog.dismiss();				
							}
						}
						@Override
						public void onPageStarted(WebView view, String url, Bitmap favicon) {
							super.onPageStarted(view, url, favicon);
							LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) m_webView.getLayoutParams(); //取m_webView当前的线性布局参数
							linearParams.leftMargin = 0;
							linearParams.bottomMargin = bottom_height;
							linearParams.width = width;
							linearParams.height = 0;
							linearParams.weight = 1;		
							
							view.setLayoutParams(linearParams);
						}
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							// Any URL containing tel: anywhere, such as tel:123, is swallowed by
							// returning true without loading it. Every other URL loads in this
							// same WebView.
							if(url.indexOf("tel:") < 0)
							{
								LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) m_webView.getLayoutParams(); //取m_webView当前的线性布局参数
								linearParams.leftMargin = 0;
								linearParams.bottomMargin = bottom_height;
								linearParams.width = width;
								linearParams.height = 0;
								linearParams.weight = 1;		
								
								view.setLayoutParams(linearParams);								
								view.loadUrl(url);								
							}
							
							return true;
						}
						
					});
					 

					
				}
			}
		});
	}

	/**
	 * Does nothing when there is no WebView or the URL is empty. The progress dialog is created
	 * once, then reused, and shown only while the WebView is visible.
	 */
	public void updateWebViewExURL(final String url) {
		mAppActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				System.out.println("updateWebViewExURL url= " + url);
				if (m_webView != null) {
					if (url.length() > 0) {
						if (m_webView.getVisibility() == View.VISIBLE) {
							if (mWebViewProgressDialog == null) {
								mWebViewProgressDialog = ProgressDialog.show(mAppActivity, "", "");
							}
							if (!mWebViewProgressDialog.isShowing()) {
								mWebViewProgressDialog.show();
							}
						}
						m_webView.loadUrl(url);
					}
				}				
			}
		});
	}

	/**
	 * removeAllViews drops the toolbar too, so bottomLayout is reset and the next display inflates
	 * a new one. Native code is told only when a WebView was present.
	 */
	public void removeWebViewEx() {
		mAppActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				System.out.println("removeWebViewEx ======");
				if (m_webView != null ) {					

					if (m_webLayout != null) {
						m_webLayout.removeAllViews();
					}
					m_webView.destroy();
					m_webView = null;	
					bottomLayout=null;
					nativeRemoveWebView();
				}
			}
		});
	}

	/**
	 * Removes only the WebView stored under objKey; m_webView, the toolbar and native code are
	 * left alone, and an unknown key does nothing.
	 */
	public void removeWebViewEx(final int objKey) {
		mAppActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				System.out.println("removeWebViewEx ======");
				WebView webView = m_webviewMap.get(objKey);
				if (webView != null) {					

					if (m_webLayout != null) {
						m_webLayout.removeView(webView);
					}
					webView.destroy();
					m_webviewMap.remove(objKey);
				}
			}
		});
	}

	/**
	 * Returns false, leaving the key to the caller, when there is no WebView or it is not visible.
	 * Otherwise every key is consumed: back steps back in history, or closes the page when there
	 * is no history.
	 */
	public boolean onWebViewKeyDown(int keyCode) {
		System.out.println("cocos2d: onWebViewKeyDown" + keyCode);
		
		if(null == m_webView)
		{
			return false;
		}
		
		System.out.println("WebView visible: " + m_webView.getVisibility());
		if(m_webView.getVisibility()!=View.VISIBLE)
			return false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(null != m_webView) {
				if (m_webView.canGoBack()) {
					m_webView.goBack();
				
				}
				else {
					removeWebViewEx();
					
				}
				return true;
			}
		}
		else {
			if(null != m_webView && m_webView.canGoBack()) {
				if( keyCode == KeyEvent.KEYCODE_BACK )m_webView.goBack();
			}
			return true;
		}	

		return false;		
	}
	

}
