// Stand-in for IntentShare (not served by Maven Central): an activity that can receive a share.
package fr.tvbarthel.intentshare;

import android.content.pm.ResolveInfo;

public class TargetActivity {

    private final ResolveInfo resolveInfo;

    public TargetActivity(ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
    }

    public String getPackageName() {
        return resolveInfo.activityInfo.packageName;
    }
}
