/*
 * Holds this app's C2D_MESSAGE permission name as a string constant.
 */
package com.elbedor.android;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.elbedor.android.citymaps2gofull.permission.C2D_MESSAGE";
	}
}
