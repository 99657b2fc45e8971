/*
 * Stand-in for Fresco's SimpleDraweeView (served, but its native image pipeline cannot load on the
 * JVM): an ImageView that takes its image from a URI, fetching http(s) images off the main thread and
 * showing them when they arrive, unless another URI was set meanwhile.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
    private Uri uri;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageURI(final Uri uri) {
        this.uri = uri;
        String scheme = uri == null ? null : uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            // Other schemes load at once through ImageView, where Fresco would load them off the
            // main thread.
            super.setImageURI(uri);
            return;
        }
        setImageDrawable(null);
        // Each http(s) URI gets its own thread and download, without the memory or disk cache
        // Fresco keeps.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(uri);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && uri.equals(SimpleDraweeView.this.uri)) {
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }, "drawee-fetch").start();
    }

    private static Bitmap fetch(Uri uri) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            Log.w("SimpleDraweeView", "cannot load " + uri + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
