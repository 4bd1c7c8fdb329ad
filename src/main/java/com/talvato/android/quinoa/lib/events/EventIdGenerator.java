/*
 * Produces a random UUID string as the id of each written event.
 */
package com.talvato.android.quinoa.lib.events;

import java.util.UUID;

public class EventIdGenerator {

	public String generate() {
		return UUID.randomUUID().toString();
	}
}
