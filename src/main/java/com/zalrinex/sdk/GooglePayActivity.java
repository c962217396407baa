/*
 * Runs one Google Play in-app billing session for the game's JavaScript side and reports every
 * outcome through Utils.EvenJsScript. onCreate reads the product id and restore flag from the
 * Intent, sets up IabHelper, then queries inventory for the seven consumable SKUs. An owned one is
 * consumed first; otherwise the purchase flow starts, or in restore mode the owned non-consumable
 * SKUs are reported. Purchase and consume listeners pass the order id, JSON and signature to
 * nativePayCallback. Every reporting path finishes the activity, and onDestroy disposes the helper
 * and nulls it so late callbacks return early.
 */
package com.zalrinex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.googleplay.lianai.R;
import com.zalrinex.util.IabHelper;
import com.zalrinex.util.IabResult;
import com.zalrinex.util.Inventory;
import com.zalrinex.util.Purchase;
import com.zalrinex.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.Utils;

public class GooglePayActivity extends Activity {

    private String gameObjName;
    // 内购产品列表
    private static final String SKU_GAS_60 = "com.googleplay.lianai.1";
    private static final String SKU_GAS_280 = "com.googleplay.lianai.2";
    private static final String SKU_GAS_980 = "com.googleplay.lianai.3";
    private static final String SKU_GAS_1280 = "com.googleplay.lianai.4";
    private static final String SKU_GAS_3280 = "com.googleplay.lianai.5";
    private static final String SKU_GAS_6480 = "com.googleplay.lianai.6";
    private static final String SKU_GAS_note = "com.googleplay.lianai.7";
    private static final String SKU_GAS_wait = "com.googleplay.lianai.8";
    private static final String SKU_GAS_second = "com.googleplay.lianai.9";
    private static final String SKU_GAS_month = "com.googleplay.lianai.10";

    /**
     * Static, so it is shared by every instance; onCreate overwrites it from the "id" extra on
     * each launch, and toPay, the purchase listener and nativePayCallback read it later.
     */
    static String SKU_GAS = "com.googleplay.lianai";//之后根据用户购买的商品赋值更改

    /**
     * Passed to launchPurchaseFlow; the result comes back through onActivityResult, which hands it
     * to mHelper.
     */
    static final int RC_REQUEST = 10001; // Request code for purchase flow
    private int payId;

