/*
 * Feeds a horizontal list with suggested users, each shown as a circular picture and a full name.
 * The count is capped by two values stored in preferences, so items past the cap are never
 * requested even when the list is longer. Pictures load through a circular image loader sized from
 * the profile picture dimension. A blank-user background shows until an image loads, or stays
 * there when the user has no image.
 */
package com.app.redcall.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.redcall.beans.UserBean;
import com.app.redcall.helper.GalleVioHelper;
import com.app.redcall.imageloader.ImageLoaderCircular;
import com.app.redcall.prefrences.GalleVioPreferences;
import com.app.redcall.utils.Converter;
import com.galleVio.R;

import java.util.ArrayList;

/**
 * 
 * horizontal adapter for suggested users
 *
 */
public class SuggestionHorizontalAdapter extends BaseAdapter{

	private LayoutInflater inflator;
	private ViewHolder holder;
	private ArrayList<UserBean> list;
	private ImageLoaderCircular imageLoader;
	private Context context;
	

	/**
	 * Constructor for SuggestionHorizontalAdapter adapter
	 * @param con - Context
	 * @param objects - ArrayList of UserBean
	 */
	public SuggestionHorizontalAdapter(Context con,ArrayList<UserBean> objects) {
		this.list = objects;
		this.context = con;
		this.inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The loader size is the profile_pic_size dimension in pixels, truncated to int and passed
		// through the dp-to-px converter; the cast requires the context to be an Activity.
		this.imageLoader = new ImageLoaderCircular(context,Converter.dpToPxConvert((Activity)context, (int)context.getResources().getDimension(R.dimen.profile_pic_size)));
	}

	@Override
	public int getCount() {
		// shows at most (max count - buffer) suggested users
		GalleVioPreferences pref = GalleVioPreferences.getGalleVioPrefInstance(context);
		// Acts as min(list size, max count minus buffer): a max of 10 and a buffer of 3 give 7
		// with 9 users and 5 with 5 users. The preferences are read again on every call.
		return list.size() < (pref.getSuggestinMaxCount()-pref.getSuggestinBuffer())? list.size() : (pref.getSuggestinMaxCount()-pref.getSuggestinBuffer());
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflator.inflate(R.layout.inflate_suggestion_user, null);
			holder.ivUser = (ImageView) convertView.findViewById(R.id.inflateSuggestionUser);
			holder.tvUser = (TextView) convertView.findViewById(R.id.inflateSuggestionUserName);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		UserBean bean = list.get(position);
		// The bitmap is cleared and the blank background set before loading, so a recycled cell
		// drops the previous user's picture.
		holder.ivUser.setImageBitmap(null);
		holder.ivUser.setBackgroundResource(R.drawable.user_blank);
		if(bean.getImage() != null && bean.getImage().length()>0)
		{
			// The tag holds the full image URL, a fixed server prefix plus the bean's image path,
			// or an empty string when there is no path.
			holder.ivUser.setTag("http://dev.appserver.example"+bean.getImage());
			imageLoader.DisplayCirculerImage("http://dev.appserver.example"+bean.getImage(), holder.ivUser,R.drawable.user_blank);
		}
		else{
			holder.ivUser.setTag("");
			holder.ivUser.setImageBitmap(null);
			holder.ivUser.setBackgroundResource(R.drawable.user_blank);
		}
		// The label is the first and last name joined by one space.
		holder.tvUser.setText(bean.getFirstName()+" "+bean.getLastName());
		GalleVioHelper.setTypeFace(context, holder.tvUser, -1);
		return convertView;
	}

	/**
	 * 
	 *holder class for suggestion
	 */

	private static class ViewHolder{
		private ImageView ivUser;
		private TextView tvUser;
	}
}
