/*
 * Talks to the Google Play billing service. startSetup binds to it and checks in-app support.
 * Queries, purchases and consumes then go through mService, which stays null until the connection
 * arrives. launchPurchaseFlow stores the request code and listener that handleActivityResult later
 * matches. Every purchase must pass verifiedPurchase against the RSA key given at construction.
 * Query and consume run on their own threads and call their listeners on the main thread through
 * mHandler.
 */
package com.zalrinex.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Google Play 应用内购买（计费 API 3）。签名校验不通过的购买不被信任。
 */
public class IabHelper {
    /**
     * Codes made by the helper are negative, which keeps them apart from service codes such as 1
     * and 3 used below; IabResult counts any non-zero code as failure.
     */
    public static final int IABHELPER_ERROR = -1001;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;

    Context mContext;
    String mPackage;
    String mSignatureBase64;
    boolean mDebugLog;
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by launchPurchaseFlow and matched by handleActivityResult; a new launch replaces both,
     * and neither is cleared after a result arrives.
     */
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }
    public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mPackage = ctx.getPackageName();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    void logDebug(String msg) {
        if (mDebugLog) Log.d("IabHelper", msg);
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The listener hears back either from onServiceConnected on the main thread, or at once
        // when binding fails.
        mServiceConn = new ServiceConnection() {
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    // Any exception from the service becomes IABHELPER_ERROR, so the listener is
                    // still called.
                    response = mService.isBillingSupported(3, mPackage, "inapp");
                } catch (Exception e) {
                    response = IABHELPER_ERROR;
                }
                listener.onIabSetupFinished(new IabResult(response, "Setup"));
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Binding to a service needs an explicit package on current Android; without it,
        // bindService throws for an implicit intent.
        intent.setPackage("com.android.vending");
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device."));
        }
    }

    public void dispose() {
        if (mServiceConn != null) mContext.unbindService(mServiceConn);
        mServiceConn = null;
        mService = null;
    }

    // 签名（SHA1withRSA，base64 X.509 公钥）校验通过才返回购买，否则 null
    Purchase verifiedPurchase(String signedData, String signature) {
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            // The key is decoded from base64 as an X.509 public key; a bad key, bad signature text
            // or null input throws and ends as null below.
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
            sig.update(signedData.getBytes("UTF-8"));
            // Verification is over the exact UTF-8 bytes received, so one added space fails it;
            // JSON that verifies but does not parse also ends as null.
            if (sig.verify(Base64.decode(signature, Base64.DEFAULT))) return new Purchase(signedData, signature);
        } catch (Exception e) {
        }
        logDebug("Purchase signature verification FAILED: " + signedData);
        return null;
    }

    // 后台线程里执行 work()，再在 UI 线程里 done()
    abstract class Async extends Thread {
        IabResult result;

        abstract int work() throws Exception;

        abstract void done();

        public void run() {
            int response;
            try {
                // Any exception, including a null mService, becomes IABHELPER_ERROR; result is set
                // before done() is posted.
                response = work();
            } catch (Exception e) {
                response = IABHELPER_ERROR;
            }
            result = new IabResult(response, "Async");
            mHandler.post(new Runnable() {
                public void run() {
                    done();
                }
            });
        }
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener, List<String> skus) {
        // skus is not used; inv is filled on the worker thread and handed over in done(), and
        // after an error it keeps whatever was already added.
        final Inventory inv = new Inventory();
        new Async() {
            int work() throws Exception {
                return queryInventory(inv);
            }

            void done() {
                listener.onQueryInventoryFinished(result, inv);
            }
        }.start();
    }

    // 已拥有的购买，只留签名校验通过的（不查询 skus 的商品详情）
    int queryInventory(Inventory inv) throws Exception {
        String continueToken = null;
        do {
            Bundle owned = mService.getPurchases(3, mPackage, "inapp", continueToken);
            // A non-zero code ends the query with that code; purchases from earlier pages stay in
            // inv.
            if (owned.getInt("RESPONSE_CODE") != 0) return owned.getInt("RESPONSE_CODE");
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            for (int i = 0; i < data.size(); i++) {
                Purchase p = verifiedPurchase(data.get(i), signatures.get(i));
                // Keyed by productId, so a later purchase of the same SKU replaces an earlier one;
                // unverified purchases are only logged.
                if (p != null) inv.mPurchaseMap.put(p.getSku(), p);
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (continueToken != null);
        return 0;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(3, mPackage, sku, "inapp", extraData);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != 0) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            // Stored only after a buy intent is obtained, so a refused request never reaches
            // handleActivityResult.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            PendingIntent buyIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // The activity must pass its onActivityResult to handleActivityResult; a null
            // BUY_INTENT or a failed send lands in the catch as IABHELPER_ERROR.
            act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, "Failed to send intent."), null);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        // For example, RESULT_CANCELED gives 1, RESULT_OK with null data gives -1001, and
        // RESULT_OK with data lacking RESPONSE_CODE gives 0.
        int response = resultCode != Activity.RESULT_OK ? 1 // 用户取消
                : data == null ? IABHELPER_ERROR : data.getIntExtra("RESPONSE_CODE", 0);
        Purchase purchase = response != 0 ? null
                : verifiedPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
        // A success code with a missing or unmatched signature is reported as -1003 with a null
        // purchase.
        if (response == 0 && purchase == null) response = IABHELPER_VERIFICATION_FAILED;
        mPurchaseListener.onIabPurchaseFinished(new IabResult(response, "Purchase"), purchase);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        new Async() {
            int work() throws Exception {
                return mService.consumePurchase(3, mPackage, purchase.getToken());
            }

            void done() {
                listener.onConsumeFinished(purchase, result);
            }
        }.start();
    }
}
