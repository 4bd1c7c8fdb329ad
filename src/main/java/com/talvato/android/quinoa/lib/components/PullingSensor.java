/*
 * Sensor contract: start begins delivering events to a recorder, and stop ends it.
 */
package com.talvato.android.quinoa.lib.components;

/**
 * One sensor that records events between start and stop.
 */
public interface PullingSensor {

	/**
	 * Returns false when the sensor cannot run (absent, or its permission missing).
	 */
	boolean start();

	void stop();
}
