/*
 * Shows suggestion categories as vertical list rows, each with a bold category name and a
 * horizontal list of that category's users fed by SuggestionHorizontalAdapter. A tap on a user is
 * passed to the fragment given to the constructor, which must implement HandleSuggestedUserClick.
 * The callback receives the user bean, the row index and the user's index within that row.
 */
package com.app.redcall.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.redcall.beans.CategoryBean;
import com.app.redcall.beans.UserBean;
import com.app.redcall.helper.GalleVioHelper;
import com.galleVio.R;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

/**
 * adapter for suggested users
 *
 */
public class SuggestionAdapter extends BaseAdapter{

	private LayoutInflater inflator;
	private ArrayList<CategoryBean> list;
	private HandleSuggestedUserClick handleUserClick;
	private Context context;

	/**
	 * Constructor for SuggestionAdapter adapter
	 * @param con - Context
	 * @param objects - ArrayList of CategoryBean
	 * @param handle - fragment implementing HandleSuggestedUserClick
	 */
	public SuggestionAdapter(Context con,ArrayList<CategoryBean> objects,Fragment handle) {
		this.list = objects;
		this.inflator = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = con;
		// The cast throws ClassCastException at construction if the fragment does not implement
		// the interface.
		this.handleUserClick = (HandleSuggestedUserClick) handle; 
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
		// A fresh holder is made on every call, but it is swapped for the tagged one when a view
		// is recycled.
		ViewHolder holder = new ViewHolder();
		if(convertView == null){
			convertView = inflator.inflate(R.layout.inflate_suggestion_listcell, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.inflateSuggestionHeader);
			holder.horListView = (HListView) convertView.findViewById(R.id.inflateSuggestionHorList);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final CategoryBean bean = list.get(position);
		holder.tvName.setText(bean.getCatName());
		GalleVioHelper.setTypeFace(context, holder.tvName, Typeface.BOLD);
		// A new inner adapter is built on each bind, so the horizontal list always shows this
		// category's users even when the row view is recycled.
		holder.horListView.setAdapter(new SuggestionHorizontalAdapter(context,bean.getUsersList()));
		// The listener captures the outer position, so a tap reports both row and column: the
		// third user in the second category gives rowPosition 1 and userPosition 2.
		holder.horListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parentView, View view, int pos,long id) {
				handleUserClick.onSuggestedUserClick(bean.getUsersList().get(pos),position,pos);
			}
		});
		return convertView;
	}

	/**
	 * 
	 *holder class for suggestion categories
	 */

	private static class ViewHolder{

		private TextView tvName;
		private HListView horListView;
	}

	/**
	 * Callback for taps on a suggested user; rowPosition is the category index and userPosition is
	 * the index into that category's users list.
	 */
	public interface HandleSuggestedUserClick
	{
		void onSuggestedUserClick(UserBean suggestedUser,int rowPosition,int userPosition);
	}
}
