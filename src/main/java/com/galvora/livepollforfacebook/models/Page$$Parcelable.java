/*
 * Writes and reads one Page in a Parcel for Parceler, recording objects in an IdentityCollection
 * passed in by the caller so a Page reached twice is written once and read back as one shared
 * instance. write emits a key and, only on an object's first sighting, the id, name, accessToken
 * and perms fields; read consumes the same sequence in the same order. Fields are reached by name
 * through InjectionUtil, so these strings must match Page's field names.
 */
package com.galvora.livepollforfacebook.models;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcels a Page inside PollConfig$$Parcelable, sharing its IdentityCollection. A null page is key
 * 0 of the collection, so it is written and read back as a plain back reference.
 */
public class Page$$Parcelable {

    public static void write(com.galvora.livepollforfacebook.models.Page page$$1, android.os.Parcel parcel$$0, int i, IdentityCollection identityCollection$$0) {
        // getKey returns -1 for an object not yet written; any other value is the key of an
        // earlier write.
        int id$$0 = identityCollection$$0.getKey(page$$1);
        if (id$$0 != -1) {
            // Only the key goes out; the reader maps it back to the object it already built.
            parcel$$0.writeInt(id$$0);
        } else {
            // put assigns a new key, written before the fields so read finds the key first.
            parcel$$0.writeInt(identityCollection$$0.put(page$$1));
            parcel$$0.writeString(InjectionUtil.getField(java.lang.String.class, com.galvora.livepollforfacebook.models.Page.class, page$$1, "id"));
            parcel$$0.writeString(InjectionUtil.getField(java.lang.String.class, com.galvora.livepollforfacebook.models.Page.class, page$$1, "name"));
            parcel$$0.writeString(InjectionUtil.getField(java.lang.String.class, com.galvora.livepollforfacebook.models.Page.class, page$$1, "accessToken"));
            java.util.List<java.lang.String> perms$$0 = InjectionUtil.getField(java.util.List.class, com.galvora.livepollforfacebook.models.Page.class, page$$1, "perms");
            // -1 marks a null list, unlike an empty one, which writes a size of 0 and no strings.
            if (perms$$0 == null) {
                parcel$$0.writeInt(-1);
            } else {
                parcel$$0.writeInt(perms$$0.size());
                for (java.lang.String String$$0 : perms$$0) {
                    parcel$$0.writeString(String$$0);
                }
            }
        }
    }

    /**
     * Rebuilds a Page, reading values in exactly the order write produced them.
     */
    public static com.galvora.livepollforfacebook.models.Page read(android.os.Parcel parcel$$1, IdentityCollection identityCollection$$1) {
        com.galvora.livepollforfacebook.models.Page page$$2;
        int int$$1 = parcel$$1.readInt();
        // A known key means this Page was already read, or is still being read.
        if (identityCollection$$1.containsKey(int$$1)) {
            // A reserved key belongs to an object still under construction, so following it would
            // loop.
            if (identityCollection$$1.isReserved(int$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            page$$2 = (com.galvora.livepollforfacebook.models.Page) identityCollection$$1.get(int$$1);
        } else {
            // Reserved and then filled at once, since Page is built with its no-argument
            // constructor before any field is read.
            int int$$2 = identityCollection$$1.reserve();
            page$$2 = new com.galvora.livepollforfacebook.models.Page();
            identityCollection$$1.put(int$$2, page$$2);
            InjectionUtil.setField(com.galvora.livepollforfacebook.models.Page.class, page$$2, "id", parcel$$1.readString());
            InjectionUtil.setField(com.galvora.livepollforfacebook.models.Page.class, page$$2, "name", parcel$$1.readString());
            InjectionUtil.setField(com.galvora.livepollforfacebook.models.Page.class, page$$2, "accessToken", parcel$$1.readString());
            java.util.ArrayList<java.lang.String> StringList$$1;
            int int$$3 = parcel$$1.readInt();
            // -1 restores null and 0 an empty list, keeping the two apart as write did.
            if (int$$3 < 0) {
                StringList$$1 = null;
            } else {
                StringList$$1 = new ArrayList<java.lang.String>(int$$3);
                for (int int$$4 = 0; int$$4 < int$$3; int$$4++) {
                    StringList$$1.add(parcel$$1.readString());
                }
            }
            InjectionUtil.setField(com.galvora.livepollforfacebook.models.Page.class, page$$2, "perms", StringList$$1);
            // Maps the parcel's own key to this page, so later back references written with that
            // key resolve to the same object.
            identityCollection$$1.put(int$$1, page$$2);
        }
        return page$$2;
    }
}
