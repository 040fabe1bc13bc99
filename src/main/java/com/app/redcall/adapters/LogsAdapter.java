/*
 * Turns a list of log entries into list rows, each showing an icon, a text line and a time string.
 * getView reuses a recycled row through the holder kept in its tag. It then picks the text and
 * icon from the entry's status: sent, received, or anything else, which gets the missed text and
 * the voicemail icon. The time text comes from a helper given the entry's sent time and date. The
 * adapter keeps the caller's list itself, so the count and rows follow whatever that list holds
 * when the view refreshes.
 */
package com.app.redcall.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.redcall.beans.GallevioBean;
import com.app.redcall.constants.RedcallConstants;
import com.app.redcall.helper.LogsTimeHelper;
import com.app.redcall.helper.GalleVioHelper;
import com.galleVio.R;

import java.util.List;

/**
 * Adapter for Logs 
 *
 */
public class LogsAdapter extends BaseAdapter{

	private LayoutInflater inflator;
	/**
	 * Reassigned on every getView call, so it only points at the holder of the row being bound at
	 * that moment.
	 */
	private ViewHolder holder;
	private List<GallevioBean> list;
	private Context context;
	/**
	 * Constructor for Logs adapter
	 * @param con - Context
	 * @param objects - list of GallevioBean
	 */
	public LogsAdapter(Context con,List<GallevioBean> objects) {
		this.list = objects;
		this.inflator = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context  = con;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is passed; its child views are looked up
		// once and stored in the tag, so later reuse skips findViewById.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflator.inflate(R.layout.inflate_logs, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.inflateLogsIcon);
			holder.tvTime = (TextView) convertView.findViewById(R.id.inflateLogsTimeTv);
			holder.tvText = (TextView) convertView.findViewById(R.id.inflateLogsTv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}


		GallevioBean gallevio = list.get(position);			
			if(gallevio.getGallevioStatus() == RedcallConstants.GALLEVIO_STATUS.SENT){
				holder.tvText.setText(context.getString(R.string.logSentText));
				holder.icon.setImageResource(R.drawable.outgoing_call_icon);
			}
			else if(gallevio.getGallevioStatus() == RedcallConstants.GALLEVIO_STATUS.RECEIVED){
				holder.tvText.setText(context.getString(R.string.logReceivedText)+" "+gallevio.getSendersName());
				holder.icon.setImageResource(R.drawable.received_call_icon);
			}
			else{
				// Every status other than SENT and RECEIVED lands here; the sender name is trimmed
				// and placed before the missed text, so a name with surrounding spaces loses them
				// before the space and the text are appended.
				holder.tvText.setText(gallevio.getSendersName().trim()+" "+context.getString(R.string.logMissedText));
				holder.icon.setImageResource(R.drawable.voicemail_call_icon);
			}
			// The helper gets the sent time first and the date second.
			holder.tvTime.setText(LogsTimeHelper.getTimeString(gallevio.getGallevioSentTime(),gallevio.getGallevioDate()));
		GalleVioHelper.setTypeFace(context, holder.tvText, -1);
		GalleVioHelper.setTypeFace(context, holder.tvTime, -1);
		return convertView;
	}

	/**
	 * 
	 *holder class for logs
	 */

	private static class ViewHolder{
		private ImageView icon;
		private TextView tvText;
		private TextView tvDate;
		private TextView tvTime;
	}

}
