/*
 * Serializable holder for three login values (an app id, a public key and a game URL), set through
 * the constructor or setters and read back through getters.
 */
package sdklibrary.doman;

import java.io.Serializable;

/**
 * 游戏登陆相关的必要参数
 */
public class PlatfromLoginParam implements Serializable {

    private String appId;
    /**
     * 公钥
     */
    private String publicKey;
    /**
     * 游戏的地址
     */
    private String gameUrl;

    /**
     * Leaves all three fields null until the setters run.
     */
    public PlatfromLoginParam() {

    }
    /**
     * Stores the arguments in order appId, publicKey, gameUrl without checking them, so nulls are
     * kept as given.
     */
    public PlatfromLoginParam(String appId, String publicKey,String gameUrl) {
        this.appId = appId;
        this.publicKey = publicKey;
        this.gameUrl = gameUrl;
    }

    public String getAppId() {
        return appId;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }

    @Override
    public String toString() {
        // Prints each field quoted, with the public key in full; a null field appears as null.
        return "PlatfromLoginParam{" +
                "appId='" + appId + '\'' +
                ", publicKey='" + publicKey + '\'' +
                ", gameUrl='" + gameUrl + '\'' +
                '}';
    }

}
