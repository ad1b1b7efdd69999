package com.galvora.livepollforfacebook.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.parceler.Parcel;

/**
 * An account the poll can be published to: the user ("me") or one of the user's pages, as one
 * entry of Graph me/accounts. Parceled through Page$$Parcelable.
 */
@Parcel
public class Page {

    private String id;
    private String name;
    @SerializedName("access_token")
    private String accessToken;
    private List<String> perms;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public List<String> getPerms() {
        return perms;
    }

    /**
     * The account spinner shows this text for the entry.
     */
    @Override
    public String toString() {
        return name;
    }
}
