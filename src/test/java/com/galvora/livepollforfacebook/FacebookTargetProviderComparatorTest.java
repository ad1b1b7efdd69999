/*
 * Checks that the comparator from FacebookTargetProviderComparator puts share targets in this
 * order: the pages app first, the Facebook app second, then every other package in the order it
 * came in. It also checks that a comparator read back from a Parcel sorts the same way. The sorted
 * helper builds one TargetActivity per package name, sorts them with the provider's comparator and
 * returns the package names in their new order.
 */
package com.galvora.livepollforfacebook;

import static org.junit.Assert.assertEquals;

import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Parcel;

import com.galvora.livepollforfacebook.utils.FacebookTargetProviderComparator;

import fr.tvbarthel.intentshare.TargetActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookTargetProviderComparatorTest {

    private static List<String> sorted(FacebookTargetProviderComparator provider, String... packages) {
        List<TargetActivity> targets = new ArrayList<>();
        for (String packageName : packages) {
            // Only activityInfo.packageName is set on each ResolveInfo, so the package name is the
            // only thing the targets differ in.
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = packageName;
            targets.add(new TargetActivity(info));
        }
        // Collections.sort is stable, so packages the comparator ranks as equal keep their input
        // order, and the expected list depends on that for the last two entries.
        Collections.sort(targets, provider.provideComparator());
        List<String> order = new ArrayList<>();
        for (TargetActivity target : targets) {
            order.add(target.getPackageName());
        }
        return order;
    }

    @Test
    public void pagesAppThenFacebookThenTheRestInTheirOrder() {
        List<String> expected = Arrays.asList("com.facebook.pages.app", "com.facebook.katana", "com.whatsapp", "com.twitter.android");
        assertEquals(expected, sorted(new FacebookTargetProviderComparator(),
                "com.whatsapp", "com.facebook.katana", "com.twitter.android", "com.facebook.pages.app"));

        // The Parcel round trip writes a fresh comparator, moves the read position back to 0 so
        // createFromParcel reads from the start, and rebuilds the comparator through CREATOR. The
        // second sort starts from a different input order, which shows the result does not depend
        // on it.
        Parcel parcel = Parcel.obtain();
        new FacebookTargetProviderComparator().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        FacebookTargetProviderComparator read = FacebookTargetProviderComparator.CREATOR.createFromParcel(parcel);
        assertEquals(expected, sorted(read, "com.facebook.katana", "com.whatsapp", "com.facebook.pages.app", "com.twitter.android"));
    }
}
