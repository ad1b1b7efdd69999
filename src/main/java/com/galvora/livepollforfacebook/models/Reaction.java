/*
 * Reaction kinds a poll option can use, parcelled by constant name.
 */
package com.galvora.livepollforfacebook.models;

public enum Reaction {
    like,
    love,
    haha,
    wow,
    sad,
    angry
}
