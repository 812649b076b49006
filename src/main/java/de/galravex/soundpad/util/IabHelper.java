/*
 * Wraps the store's in-app billing service: startSetup binds it and reports through a listener
 * whether in-app items are supported, queryInventoryAsync reads the owned items on a new thread
 * and posts them to the main thread as an Inventory, and launchPurchaseFlow starts the store's buy
 * screen. The buy screen's answer comes back through handleActivityResult, which finds the
 * listener that launchPurchaseFlow saved in mPurchaseListener. One flag, set and cleared by the
 * synchronized flagStartAsync and flagEndAsync, lets only one query or purchase run at a time; a
 * started purchase stays flagged until its result is handled. mService is set only once the
 * binding connects, so queries and purchases need a finished setup.
 */
package de.galravex.soundpad.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Talks to the store's in-app billing service (API version 3): binds it, asks for the owned items
 * and starts a purchase. Only one asynchronous operation may run at a time.
 *
 * The purchase's answer comes back to the calling activity's onActivityResult, which hands it to
 * {@link #handleActivityResult(int, Intent)}.
 */
public class IabHelper {
    /**
     * The non-negative codes are the store's own response values, and 3 is also used here when no
     * service binds; the negative ones are made here for failures the store does not report
     * itself, such as a RemoteException or a cancelled screen.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    static final int IABHELPER_USER_CANCELLED = -1005;

    /**
     * Sent with every service call; "inapp" is the only item type any call here uses.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Keys under which the service's Bundles and the buy screen's result Intent carry their
     * answers.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";

    /**
     * Set from the constructor to the application context, used for binding and for the package
     * name sent with each call.
     */
    Context mContext;
    /**
     * Null until onServiceConnected runs and again after a disconnect or disposeWhenFinished;
     * queryInventoryAsync and launchPurchaseFlow call it directly, so setup must have reported
     * success first.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * Read and written only in the synchronized flag methods; mAsyncOperation only names the
     * running operation for the exception message.
     */
    boolean mAsyncInProgress = false;
    String mAsyncOperation = "";
    /**
     * Set just before the buy screen starts; handleActivityResult takes and clears it, so a result
     * that arrives with none set is ignored.
     */
    OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        /**
         * Runs on the main thread; when parsing fails midway, inv may already hold the purchases
         * read before the bad one.
         */
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        /**
         * info is non-null only when result is a success.
         */
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * Thrown when an asynchronous operation is started while another one runs.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * The key is not used; nothing here checks signatures.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        // Only the application context is kept, so the helper does not hold on to the activity
        // that created it.
        mContext = ctx.getApplicationContext();
    }

    /**
     * Binds the store's billing service and reports whether it supports in-app items. With no
     * service to bind, the result is a failure.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Kept in mServiceConn so disposeWhenFinished can unbind it; the setup result is reported
        // from onServiceConnected later, unless bindService fails at once.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // A later reconnect sets mService again through onServiceConnected; the setup
                // listener is not told of the loss.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // asInterface gives null for a null binder, which is reported like a missing
                // service.
                mService = IInAppBillingService.Stub.asInterface(service);
                if (mService == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                try {
                    // The store's code is passed through: 0 gives a successful setup, any other
                    // value a failure carrying that code.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Setup successful." : "In-app billing is not supported."));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                }
            }
        };

        // The explicit package limits the bind to the store app's service; bindService on recent
        // Android versions requires an explicit intent.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // False means nothing could be bound; the connection is dropped so disposeWhenFinished
        // will not unbind it, and the listener hears of the failure at once on the calling thread.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Unbinds the store's service.
     */
    public void disposeWhenFinished() {
        // After a failed or never-started setup mServiceConn is null and nothing is unbound; the
        // fields are cleared either way, so a purchase result arriving later is ignored.
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * Asks the store for the owned items off the main thread and reports them on the main
     * thread.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Built on the calling thread but bound to the main looper, so the listener always runs on
        // the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Throws before any thread starts when another operation runs, and the listener is then
        // never called.
        flagStartAsync("refresh inventory");
        new Thread(() -> {
            Inventory inv = new Inventory();
            IabResult result;
            try {
                // A null continuation token asks the service for its first page of owned items.
                Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
                int response = ownedItems.getInt(RESPONSE_CODE);
                ArrayList<String> dataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
                // A non-OK code wins over a missing list; only an OK answer with a list is read,
                // one Purchase per JSON string, and a repeated SKU keeps the last one because the
                // map is keyed by SKU.
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    result = new IabResult(response, "Error refreshing inventory (querying owned items).");
                } else if (dataList == null) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
                } else {
                    for (String purchaseData : dataList) {
                        inv.addPurchase(new Purchase(purchaseData));
                    }
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                }
            } catch (RemoteException e) {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
            }
            // Cleared on the worker thread before the post, so the listener can start another
            // operation straight away.
            flagEndAsync();
            final IabResult finalResult = result;
            // The result is copied to a final variable because the lambda can only capture
            // effectively final locals.
            handler.post(() -> listener.onQueryInventoryFinished(finalResult, inv));
        }).start();
    }

    /**
     * Asks the store to buy sku. A refusal reaches the listener at once as a failure; otherwise
     * the store's screen is started for requestCode and its answer reaches the listener through
     * handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        // Unlike the query this runs on the calling thread, so the binder call to getBuyIntent
        // blocks it.
        flagStartAsync("launchPurchaseFlow");
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            // A refusal ends the operation at once; the store's code goes into both the result and
            // the message, as the toast in the tests shows.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item (response: " + response + ")"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // Saved before the screen starts so handleActivityResult can find it; the async flag
            // stays set until then.
            mPurchaseListener = listener;
            // An empty fill-in Intent and zero flags are passed; requestCode reaches the
            // activity's onActivityResult with the store's answer, which must then be handed to
            // handleActivityResult.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Reports the store's answer to a purchase started by launchPurchaseFlow to its listener.
     */
    public void handleActivityResult(int resultCode, Intent data) {
        // Taking and clearing the listener first makes a second delivery of the same result a
        // no-op.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        if (listener == null) return;
        mPurchaseListener = null;
        // Cleared before any outcome is reported, so the listener may start another operation from
        // its callback.
        flagEndAsync();

        // Any result code other than RESULT_OK, or no data at all, is reported as a user cancel.
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "Purchase canceled."), null);
            return;
        }
        // A missing RESPONSE_CODE counts as success, so then the purchase data decides: code 0
        // with no data gives IABHELPER_BAD_RESPONSE, while a non-zero code is passed on unchanged.
        int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        if (response != BILLING_RESPONSE_RESULT_OK || purchaseData == null) {
            listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response,
                    "Problem purchasing item."), null);
            return;
        }
        try {
            // The Purchase is built inside the try, so malformed JSON or a missing productId ends
            // as a bad-response failure and never as a success.
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData));
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
        }
    }

    /**
     * Checking and setting under the helper's lock means two threads cannot both start an
     * operation.
     */
    synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
    }

    /**
     * Clears the in-progress flag, so a new async operation can start.
     */
    public synchronized void flagEndAsync() {
        // Being public, callers outside the package can clear the flag too; it cancels nothing and
        // only lets the next flagStartAsync pass.
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }
}
