/*
 * Arms of the POI screen recommendations test, looked up by numeric id through fromOrdinal. All of
 * the share sits on FSQ_SIMILAR; the other three arms, the control group included, have a share of
 * 0 but can still be resolved by id.
 */
package com.elbedor.android.lib.common.helpers.abtests;

import java.util.HashMap;

public enum ABTestPoiScreenPoiRecommendations implements ABTestDecision {
    /**
     * The shares add up to 1: 0 + 0 + 1 + 0.
     */
    CONTROL_GROUP(0, 0f, "control_group"),
    ALGOLIA(1, 0f, "algolia"),
    FSQ_SIMILAR(2, 1f, "fsq_similar"),
    STORIES(3, 0f, "stories");

    private static HashMap<Integer, ABTestPoiScreenPoiRecommendations> ordinals;

    static {
        // Filled from values() after all four constants exist; the map key is the declared id
        // field.
        ordinals = new HashMap<>();
        for (ABTestPoiScreenPoiRecommendations value : ABTestPoiScreenPoiRecommendations.values()) {
            ordinals.put(value.ordinal, value);
        }
    }

    private int ordinal;
    private float percentage;
    private String name;

    ABTestPoiScreenPoiRecommendations(int ordinal, float percentage, String name) {
        this.ordinal = ordinal;
        this.percentage = percentage;
        this.name = name;
    }

    public static ABTestPoiScreenPoiRecommendations fromOrdinal(int ordinal) {
        // Returns null for an unknown id.
        return ordinals.get(ordinal);
    }

    public boolean isControlGroup() {
        // Compares by identity of the enum constant.
        return this.equals(CONTROL_GROUP);
    }

    public int getOrdinal() {
        return ordinal;
    }

    public float getPercentage() {
        return percentage;
    }

    public String getName() {
        return name;
    }

    public Possibility asPossibility() {
        return new Possibility(ordinal, percentage);
    }
}
