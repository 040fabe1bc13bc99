/*
 * Shows pending audience requests as rows, each with a round profile picture, an accept button
 * labelled with the user's name, and either a reject button or a progress bar. A tap on either
 * button, while the entry's status is 11, sets that entry to 12 and refreshes the list so the row
 * shows the progress bar. It then starts ManageRequestAsynctask with the bean and an action code:
 * 0 for accept, 1 for reject. The fragment given to the constructor is handed to that task.
 * Without a connection, the hosting activity shows an error instead, so the context must be a
 * BaseTabActivity for that path and an Activity for the constructor's cast.
 */
package com.app.redcall.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.app.redcall.asynctask.audience.ManageRequestAsynctask;
import com.app.redcall.beans.UserBean;
import com.app.redcall.helper.CheckConnection;
import com.app.redcall.helper.GalleVioHelper;
import com.app.redcall.imageloader.ImageLoaderCircular;
import com.app.redcall.utils.Converter;
import com.galleVio.BaseTabActivity;
import com.galleVio.R;

import java.util.ArrayList;

/**
 * request adapter for audience 
 *
 */
public class RequestAdapter extends BaseAdapter{

	private LayoutInflater inflator;
	private ViewHolder holder;
	private ArrayList<UserBean> list;
	private ImageLoaderCircular imageLoader;
	private Context context; 
	private Fragment frag;
	/**
	 * Constructor for Request adapter
	 * @param con - Context
	 * @param objects - ArrayList of UserBean
	 * @param frag - fragment that handles the request result
	 */
	public RequestAdapter(Context con,ArrayList<UserBean> objects,Fragment frag) {
		this.list = objects;
		this.inflator = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The loader size is the profile_pic_size dimension, read in pixels and truncated to int,
		// then passed through the dp-to-px converter; the cast requires the context to be an
		// Activity.
		this.imageLoader = new ImageLoaderCircular(con,Converter.dpToPxConvert((Activity)con, (int)con.getResources().getDimension(R.dimen.profile_pic_size)));
		this.context = con;
		this.frag = frag;
	}

	@Override
	public int getCount() {
		return list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflator.inflate(R.layout.inflate_request, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.inflateRequestImage);
			holder.btnAccept = (Button) convertView.findViewById(R.id.inflateRequestAcceptBtn);
			holder.btnReject = (Button) convertView.findViewById(R.id.inflateRequestRejectBtn);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.inflateRequestProgress);
			// The buttons are made non-focusable so the list row itself can still take item
			// clicks.
			holder.btnReject.setFocusable(false);
			holder.btnAccept.setFocusable(false);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		// bean for particular index
		final UserBean bean = list.get(position);

		// The placeholder is set first so a recycled row doesn't keep showing the previous user's
		// picture while the new one loads.
		holder.imageView.setImageResource(R.drawable.notification_blank_user);
		if(bean.getImage() != null && bean.getImage().length()>0)
		{
			// The tag holds the full image URL, built from a fixed server prefix plus the bean's
			// image path, or an empty string when there is no path; the loader gets the same URL
			// with the same placeholder.
			holder.imageView.setTag("http://dev.appserver.example"+bean.getImage());
			imageLoader.DisplayCirculerImage("http://dev.appserver.example"+bean.getImage(), holder.imageView,R.drawable.notification_blank_user);
		}
		else{
			holder.imageView.setTag("");
			holder.imageView.setImageResource(R.drawable.notification_blank_user);
		}
		holder.btnAccept.setText(context.getString(R.string.add)+" "+bean.getFirstName()+" "+ bean.getLastName()+" "+context.getString(R.string.toAudience));
		GalleVioHelper.setTypeFace(context, holder.btnAccept, Typeface.BOLD);
		// 11: request can be handled, 12: request in progress
		if(bean.getButtonStatus() == 11){
			holder.btnReject.setVisibility(View.VISIBLE);
			holder.progress.setVisibility(View.INVISIBLE);
		}else{
			holder.btnReject.setVisibility(View.INVISIBLE);
			holder.progress.setVisibility(View.VISIBLE);
		}
		// Listeners are set again on each bind, so they capture this row's bean and position and
		// not those of the item the recycled view showed before.
		holder.btnAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-checking the status when tapped stops a second tap from starting another task
				// while one is already running for this entry.
				if(bean.getButtonStatus() == 11){
					if(CheckConnection.isConnection(context)){
						// The status is changed on the list entry before notifyDataSetChanged, so
						// the redraw already shows the progress state.
						list.get(position).setButtonStatus(12);
						notifyDataSetChanged();
						new ManageRequestAsynctask(context, frag).execute(bean, 0);
					}else{
						((BaseTabActivity)context).showError(context.getString(R.string.internetIssue));
					}

				}
			}
		});
		holder.btnReject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(bean.getButtonStatus() == 11){
					if(CheckConnection.isConnection(context)){
						list.get(position).setButtonStatus(12);
						notifyDataSetChanged();
						// Same flow as accept, but the task gets action code 1.
						new ManageRequestAsynctask(context, frag).execute(bean, 1);
					}else{
						((BaseTabActivity)context).showError(context.getString(R.string.internetIssue));
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * 
	 * holder class for request
	 */

	private static class ViewHolder{
		private ImageView imageView;
		private Button btnAccept;
		private Button btnReject;
		private ProgressBar progress;
	}

}
