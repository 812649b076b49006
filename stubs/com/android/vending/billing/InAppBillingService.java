package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the store's in-app billing service (Google Play), which can't be had here. It is
 * bound as the real one is and answers unpaid: nothing is owned and every purchase is refused.
 * Only a test's own call to setOwned or setForSale changes that; a sale gives the intent of the
 * store's purchase screen, whose answer the caller's activity gets.
 */
public class InAppBillingService extends Service {
    private static final int RESULT_OK = 0;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;

    private final Set<String> owned = new HashSet<>();
    private final Set<String> forSale = new HashSet<>();

    public void setOwned(String sku) {
        owned.add(sku);
    }

    public void setForSale(String sku) {
        forSale.add(sku);
    }

    private static String purchaseData(String sku) {
        try {
            return new JSONObject().put("productId", sku).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return RESULT_OK;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                ArrayList<String> dataList = new ArrayList<>();
                for (String sku : owned) {
                    dataList.add(purchaseData(sku));
                }
                Bundle bundle = new Bundle();
                bundle.putInt("RESPONSE_CODE", RESULT_OK);
                bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", dataList);
                return bundle;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                Bundle bundle = new Bundle();
                if (!forSale.contains(sku)) {
                    bundle.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
                    return bundle;
                }
                Intent buy = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
                bundle.putInt("RESPONSE_CODE", RESULT_OK);
                bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, buy,
                        PendingIntent.FLAG_IMMUTABLE));
                return bundle;
            }
        };
    }
}
