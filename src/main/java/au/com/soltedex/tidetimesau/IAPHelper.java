/*
 * Wraps a Play Billing client for one-off in-app products. The constructor only stores the
 * purchases listener, so setupBillingClient must be called before any other method, because they
 * all use the client it builds. Purchase results from the billing flow reach that listener through
 * setListener. queryPurchases sends the current purchases to the same listener, so the caller
 * handles both cases in one place.
 */
package au.com.soltedex.tidetimesau;

import au.com.soltedex.tidetimesau.ui.MainActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;

public class IAPHelper implements BillingClientStateListener {
	private BillingClient mBillingClient;
	private PurchasesUpdatedListener mPurchasesUpdatedListener;

	public IAPHelper(PurchasesUpdatedListener purchasesUpdatedListener) {
		mPurchasesUpdatedListener = purchasesUpdatedListener;
	}

	public void setupBillingClient(ArrayList<String> skus) {
		mBillingClient = BillingClient.newBuilder(Application.getContext()).enablePendingPurchases().setListener(mPurchasesUpdatedListener).build();
		mBillingClient.startConnection(this);
	}

	/**
	 * The setup result is ignored, and no connection state is recorded.
	 */
	@Override
	public void onBillingSetupFinished(BillingResult billingResult) {
		;
	}

	@Override
	public void onBillingServiceDisconnected() {
		;
	}

	public void querySkuDetailsAsync(ArrayList<String> skuList, SkuDetailsResponseListener skuDetailsResponseListener) {
		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
		mBillingClient.querySkuDetailsAsync(params.build(), skuDetailsResponseListener);
	}

	/**
	 * The purchase is acknowledged by its purchase token, and the response is discarded.
	 */
	public void acknowledgePurchase(Purchase purchase) {
		AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
		mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
			@Override
			public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
			}
		});
	}

	public void queryPurchases() {
		clearGooglePlayStoreBillingCacheIfPossible();
		// This is a synchronous query of the purchases the client already holds. It is issued
		// straight after the history requests, which run asynchronously and do not wait.
		Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
		mPurchasesUpdatedListener.onPurchasesUpdated(result.getBillingResult(), result.getPurchasesList());
  }
    
	public void launchBillingFlow(SkuDetails skuDetails) {
		BillingFlowParams.Builder params = BillingFlowParams.newBuilder();
		params.setSkuDetails(skuDetails);
		// The flow is started from MainActivity's current instance, and its outcome arrives later
		// at the listener given to the constructor.
		mBillingClient.launchBillingFlow(MainActivity.getInstance(), params.build());
	}

	public void clearGooglePlayStoreBillingCacheIfPossible() {
		// Querying the purchase history refreshes the Google Play Store billing cache; the results are ignored.
    mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, (billingResult, purchases) -> {});
		// The history is requested for subscriptions as well as in-app products.
		mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, (billingResult, purchases) -> {});
	}
}
