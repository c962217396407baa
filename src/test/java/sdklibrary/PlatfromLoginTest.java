/*
 * Runs PlatfromLogin on a bare activity, then calls the page's bridge object directly, as the
 * page's script would. It checks the loaded URL, that both callbacks reach the listener in order,
 * and that closing removes the WebView.
 */
package sdklibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.googleplay.lianai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import sdklibrary.doman.PlatfromLoginParam;

@RunWith(RobolectricTestRunner.class)
public class PlatfromLoginTest {
    String got = "";

    @Test
    public void signInPageAnswersReachListenerAndCloseRemovesView() {
        Activity game = Robolectric.setupActivity(Activity.class);
        PlatfromLogin.getInstance().startLogin(game, new PlatfromLoginParam("a1", "k1", "g"), new LoginListene() {
            public void loginLisetnerSuccess(String uid, String token) {
                got += uid + "/" + token + ";";
            }

            public void loginLisetnerErro(String message) {
                got += message;
            }
        });
        WebView web = game.findViewById(R.id.webView_root);
        assertEquals(game.getString(R.string.login_url) + "?appId=a1&publicKey=k1", shadowOf(web).getLastLoadedUrl());
        LoginListene page = (LoginListene) shadowOf(web).getJavascriptInterface("LoginListene");
        // The test runs on the main thread, so runOnUiThread calls the listener at once and got is
        // set without idling the looper.
        page.loginLisetnerSuccess("u1", "t1");
        page.loginLisetnerErro("密码错误");
        assertEquals("u1/t1;密码错误", got);
        PlatfromLogin.getInstance().closeLoginView();
        assertNull(game.findViewById(R.id.webView_root));
    }
}
