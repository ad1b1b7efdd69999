/*
 * Lets Icepick save and restore a PollConfig in a Bundle by wrapping it with Parceler into a
 * Parcelable under the given key, and unwrapping it on get.
 */
package com.galvora.livepollforfacebook.utils;

import android.os.Bundle;

import com.galvora.livepollforfacebook.models.PollConfig;

import icepick.Bundler;

import org.parceler.Parcels;

public class PollConfigBundler implements Bundler<PollConfig> {

    @Override
    public void put(String key, PollConfig pollConfig, Bundle bundle) {
        bundle.putParcelable(key, Parcels.wrap(pollConfig));
    }

    @Override
    public PollConfig get(String key, Bundle bundle) {
        return Parcels.unwrap(bundle.getParcelable(key));
    }
}
