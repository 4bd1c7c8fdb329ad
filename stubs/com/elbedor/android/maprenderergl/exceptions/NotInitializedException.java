// Stand-in for the native map renderer's exception (not served): the map view is not ready yet.
package com.elbedor.android.maprenderergl.exceptions;

public class NotInitializedException extends Exception {
    public NotInitializedException(String message) {
        super(message);
    }
}
