/*
 * Names two event streams: regular and high-frequency.
 */
package com.talvato.android.quinoa.lib.events;

public enum EventType {
	REGULAR,
	HIGH_FREQUENCY
}
