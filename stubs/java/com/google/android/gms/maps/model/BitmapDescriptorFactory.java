/*
 * Stand-in for Google Maps' BitmapDescriptorFactory (Play services maps, not available here).
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, null);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        // The renderer may reuse the bitmap (a drawing cache), so the marker keeps its own copy.
        return new BitmapDescriptor(0, image == null ? null : image.copy(
                image.getConfig() != null ? image.getConfig() : Bitmap.Config.ARGB_8888, false));
    }
}
