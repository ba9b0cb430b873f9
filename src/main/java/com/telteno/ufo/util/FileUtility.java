/*
 * Two mutable maps keyed by product id; LinkedHashMap keeps the entries in insertion order when
 * iterated.
 */
package com.telteno.ufo.util;

import com.telteno.billing.v3.SkuDetails;

import java.util.LinkedHashMap;
import java.util.Map;

import app.core.Purchase;

/**
 * The store inventory: owned purchases and product details, by product id.
 */
public class FileUtility {
    public final Map<String, Purchase> purchaseMap = new LinkedHashMap<>();
    public final Map<String, SkuDetails> skuMap = new LinkedHashMap<>();
}
