package com.elbedor.android.lib.model;

/**
 * A recommended place; MapObject.getRecommendations() has none yet.
 */
public class Recommendation {
}
