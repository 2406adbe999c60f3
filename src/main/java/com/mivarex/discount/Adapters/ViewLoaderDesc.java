/*
 * Holds a list position, the view currently showing it and that view's download task.
 */
package com.mivarex.discount.Adapters;

import android.view.View;

import com.mivarex.discount.ImageDownloaderTask;

public class ViewLoaderDesc {
	public int index;
	public View rootView;
	
	public ImageDownloaderTask task;
}
