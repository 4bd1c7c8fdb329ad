/*
 * Adds to the model Category a header icon that, unless overridden, reuses the photo placeholder
 * drawable.
 */
package com.elbedor.android.lib.poi;

/**
 * The category of a Place: an online or offline category, with a header image.
 */
public interface Category extends com.elbedor.android.lib.model.Category {

    default int getCategoryHeaderIconDrawableResourceId() {
        return getPhotoPlaceholderDrawableResourceId();
    }
}
