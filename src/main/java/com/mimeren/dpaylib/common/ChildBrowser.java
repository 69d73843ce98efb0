package com.mimeren.dpaylib.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.mimeren.dpaylib.Dpay;
import com.mimeren.dpaylib.Order;
import com.mimeren.dpaylib.OrderState;
import com.mimeren.dpaylib.providers.Alipay;
import com.mimeren.dpaylib.providers.Tenpay;

import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class ChildBrowser {
    protected static final String LOG_TAG = "ChildBrowser";
    private Dialog dialog;
    private WebView webview;
    private ProgressBar bar;
    private Activity activity;
    private Dpay.Callback callback;
    /**
     * The order being paid. It is passed with the page's result JSON and appKey into OrderState
     * when the page reports a return, and to onPayUIDismissed when the dialog closes.
     */
    private Order order;
    private String appKey = null;
    
    public ChildBrowser(Activity activity, Dpay.Callback callback, Order order) {
        super();
        this.activity = activity;
        this.callback = callback;
        this.order = order;
    }
    
    public void setAppkey(String appKey) {
    	this.appKey = appKey;
    }

    void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * The dismiss listener and each JSInterface made by the alert path read this field when they
     * run, so a swap takes effect for them. The interface object added to the WebView in
     * showWebPage keeps the callback it was built with.
     */
    void setCallback(Dpay.Callback callback) {
        this.callback = callback;
    }

    /**
     * Returns "" at once. The dialog is built later, when the UI thread runs the posted Runnable,
     * and until then the dialog, webview and bar fields may still be null.
     */
    public String showWebPage(final String url) {
        Runnable runnable = new Runnable() {
            // Converts density-independent pixels to device pixels using the activity's display
            // metrics.
            private int dpToPixels(int dipValue) {
                return (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, dipValue,
                        activity.getResources().getDisplayMetrics());
            }

            @SuppressLint({ "NewApi", "JavascriptInterface" })
            public void run() {
                dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar) {

                    // Handles only a back-key release that was tracked and not cancelled. It goes
                    // back one step in the page history while there is one, and it consumes the
                    // key in both cases.
                    public boolean onKeyUp(int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK
                                && event.isTracking()
                                && !event.isCanceled()) {
							if (webview.canGoBack()) {
								webview.goBack();
							} else {
								// With no history left, the dialog is closed through its usual
								// back handling. Because it is cancelable, this runs the dismiss
								// listener and reports onPayUIDismissed.
								onBackPressed();
							}
                            return true;
                        }

                        return false;
                    }
                };

                dialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                // This fires on every dismissal except one made by destroy(), which removes the
                // listener first. Only user-driven closes therefore report onPayUIDismissed.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                	@Override
                	public void onDismiss(DialogInterface dialog) {
                		Log.d(LOG_TAG, "pay dialog dismissed.");
						ChildBrowser.this.callback.onPayUIDismissed(order);
                	}
				});
                RelativeLayout main = new RelativeLayout(activity);
                RelativeLayout.LayoutParams mainp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                mainp.rightMargin = 0;
                main.setLayoutParams(mainp);

                Button btn = new Button(activity);

                btn.setText("返回游戏");
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Closes through destroy(), so pressing the return button does not report
                        // onPayUIDismissed.
                        destroy();
                    }
                });

                bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
                LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                blp.leftMargin = dpToPixels(0);
                blp.height = dpToPixels(4);

                bar.setLayoutParams(blp);
                // Starts the bar at a random value from 0 to 79 so it shows some progress before
                // the first onProgressChanged replaces it.
                bar.setProgress((int) (Math.random() * 80));
                bar.setVisibility(View.VISIBLE);

                webview = new WebView(activity);
                webview.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));
                webview.setWebChromeClient(new WebChromeClient() {
                	@Override
                	public void onProgressChanged(WebView view, int newProgress) {
                		bar.setProgress(newProgress);
                	}
                	
					@Override
					public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
						// Alerts that start with the dpay prefix are treated as commands rather
						// than shown. Any other alert, or a prefixed one the pattern rejects,
						// falls back to the default alert handling.
						if (message != null && message.indexOf("dpay://android/") == 0) {
							Pattern p = Pattern.compile("^dpay://android/([a-zA-Z0-9]+)/(.*)$",
									Pattern.DOTALL | Pattern.MULTILINE);
							Matcher m = p.matcher(message);
							String method = null, msg = null;
							if (m.find()) {
								if (m.groupCount() >= 2) {
									method = m.group(1);
									msg = m.group(2);
								}
							}
							if (method == null) {
								Log.w(Dpay.TAG, "webview onjsalert for url: " + url + " with message: " + message);
								return super.onJsAlert(view, url, message, result);
							}
							// The page must send the method names spelled exactly as written here,
							// including "dissmiss".
							if ("dissmiss".equals(method)) {
								new JSInterface(callback, ChildBrowser.this).dismiss();
								return true;
							} else if ("onPageReturn".equals(method)) {
								new JSInterface(callback, ChildBrowser.this).onPageReturn(msg);
								return true;
							} else if ("alipay".equals(method)) {
								new JSInterface(callback, ChildBrowser.this).alipay(msg);
							} else if ("wpay".equals(method)) {
								new JSInterface(callback, ChildBrowser.this).wpay(msg);
							} else if ("tenpay".equals(method)) {
								new JSInterface(callback, ChildBrowser.this).tenpay(msg);
							} else {
								Log.w(Dpay.TAG, "no method found for dpay js alert");
								// Returning false leaves the prefixed alert to the WebView's
								// default handling.
								return false;
							}
							// Reached only for alipay, wpay and tenpay. Confirming the JsResult
							// lets the page's alert() call return.
							result.confirm();
							return true;
						}
						Log.w(Dpay.TAG, "webview onjsalert for url: " + url + " with message: " + message);
						return super.onJsAlert(view, url, message, result);
					}
				});

                WebViewClient client = new WebViewClient() {
                    public void onPageFinished(WebView view, String url) {
                    	bar.setVisibility(View.INVISIBLE);
                    }

                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    	bar.setVisibility(View.VISIBLE);
                        Log.d(Dpay.TAG, "dpay open url: " + url);
                    }

                    public void onReceivedError(WebView view, int errorCode,
                            String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                        // After any load error, a bundled local error page replaces the failed
                        // content in the same WebView.
                        view.loadUrl("file:///android_asset/dpaylib/errpage/error.html");
                    }

                    public void onReceivedSslError(WebView view, SslErrorHandler handler,
                            SslError error) {
                        // Every SSL error cancels the load, so pages with certificate problems are
                        // not shown.
                        handler.cancel();
                    }
                };

                webview.setWebViewClient(client);
                WebSettings settings = webview.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                settings.setPluginsEnabled(true);
                settings.setPluginState(WebSettings.PluginState.ON);
                settings.setDomStorageEnabled(true);
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                settings.setAppCacheEnabled(false);

                webview.setId(6);
                webview.getSettings().setLoadWithOverviewMode(true);
                webview.getSettings().setUseWideViewPort(true);
                webview.requestFocus();
                webview.requestFocusFromTouch();
                // Before API 17 every public method, reflection included, would reach the page.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // Below API 17, the page can reach JSInterface only through the alert protocol
                    // above.
                    webview.addJavascriptInterface(new JSInterface(callback, ChildBrowser.this), "dpay");
                }

                webview.loadUrl(url);
                Log.d("childbrowser", "loadUrl:" + url);

                main.addView(webview);
                main.addView(bar);
                main.addView(btn);

                // Copies the dialog's current window attributes, then forces full-screen width and
                // height. They are applied after show().
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;

                dialog.setContentView(main);
                dialog.show();
                dialog.getWindow().setAttributes(lp);
            }
        };

        // The Runnable builds the UI on the UI thread whatever thread calls showWebPage.
        this.activity.runOnUiThread(runnable);
        return "";
    }

    public void loadUrl(final String url) {
    	Log.d("loadUrl", "URL:" + url);
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                // Requires showWebPage to have built the dialog already. It shows the dialog again
                // if it was hidden, then loads the new URL in the same WebView.
                dialog.show();
                assert webview != null;
                webview.loadUrl(url);
            }
        });
    }

    void destroy() {
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
            	// Removing the dismiss listener before dismissing keeps onPayUIDismissed from
            	// firing when the close is made by code.
            	dialog.setOnDismissListener(null);
                dialog.dismiss();
            }
        });

    }
    
    /**
     * Bridges page commands to the app. The alert path creates a new instance for each command,
     * while API 17+ pages call the single registered instance directly.
     */
    static class JSInterface {
    	private ChildBrowser browser;
    	private Dpay.Callback callback = null;
    	
    	public JSInterface(Dpay.Callback callback, ChildBrowser browser) {
    		this.callback = callback;
    		this.browser = browser;
    	}
    	
    	@JavascriptInterface
    	public void dismiss() {
			browser.destroy();
		}
    	
    	@JavascriptInterface
    	public void onPageReturn(String stateJson) {
    		// The close is posted to the UI thread, and the callback runs on the calling thread.
    		// If the JSON fails to parse into an OrderState, the trace is printed and
    		// onPayFinished is not called.
    		browser.destroy();
    		try {
    			callback.onPayFinished(new OrderState(stateJson, browser.order, browser.appKey));
    		} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
    	}
    	
    	@JavascriptInterface
    	public void alipay(final String orderJson) {
    		// Passes the browser along with the activity, so the Alipay provider can work with
    		// this dialog.
    		new Alipay(browser.activity, browser).alipay(orderJson);
    	}
    	
    	@JavascriptInterface
    	public void wpay(final String orderJson) {
    		// TODO wpay
    		return;
    	}
    	
    	@JavascriptInterface
    	public void tenpay(final String orderJson) {
    		// Same pattern as alipay, handing the page's order JSON to the Tenpay provider.
    		new Tenpay(browser.activity, browser).pay(orderJson);
    	}
    }
}
