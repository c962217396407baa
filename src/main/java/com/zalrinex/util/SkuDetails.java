package com.zalrinex.util;

/**
 * 商品详情：本 SDK 不查询（Inventory 里没有）
 */
public class SkuDetails {
}
