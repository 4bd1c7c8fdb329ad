/*
 * Arms of the discover notifications test, each with a numeric id, a share of users and a name;
 * the three shares add up to 1. fromOrdinal maps a stored id back to its arm through a lookup
 * table built once.
 */
package com.elbedor.android.lib.common.helpers.abtests;

import java.util.HashMap;

public enum ABTestDiscoverNotifications implements ABTestDecision{
    /**
     * Changing one share means changing another as well, to keep the total at 1 (0.1 + 0.45 +
     * 0.45).
     */
    CONTROL_GROUP(0, 0.1F, "control"),
    NEW_STORIES_BUBBLE(1, 0.45F, "new_stories_bubble"),
    NEW_STORIES_BUBBLE_AND_DRAWER(2, 0.45F, "new_stories_bubble_and_drawer");

    private static HashMap<Integer, ABTestDiscoverNotifications> ordinals;

    static {
        // Runs after the constants, which are created first, so values() holds all three.
        ordinals = new HashMap<>();
        for (ABTestDiscoverNotifications value : ABTestDiscoverNotifications.values()) {
            ordinals.put(value.ordinal, value);
        }
    }

    private int ordinal;
    private float percentage;
    private String name;

    ABTestDiscoverNotifications(int ordinal, float percentage, String name) {
        this.ordinal = ordinal;
        this.percentage = percentage;
        this.name = name;
    }

    public static ABTestDiscoverNotifications fromOrdinal(int ordinal) {
        // Returns null for an id that no arm has.
        return ordinals.get(ordinal);
    }

    public boolean isControlGroup() {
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

    /**
     * Hands the id and share to Possibility.
     */
    public Possibility asPossibility() {
        return new Possibility(ordinal, percentage);
    }
}
