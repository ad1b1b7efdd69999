// Stand-in for Google Play's billing service (a billing service, not rebuilt), which Checkout binds
// to. It answers unpaid: billing is supported, nothing was ever bought, no product is listed, and
// a purchase request is refused as unavailable.
package standins;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

public class PlayBillingStandIn extends IInAppBillingService.Stub {

    static final int RESULT_OK = 0;
    static final int RESULT_ITEM_UNAVAILABLE = 4;

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Answers 0 for any API version and type, unlike the Play service, which answers 3
        // (billing unavailable) for a version or type it does not support.
        return RESULT_OK;
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return RESULT_OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle details = response(RESULT_OK);
        details.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
        return details;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        return noPurchases();
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        return noPurchases();
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        return response(RESULT_ITEM_UNAVAILABLE);
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
        return response(RESULT_ITEM_UNAVAILABLE);
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
        return response(RESULT_ITEM_UNAVAILABLE);
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // Gives 4 for every token without consuming anything, whereas the Play service consumes an
        // owned purchase and answers 0.
        return RESULT_ITEM_UNAVAILABLE;
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    private static Bundle noPurchases() {
        Bundle purchases = response(RESULT_OK);
        purchases.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        purchases.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        purchases.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return purchases;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
