/*
 * Both byte counts are final and set only in the constructor, so a GuideSize never changes once
 * created.
 */
package com.elbedor.android.lib.model;

/**
 * Download sizes of a guide in bytes: the map and its articles in the current language.
 */
public class GuideSize {
    private final long mapSize;
    private final long wikiSize;

    public GuideSize(long mapSize, long wikiSize) {
        this.mapSize = mapSize;
        this.wikiSize = wikiSize;
    }
}
