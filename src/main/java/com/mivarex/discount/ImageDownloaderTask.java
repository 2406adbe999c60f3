/*
 * Fetches a bitmap off the main thread, looking in ImagesCacheManager by imageName first.
 * onPostExecute then caches and shows the result. ImageLoader passes the URL both as imageName and
 * as the execute argument.
 */
package com.mivarex.discount;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads one image into an ImageView, reusing a bitmap already cached under imageName before going
 * to the network.
 */
public class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {
    ImageView bmImage;
    String imageName;

    public ImageDownloaderTask(ImageView bmImage, String imageName) {
        this.imageName = imageName;
        this.bmImage = bmImage;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {


        // Runs on the background thread, so the cache lookup happens off the main thread.
        Bitmap bitmap = ImagesCacheManager.getInstance().imageByName(imageName);
        // A cached hit skips the request entirely, so urls[0] is read only on a miss.
        if (bitmap != null)   return bitmap;

        String urldisplay = urls[0];
        bitmap = null;
        InputStream in = null;
        try {
            Log.d("REQUEST", urldisplay);
            in = new URL(urldisplay).openStream();
            // decodeStream returns null for data that is not an image, which onPostExecute treats
            // like a failed download.
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {


        // On a failed download or decode the view and the cache stay unchanged.
        if (result != null) {
            // Runs on the main thread, which is why the view may be updated here. A bitmap that
            // came from the cache is stored again under the same name.
            ImagesCacheManager.getInstance().addImage(result, imageName);
            bmImage.setImageBitmap(result);
        }

    }
}
