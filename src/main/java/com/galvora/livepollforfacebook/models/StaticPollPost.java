/*
 * Plain holder pairing a poll's title with the id of its post.
 */
package com.galvora.livepollforfacebook.models;

public class StaticPollPost {
    String title;
    String postId;

    public StaticPollPost(String title, String postId) {
        this.title = title;
        this.postId = postId;
    }
}
