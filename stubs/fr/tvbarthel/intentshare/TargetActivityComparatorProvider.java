// Stand-in for IntentShare (not served by Maven Central): gives the order in which share targets
// are listed; Parcelable so it can travel with the share intent.
package fr.tvbarthel.intentshare;

import android.os.Parcelable;

import java.util.Comparator;

public interface TargetActivityComparatorProvider extends Parcelable {
    Comparator<TargetActivity> provideComparator();
}
