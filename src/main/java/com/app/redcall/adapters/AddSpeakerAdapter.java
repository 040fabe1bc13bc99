/*
 * Renders a list of UserBean rows, each with a circular profile picture, the full name and a
 * button whose label and enabled state come from the bean's button status. Clicking the button
 * first reports the row position to a HandleAddSpeakerAdapter callback. For status 1 or 2, when a
 * connection exists, it switches the status to 11 or 12, refreshes the list and starts
 * AddContactAsynctask with "join" or an empty string. Without a connection it reports -1 instead.
 * The callback is the Activity context or the given Fragment, and that Fragment is also handed to
 * the task.
 */
package com.app.redcall.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.redcall.asynctask.speaker.AddContactAsynctask;
import com.app.redcall.beans.UserBean;
import com.app.redcall.helper.CheckConnection;
import com.app.redcall.helper.GalleVioHelper;
import com.app.redcall.imageloader.ImageLoaderCircular;
import com.app.redcall.utils.Converter;
import com.galleVio.R;

import java.util.ArrayList;

/**
 * 
 * Class which is being used to show list of redpeaker along with follow button
 * 
 * 
 */
public class AddSpeakerAdapter extends BaseAdapter {
	/**
	 * Shared by every getView call and reassigned on each one, so it only refers to the row
	 * currently being bound.
	 */
	private ViewHolder holder;
	private LayoutInflater inflator;
	private ArrayList<UserBean> list;
	private ImageLoaderCircular imageLoader;
	/**
	 * Receives the clicked row position on every button click, and -1 when status 1 or 2 is
	 * clicked with no connection.
	 */
	private HandleAddSpeakerAdapter handleAddSpeakerAdapter;
	private Context context;
	/**
	 * Stays null when the two-argument constructor is used, which makes the click handler start
	 * AddContactAsynctask without a fragment.
	 */
	private Fragment frag = null;

	public AddSpeakerAdapter(Context context, ArrayList<UserBean> list) {
		this.list = list;
		inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The profile_pic_size dimension is read in pixels, truncated to int and passed through
		// Converter.dpToPxConvert; context must be an Activity or the cast throws
		// ClassCastException.
		imageLoader = new ImageLoaderCircular(
				context,
				Converter.dpToPxConvert(
						(Activity) context,
						(int) context.getResources().getDimension(
								R.dimen.profile_pic_size)));
		this.context = context;
		// The context itself must implement HandleAddSpeakerAdapter, otherwise this cast throws
		// ClassCastException.
		handleAddSpeakerAdapter = (HandleAddSpeakerAdapter) context;
	}

	public AddSpeakerAdapter(Context context, ArrayList<UserBean> list,
			Fragment frag) {
		this.list = list;
		this.frag = frag;

		inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoaderCircular(
				context,
				Converter.dpToPxConvert(
						(Activity) context,
						(int) context.getResources().getDimension(
								R.dimen.profile_pic_size)));
		this.context = context;
		// The fragment, not the context, must implement the callback here.
		handleAddSpeakerAdapter = (HandleAddSpeakerAdapter) frag;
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parentView) {
		final int pos = position;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflator.inflate(R.layout.inflate_add_speaker, null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.inflateAddspeakerImageIv);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.addspakerNameTv);
			holder.btnFollow = (Button) convertView
					.findViewById(R.id.addspeakerFollowBtn);

			// Keeps the button from taking focus, so the row itself can still be focused and
			// clicked in the list.
			holder.btnFollow.setFocusable(false);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final UserBean bean = list.get(position);
		// Resets to the blank placeholder first, because a recycled row may still show the
		// previous user's picture.
		holder.imageView
				.setImageResource(R.drawable.notification_blank_user);
		holder.imageView
				.setBackgroundResource(R.drawable.notification_blank_user);

		if (bean.getImage() != null && bean.getImage().length() > 0) {
			// The tag records the full URL this view was asked to show, the image path appended to
			// a fixed host prefix; rows without an image get an empty tag and no bitmap.
			holder.imageView.setTag("http://dev.app-backend.example"
					+ bean.getImage());
			imageLoader.DisplayCirculerImage("http://dev.app-backend.example"
					+ bean.getImage(), holder.imageView,
					R.drawable.notification_blank_user);
		} else {
			holder.imageView.setTag("");
			holder.imageView
					.setBackgroundResource(R.drawable.notification_blank_user);
			holder.imageView.setImageBitmap(null);
		}

		holder.tvName.setText(bean.getFirstName() + " " + bean.getLastName());
		GalleVioHelper.setTypeFace(context, holder.tvName, -1);

		// Statuses 1 and 2 give enabled buttons, while 4, 11 and 12 give disabled ones; any other
		// value shows the unblock label enabled, but the click handler acts only on 1 and 2.
		if (bean.getButtonStatus() == 1) {
			holder.btnFollow.setText(context.getString(R.string.follow));
			holder.btnFollow.setEnabled(true);
		} else if (bean.getButtonStatus() == 2) {
			holder.btnFollow.setText(context.getString(R.string.unfollow));
			holder.btnFollow.setEnabled(true);

		} else if (bean.getButtonStatus() == 4) {
			holder.btnFollow.setText(context.getString(R.string.pending));
			holder.btnFollow.setEnabled(false);
		} else if (bean.getButtonStatus() == 11) {
			holder.btnFollow.setText(context.getString(R.string.following));
			holder.btnFollow.setEnabled(false);
		} else if (bean.getButtonStatus() == 12) {
			holder.btnFollow.setText(context.getString(R.string.removing));
			holder.btnFollow.setEnabled(false);
		} else {
			holder.btnFollow.setText(context.getString(R.string.unblock));
			holder.btnFollow.setEnabled(true);
		}
		GalleVioHelper.setTypeFace(context, holder.btnFollow, -1);
		// A new listener is set on every bind, so a recycled button always acts on the bean and
		// position of the row it now shows.
		holder.btnFollow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleAddSpeakerAdapter.handlePositionAndError(position);
				if (bean.getButtonStatus() == 1) {
					if (CheckConnection.isConnection(context)) {

						// Changing the status before the task starts relabels the button at once.
						// For example, 1 becomes 11, which the next getView shows disabled, so a
						// second tap cannot start a second request.
						bean.setButtonStatus(11);
						notifyDataSetChanged();
						if (frag == null)
							new AddContactAsynctask(context).execute(
									list.get(pos), "join");
						else
							new AddContactAsynctask(context, frag).execute(
									list.get(pos), "join");
					} else {
						handleAddSpeakerAdapter.handlePositionAndError(-1);
					}
				} else if (bean.getButtonStatus() == 2) {
					if (CheckConnection.isConnection(context)) {

						bean.setButtonStatus(12);
						notifyDataSetChanged();
						if (frag == null)
							new AddContactAsynctask(context).execute(
									list.get(pos), "");
						else
							new AddContactAsynctask(context, frag).execute(
									list.get(pos), "");
					} else {
						handleAddSpeakerAdapter.handlePositionAndError(-1);
					}
				}
			}
		});

		return convertView;
	}

	/**
	 * Implemented by the hosting Activity or Fragment to learn which row was clicked, or -1 when
	 * there was no connection.
	 */
	public interface HandleAddSpeakerAdapter {
		public void handlePositionAndError(int position);
	}

	/***
	 * View holder for the adapter class.
	 * 
	 * 
	 */
	private static class ViewHolder {
		private ImageView imageView;
		private TextView tvName;
		private Button btnFollow;
	}
}
