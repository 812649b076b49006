package de.galravex.soundpad.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase, read from the store's purchase data (JSON).
 */
public class Purchase {
    String mSku;

    /**
     * The SKU is the data's "productId"; a missing one throws.
     */
    public Purchase(String jsonPurchaseInfo) throws JSONException {
        mSku = new JSONObject(jsonPurchaseInfo).getString("productId");
    }

    public String getSku() { return mSku; }
}
