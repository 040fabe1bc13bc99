/*
 * Binds a list of OneRowBean rows that are either bold header rows or rows of up to four user
 * pictures with names. In every operation type except speaker, position 0 is an extra groups cell
 * holding a horizontal list backed by an AudienceGroupsAdapter, and every later position maps to
 * the list entry one place earlier. The type given at construction decides which callback
 * interfaces the fragment must implement and which buttons a header shows. setType and setAllFlag
 * forward to the inner groups adapter, so they only work once the groups cell has been bound at
 * least once.
 */
package com.app.redcall.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.redcall.adapters.AudienceGroupsAdapter.OnItemLongClick;
import com.app.redcall.beans.GroupBean;
import com.app.redcall.beans.OneRowBean;
import com.app.redcall.beans.UserBean;
import com.app.redcall.constants.RedcallConstants;
import com.app.redcall.constants.RedcallConstants.OPERATION_TYPE_USER;
import com.app.redcall.helper.GalleVioHelper;
import com.app.redcall.imageloader.ImageLoaderCircular;
import com.app.redcall.utils.Converter;
import com.galleVio.R;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.AdapterView.OnItemClickListener;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

public class AudienceSpeakerAdapter extends BaseAdapter{

	private LayoutInflater inflator;
	private ImageLoaderCircular imageLoader;
	private ArrayList<OneRowBean> list;
	private RedcallConstants.OPERATION_TYPE_USER type;
	/**
	 * Shared by all getView calls and reassigned on each bind, so click listeners must not read it
	 * later.
	 */
	private ViewHolder holder;
	private Context context;
	private AudienceGroupsAdapter horAdapter;
	/**
	 * Stays true until the groups cell is first bound; after that, later binds only refresh the
	 * existing inner adapter.
	 */
	private boolean createHorAdapter=true;
	private ArrayList<GroupBean> groupList;
	private OnGroupItemClick onGroupitemClick; 
	private OnGroupManageClick onGroupmanageClick; 
	/**
	 * Points at the layout inside the most recently inflated groups cell; it stays null in speaker
	 * mode and until that cell is inflated.
	 */
	private RelativeLayout contactsGroupsLayout;
	private OnItemLongClick onItemLongClick;
	private Fragment fragment;
	private OnUserImageClick onUserImageClick;
	private OnGallevioAudienceSelectionDone onGallevioAudienceSelectionDone;
	/**
	 * Handed to the inner adapter each time the "all groups" item is tapped.
	 */
	private boolean isAllSelectedFlag;
	
