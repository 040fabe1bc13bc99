/*
 * Fills a list of group cells: position 0 is an "all" cell, positions 1 to list.size() show
 * GroupBean entries, and outside TYPE_SENDREDCALL one last "create new group" cell follows at
 * list.size() + 1. The type field, replaceable through setType, decides the count, each cell's
 * background drawable and how selection is shown. In send mode a selected cell shows the overlay
 * image; in other modes selection is drawn by the selector background. The "all" cell's selection
 * comes from setAllFlag in send mode, and otherwise from whether the type is TYPE_AUDIENCE.
 */
package com.app.redcall.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.redcall.beans.GroupBean;
import com.app.redcall.constants.RedcallConstants.OPERATION_TYPE_USER;
import com.app.redcall.helper.GalleVioHelper;
import com.app.redcall.imageloader.ImageLoaderCircular;
import com.app.redcall.utils.Converter;
import com.galleVio.R;

import java.util.ArrayList;

/**
 * Class which is being populate list of group
 * 
 */

public class AudienceGroupsAdapter extends BaseAdapter {
	/**
	 * Reassigned on every getView call, so it only refers to the cell currently being bound.
	 */
	private ViewHolder holder;
	private LayoutInflater inflator;
	private ArrayList<GroupBean> list;

	private ImageLoaderCircular imageLoader;
	private OPERATION_TYPE_USER type;
	private Context context;

	/**
	 * Only read for the "all" cell in send mode.
	 */
	private boolean isAllSelectedSendGallevio = false;

	public AudienceGroupsAdapter(Context context, ArrayList<GroupBean> list,
			OPERATION_TYPE_USER type,
			Fragment frag) {

		this.list = list;

		this.type = type;
		this.context = context;
		inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The profile_pic_size dimension is truncated to int and passed through
		// Converter.dpToPxConvert; context must be an Activity or the cast throws.
		imageLoader = new ImageLoaderCircular(
				context,
				Converter.dpToPxConvert(
						(Activity) context,
						(int) context.getResources().getDimension(
								R.dimen.profile_pic_size)));

	}

	/**
	 * Set the select all flag
	 * 
	 * @param flag
	 *            sets true if select all is selected otherwise false
	 */
	public void setAllFlag(boolean flag) {
		// In any other mode the stored flag is left unchanged, so setAllFlag(true) during
		// TYPE_AUDIENCE has no effect.
		if (type == OPERATION_TYPE_USER.TYPE_SENDREDCALL)
			isAllSelectedSendGallevio = flag;
	}

	/**
	 * To set the type of operation that currently performed in activity
	 * 
	 * @param type
	 *            {@link OPERATION_TYPE_USER}
	 */
	public void setType(OPERATION_TYPE_USER type) {
		// getCount and getView read type on each call, so a new type changes both the cell count
		// and the drawing on the next refresh.
		this.type = type;
	}

	@Override
	public int getCount() {
		/*
		 * The "all" cell is always added; outside send red call a
		 * "create group" cell is added as well
		 */
		return type == OPERATION_TYPE_USER.TYPE_SENDREDCALL ? list.size() + 1
				: list.size() + 2;

	}

	@Override
	public Object getItem(int position) {
		// position 0 is the "all" cell and list.size() + 1 the "create group" cell
		return position > 0 && position <= list.size() ? list.get(position - 1) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every cell reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parentView) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflator.inflate(R.layout.inflate_group_cell, null);
			holder.ivGroup = (ImageView) convertView
					.findViewById(R.id.inflateGroupImage);
			holder.tvGroup = (TextView) convertView
					.findViewById(R.id.inflateGroupNameTv);

			holder.ivOverlay = (ImageView) convertView
					.findViewById(R.id.inflateGroupOverlay);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Clears any bitmap left by a recycled cell before this position is drawn.
		holder.ivGroup.setImageBitmap(null);

		if (position == 0) {

			holder.tvGroup.setText(context.getString(R.string.all));

			if (type == OPERATION_TYPE_USER.TYPE_SENDREDCALL) {
				holder.ivGroup.setBackgroundResource(R.drawable.group_defualt);

				holder.ivGroup.setSelected(isAllSelectedSendGallevio);
				holder.ivOverlay.setVisibility(holder.ivGroup.isSelected() ? View.VISIBLE
						: View.GONE);
			} else {
				holder.ivGroup
						.setBackgroundResource(R.drawable.selector_group);
				// Outside send mode the "all" cell is selected exactly when the type is
				// TYPE_AUDIENCE.
				holder.ivGroup
						.setSelected(type == OPERATION_TYPE_USER.TYPE_AUDIENCE ? true
								: false);
				holder.ivOverlay.setVisibility(View.GONE);
			}

		} else if (position == list.size() + 1
				&& type != OPERATION_TYPE_USER.TYPE_SENDREDCALL) {
			// Create group cell is not shown in send red call

			holder.ivGroup.setBackgroundResource(R.drawable.create_group);
			holder.tvGroup.setText(context.getString(R.string.createNewGroup));

		} else {

			// Shifts past the "all" cell; for example, position 3 reads list.get(2). In send mode
			// the count is list.size() + 1, so the last position still maps to a group.
			final GroupBean bean = list.get(position - 1);

			if (bean.isSelected()) {
				holder.ivGroup.setSelected(true);
			} else {
				holder.ivGroup.setSelected(false);
			}
			// In send red call selected groups are marked by the overlay
			if (type == OPERATION_TYPE_USER.TYPE_SENDREDCALL) {
				holder.ivGroup.setBackgroundResource(R.drawable.group_defualt);
				holder.ivOverlay
						.setVisibility(holder.ivGroup.isSelected() ? View.VISIBLE
								: View.GONE);
			} else {
				holder.ivGroup
						.setBackgroundResource(R.drawable.selector_group);
				holder.ivOverlay.setVisibility(View.GONE);
			}

			holder.ivGroup.setImageBitmap(null);

			if (bean.getGroupImage() != null
					&& bean.getGroupImage().length() > 0) {
				// The tag records the full URL, the group image path appended to a fixed host
				// prefix, and selector_group is passed as the loader's placeholder; groups without
				// an image get an empty tag.
				holder.ivGroup.setTag("http://dev.app-backend.example"
						+ bean.getGroupImage());
				imageLoader.DisplayCirculerImage("http://dev.app-backend.example"
						+ bean.getGroupImage(), holder.ivGroup,
						R.drawable.selector_group);
			} else {
				holder.ivGroup.setTag("");
				holder.ivGroup.setImageBitmap(null);
			}

			holder.tvGroup.setText(bean.getGroupName());
		}
		// Applied to every cell, including the "all" and "create new group" cells.
		GalleVioHelper.setTypeFace(context, holder.tvGroup, -1);

		return convertView;
	}

	public interface OnItemLongClick {
		public void editGroup(GroupBean item);
	}

	/***
	 * View holder for the adapter class.
	 * 
	 * 
	 */
	private static class ViewHolder {
		private ImageView ivGroup;
		private ImageView ivOverlay;
		private TextView tvGroup;
	}

}
