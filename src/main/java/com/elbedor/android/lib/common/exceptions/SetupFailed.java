/*
 * Checked exception that only wraps the cause of a failed setup.
 */
package com.elbedor.android.lib.common.exceptions;

public class SetupFailed extends Exception {

    public SetupFailed(Throwable cause) {
        super(cause);
    }
}
