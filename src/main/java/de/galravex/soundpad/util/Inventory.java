package de.galravex.soundpad.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the user owns, keyed by SKU, as a query of the store reports them.
 */
public class Inventory {
    Map<String, Purchase> mPurchaseMap = new HashMap<>();

    Inventory() {
    }

    public boolean hasPurchase(String sku) { return mPurchaseMap.containsKey(sku); }

    void addPurchase(Purchase p) { mPurchaseMap.put(p.getSku(), p); }
}