    IabHelper     mHelper;
    private static ArrayList<String> list;
    /**
     * Set only in mPurchaseFinishedListener from the completed Purchase, together with
     * originalJson and signature; nativePayCallback sends all three.
     */
    private String googleOrderId;
    private String originalJson;
    private String signature;
    /**
     * True when the caller asked to restore rather than buy; it picks the branch taken after the
     * inventory scan finds nothing to consume.
     */
    private boolean isRestore;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_pay);
        Intent intent = getIntent();
        SKU_GAS = intent.getStringExtra("id");
        isRestore = intent.getBooleanExtra("isRestore", false);
        // The helper is built from the public_key string resource, and every query and purchase in
        // this class is issued only after its setup callback reports success.
        mHelper = new IabHelper(this,
                getResources().getString(R.string.public_key));
        mHelper.enableDebugLogging(true);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Status 2 is what the script receives on every failure path in this class,
                    // always followed by finish().
                    Utils.EvenJsScript("SDK.PayFinishFromAndroid(2)");
                    complain("Problem setting up in-app billing: " + result);
                    finish();
                    return;
                }
                // onDestroy may have disposed and nulled the helper while setup was still running.
                if (mHelper == null) return;
                list = new ArrayList<String>();
                list.add(SKU_GAS_60);
                list.add(SKU_GAS_280);
                list.add(SKU_GAS_1280);
                list.add(SKU_GAS_980);
                list.add(SKU_GAS_3280);
                list.add(SKU_GAS_6480);
                list.add(SKU_GAS_month);
                // Details are requested only for the seven consumable SKUs; the answer arrives in
                // mGotInventoryListener.
                mHelper.queryInventoryAsync(mGotInventoryListener, list);
            }
        });
        
        
    }
    /**
     * Opens the Play purchase dialog for the current SKU_GAS with the fixed payload "clhy"; the
     * result reaches mPurchaseFinishedListener via onActivityResult.
     */
    public void toPay(){
        System.out.println("Buy gas button clicked.");
        String payload = "clhy";
        mHelper.launchPurchaseFlow(this, SKU_GAS, RC_REQUEST,
                mPurchaseFinishedListener, payload);
        
    }
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            System.out.println("查询操作完成");
            if (result.isFailure()) {
            	Utils.EvenJsScript("SDK.PayFinishFromAndroid(2)");
                finish();
                complain(getResources().getString(R.string.query_inventory) + result);

                return;
            }

            System.out.println("查询成功！");
            /*
             * Check for items we own. Notice that for each purchase, we check
             * the developer payload to see if it's correct! See
             * verifyDeveloperPayload().
             */

            List<String> list = new ArrayList<String>();
            list.add(SKU_GAS_60);
            list.add(SKU_GAS_280);
            list.add(SKU_GAS_1280);
            list.add(SKU_GAS_980);
            list.add(SKU_GAS_3280);
            list.add(SKU_GAS_6480);
            list.add(SKU_GAS_month);
            // Walks the seven SKUs in list order, so 1280 is checked before 980. The first owned
            // one is consumed and the method returns, so at most one pending item is cleared per
            // launch and neither toPay nor the restore checks run. A successful consume then
            // reports through nativePayCallback.
            for (int g = 0; g < list.size(); g++) {
                SkuDetails skuDetails = inventory.getSkuDetails(list.get(g));
                if (skuDetails != null) {
                    System.out.println("skuDetails my:" + skuDetails);
                }
                Purchase gasPurchase = inventory.getPurchase(list.get(g));
                 if (gasPurchase != null
                 && verifyDeveloperPayload(gasPurchase)) {
                     System.out.println("属于SKU_GAS");
                     mHelper.consumeAsync(inventory.getPurchase(list.get(g)),
                            mConsumeFinishedListener);
                     return;
                 }
            }
            // Reached only when none of the seven consumables is owned.
            if (!isRestore) {
            	toPay();
            } else {
            	// This class never consumes these three, so ownership persists. Each owned one
            	// sends its own code, so a player owning two of them triggers two script calls
            	// before finish().
            	if (inventory.hasPurchase(SKU_GAS_note)) {
					Utils.EvenJsScript("SDK.PayFinishFromAndroid(3)");
				}
				if (inventory.hasPurchase(SKU_GAS_second)) {
					Utils.EvenJsScript("SDK.PayFinishFromAndroid(4)");
				} 
				if (inventory.hasPurchase(SKU_GAS_wait)) {
					Utils.EvenJsScript("SDK.PayFinishFromAndroid(5)");
				}
				finish();
            }
            
        }
    };

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            System.out.println("Purchase finished: " + result
                    + ", purchase: " + purchase);
            // Disposed during the flow: the result is dropped without reporting or finishing.
            if (mHelper == null)
                return;
            if (result.isFailure()) {
                complain("支付失败 " + result);
                Utils.EvenJsScript("SDK.PayFinishFromAndroid(2)");
                finish();
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
                Utils.EvenJsScript("SDK.PayFinishFromAndroid(2)");
                finish();
                return;
            }
            // Stored before branching so nativePayCallback can send them on either path, directly
            // or after consumption.
            googleOrderId = purchase.getOrderId();
            originalJson = purchase.getOriginalJson();
            signature = purchase.getSignature();
            
            //这些商品不消耗，可以恢复
            if (SKU_GAS.equals(SKU_GAS_note) || SKU_GAS.equals(SKU_GAS_second) || SKU_GAS.equals(SKU_GAS_wait)) {
            	nativePayCallback(1);
            } else {
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}
        }
    };

    /** Verifies the developer payload of a purchase.
     * @param p*/
    boolean verifyDeveloperPayload(Purchase p) {

        String payload = p.getDeveloperPayload();

        /*
         * TODO: verify that the developer payload of the purchase is correct.
         * It will be the same one that you sent when initiating the purchase.
         *
         * WARNING: Locally generating a random string when starting a purchase
         * and verifying it here might seem like a good approach, but this will
         * fail in the case where the user purchases an item on one device and
         * then uses your app on a different device, because on the other device
         * you will not have access to the random string you originally
         * generated.
         *
         * So a good developer payload has these characteristics:
         *
         * 1. If two different users purchase an item, the payload is different
         * between them, so that one user's purchase can't be replayed to
         * another user.
         *
         * 2. The payload must be such that you can verify it even when the app
         * wasn't the one who initiated the purchase flow (so that items
         * purchased by the user on one device work on other devices owned by
         * the user).
         *
         * Using your own server to store and verify developer payloads across
         * app installations is recommended.
         */

        return true;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listeners check mHelper == null, so nulling it here makes late callbacks return.
        if (mHelper != null) { mHelper.dispose(); mHelper = null; }
    }

    
    
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {

        public void onConsumeFinished(Purchase purchase, IabResult result) {
            System.out.println(
                            "Consumption finished. Purchase: " + purchase
                                    + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null)
                return;

            // On failure only a toast is shown; the activity stays open and the script gets no
            // callback.
            if (result.isSuccess()) {
                nativePayCallback(1);
            }
            else {
                complain("Error while consuming: " + result);
            }

        }
    };

    void complain(String message) {
    	Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    void alert(String message) {

    }
    // 支付回调
    public void nativePayCallback(int suc){
    	// The six fields are joined with "##" inside one quoted argument, giving
    	// google##SKU##order id##json##signature##process name.
    	String formatString = "SDK.FinishPayFromAndroid('%s##%s##%s##%s##%s##%s')";
    	String processName = Utils.getAppProcessName(this);
    	String fun = String.format(formatString, "google", SKU_GAS, googleOrderId, originalJson, signature, processName);
        Utils.EvenJsScript(fun);
        // Every report sent from here closes the activity.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        System.out.println( "onActivityResult(" + requestCode + ","
                + resultCode + "," + data);
        if (mHelper == null)
            return;
        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            System.out.println( "onActivityResult handled by IABUtil.");
        }
    }
}
