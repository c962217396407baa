/*
 * Robolectric tests that run GooglePayActivity against a fake billing service and read what
 * reached the game from the bridge's log. PaidBillingService signs purchases with its own key and
 * drives a second IabHelper built on that key, passing it the activity's listeners. until idles
 * the main looper because query and consume work on real threads.
 */
package com.zalrinex.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.zalrinex.util.*;

import java.security.*;
import java.util.*;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class GooglePayActivityTest {
    /**
     * SKU is a prefix that each test ends with a digit; BIND and the package must match the intent
     * IabHelper builds, or the fake is never bound.
     */
    static final String SKU = "com.googleplay.lianai.", BIND = "com.android.vending.billing.InAppBillingService.BIND";

    // 只在测试里：付了款的计费服务，购买用测试生成的密钥签名（不是游戏的密钥）
    static class PaidBillingService extends IInAppBillingService {
        KeyPair keys;
        IabHelper helper;

        PaidBillingService() throws Exception {
            keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
            bind(this);
            // The helper trusts this instance's public key, so purchases signed by own() pass its
            // check while the game's own key rejects them.
            helper = new IabHelper(app(), Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT));
            helper.startSetup(r -> assertTrue(r.isSuccess()));
        }

        String[] own(String sku) throws Exception {
            // For SKU + "7" this gives orderId "O" + sku and purchaseToken "t" + sku; owned is
            // keyed by that token, so consumePurchase finds it.
            String json = "{\"orderId\":\"O" + sku + "\",\"productId\":\"" + sku + "\",\"purchaseToken\":\"t" + sku + "\"}";
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initSign(keys.getPrivate());
            s.update(json.getBytes("UTF-8"));
            String[] p = {json, Base64.encodeToString(s.sign(), Base64.DEFAULT)};
            owned.put("t" + sku, p);
            return p;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle b = new Bundle();
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(app(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
            return b;
        }

        boolean pay(int requestCode, String json, String signature) {
            return helper.handleActivityResult(requestCode, Activity.RESULT_OK,
                    new Intent().putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", signature));
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void bind(IInAppBillingService service) {
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BIND).setPackage("com.android.vending"), new ComponentName("com.android.vending", "Billing"), service);
    }

    static GooglePayActivity start(String id, boolean isRestore) {
        ShadowLog.clear();
        return Robolectric.buildActivity(GooglePayActivity.class, new Intent(app(), GooglePayActivity.class)
                .putExtra("id", id).putExtra("isRestore", isRestore)).setup().get();
    }

    static void until(Callable<Boolean> done) throws Exception {
        // Up to 300 rounds of 10 ms, about 3 seconds; the final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    static String game() { // 到达游戏的 JavaScript
        String js = "";
        // Ends each script with a semicolon, so a second identical call would show up twice.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) js += item.msg + ";";
        return js;
    }

    @Test
    public void buyUnpaidOrWithoutBillingReportsTwoOnce() throws Exception {
        bind(new IInAppBillingService());
        GooglePayActivity a = start(SKU + "2", false);
        until(a::isFinishing);
        assertEquals("SDK.PayFinishFromAndroid(2);", game());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("支付失败"));

        shadowOf(app()).declareActionUnbindable(BIND);
        a = start(SKU + "2", false);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertEquals("SDK.PayFinishFromAndroid(2);", game());
    }

    @Test
    public void restoreReportsOwnedNonConsumablesSignedWithTheKey() throws Exception {
        PaidBillingService service = new PaidBillingService();
        service.own(SKU + "7");
        service.own(SKU + "8");
        service.own(SKU + "9")[0] += " "; // 签名后被改过
        GooglePayActivity a = start(SKU + "7", true);
        until(a::isFinishing);
        assertEquals("", game()); // 游戏的公钥只是占位：不信任测试密钥签的购买
        // The test-key helper trusts 7 and 8 and drops the altered 9; its SKU list is ignored, and
        // the activity's own listener reports the result.
        service.helper.queryInventoryAsync(a.mGotInventoryListener, Arrays.asList(SKU + "7"));
        until(() -> game().contains("(5)"));
        assertEquals("SDK.PayFinishFromAndroid(3);SDK.PayFinishFromAndroid(5);", game());
    }

    @Test
    public void paidPurchaseIsConsumedOrKeptAndReported() throws Exception {
        PaidBillingService service = new PaidBillingService();
        for (String sku : new String[] {SKU + "2", SKU + "7"}) {
            GooglePayActivity a = start(sku, false);
            until(() -> shadowOf(a).getLastIntentSenderRequest() != null);
            String[] p = service.own(sku);
            service.helper.launchPurchaseFlow(a, sku, 7, a.mPurchaseFinishedListener, "");
            // Request code 8 does not match the 7 just launched, so the helper ignores it.
            assertFalse(service.pay(8, p[0], p[1]));
            assertTrue(service.pay(7, p[0], p[1]));
            until(a::isFinishing);
            assertEquals("SDK.FinishPayFromAndroid('google##" + sku + "##O" + sku + "##" + p[0] + "##" + p[1]
                    + "##com.googleplay.lianai');", game());
            // 0 means the token was still owned and is consumed now, 8 that it was already gone:
            // the activity consumed SKU 2 and kept SKU 7.
            assertEquals(sku.endsWith("7") ? 0 : 8, service.consumePurchase(3, "", "t" + sku)); // 只消耗消耗品
        }
        service.helper.launchPurchaseFlow(Robolectric.setupActivity(Activity.class), SKU + "4", 7,
                (r, p) -> assertTrue(r.isFailure() && p == null), "");
        // The signature belongs to SKU 4's JSON, not "{}", so the listener gets -1003 and a null
        // purchase; pay still returns true because the request code matches.
        assertTrue(service.pay(7, "{}", service.own(SKU + "4")[1])); // 签名对不上
    }
}
