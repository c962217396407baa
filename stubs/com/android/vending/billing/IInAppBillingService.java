// Stand-in for Google Play's billing service, under its AIDL interface's name: a user who does not pay.
// It owns nothing at start and signs nothing; only tests fill `owned` or pay.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class IInAppBillingService extends Binder {
    protected final Map<String, String[]> owned = new LinkedHashMap<String, String[]>(); // token -> {JSON, 签名}

    public static class Stub {
        // 服务在同一进程：binder 就是服务本身
        public static IInAppBillingService asInterface(IBinder obj) {
            return (IInAppBillingService) obj;
        }
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 1); // 用户取消：没有付款
        return b;
    }

    /**
     * Unlike Play's service, this stub ignores its arguments, lists every owned entry at once and
     * puts no RESPONSE_CODE or continuation token in the bundle.
     */
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<String>(), signatures = new ArrayList<String>();
        for (String[] p : owned.values()) {
            data.add(p[0]);
            signatures.add(p[1]);
        }
        Bundle b = new Bundle();
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }

    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : 8; // 8: 未拥有
    }
}
