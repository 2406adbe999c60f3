/*
 * Keeps a process-wide list of bitmaps keyed by name, reached through the single instance from
 * getInstance. addImage stores a bitmap only when imageByName finds no entry with that name, so
 * the first bitmap under a name wins. clearCache recycles every stored bitmap and empties the
 * list. All three methods synchronize on the instance.
 */
package com.mivarex.discount;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Простой менеджер изображений
 */
public class ImagesCacheManager {
    protected ArrayList<ImageCacheDesc> cache = new ArrayList<ImageCacheDesc>();
    class ImageCacheDesc {
        public String url;
        public String name;
        public Bitmap image;
        public boolean bInUse;
    }
    private static ImagesCacheManager instance = new ImagesCacheManager();
    protected ImagesCacheManager() {}
    public static ImagesCacheManager getInstance() {return instance;}
    /**
     * After this runs, any bitmap handed out earlier is recycled and must not be drawn again.
     */
    public synchronized void  clearCache() {
        for (int i = 0; i < cache.size(); i++) {
            ImageCacheDesc desc = cache.get(i);
            if (desc.image != null) desc.image.recycle();
        }
        cache.clear();
    }
    public synchronized void addImage(Bitmap image, String name) {
        Bitmap result = imageByName(name);
        // If an entry with this name already exists, the passed bitmap is not stored and the
        // caller keeps ownership of it.
        if (result == null) {
            ImageCacheDesc desc = new ImageCacheDesc();
            desc.image = image;
            desc.name = name;
            desc.bInUse = true;
            cache.add(desc);
        }
    }
    public synchronized Bitmap imageByName(String name) {
        Bitmap image = null;
        for (int i = 0; i < cache.size(); i++) {
            ImageCacheDesc desc = cache.get(i);
            // The name must not be null. The scan is linear and stops at the first match.
            if (name.equals(desc.name)) {
                image = desc.image;
                break;
            }
        }
        return image;
    }
}
