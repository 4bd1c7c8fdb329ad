/*
 * One A/B-test option with a fixed id and a share of users. The share can only change through
 * scalePercentage, which multiplies it in place.
 */
package com.elbedor.android.lib.common.helpers.abtests;

/**
 * One option of an A/B test: the decision's declared number and its share of the users.
 */
public class Possibility {

    private final int id;
    private float percentage;

    public Possibility(int id, float percentage) {
        this.id = id;
        this.percentage = percentage;
    }

    public int getId() {
        return id;
    }

    public float getPercentage() {
        return percentage;
    }

    /**
     * For example, a share of 40 scaled by 0.5 becomes 20.
     */
    public void scalePercentage(float factor) {
        percentage *= factor;
    }
}
