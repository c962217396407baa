/*
 * Shows a full-screen login view over a host activity and removes it later, through one eagerly
 * created shared instance. startLogin inflates the layout into the activity's window and passes
 * that window, app id, public key and listener to PlatfromLoginActivity; closeLoginView finds
 * webView_root in the same stored window and detaches it.
 */
package sdklibrary;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.googleplay.lianai.R;

import sdklibrary.doman.PlatfromLoginParam;

public class PlatfromLogin {
    private static PlatfromLogin  platfromLogin = new PlatfromLogin();
    private PlatfromLogin (){

    }
    public static PlatfromLogin getInstance(){
        return platfromLogin;
    }

    public void startLogin(Activity context, final PlatfromLoginParam param, final LoginListene listene){
        window = context.getWindow();
        final ViewGroup.LayoutParams layoutParams =new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        final View loginView = LayoutInflater.from(context).inflate(R.layout.activity_platfrom_login, null, false);
        window.addContentView(loginView,layoutParams);
        new PlatfromLoginActivity(context,window,param.getAppId(),param.getPublicKey(),listene);

    }
    private Window window;
    /**
     * Must follow startLogin, the only place window is set; if the root view is already gone it
     * does nothing, so a second call does nothing.
     */
    public void closeLoginView(){

        View rootView = window.findViewById(R.id.webView_root);
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            parent.removeView(rootView);
        }
    }
}
