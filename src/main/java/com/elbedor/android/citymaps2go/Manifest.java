/*
 * Holds the name of the C2D message permission as a constant string.
 */
package com.elbedor.android.citymaps2go;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.elbedor.android.citymaps2gofull.permission.C2D_MESSAGE";
    }
}
