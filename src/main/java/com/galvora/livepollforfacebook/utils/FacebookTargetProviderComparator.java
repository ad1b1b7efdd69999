/*
 * Supplies a comparator for a share-target list that puts the two listed package names first, in
 * list order, ahead of every other target; unlisted targets compare as equal among themselves. The
 * class is Parcelable so the list travels with it: writeToParcel writes the package list, and
 * CREATOR rebuilds the object through the Parcel constructor.
 */
package com.galvora.livepollforfacebook.utils;

import android.os.Parcel;
import android.os.Parcelable;

import fr.tvbarthel.intentshare.TargetActivity;
import fr.tvbarthel.intentshare.TargetActivityComparatorProvider;

import java.util.ArrayList;
import java.util.Comparator;

public class FacebookTargetProviderComparator implements TargetActivityComparatorProvider {

    /**
     * A package's index here is its priority, lower sorting earlier; the field initialiser runs
     * before either constructor body, so the Parcel constructor fills an empty list.
     */
    private ArrayList<String> prioritizedPackageNames = new ArrayList<>();

    public FacebookTargetProviderComparator() {
        prioritizedPackageNames.add("com.facebook.pages.app");
        prioritizedPackageNames.add("com.facebook.katana");
    }

    @Override
    public Comparator<TargetActivity> provideComparator() {
        return new Comparator<TargetActivity>() {
            @Override
            public int compare(TargetActivity lhs, TargetActivity rhs) {
                int result;
                // indexOf gives -1 for a package not in the list, which the branches below treat
                // as unprioritised.
                int lhsPriority = prioritizedPackageNames.indexOf(lhs.getPackageName());
                int rhsPriority = prioritizedPackageNames.indexOf(rhs.getPackageName());
                // Example: index 0 against index 1 gives 0 - 1 = -1, so the first listed package
                // sorts ahead; two unlisted targets give 0, so a stable sort keeps their order.
                if (lhsPriority != -1 && rhsPriority != -1) {
                    // Both in priority list. The smaller position wins.
                    result = lhsPriority - rhsPriority;
                } else if (lhsPriority != -1) {
                    // lhs is in the priority list.
                    result = -1;
                } else if (rhsPriority != -1) {
                    // rhs is in the priority list.
                    result = +1;
                } else {
                    // No package name is in the priority list.
                    // Keep the current order.
                    result = 0;
                }
                return result;
            }
        };
    }

    // The usual parcelable stuff.

    protected FacebookTargetProviderComparator(Parcel in) {
        // Reads the written strings back in order into the empty list; the no-argument constructor
        // does not run, so nothing is added twice.
        in.readStringList(prioritizedPackageNames);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(prioritizedPackageNames);
    }

    public static final Parcelable.Creator<FacebookTargetProviderComparator> CREATOR = new Parcelable.Creator<FacebookTargetProviderComparator>() {
        public FacebookTargetProviderComparator createFromParcel(Parcel in) {
            return new FacebookTargetProviderComparator(in);
        }

        public FacebookTargetProviderComparator[] newArray(int size) {
            return new FacebookTargetProviderComparator[size];
        }
    };
}
