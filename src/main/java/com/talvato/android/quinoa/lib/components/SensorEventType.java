/*
 * Event kinds. Both writers record the number, not the name: the JSON "type" field and the third
 * CSV column.
 */
package com.talvato.android.quinoa.lib.components;

public enum SensorEventType {
	LOW_MEMORY(1),
	TRIM_MEMORY(2),
	SKIP_DEPARTURE_DATA_COLLECTION(3),
	SKIP_DATA_COLLECTION(4),
	LOCATION(5),
	VISIT(6),
	ACCELEROMETER(7),
	VISIT_ANNOTATION(8);

	private final int value;

	SensorEventType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
