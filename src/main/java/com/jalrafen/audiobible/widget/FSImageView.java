package com.jalrafen.audiobible.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a placeholder, then the picture at a URL once it has loaded off the main thread.
 */
public class FSImageView extends ImageView {

    private static final ExecutorService loader = Executors.newCachedThreadPool();

    private String url;

    public FSImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageURL(String url) {
        setImageURL(url, 0);
    }

    /**
     * A URL that can't load leaves the placeholder; a recycled view shows only its latest URL.
     */
    public void setImageURL(String url, int placeholderResId) {

        this.url = url;
        setImageResource(placeholderResId);

        loader.execute(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    post(() -> {
                        if (url.equals(this.url)) {
                            setImageBitmap(bitmap);
                        }
                    });
                }
            } catch (IOException ex) {
                // The placeholder stays.
            }
        });
    }
}
