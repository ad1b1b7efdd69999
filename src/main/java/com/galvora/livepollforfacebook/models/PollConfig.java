/*
 * Holds the settings of one poll, filled in through setters and passed between Android components
 * by Parceler. PollConfig$$Parcelable reads the package-private fields directly and the private
 * ones by reflection. Reactions and images are kept as ArrayLists for slot-by-slot editing but are
 * exchanged as arrays through their getters and setters. equals and hashCode cover only reactions,
 * title, images, postDescription and postTitle.
 */
package com.galvora.livepollforfacebook.models;

import java.util.ArrayList;
import java.util.Arrays;

import org.parceler.Parcel;

@Parcel
public class PollConfig {

    String title;
    /**
     * One reaction per poll option slot, edited by index through setReaction.
     */
    ArrayList<Reaction> reactions;
    ArrayList<String> images;
    private String contentId;
    private String streamUrl;
    private Page page;

    private String postDescription;
    private String postTitle;
    private PostPrivacy privacy;
    private String logRef;
    private String backgroundImage;
    private String[] reactionTexts;
    private boolean premium;

    /**
     * Returns a new array on each call, so changing it does not alter the config; reactions must
     * already be set.
     */
    public Reaction[] getReactions() {
        return reactions.toArray(new Reaction[0]);
    }

    public void setReactions(Reaction[] reactions) {
        // Copies the array into a fresh list, so later edits to the caller's array don't show here
        // and the list can grow in setReaction.
        this.reactions = new ArrayList<>(Arrays.asList(reactions));
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String[] getImages() {
        return images.toArray(new String[0]);
    }

    public void setImages(String[] images) {
        this.images = new ArrayList<>(Arrays.asList(images));
    }

    public void setStreamUrl(String streamUrl) {
         this.streamUrl = streamUrl;
    }

    public String getStreamUrl(){
        return this.streamUrl;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    public void setPostDescription(String postDescription) {
        this.postDescription = postDescription;
    }

    public String getPostDescription() {
        return this.postDescription;
    }

    public void setPostTitle(String postTitle) {
        this.postTitle = postTitle;
    }

    public String getPostTitle() {
        return this.postTitle;
    }

    public void setPrivacy(PostPrivacy privacy) {
        this.privacy = privacy;
    }

    public PostPrivacy getPrivacy() {
        return privacy;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public Page getPage() {
        return this.page;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PollConfig that = (PollConfig) o;

        // Lists are compared element by element in order, so the same reactions in a different
        // order make the configs unequal.
        if (!Arrays.equals(reactions.toArray(), that.reactions.toArray())) return false;
        if (!title.equals(that.title)) return false;
        if (!Arrays.equals(images.toArray(), that.images.toArray())) return false;
        if (!postDescription.equals(that.postDescription)) return false;
        return postTitle.equals(that.postTitle);

    }

    @Override
    public int hashCode() {
        // Combines the same five fields that equals checks, using the usual 31 multiplier, so
        // equal configs get equal hashes.
        int result = Arrays.hashCode(reactions.toArray());
        result = 31 * result + title.hashCode();
        result = 31 * result + Arrays.hashCode(images.toArray());
        result = 31 * result + postDescription.hashCode();
        result = 31 * result + postTitle.hashCode();
        return result;
    }

    public void setLogRef(String logRef) {
        this.logRef = logRef;
    }

    public String getLogRef(){
        return this.logRef;
    }

    /**
     * Defaults to 2 when no setter has been called; a config read from a parcel takes the stored
     * value instead.
     */
    private int count = 2;

    public void setPollItemCount(int count){
        this.count = count;
    }

    public int getPollItemCount(){
        return this.count;
    }

    /**
     * Replaces the image at an existing index and otherwise inserts at imageIndex. With 2 images,
     * index 1 replaces and index 2 appends, so images must already be set and the index may not
     * exceed the current size.
     */
    public void setImage(int imageIndex, String s) {
        if(this.images.size() > imageIndex){
            this.images.set(imageIndex, s);
        }else{
            this.images.add(imageIndex, s);
        }
    }

    /**
     * Follows the same replace-or-insert rule as setImage, applied to reactions.
     */
    public void setReaction(int reactionIndex, Reaction reaction) {
        if(this.reactions.size() > reactionIndex){
            this.reactions.set(reactionIndex, reaction);
        }else{
            this.reactions.add(reactionIndex, reaction);
        }
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    /**
     * Keeps the given array itself rather than a copy, so later changes made by the caller show
     * through, unlike setImages.
     */
    public void setReactionTexts(String[] reactionTexts) {
        this.reactionTexts = reactionTexts;
    }

    public String[] getReactionTexts() {
        return reactionTexts;
    }
}
