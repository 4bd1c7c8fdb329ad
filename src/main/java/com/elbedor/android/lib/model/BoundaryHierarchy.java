/*
 * Parcelable contract exposing a text description of a boundary.
 */
package com.elbedor.android.lib.model;

import android.os.Parcelable;

public interface BoundaryHierarchy extends Parcelable {

    String getBoundaryDescription();
}
