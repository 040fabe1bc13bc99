/*
 * Lists blocked users, each with a picture, name and unblock button. The context must be an
 * Activity implementing HandleBlockedPeopleAdapter, which receives paging and error callbacks.
 * Binding the last row asks it for more people. Tapping unblock on a user with status 3 reports
 * the position. Then, if online, the adapter sets status 12, refreshes, and starts a
 * BlockAsynctask with the user's id; offline it reports -1 instead.
 */
package com.app.redcall.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.redcall.asynctask.BlockAsynctask;
import com.app.redcall.beans.UserBean;
import com.app.redcall.helper.CheckConnection;
import com.app.redcall.helper.GalleVioHelper;
import com.app.redcall.imageloader.ImageLoaderCircular;
import com.app.redcall.utils.Converter;
import com.galleVio.R;

import java.util.List;

public class BlockedPeopleAdapter extends BaseAdapter{

	private List<UserBean> list;
	private LayoutInflater inflator;
	private ImageLoaderCircular imageLoader;
	private ViewHolder holder;
	private Context context;
	private HandleBlockedPeopleAdapter handleBlockedPeopleAdapter;
	public BlockedPeopleAdapter(Context context,List<UserBean> list) {
		this.list=list;
		inflator=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader=new ImageLoaderCircular(context,Converter.dpToPxConvert((Activity)context,(int) context.getResources().getDimension(R.dimen.profile_pic_size)));
		this.context=context;
		// The same context is cast to the callback interface, so a context lacking it fails here
		// with a ClassCastException.
		handleBlockedPeopleAdapter=(HandleBlockedPeopleAdapter)this.context;
	}

	public interface HandleBlockedPeopleAdapter {
		public void fetchMoreBlockedPeople();
		public void handlePositionAndError(int position);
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
	public View getView(final int position, View convertView, ViewGroup parentView) {
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflator.inflate(R.layout.inflate_add_speaker, null);
			holder.imageView=(ImageView)convertView.findViewById(R.id.inflateAddspeakerImageIv);
			holder.tvName=(TextView)convertView.findViewById(R.id.addspakerNameTv);
			holder.btnBlock=(Button)convertView.findViewById(R.id.addspeakerFollowBtn);
			// Keeps the button from taking focus so the list row can still receive item clicks.
			holder.btnBlock.setFocusable(false);
			convertView.setTag(holder);
		} else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		final UserBean bean=list.get(position);
		{
			// Resets the picture before loading because rows are recycled; a null or empty image
			// keeps the blank placeholder.
			holder.imageView.setImageResource(R.drawable.notification_blank_user);
			holder.imageView.setBackgroundResource(R.drawable.notification_blank_user);
			if(bean.getImage()!=null && bean.getImage().length()>0){
				holder.imageView.setTag("http://dev.server.example"+bean.getImage());
				imageLoader.DisplayCirculerImage("http://dev.server.example"+bean.getImage(), holder.imageView, R.drawable.notification_blank_user);
			}
			else{
				holder.imageView.setTag("");
				holder.imageView.setBackgroundResource(R.drawable.notification_blank_user);
				holder.imageView.setImageBitmap(null);
			}
			holder.tvName.setText(bean.getFirstName()+" "+bean.getLastName());
			GalleVioHelper.setTypeFace(context, holder.tvName, -1);
			// Only status 3 offers an enabled unblock button; any other status shows the disabled
			// unblocking text.
			if(bean.getButtonStatus()==3){
				holder.btnBlock.setText(context.getString(R.string.unblockText));
				holder.btnBlock.setEnabled(true);
			}else{
				holder.btnBlock.setText(context.getString(R.string.unblocking));
				holder.btnBlock.setEnabled(false);
			}
			GalleVioHelper.setTypeFace(context, holder.btnBlock, -1);
			holder.btnBlock.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Status is read again at tap time, so a second tap after it changes to 12
					// does nothing.
					if(bean.getButtonStatus()==3){//if previous status is Unblock in Blocking case
						handleBlockedPeopleAdapter.handlePositionAndError(position);
						if(CheckConnection.isConnection(context)){
							list.get(position).setButtonStatus(12);
							notifyDataSetChanged();
							new BlockAsynctask(context).execute(list.get(position).getId(),"");
						}else{
							handleBlockedPeopleAdapter.handlePositionAndError(-1);
						}
					}
				}
			});
			// Fires every time the last row is bound, including on scroll-back or refresh, not
			// just the first time.
			if(position==list.size()-1){
				handleBlockedPeopleAdapter.fetchMoreBlockedPeople();
			}
		}
		
		return convertView;
	}
	
	private static class ViewHolder{
		private ImageView imageView;
		private TextView tvName;
		private Button btnBlock;
	}
}
