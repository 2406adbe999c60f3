/*
 * Supplies square grid cells for coupons, each with a rounded background image, discount, name and
 * a valid-until date. getView inflates or reuses a cell and updateValues fills it from the coupon
 * at that position, loading images through the ImageLoader built in the constructor. Cell size
 * comes from the screen width so two cells share a row. The constructor reads services from the
 * root activity instance, which must already exist.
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
import android.widget.TextView;

import com.mivarex.discount.ContentLoader.CouponModel;
import com.mivarex.discount.ImageLoaderWithCache.ImageLoader;
import com.mivarex.discount.Managers.ImageViewRounded;
import com.mivarex.discount.R;
import com.mivarex.discount.RootAcvitity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class CouponsListAdapter extends BaseAdapter
{
	private ArrayList<CouponModel> couponsList = null;
	
	private ArrayList<ViewLoaderDesc> loadersCache = new ArrayList<ViewLoaderDesc>(); 
	
	private LayoutInflater inflater = null;
	
	private AbsListView.LayoutParams LayoutSize;
	
	public ImageLoader imageLoader;
	
	 public static CouponsListAdapter createCouponsListAdapter ( ArrayList<CouponModel> couponsList )
	 {
		 CouponsListAdapter result = new CouponsListAdapter();
		 // The list is kept as given, and getCount calls size on it, so it must not be null.
		 result.couponsList = couponsList;
		 
		 return result;
		 
	 }
	 
	public CouponsListAdapter ()
	 {
		 WindowManager wm = (WindowManager) RootAcvitity.rootAcvitityInstance.getSystemService(Context.WINDOW_SERVICE);
		 Display display = wm.getDefaultDisplay();
		 
		 this.inflater = (LayoutInflater) RootAcvitity.rootAcvitityInstance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 
		 this.imageLoader = new ImageLoader(RootAcvitity.rootAcvitityInstance.getApplicationContext());
		 
			 Point size = new Point ();
			 display.getSize (size);
	
			 int width = size.x;		    
			 // Dividing by 2.08 leaves a small margin beside two cells: a 1080 px display gives
			 // 1080 / 2.08 = 519.23, truncated to 519 px per side.
			 float element_w = width/2.08f;
		 		
		 	 this.LayoutSize = new AbsListView.LayoutParams((int)element_w, (int)element_w);
		 

	 }
	 
	@Override
	public int getCount() 
	{
		return this.couponsList.size();
	}

	@Override
	public Object getItem(int arg0) 
	{
		return null;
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
		
		if (vi==null)
		{	 
			// Only freshly inflated cells get the square layout params; recycled ones keep theirs.
			vi = this.inflater.inflate(R.layout.list_element_coupon, parent, false);
			vi.setLayoutParams(this.LayoutSize);
		}
		
		CouponModel couponModel = this.couponsList.get(position);
		
		updateValues (vi, couponModel, position);
		
		return vi;
	}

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
	
	/**
	 * Every field is rewritten on each call, so a recycled cell never shows the previous coupon's
	 * values.
	 */
	public void updateValues (View targetView, CouponModel couponModel, int index)
	{
		ImageViewRounded imageLogo = (ImageViewRounded)targetView.findViewById(R.id.image_background);
	
		this.imageLoader.DisplayImage(couponModel.image, imageLogo);
		
		TextView textContentTitle = (TextView)targetView.findViewById(R.id.text_content_title);
		TextView textDiscount = (TextView)targetView.findViewById(R.id.text_discount);
		TextView titleDiscount = (TextView)targetView.findViewById(R.id.title_coupon);
		
		
		textDiscount.setText(couponModel.discount);
		titleDiscount.setText(couponModel.name);
		
		
		TimeZone tz = TimeZone.getDefault();
		Calendar cal = GregorianCalendar.getInstance(tz);
		// The local zone's offset from GMT at the current moment, in milliseconds.
		int offsetInMillis = tz.getOffset(cal.getTimeInMillis());


		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		// active_to is in seconds, hence the factor of 1000; adding the local offset and then
		// formatting in GMT prints the local calendar day, e.g. 86399 s with a +2 h offset becomes
		// 93599 s, which falls on the next day, as it does in local time.
		Date date2 = new Date( couponModel.active_to * 1000L +offsetInMillis );

		textContentTitle.setText("Діє до " + sdf.format(date2));
	}
	
}
