/*
 * Contract for one arm of an A/B test: its control flag, ordinal, share of users and name.
 */
package com.elbedor.android.lib.common.helpers.abtests;

public interface ABTestDecision {
    boolean isControlGroup();

    int getOrdinal();

    float getPercentage();

    String getName();

    Possibility asPossibility();
}
