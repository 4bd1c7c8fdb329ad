/*
 * Checked exception for content that cannot be got; FileHelper.downloadFile throws it with a
 * message for a non-2xx status and wrapping other I/O failures.
 */
package com.elbedor.android.lib.common.exceptions;

public class NotAvailableException extends Exception {

    public NotAvailableException(String message) {
        super(message);
    }

    public NotAvailableException(Throwable cause) {
        super(cause);
    }
}
