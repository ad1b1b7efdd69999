/*
 * Audience choices for a published post, each mapped to a string resource for display;
 * PollConfig$$Parcelable stores them by constant name.
 */
package com.galvora.livepollforfacebook.models;

import com.galvora.livepollforfacebook.R;

public enum PostPrivacy {
    EVERYONE,
    ALL_FRIENDS,
    FRIENDS_OF_FRIENDS,
    SELF;

    /**
     * Returns the string resource id for display; none of the four constants reaches the default
     * 0.
     */
    public int getHumanString(){
        int stringId;

        switch (this) {
            case EVERYONE:
                stringId = R.string.privacy_everyone;
                break;
            case FRIENDS_OF_FRIENDS:
                stringId = R.string.privacy_friends_of_friends;
                break;
            case ALL_FRIENDS:
                stringId = R.string.privacy_all_friends;
                break;
            case SELF:
                stringId = R.string.privacy_only_me;
                break;
            default:
                stringId = 0;
        }
        return stringId;
    }



}
