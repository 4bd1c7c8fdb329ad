/*
 * Lets a screen supply the name under which trackers report it.
 */
package com.elbedor.android.lib.common.tracking;

/**
 * A screen that reports itself to the trackers under this name.
 */
public interface NamedScreen {
    String getScreenName();
}
