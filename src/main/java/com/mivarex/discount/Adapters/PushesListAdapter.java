/*
 * Lists push notifications as rows showing a title, a brand name and an HTML-rendered description,
 * coloured by read state. The factory also loads brand records from a JSON file on external
 * storage, once, and each row looks up its brand name by id in that list. getView inflates or
 * reuses a row and updateValues fills it. The file is read on the calling thread, and the brand
 * list comes out empty when storage or the file is unavailable.
 */
package com.mivarex.discount.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivarex.discount.ContentLoader.BrandModel;
import com.mivarex.discount.ContentLoader.PushModel;
import com.mivarex.discount.R;
import com.mivarex.discount.RootAcvitity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushesListAdapter extends BaseAdapter
{
	private ArrayList<PushModel> pushesList = null;
	private LayoutInflater inflater = null;
	private ArrayList<BrandModel> brandsList = null;

	 public static PushesListAdapter createPushesListAdapter ( ArrayList<PushModel> pushesList )
	 {
		 PushesListAdapter result = new PushesListAdapter();
		 result.pushesList = pushesList;
		 // A snapshot taken at creation; later changes to the brands file are not picked up by
		 // this adapter.
		 result.brandsList = PushesListAdapter.getBrandsArr();

		 return result;

	 }

	public PushesListAdapter ()
	 {

		 // Needs the root activity instance to exist before construction.
		 this.inflater = (LayoutInflater) RootAcvitity.rootAcvitityInstance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 
	 }
	 
	@Override
	public int getCount() 
	{
		return this.pushesList.size();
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
			vi = this.inflater.inflate(R.layout.list_element_push, parent, false);

		}
		
		PushModel pushModel = this.pushesList.get(position);
		
		updateValues (vi, pushModel, position);
		
		return vi;
	}

	public void updateValues (View targetView, PushModel pushModel, int index)
	{
		TextView textTitle = (TextView)targetView.findViewById(R.id.element_push_title);
		TextView textBrand = (TextView)targetView.findViewById(R.id.element_push_brand);
		TextView textDesc = (TextView)targetView.findViewById(R.id.element_push_desc);
		View view = targetView.findViewById(R.id.left);
		
		textTitle.setText(pushModel.name);
		textBrand.setText(getBrandsById(pushModel.brand_id));
		// Html.fromHtml turns the description's markup into styled text rather than showing the
		// raw tags.
		textDesc.setText(Html.fromHtml(pushModel.description));

		ImageView image = (ImageView)targetView.findViewById(R.id.element_icon_push);
		ImageView image2 = (ImageView)targetView.findViewById(R.id.element_icon_arrow);
		
		// Read items get grey text, a grey side strip and inactive icons; unread items get pink
		// ones and active icons, so a recycled row shows its own state.
		if(pushModel.bIsRead)
		{
			image.setImageResource(R.drawable.tab_icon_push2);
			image2.setImageResource(R.drawable.push_element_arrow);
			textBrand.setTextColor(Color.parseColor("#ffa8a9aa"));
			view.setBackgroundColor(Color.parseColor("#ffa8a9aa"));
		}
		else
		{
			image.setImageResource(R.drawable.tab_icon_push2_active);
			image2.setImageResource(R.drawable.push_element_arrow_active);
			textBrand.setTextColor(targetView.getResources().getColor(R.color.pink));
			view.setBackgroundColor(targetView.getResources().getColor(R.color.pink));
		}
	}

	/**
	 * Linear scan that returns the name of the first brand whose id matches, or null when none
	 * does.
	 */
	public String getBrandsById(int brandId)
	{

		for (int i = 0; i<brandsList.size(); i++)
		{
			if (brandsList.get(i).id ==brandId)
				return brandsList.get(i).name;
		}
		return null;
	}

	/**
	 * Builds brand models from the stored array; a missing or unreadable file yields an empty
	 * list, and a JSON error partway through keeps the brands parsed before it.
	 */
	public static ArrayList<BrandModel> getBrandsArr()
	{
		ArrayList<BrandModel> brandsList = new ArrayList<BrandModel>();

		try
		{
			JSONArray jObj = readFileSD("brands");
			if (jObj!=null)
			{
				for (int i = 0; i < jObj.length(); i++)
				{
					JSONObject objItem = jObj.getJSONObject(i);

					brandsList.add(BrandModel.createBrandModel(objItem));
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return brandsList;
	}

	/**
	 * Looks for the named file in the dapp/imagecache folder on external storage. Returns null
	 * when storage is not mounted, the file is missing or reading fails; a failed parse returns
	 * whatever an earlier line produced, otherwise null.
	 */
	public static JSONArray readFileSD(String FILENAME_SD)
	{
		JSONArray jObj = null;
		// проверяем доступность SD
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return jObj;
		}
		// получаем путь к SD
		File sdPath = Environment.getExternalStorageDirectory();
		// добавляем свой каталог к пути
		sdPath = new File(sdPath.getAbsolutePath() + "/dapp/imagecache/");
		// формируем объект File, который содержит путь к файлу
		File sdFile = new File(sdPath, FILENAME_SD);
		try {
			// открываем поток для чтения
			BufferedReader br = new BufferedReader(new FileReader(sdFile));
			try {
				String str = "";
				// читаем содержимое
				while ((str = br.readLine()) != null) {
					jObj = new JSONArray(str);
				}
			} finally {
				// Runs even when a line fails to parse, so the reader is closed before the
				// exception reaches the catch clauses below.
				br.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (JSONException e) {
			Log.e("JSON Parser", "Error parsing data " + e.toString());
		}

		return jObj;
	}

}
