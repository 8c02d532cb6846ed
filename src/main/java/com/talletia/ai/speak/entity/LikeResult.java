/*
 * MusicInfo subtype whose only member overrides clone, delegating to the superclass.
 */
package com.talletia.ai.speak.entity;

public class LikeResult extends MusicInfo{
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
