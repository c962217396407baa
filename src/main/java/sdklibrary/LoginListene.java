/*
 * Callback pair for a login flow: success passes uid and token, failure a message.
 */
package sdklibrary;

import java.io.Serializable;

public interface LoginListene extends Serializable {

    /**
     * 登录成功 回调
     */
    public void loginLisetnerSuccess(String uid,String token);
    /**
     * 登录失败 回调
     */
    public void loginLisetnerErro(String message);
}
