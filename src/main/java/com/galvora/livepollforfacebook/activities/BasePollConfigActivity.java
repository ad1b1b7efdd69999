/*
 * Shared base for poll configuration screens that ties a premium in-app purchase and a check on
 * whether the streaming service is running to each screen's lifecycle. In onCreate a checkout
 * bound to this activity is started, a purchase flow is registered, the premium product is
 * queried, and once billing is ready the purchase history is searched for the premium SKU. Either
 * a new purchase or a found past purchase sets premiumUnlocked and calls the subclass's hideAds. A
 * two-second poll of running services drives showStreamingOverlay and hideStreamingOverlay. A
 * broadcast receiver, registered in onStart and unregistered in onStop, shows the upgrade dialog
 * when the stream times out, and onDestroy stops both the checkout and the poll.
 */
package com.galvora.livepollforfacebook.activities;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galvora.livepollforfacebook.PollApplication;
import com.galvora.livepollforfacebook.R;
import com.galvora.livepollforfacebook.services.StreamService;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.Purchases;
import org.solovyev.android.checkout.RequestListener;
import org.solovyev.android.checkout.Sku;

/**
 * Subclasses supply the three abstract UI hooks, and this class calls them from the billing
 * callbacks and from the service poll.
 */
abstract class BasePollConfigActivity extends AppCompatActivity {

    /**
     * Built in the field initializer, so it is bound to this activity instance before onCreate
     * runs; onCreate starts it and onDestroy stops it.
     */
    private final ActivityCheckout mCheckout = Checkout.forActivity(this, PollApplication.getInstance().getBilling());
    private Inventory mInventory;
    private BroadcastReceiver streamTimingOutBroadcastReceiver;
    /**
     * Holds the subscription to the two-second service poll, set in onSubscribe, so onDestroy can
     * dispose it; otherwise the interval would keep calling the overlay hooks of a destroyed
     * activity.
     */
    private Disposable serviceRunningObservable;
    /**
     * One product id, used both to load the product, to start the purchase and to search the
     * purchase history.
     */
    private String PREMIUM_SKU = "unlock_all_features";
    /**
     * Starts false for each new activity instance and becomes true only after a successful
     * purchase or when the history contains the SKU; the history arrives asynchronously, so it can
     * read false early in the activity's life.
     */
    private boolean premiumUnlocked;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCheckout.start();
        // The flow registered here is the one purchasePremium fetches with getPurchaseFlow, and
        // its listener is reached only because onActivityResult forwards results to the checkout.
        mCheckout.createPurchaseFlow(new RequestListener<Purchase>() {
            @Override
            public void onSuccess(@Nonnull Purchase purchase) {
                Bundle bundle = new Bundle();
                bundle.putString("purchase", purchase.sku);

                FirebaseAnalytics.getInstance(BasePollConfigActivity.this).logEvent("PurchaseSuccess", bundle);
                // to notify of successful purchase
                FirebaseAnalytics.getInstance(BasePollConfigActivity.this).logEvent("onPurchaseSuccessful", bundle);
                premiumUnlocked = true;
                hideAds();
            }

            @Override
            public void onError(int response, Exception e) {
                /* 0 Success
                 * 1 User pressed back or canceled a dialog
                 * 2 Network connection is down
                 * 3 Billing API version is not supported for the type requested
                 * 4 Requested product is not available for purchase
                 * 5 Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for In-app Billing in Google Play, or does not have the necessary permissions in its manifest
                 * 6 Fatal error during the API action
                 * 7 Failure to purchase since item is already owned
                 * 8 Failure to consume since item is not owned
                 */
                String responseMessage = "";

                // Turns the billing response code into readable text for analytics; any code
                // outside 0 to 8 keeps the initial value of responseMessage.
                switch (response){
                    case 0:
                        responseMessage = "Success";
                        break;
                    case 1:
                        responseMessage = "User pressed back or canceled a dialog";
                        break;
                    case 2:
                        responseMessage = "Network connection is down";
                        break;
                    case 3:
                        responseMessage = "Billing API version is not supported for the type requested";
                        break;
                    case 4:
                        responseMessage = "Requested product is not available for purchase";
                        break;
                    case 5:
                        responseMessage = "Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for In-app Billing in Google Play, or does not have the necessary permissions in its manifest";
                        break;
                    case 6:
                        responseMessage = "Fatal error during the API action";
                        break;
                    case 7:
                        responseMessage = "Failure to purchase since item is already owned";
                        break;
                    case 8:
                        responseMessage = "Failure to consume since item is not owned";
                        break;
                }

                Bundle bundle = new Bundle();
                bundle.putInt("response", response);
                bundle.putString("responseMessage", responseMessage);
                bundle.putString("exception", e.getMessage());

                FirebaseAnalytics.getInstance(BasePollConfigActivity.this).logEvent("PuchaseListenerException", bundle);

                Crashlytics.getInstance();
                Crashlytics.logException(e);
            }
        });
        // The inventory result is only logged by InventoryCallback; premium status is decided from
        // the purchase history instead.
        mInventory = mCheckout.makeInventory();
        mInventory.load(Inventory.Request.create()
                .loadAllPurchases()
                .loadSkus(ProductTypes.IN_APP, PREMIUM_SKU), new InventoryCallback());
        // Runs HistoryLoader once billing is connected, which is where an earlier purchase of the
        // premium SKU is detected.
        mCheckout.whenReady(new HistoryLoader());

