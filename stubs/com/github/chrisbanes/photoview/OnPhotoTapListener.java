/*
 * Stand-in for PhotoView's OnPhotoTapListener (com.github.chrisbanes.photoview, not served by any
 * registry): x and y are the tap's place as fractions (0..1) of the view.
 */
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
