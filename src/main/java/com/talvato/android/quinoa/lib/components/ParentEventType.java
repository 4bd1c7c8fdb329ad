/*
 * Kind of parent event an AppContext belongs to; only visits exist.
 */
package com.talvato.android.quinoa.lib.components;

public enum ParentEventType {
	VISIT
}
