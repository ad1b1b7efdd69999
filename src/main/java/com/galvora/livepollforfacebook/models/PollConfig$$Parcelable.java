/*
 * Converts a PollConfig to and from an Android Parcel using Parceler's runtime helpers. write puts
 * fields into the parcel in one fixed order and read takes them back in exactly that order, so
 * adding, removing or moving a field means changing both methods together. An IdentityCollection
 * shared across one write or read gives each object an integer id, so an instance met twice is
 * written once and afterwards referred to by id. Page goes through Page$$Parcelable with the same
 * collection. Lists and arrays are prefixed by their length, with -1 for null, and enums travel as
 * their constant names.
 */
package com.galvora.livepollforfacebook.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PollConfig$$Parcelable implements Parcelable, ParcelWrapper<com.galvora.livepollforfacebook.models.PollConfig> {

    /**
     * The wrapped config, serialized by writeToParcel and handed back by getParcel.
     */
    private com.galvora.livepollforfacebook.models.PollConfig pollConfig$$0;

    public PollConfig$$Parcelable(com.galvora.livepollforfacebook.models.PollConfig pollConfig$$2) {
        pollConfig$$0 = pollConfig$$2;
    }

    /**
     * Starts a fresh identity collection for each top-level write, so ids only mean something
     * within this one payload.
     */
    @Override
    public void writeToParcel(android.os.Parcel parcel$$0, int i) {
        write(pollConfig$$0, parcel$$0, i, new IdentityCollection());
    }

    /**
     * The id always goes first. getKey gives -1 for an unseen instance, and then put assigns a new
     * id and the full field list follows. An instance already in the collection is written as its
     * bare id, so a config referenced twice in one write produces id plus fields once and just the
     * id the second time.
     */
    public static void write(com.galvora.livepollforfacebook.models.PollConfig pollConfig$$2, android.os.Parcel parcel$$0, int i, IdentityCollection identityCollection$$0) {
        int id$$0 = identityCollection$$0.getKey(pollConfig$$2);
        if (id$$0 != -1) {
            parcel$$0.writeInt(id$$0);
        } else {
            parcel$$0.writeInt(identityCollection$$0.put(pollConfig$$2));
            // Private fields are read by name through reflection, so these strings must match
            // PollConfig's field names; package-private fields such as images and title are read
            // directly.
            parcel$$0.writeString(InjectionUtil.getField(java.lang.String.class, com.galvora.livepollforfacebook.models.PollConfig.class, pollConfig$$2, "streamUrl"));
            // A length of -1 marks a null list so read can restore null rather than an empty list;
            // ["a","b"] is written as 2, "a", "b" and an empty list as just 0.
            if (pollConfig$$2.images == null) {
                parcel$$0.writeInt(-1);
            } else {
                parcel$$0.writeInt(pollConfig$$2.images.size());
                for (java.lang.String String$$15 : pollConfig$$2.images) {
                    parcel$$0.writeString(String$$15);
                }
            }
            parcel$$0.writeString(InjectionUtil.getField(java.lang.String.class, com.galvora.livepollforfacebook.models.PollConfig.class, pollConfig$$2, "backgroundImage"));
            parcel$$0.writeString(InjectionUtil.getField(java.lang.String.class, com.galvora.livepollforfacebook.models.PollConfig.class, pollConfig$$2, "contentId"));
            // Integer.TYPE is the class object for the primitive int field count.
            parcel$$0.writeInt(InjectionUtil.getField(java.lang.Integer.TYPE, com.galvora.livepollforfacebook.models.PollConfig.class, pollConfig$$2, "count"));
            com.galvora.livepollforfacebook.models.PostPrivacy privacy$$0 = InjectionUtil.getField(com.galvora.livepollforfacebook.models.PostPrivacy.class, com.galvora.livepollforfacebook.models.PollConfig.class, pollConfig$$2, "privacy");
            // Enums are stored by constant name, with a null string standing for a null value.
            parcel$$0.writeString(privacy$$0 == null ? null : privacy$$0.name());
            parcel$$0.writeString(pollConfig$$2.title);
            if (InjectionUtil.getField(java.lang.String[].class, com.galvora.livepollforfacebook.models.PollConfig.class, pollConfig$$2, "reactionTexts") == null) {
                parcel$$0.writeInt(-1);
            } else {
                parcel$$0.writeInt(InjectionUtil.getField(java.lang.String[].class, com.galvora.livepollforfacebook.models.PollConfig.class, pollConfig$$2, "reactionTexts").length);
                for (java.lang.String String$$16 : InjectionUtil.getField(java.lang.String[].class, com.galvora.livepollforfacebook.models.PollConfig.class, pollConfig$$2, "reactionTexts")) {
                    parcel$$0.writeString(String$$16);
                }
            }
            // The boolean goes out as 1 or 0; read treats only 1 as true.
            parcel$$0.writeInt(InjectionUtil.getField(java.lang.Boolean.TYPE, com.galvora.livepollforfacebook.models.PollConfig.class, pollConfig$$2, "premium") ? 1 : 0);
            parcel$$0.writeString(InjectionUtil.getField(java.lang.String.class, com.galvora.livepollforfacebook.models.PollConfig.class, pollConfig$$2, "logRef"));
            if (pollConfig$$2.reactions == null) {
                parcel$$0.writeInt(-1);
            } else {
                parcel$$0.writeInt(pollConfig$$2.reactions.size());
                // Each reaction is written by name, and null entries inside the list become null
                // strings rather than being dropped.
                for (com.galvora.livepollforfacebook.models.Reaction Reaction : pollConfig$$2.reactions) {
                    com.galvora.livepollforfacebook.models.Reaction reaction$$6 = Reaction;
                    parcel$$0.writeString(reaction$$6 == null ? null : reaction$$6.name());
                }
            }
            parcel$$0.writeString(InjectionUtil.getField(java.lang.String.class, com.galvora.livepollforfacebook.models.PollConfig.class, pollConfig$$2, "postTitle"));
            // The nested Page shares this identity collection, so a Page referenced elsewhere in
            // the same payload is written only once.
            com.galvora.livepollforfacebook.models.Page$$Parcelable.write(InjectionUtil.getField(com.galvora.livepollforfacebook.models.Page.class, com.galvora.livepollforfacebook.models.PollConfig.class, pollConfig$$2, "page"), parcel$$0, i, identityCollection$$0);
            parcel$$0.writeString(InjectionUtil.getField(java.lang.String.class, com.galvora.livepollforfacebook.models.PollConfig.class, pollConfig$$2, "postDescription"));
        }
    }

    /**
     * No file descriptors are carried, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild the wrapper, and each createFromParcel
     * starts its own identity collection to mirror writeToParcel.
     */
    public static final android.os.Parcelable.Creator<PollConfig$$Parcelable> CREATOR = new android.os.Parcelable.Creator<PollConfig$$Parcelable>() {
        @Override
        public PollConfig$$Parcelable createFromParcel(android.os.Parcel parcel$$3) {
            return new PollConfig$$Parcelable(read(parcel$$3, new IdentityCollection()));
        }

        @Override
        public PollConfig$$Parcelable[] newArray(int i) {
            return new PollConfig$$Parcelable[i];
        }
    };

    /**
     * Reads the id written by write. A known id returns the instance already built in this read,
     * so shared references come back as one object. An id that is only reserved ends reading with
     * an exception.
     */
    public static com.galvora.livepollforfacebook.models.PollConfig read(android.os.Parcel parcel$$1, IdentityCollection identityCollection$$1) {
        com.galvora.livepollforfacebook.models.PollConfig pollConfig$$1;
        int int$$1 = parcel$$1.readInt();
        if (identityCollection$$1.containsKey(int$$1)) {
            if (identityCollection$$1.isReserved(int$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            pollConfig$$1 = (com.galvora.livepollforfacebook.models.PollConfig) identityCollection$$1.get(int$$1);
        } else {
            // The empty config is registered under a reserved key before any field is read, and is
            // stored again under the parcel's id once every field is set.
            int int$$2 = identityCollection$$1.reserve();
            pollConfig$$1 = new com.galvora.livepollforfacebook.models.PollConfig();
            identityCollection$$1.put(int$$2, pollConfig$$1);
            // Order here must match write exactly: streamUrl, images, backgroundImage, contentId,
            // count, privacy, title, reactionTexts, premium, logRef, reactions, postTitle, page,
            // postDescription.
            InjectionUtil.setField(com.galvora.livepollforfacebook.models.PollConfig.class, pollConfig$$1, "streamUrl", parcel$$1.readString());
            java.util.ArrayList<java.lang.String> StringList$$2;
            int int$$3 = parcel$$1.readInt();
            // A negative length restores null, matching the -1 written for a null list, while 0
            // gives an empty list.
            if (int$$3 < 0) {
                StringList$$2 = null;
            } else {
                StringList$$2 = new ArrayList<java.lang.String>(int$$3);
                for (int int$$4 = 0; int$$4 < int$$3; int$$4++) {
                    java.lang.String String$$17;
                    String$$17 = parcel$$1.readString();
                    StringList$$2.add(String$$17);
                }
            }
            pollConfig$$1.images = StringList$$2;
            InjectionUtil.setField(com.galvora.livepollforfacebook.models.PollConfig.class, pollConfig$$1, "backgroundImage", parcel$$1.readString());
            InjectionUtil.setField(com.galvora.livepollforfacebook.models.PollConfig.class, pollConfig$$1, "contentId", parcel$$1.readString());
            InjectionUtil.setField(com.galvora.livepollforfacebook.models.PollConfig.class, pollConfig$$1, "count", parcel$$1.readInt());
            java.lang.String String$$19 = parcel$$1.readString();
            // Enum.valueOf throws IllegalArgumentException for a name that is not a PostPrivacy
            // constant, so constant names must agree between writer and reader.
            com.galvora.livepollforfacebook.models.PostPrivacy privacy$$2 = String$$19 == null ? null : (com.galvora.livepollforfacebook.models.PostPrivacy) Enum.valueOf(com.galvora.livepollforfacebook.models.PostPrivacy.class, String$$19);
            InjectionUtil.setField(com.galvora.livepollforfacebook.models.PollConfig.class, pollConfig$$1, "privacy", privacy$$2);
            pollConfig$$1.title = parcel$$1.readString();
            java.lang.String[] String$$22;
            int int$$5 = parcel$$1.readInt();
            if (int$$5 < 0) {
                String$$22 = null;
            } else {
                String$$22 = new String[int$$5];
                for (int int$$6 = 0; int$$6 < int$$5; int$$6++) {
                    java.lang.String String$$21;
                    String$$21 = parcel$$1.readString();
                    String$$22[int$$6] = String$$21;
                }
            }
            InjectionUtil.setField(com.galvora.livepollforfacebook.models.PollConfig.class, pollConfig$$1, "reactionTexts", String$$22);
            // Only 1 reads back as true, mirroring the 1 or 0 written for premium.
            boolean boolean$$1 = parcel$$1.readInt() == 1;
            InjectionUtil.setField(com.galvora.livepollforfacebook.models.PollConfig.class, pollConfig$$1, "premium", boolean$$1);
            InjectionUtil.setField(com.galvora.livepollforfacebook.models.PollConfig.class, pollConfig$$1, "logRef", parcel$$1.readString());
            java.util.ArrayList<com.galvora.livepollforfacebook.models.Reaction> List$$5;
            int int$$7 = parcel$$1.readInt();
            if (int$$7 < 0) {
                List$$5 = null;
            } else {
                List$$5 = new ArrayList<com.galvora.livepollforfacebook.models.Reaction>(int$$7);
                for (int int$$8 = 0; int$$8 < int$$7; int$$8++) {
                    com.galvora.livepollforfacebook.models.Reaction reaction$$7;
                    java.lang.String String$$24 = parcel$$1.readString();
                    // Null names come back as null entries; other names go through Enum.valueOf as
                    // privacy does.
                    reaction$$7 = String$$24 == null ? null : (com.galvora.livepollforfacebook.models.Reaction) Enum.valueOf(com.galvora.livepollforfacebook.models.Reaction.class, String$$24);
                    List$$5.add(reaction$$7);
                }
            }
            pollConfig$$1.reactions = List$$5;
            InjectionUtil.setField(com.galvora.livepollforfacebook.models.PollConfig.class, pollConfig$$1, "postTitle", parcel$$1.readString());
            // Page is read with the same collection so its ids resolve against objects already
            // built in this read.
            InjectionUtil.setField(com.galvora.livepollforfacebook.models.PollConfig.class, pollConfig$$1, "page", com.galvora.livepollforfacebook.models.Page$$Parcelable.read(parcel$$1, identityCollection$$1));
            InjectionUtil.setField(com.galvora.livepollforfacebook.models.PollConfig.class, pollConfig$$1, "postDescription", parcel$$1.readString());
            identityCollection$$1.put(int$$1, pollConfig$$1);
        }
        return pollConfig$$1;
    }

    @Override
    public com.galvora.livepollforfacebook.models.PollConfig getParcel() {
        return pollConfig$$0;
    }
}
