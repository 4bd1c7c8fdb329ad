/*
 * Checked exception wrapping the cause of a failed write; FileHelper.unZip(String, String) throws
 * it for any IOException.
 */
package com.elbedor.android.lib.common.exceptions;

public class ExternalStorageWriteException extends Exception {

    public ExternalStorageWriteException(Throwable cause) {
        super(cause);
    }
}