        // Checked at once so the overlay is right from creation instead of waiting up to two
        // seconds for the first poll tick.
        if (isMyServiceRunning()) {
            showStreamingOverlay();

        }
        // Because observeOn comes before flatMap, each service lookup runs on the main thread, and
        // every tick re-applies show or hide even when the state has not changed.
        Observable.interval(2, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<Long, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Long aLong) throws Exception {
                        return Observable.just(isMyServiceRunning());
                    }
                })
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        serviceRunningObservable = d;
                    }

                    @Override
                    public void onNext(Boolean serviceRunning) {
                        if (serviceRunning) {
                            showStreamingOverlay();
                        } else {
                            hideStreamingOverlay();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Only logs each SKU returned for the requested product; it never changes premiumUnlocked.
     */
    private class InventoryCallback implements Inventory.Callback {
        @Override
        public void onLoaded(Inventory.Products products) {
            for (Inventory.Product p : products) {
                for (Sku sku : p.getSkus()) {
                    Log.i("InventoryCallback", "onLoaded: " + sku);
                }

            }

        }
    }

    /**
     * Serves both as the billing-ready listener and as the listener for the history request, so
     * its onSuccess receives the whole in-app purchase history.
     */
    private class HistoryLoader extends Checkout.EmptyListener implements RequestListener<Purchases> {
        @Override
        public void onReady(@Nonnull final BillingRequests requests) {
            // check that purchase history is supported
            requests.isGetPurchaseHistorySupported(ProductTypes.IN_APP, new EmptyRequestListener<Object>() {
                @Override
                public void onSuccess(@Nonnull Object result) {
                    requests.getWholePurchaseHistory(ProductTypes.IN_APP, null, HistoryLoader.this);
                }
            });
        }

        @Override
        public void onSuccess(@Nonnull Purchases purchases) {
            // A match on the premium SKU anywhere in the history unlocks premium for this activity
            // instance.
            if(purchases.hasPurchase(PREMIUM_SKU)) {

                premiumUnlocked = true;
                hideAds();
            }
        }

        @Override
        public void onError(int response, @Nonnull Exception e) {
        }
    }

    protected void showUnlockPremiumDialog() {
        showUnlockPremiumDialog(false);
    }

    /**
     * whileStreaming picks the body text, the time-up message for the stream timeout broadcast and
     * the general offer otherwise; both paths log the same event carrying the flag.
     */
    protected void showUnlockPremiumDialog(boolean whileStreaming) {

        Bundle eventBundle = new Bundle();
        eventBundle.putBoolean("whileStreaming", whileStreaming);

        if(whileStreaming) {
            FirebaseAnalytics.getInstance(this).logEvent("showUnlockPremiumDialog", eventBundle);
            showUnlockPremiumDialog(R.string.get_premium_times_up);
        } else {
            FirebaseAnalytics.getInstance(this).logEvent("showUnlockPremiumDialog", eventBundle);
            showUnlockPremiumDialog(R.string.get_premium_body);
        }
    }

    /**
     * With autoDismiss set, either button closes the dialog; only the positive button starts the
     * purchase.
     */
    private void showUnlockPremiumDialog(int bodyRes) {
        new MaterialDialog.Builder(this)
                .title(R.string.get_premium_title)
                .content(bodyRes)
                .backgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .positiveText(R.string.get_premium)
                .negativeText(R.string.not_now)
                .iconRes(R.mipmap.ic_launcher)
                .contentColor(ContextCompat.getColor(this, android.R.color.white))
                .negativeColor(ContextCompat.getColor(this, android.R.color.white))
                .positiveColor(ContextCompat.getColor(this, android.R.color.white))
                .titleColor(ContextCompat.getColor(this, android.R.color.white))
                .autoDismiss(true)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        FirebaseAnalytics.getInstance(BasePollConfigActivity.this).logEvent("premiumDialogOnPositive", new Bundle());
                        purchasePremium();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The dialog may already be closing through autoDismiss, so any exception
                        // from this extra dismiss is caught and printed, letting the analytics
                        // event below still be logged.
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        FirebaseAnalytics.getInstance(BasePollConfigActivity.this).logEvent("premiumDialogOnNegative", new Bundle());
                    }
                }).show();
    }

    /**
     * Reports only what has been confirmed so far in this activity instance.
     */
    public boolean isPremiumUnlocked() {
        return premiumUnlocked;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The purchase started by purchasePremium returns here, and the checkout passes it on to
        // the listener registered in onCreate.
        mCheckout.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Can be called more than once, since both a new purchase and the history check call it.
     */
    public abstract void hideAds();

    /**
     * Called on every poll tick, so implementations get repeated calls with an unchanged state.
     */
    public abstract void hideStreamingOverlay();

    public abstract void showStreamingOverlay();

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so the receiver listens only while the activity
        // is started.
        unregisterReceiver(streamTimingOutBroadcastReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A fresh receiver is created on each start, and the field always holds the instance that
        // the next onStop unregisters.
        streamTimingOutBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showUnlockPremiumDialog(true);
            }
        };
        registerReceiver(streamTimingOutBroadcastReceiver, new IntentFilter("STREAM_TIMING_OUT_ACTION"));
    }

    protected void purchasePremium() {
        // Waits until billing is connected before starting the purchase; the outcome is delivered
        // through onActivityResult to the purchase flow from onCreate.
        mCheckout.whenReady(new Checkout.EmptyListener() {
            @Override
            public void onReady(BillingRequests requests) {
                requests.purchase(ProductTypes.IN_APP, PREMIUM_SKU, null, mCheckout.getPurchaseFlow());
            }
        });
    }
    
    protected boolean isMyServiceRunning() {
        return isMyServiceRunning(StreamService.class);
    }

    /**
     * Compares the fully qualified class name with each running service; Integer.MAX_VALUE
     * requests the list without a practical size limit.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // The checkout is stopped before super.onDestroy, then the poll is disposed if it was
        // subscribed and is still live.
        mCheckout.stop();
        super.onDestroy();
        if (serviceRunningObservable != null && !serviceRunningObservable.isDisposed())
            serviceRunningObservable.dispose();
    }
}
