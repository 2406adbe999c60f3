package com.mivarex.discount.ImageLoaderWithCache;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.mivarex.discount.ImageDowlnoaderTask;
import com.mivarex.discount.ImagesCacheManager;

/**
 * Shows images by URL: a bitmap already in ImagesCacheManager is set at once, any other is
 * downloaded off the main thread by ImageDowlnoaderTask, which caches it under its URL.
 */
public class ImageLoader {
    /**
     * The cache is shared, so the context is not kept.
     */
    public ImageLoader(Context context) {
    }

    public void DisplayImage(String url, ImageView imageView) {
        if (url == null || url.length() == 0) {
            return;
        }
        Bitmap cached = ImagesCacheManager.getInstance().imageByName(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
        } else {
            new ImageDowlnoaderTask(imageView, url).execute(url);
        }
    }
}
