/*
 * Callback interface with a single no-argument method, used as a completion hook.
 */
package com.elbedor.android.lib.common;

/**
 * Run by the map renderer when a camera animation ends, possibly off the UI thread.
 */
public interface JNICallback {
    void run();
}
