/*
 * Supplies square grid cells for brands, each showing a logo, name and discount, and narrows them
 * by category. The factory stores one list as both the full and the visible list, setCategory
 * rebuilds the visible list from the full one and refreshes the grid, and getView inflates or
 * reuses a cell before updateValues fills it. A list of per-position descriptors records which
 * view shows each position. The constructor reads services from the root activity instance, so
 * that instance must exist before any adapter is built.
 */
package com.mivarex.discount.Adapters;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivarex.discount.ContentLoader.BrandModel;
import com.mivarex.discount.ImageLoaderWithCache.ImageLoader;
import com.mivarex.discount.R;
import com.mivarex.discount.RootAcvitity;

import java.util.ArrayList;

public class BrandsListAdapter extends BaseAdapter
{
	/**
	 * The visible list that getCount, getItem and getView read; the full list below stays
	 * unfiltered and is the source for every filter.
	 */
	private ArrayList<BrandModel> brandsList = null;
	private ArrayList<BrandModel> allBrandsList = null;
	
	/**
	 * One descriptor per position ever shown, found by linear search; entries are added but never
	 * removed here.
	 */
	private ArrayList<ViewLoaderDesc> loadersCache = new ArrayList<ViewLoaderDesc>(); 
	
	private LayoutInflater inflater = null;
	
	private int currentCategory = 0;
	
	private AbsListView.LayoutParams LayoutSize;
	
	public ImageLoader imageLoader;
	
	 public static BrandsListAdapter createBrandsListAdapter ( ArrayList<BrandModel> brandsList )
	 {
		 // Both fields end up referring to the same list object, so category 0 shows it unchanged
		 // without copying.
		 BrandsListAdapter result = new BrandsListAdapter();
		 
		 result.brandsList = brandsList;
		 result.allBrandsList = brandsList;
		 
		 return result;
		 
	 }
	 
	public BrandsListAdapter ()
	 {
	
		 WindowManager wm = (WindowManager) RootAcvitity.rootAcvitityInstance.getSystemService(Context.WINDOW_SERVICE);
		 Display display = wm.getDefaultDisplay();
		
		 imageLoader= new ImageLoader(RootAcvitity.rootAcvitityInstance.getApplicationContext());
			
		this.inflater = (LayoutInflater) RootAcvitity.rootAcvitityInstance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		 		Point size = new Point ();
		 		display.getSize (size);
	
		 		int width = size.x;		    
		 		// Cells are square and sized from screen width, so about three fit per row: a 1080
		 		// px wide display gives 1080 / 3.3 = 327.27, truncated to 327 px.
		 		float element_w = width/3.3f;
		 		
		 		this.LayoutSize = new AbsListView.LayoutParams((int)element_w, (int)element_w);
	 }
	 
	@Override
	public int getCount() 
	{
		return this.brandsList.size();
	}

	@Override
	public Object getItem(int arg0) 
	{

		return brandsList.get(arg0);
	}

	/**
	 * Searches the full list rather than the filtered one, matching by id, so the result is a
	 * position in the unfiltered order; if no id matches, the loop runs out and the full list's
	 * size is returned.
	 */
	public int getItemPosition(BrandModel currentBrand)
	{
		int result = 0;
		for(result = 0; result < allBrandsList.size(); result++) 
		{
		    if(currentBrand.id == allBrandsList.get(result).id) 
		    {
		    	break;
		    }
		}

		
		return  result;
	}
	
	@Override
	public long getItemId(int arg0) 
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vi = convertView; 
		
		// Only fresh inflations get the square layout params; a reused view already carries them.
		if (vi==null)
		{	 
			vi = this.inflater.inflate(R.layout.discount_element,parent,false);
			vi.setLayoutParams(this.LayoutSize);
		}
		
		BrandModel brandModel = brandsList.get(position);
				 
		updateValues (vi, brandModel, position);
		
		return vi;
	}

	/**
	 * Linear scan over the descriptors; returns null when the position has never been shown.
	 */
	public ViewLoaderDesc getLoaderByIndex (int index)
	{
		for (int i = 0; i < this.loadersCache.size(); i++) 
		{
			ViewLoaderDesc desc_i = this.loadersCache.get(i);
			if (desc_i.index == index)
				return desc_i;
		}
		
		return null;
	}
	
	
	public void updateValues (View targetView, BrandModel brandModel, int index)
	{
		
		ViewLoaderDesc newLoader;
		
		ViewLoaderDesc oldLoader = getLoaderByIndex (index);
		
		// A new position gets a descriptor; a known one is reused after cancelling any task stored
		// on it, so the task's earlier work does not carry over.
		if (oldLoader==null)
		{
			newLoader = new ViewLoaderDesc ();
			newLoader.index = index;
			this.loadersCache.add(newLoader);
		}
		else
		{
			newLoader = oldLoader;
			if (oldLoader.task!=null)
				oldLoader.task.cancel(true);
		}
		
		ImageView imageLogo = (ImageView)targetView.findViewById(R.id.image_logo);
		 
		newLoader.rootView = targetView;
		 
		this.imageLoader.DisplayImage(brandModel.image, imageLogo);
		 
		TextView textContentTitle = (TextView)targetView.findViewById(R.id.text_content_title);
		TextView textDiscount = (TextView)targetView.findViewById(R.id.text_discount);
			
		textDiscount.setText(brandModel.discount);
		textContentTitle.setText(brandModel.name);
		
	 }
	
	
	/**
	 * Category 0 restores the full list; any other id keeps only brands whose category_id equals
	 * it, in their original order, and may leave the grid empty.
	 */
	public void setCategory (int categoryId)
	{
		this.currentCategory = categoryId;
		
		if (this.currentCategory==0)
			this.brandsList = this.allBrandsList;
		else
		{
			this.brandsList = new ArrayList<BrandModel> ();
			
			for (BrandModel brand_i : this.allBrandsList)
			{
				if (brand_i.category_id == this.currentCategory)
				 this.brandsList.add(brand_i);
			}
		}
		
		notifyDataSetChanged();
	}
}
