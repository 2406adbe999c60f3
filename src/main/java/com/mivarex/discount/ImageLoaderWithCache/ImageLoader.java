/*
 * A thin front for ImageDownloaderTask: each DisplayImage call starts one task keyed by its URL.
 */
package com.mivarex.discount.ImageLoaderWithCache;

import android.content.Context;
import android.widget.ImageView;

import com.mivarex.discount.ImageDownloaderTask;

/**
 * Shows images by URL through ImageDownloaderTask, which takes a bitmap already in
 * ImagesCacheManager or downloads it off the main thread and caches it under its URL.
 */
public class ImageLoader {
    /**
     * The cache is shared, so the context is not kept.
     */
    public ImageLoader(Context context) {
    }

    public void DisplayImage(String url, ImageView imageView) {
        // A null or empty URL starts no task, so the view keeps whatever image it already had.
        if (url == null || url.length() == 0) {
            return;
        }
        // With AsyncTask's default serial executor, these downloads run one after another.
        new ImageDownloaderTask(imageView, url).execute(url);
    }
}
