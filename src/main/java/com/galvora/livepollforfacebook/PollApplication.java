package com.galvora.livepollforfacebook;

import android.app.Application;

import com.facebook.FacebookSdk;

import org.solovyev.android.checkout.Billing;

/**
 * Starts the Facebook SDK and holds the one Billing that every screen's Checkout uses.
 */
public class PollApplication extends Application {

    private static PollApplication instance;

    private Billing billing;

    public static PollApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        billing = new Billing(this, new Billing.DefaultConfiguration() {
            @Override
            public String getPublicKey() {
                // The store's licence key; purchases are only trusted when they verify against it.
                return getString(R.string.billing_public_key);
            }
        });
        FacebookSdk.sdkInitialize(this);
    }

    public Billing getBilling() {
        return billing;
    }
}
