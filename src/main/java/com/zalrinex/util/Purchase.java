/*
 * Parses the purchase JSON once and keeps the raw text and the signature, so they can be passed on
 * exactly as signed.
 */
package com.zalrinex.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一次购买：购买 JSON 和签名
 */
public class Purchase {
    JSONObject mJson;
    String mOriginalJson;
    String mSignature;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        // Bad JSON throws here; the getters use optString, so a missing key gives an empty string
        // instead of throwing.
        mJson = new JSONObject(jsonPurchaseInfo);
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
    }

    public String getOrderId() { return mJson.optString("orderId"); }
    public String getSku() { return mJson.optString("productId"); }
    public String getToken() { return mJson.optString("purchaseToken"); }
    public String getDeveloperPayload() { return mJson.optString("developerPayload"); }
    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }
}
