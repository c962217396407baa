/*
 * Maps SKU to verified purchase and is filled by IabHelper.queryInventory; getSkuDetails always
 * returns null because no details are kept.
 */
package com.zalrinex.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 已拥有（签名校验通过）的购买
 */
public class Inventory {
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public SkuDetails getSkuDetails(String sku) {
        return null;
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }
}