	/**
	 * Switches the groups layout between VISIBLE and GONE; before any groups cell exists it does
	 * nothing.
	 */
	private OnClickListener onGroupHeaderClick=new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(contactsGroupsLayout!=null){
				contactsGroupsLayout.setVisibility(contactsGroupsLayout.getVisibility()==View.VISIBLE ?  View.GONE :View.VISIBLE);
			}
		}
	};
	
	/**
	 * Context must be an Activity, because of the cast for the image size. The fragment must
	 * implement OnUserImageClick in every type. It needs OnGroupItemClick and OnGroupManageClick
	 * for audience, and OnGroupItemClick and OnGallevioAudienceSelectionDone for send. It needs
	 * OnItemLongClick for all types except send and speaker; otherwise a ClassCastException is
	 * thrown.
	 */
	public AudienceSpeakerAdapter(Context context,ArrayList<OneRowBean> list,OPERATION_TYPE_USER type, ArrayList<GroupBean> groupList, Fragment frag) {
		this.list=list;
		inflator=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The circular loader is sized from half the profile_pic_size dimension, passed through
		// Converter.dpToPxConvert.
		imageLoader=new ImageLoaderCircular(context,Converter.dpToPxConvert((Activity)context,(int) context.getResources().getDimension(R.dimen.profile_pic_size)/2));
		this.type=type;
		this.context=context;
		if (type!=OPERATION_TYPE_USER.TYPE_SPEAKER) {
				this.groupList=groupList;
				createHorAdapter=true;
		}
		if (type==OPERATION_TYPE_USER.TYPE_AUDIENCE) {
			onGroupitemClick=(OnGroupItemClick)frag;
			onGroupmanageClick = (OnGroupManageClick)frag;
		} else if (type==OPERATION_TYPE_USER.TYPE_SENDREDCALL) {
			onGroupitemClick=(OnGroupItemClick)frag;
			onGallevioAudienceSelectionDone = (OnGallevioAudienceSelectionDone)frag;
			isAllSelectedFlag = false;
		}
		if (type!=OPERATION_TYPE_USER.TYPE_SENDREDCALL && type!=OPERATION_TYPE_USER.TYPE_SPEAKER) {
			onItemLongClick=(OnItemLongClick)frag;
		}
		onUserImageClick = (OnUserImageClick)frag;
		fragment=frag;
	}
	
	/**
	 * Dereferences horAdapter, so it relies on position 0 having been bound before it is called.
	 */
	public void setType(RedcallConstants.OPERATION_TYPE_USER type) {
		this.type = type;
		horAdapter.setType(type);
	}
	
	public void setAllFlag(boolean flag) {
		this.isAllSelectedFlag = flag;
		horAdapter.setAllFlag(flag);
	}
	
	/**
	 * Outside speaker mode one extra position is counted for the groups cell, so five rows give a
	 * count of six.
	 */
	@Override
	public int getCount() {
		if(type==OPERATION_TYPE_USER.TYPE_SPEAKER){
			return list.size();
		}else{
			return list.size()+1;//one for groups and contact cell
		}
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public interface OnGroupItemClick{
		 public void showGroup(GroupBean group,boolean isAllGroups);
		 public void addGroup();
	 }
	public interface OnGroupManageClick{
		 public void addMemberSetUI(RedcallConstants.OPERATION_TYPE_USER type);
		 public void removeMemberSetUI(RedcallConstants.OPERATION_TYPE_USER type);
	 }
	public interface OnGallevioAudienceSelectionDone {
		public void onGalleVioAudienceSelected();
	}
	public interface OnUserImageClick {
		public void handleUserImageClick(OPERATION_TYPE_USER type, UserBean user);
	}

	/**
	 * Returns 0 for position 0 even in speaker mode; getView also checks the type, so in that mode
	 * position 0 still gets the contacts layout.
	 */
	@Override
	public int getItemViewType(int position){
		if(position==0){
			return 0;//groups
		}else{
			return 1;// contacts
		}
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parentView) {
		if(convertView==null){
			holder=new ViewHolder();
			// A groups layout is inflated only for position 0 outside speaker mode; every other
			// case uses the contacts row layout.
			if(type!=OPERATION_TYPE_USER.TYPE_SPEAKER && getItemViewType(position)==0){//First Tab Groups
				convertView=inflator.inflate(R.layout.inflate_audience_first_cell, null,false);
				holder.tvScrollHeader=(TextView)convertView.findViewById(R.id.inflateAudienceFirstHeader);
				 contactsGroupsLayout=(RelativeLayout) convertView.findViewById(R.id.contactsGroupsLayout);
			}else{//Second Tab Contacts cell
				convertView=inflator.inflate(R.layout.inflate_audience_speaker, null);
				holder.tvHeader=(TextView)convertView.findViewById(R.id.inflateASHeader);
				holder.tvName[0]=(TextView)convertView.findViewById(R.id.inflateASObj1Name);
				holder.tvName[1]=(TextView)convertView.findViewById(R.id.inflateASObj2Name);
				holder.tvName[2]=(TextView)convertView.findViewById(R.id.inflateASObj3Name);
				holder.tvName[3]=(TextView)convertView.findViewById(R.id.inflateASObj4Name);
				holder.ivImage[0]=(ImageView)convertView.findViewById(R.id.inflateASObj1Image);
				holder.ivImage[1]=(ImageView)convertView.findViewById(R.id.inflateASObj2Image);
				holder.ivImage[2]=(ImageView)convertView.findViewById(R.id.inflateASObj3Image);
				holder.ivImage[3]=(ImageView)convertView.findViewById(R.id.inflateASObj4Image);
				holder.ivImageOverlay[0]=(ImageView)convertView.findViewById(R.id.inflateASObj1ImageOverlay);
				holder.ivImageOverlay[1]=(ImageView)convertView.findViewById(R.id.inflateASObj2ImageOverlay);
				holder.ivImageOverlay[2]=(ImageView)convertView.findViewById(R.id.inflateASObj3ImageOverlay);
				holder.ivImageOverlay[3]=(ImageView)convertView.findViewById(R.id.inflateASObj4ImageOverlay);
				holder.llObjectsLayout=(LinearLayout)convertView.findViewById(R.id.inflateASObjects);
				holder.btnAddNextMember=(Button)convertView.findViewById(R.id.inflateASPlus);
				holder.btnRemoveMember=(Button)convertView.findViewById(R.id.inflateASMinus);
			}
			convertView.setTag(holder);
		} else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		if (type!=OPERATION_TYPE_USER.TYPE_SPEAKER && getItemViewType(position)==0){//Group cell
			holder.tvScrollHeader.setText(context.getString(R.string.groups));
			GalleVioHelper.setTypeFace(context, holder.tvScrollHeader, Typeface.BOLD);
			holder.tvScrollHeader.setOnClickListener(onGroupHeaderClick);
			// Creating the adapter once keeps its state across rebinds; the click listeners below
			// are still set again on every bind.
			if (createHorAdapter) {
				horAdapter=new AudienceGroupsAdapter(context,groupList,type, fragment);
				((HListView)convertView.findViewById(R.id.inflateAudienceFirstHorList)).setAdapter(horAdapter);
				createHorAdapter=false;
			} else {
				horAdapter.notifyDataSetChanged();
			}
			((HListView)convertView.findViewById(R.id.inflateAudienceFirstHorList)).setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int index, long id) {
					// Inner indices run 0 for all groups, 1 to n for groupList entries, and n+1
					// for the add item. With three groups, index 2 shows groupList.get(1) and
					// index 4 calls addGroup.
					if (index==0) {
						onGroupitemClick.showGroup(new GroupBean(),true);
						horAdapter.setAllFlag(isAllSelectedFlag);
					} else if (index==groupList.size()+1) {
						onGroupitemClick.addGroup();
					} else {
						onGroupitemClick.showGroup(groupList.get(index-1),false);
					}
				}
			});
			 ((HListView)convertView.findViewById(R.id.inflateAudienceFirstHorList)).setOnItemLongClickListener(new it.sephiroth.android.library.widget.AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,int index, long id) {
					// Returning false leaves the long press unconsumed in send and speaker modes.
					// In other modes it is consumed even on the "all" or add item, but editGroup
					// runs only for a real group.
					if (type==OPERATION_TYPE_USER.TYPE_SENDREDCALL || type==OPERATION_TYPE_USER.TYPE_SPEAKER) {
						return false;
					} 
					else {
						if (index>0 && index<=groupList.size()) { 
						onItemLongClick.editGroup(groupList.get(index-1));
						 }
						return true;
					}
				}
			});
		} else {//Contacts Cell
			OneRowBean bean;
			// Skips the groups cell: outside speaker mode, position 3 reads list entry 2.
			if (type!=OPERATION_TYPE_USER.TYPE_SPEAKER) {
				bean=list.get(position-1);
			} else {
				bean=list.get(position);
			}
			// All four slots are hidden first so a recycled row shows none of the users from its
			// previous binding. The next loop then reveals one slot per user, in order.
			if(bean.isUsersRow()){
				holder.llObjectsLayout.setVisibility(View.VISIBLE);
				holder.tvHeader.setVisibility(View.GONE);
				holder.btnAddNextMember.setVisibility(View.GONE);
				holder.btnRemoveMember.setVisibility(View.GONE);
				for(int i=0;i<4;i++){
					holder.ivImage[i].setVisibility(View.GONE);
					holder.tvName[i].setVisibility(View.GONE);
					holder.ivImageOverlay[i].setVisibility(View.GONE);
				}
				for(int i=0;i<bean.getUsersList().size();i++){
					holder.ivImage[i].setVisibility(View.VISIBLE);
					holder.tvName[i].setVisibility(View.VISIBLE);
					holder.tvName[i].setText(bean.getUsersList().get(i).getFirstName()+" "+bean.getUsersList().get(i).getLastName());
					GalleVioHelper.setTypeFace(context, holder.tvName[i], -1);
					
					setImage(holder.ivImage[i],bean.getUsersList().get(i).getImage());
					// Overlays change only in send mode: a user with button status 11 shows the
					// overlay and any other status hides it. In other modes they stay hidden from
					// the reset above.
					if (type==OPERATION_TYPE_USER.TYPE_SENDREDCALL) {
						if (bean.getUsersList().get(i).getButtonStatus()==11) {
							holder.ivImageOverlay[i].setVisibility(View.VISIBLE);
						} else {
							holder.ivImageOverlay[i].setVisibility(View.GONE);
						}
					}
				}
				// All four slots get a listener; the size check at tap time makes empty slots
				// ignore taps. The bean used is the row bound when the listener was set.
				for(int i=0;i<4;i++){
					final int j=i;
					holder.ivImage[i].setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							//users set for this imageview!
							if (bean.getUsersList().size()>j) {
								onUserImageClick.handleUserImageClick(type, bean.getUsersList().get(j));
							}
						}
					});
				}
			} else {
				// Header rows hide the picture strip and style their two buttons by operation
				// type.
				holder.tvHeader.setVisibility(View.VISIBLE);
				holder.llObjectsLayout.setVisibility(View.GONE);
				holder.tvHeader.setText(bean.getHeader());
				GalleVioHelper.setTypeFace(context, holder.tvHeader, Typeface.BOLD);
				// Group view shows plus and minus buttons. Group add or remove mode shows done and
				// cancel instead. Send mode shows only a Next button, and any other type hides
				// both buttons.
				if(type==OPERATION_TYPE_USER.TYPE_AUDIENCE_GROUP){
					holder.btnAddNextMember.setVisibility(View.VISIBLE);
					holder.btnRemoveMember.setVisibility(View.VISIBLE);
					holder.btnAddNextMember.setBackgroundResource(R.drawable.selector_group_plus);
					holder.btnRemoveMember.setBackgroundResource(R.drawable.selector_group_minus);
					holder.tvHeader.setBackgroundResource(R.drawable.group_title_bg);
				}
				else if (type==OPERATION_TYPE_USER.TYPE_AUDIENCE_GROUP_ADD || type==OPERATION_TYPE_USER.TYPE_AUDIENCE_GROUP_REMOVE) {
					holder.btnAddNextMember.setVisibility(View.VISIBLE);
					holder.btnRemoveMember.setVisibility(View.VISIBLE);
					holder.btnAddNextMember.setBackgroundResource(R.drawable.done_btn);
					holder.btnRemoveMember.setBackgroundResource(R.drawable.cancel_btn);
					holder.tvHeader.setBackgroundResource(R.drawable.group_title_bg);
				}
				else if (type==OPERATION_TYPE_USER.TYPE_SENDREDCALL) {
					holder.btnAddNextMember.setVisibility(View.VISIBLE);
					holder.btnAddNextMember.setBackgroundResource(R.drawable.next_btn_bg);
					holder.btnRemoveMember.setVisibility(View.GONE);
					holder.btnAddNextMember.setText(context.getString(R.string.next));
					GalleVioHelper.setTypeFace(context, holder.btnAddNextMember, Typeface.BOLD);
				}
				 else {
					holder.btnAddNextMember.setVisibility(View.GONE);
					holder.btnRemoveMember.setVisibility(View.GONE);
					holder.tvHeader.setBackgroundResource(R.drawable.content_title_bg);
				}
				// the listeners restyle this row's buttons, not those of the row bound last
				final ViewHolder headerHolder = holder;
				holder.btnAddNextMember.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// In send mode Next reports the selection as done; otherwise both buttons
						// switch to done and cancel styling before the fragment is told to enter
						// add mode.
						if (type==OPERATION_TYPE_USER.TYPE_SENDREDCALL) {
							onGallevioAudienceSelectionDone.onGalleVioAudienceSelected();
						} else {
							headerHolder.btnAddNextMember.setBackgroundResource(R.drawable.done_btn);
							headerHolder.btnRemoveMember.setBackgroundResource(R.drawable.cancel_btn);
							onGroupmanageClick.addMemberSetUI(type);
						}
					}
				});
				holder.btnRemoveMember.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removing uses the same done and cancel styling as adding before the
						// fragment is told to enter remove mode.
						headerHolder.btnAddNextMember.setBackgroundResource(R.drawable.done_btn);
						headerHolder.btnRemoveMember.setBackgroundResource(R.drawable.cancel_btn);
						onGroupmanageClick.removeMemberSetUI(type);
					}
				});
			}
		}
		return convertView;
	}
	
	/**
	 * The placeholder depends on the type: add, delete or plain blank user. image must be
	 * non-null, and an empty string means there is no picture. The full address is stored in the
	 * view's tag, or an empty string when there is no picture.
	 */
	private void setImage(ImageView iv,String image) {
		int resourceId;
		if (type == OPERATION_TYPE_USER.TYPE_AUDIENCE_GROUP_ADD) {
			resourceId = R.drawable.add_user_blank;
		} else if (type == OPERATION_TYPE_USER.TYPE_AUDIENCE_GROUP_REMOVE) {
			resourceId = R.drawable.delete_user_blank;
		} else {
			resourceId = R.drawable.user_blank;
		}
		iv.setBackgroundResource(resourceId);
		iv.setImageBitmap(null);
		if (image.length()>0) {
			iv.setTag("http://dev.server.example"+image);
			imageLoader.DisplayCirculerImage("http://dev.server.example"+image, iv,resourceId);
		} else{
			iv.setTag("");
			iv.setBackgroundResource(resourceId);
			iv.setImageBitmap(null);
		}		
	}
	/**
	 * Serves both layouts; only the fields found in the inflated layout are set, the rest stay
	 * null.
	 */
	private static class ViewHolder{
		private LinearLayout llObjectsLayout;
		private ImageView []ivImage=new ImageView[4];
		private ImageView []ivImageOverlay=new ImageView[4];
		private TextView []tvName=new TextView[4];
		private TextView tvHeader;
		private Button btnAddNextMember;
		private Button btnRemoveMember;
		private TextView tvScrollHeader;
	}
}
