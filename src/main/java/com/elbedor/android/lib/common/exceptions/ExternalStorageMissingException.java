/*
 * Checked exception carrying only a message, for when external storage is missing.
 */
package com.elbedor.android.lib.common.exceptions;

public class ExternalStorageMissingException extends Exception {

    public ExternalStorageMissingException(String message) {
        super(message);
    }
}
