// Stand-in for Google Play Billing (com.android.billingclient, not served here): it connects, knows
// no products and answers unpaid: no purchase exists unless a test's own call adds one with
// addPurchaseForTest.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static final List<Purchase> purchases = new ArrayList<>();
    private boolean ready;

    /** Only a test calls this: the purchase is then owned and not yet consumed. */
    public static synchronized void addPurchaseForTest(String sku) {
        purchases.add(new Purchase(sku, "token-" + sku + "-" + purchases.size()));
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<SkuDetails>());
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (BillingClient.class) {
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), new ArrayList<>(purchases));
        }
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE);
    }

    /** Consuming removes the purchase, so it is granted once. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        boolean found;
        synchronized (BillingClient.class) {
            found = purchases.removeIf(p -> p.getPurchaseToken().equals(params.getPurchaseToken()));
        }
        listener.onConsumeResponse(new BillingResult(found ? BillingResponseCode.OK : BillingResponseCode.BILLING_UNAVAILABLE),
                params.getPurchaseToken());
    }
}
