/*
 * Reuses the WebView already in window. It turns on JavaScript, exposes an adapter named
 * LoginListene whose two methods forward to the caller's listener, and loads login_url with appId
 * and publicKey appended as query parameters. The page calls bridge methods on a WebView
 * background thread, so each answer is reposted to the activity's UI thread.
 */
package sdklibrary;

import android.app.Activity;
import android.net.Uri;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.googleplay.lianai.R;

/**
 * 登录页通过 JavaScript 接口 LoginListene 回调登录结果
 */
public class PlatfromLoginActivity {

    public PlatfromLoginActivity(final Activity context, Window window, String appId, String publicKey, final LoginListene listene) {
        WebView webView = window.findViewById(R.id.webView_root);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new LoginListene() {
            // Without this annotation the page cannot see the method on current Android.
            @JavascriptInterface
            public void loginLisetnerSuccess(final String uid, final String token) {
                context.runOnUiThread(new Runnable() {
                    public void run() {
                        listene.loginLisetnerSuccess(uid, token);
                    }
                });
            }

            @JavascriptInterface
            public void loginLisetnerErro(final String message) {
                context.runOnUiThread(new Runnable() {
                    public void run() {
                        listene.loginLisetnerErro(message);
                    }
                });
            }
        }, "LoginListene");
        webView.loadUrl(Uri.parse(context.getString(R.string.login_url)).buildUpon()
                .appendQueryParameter("appId", appId).appendQueryParameter("publicKey", publicKey).toString());
    }
}
