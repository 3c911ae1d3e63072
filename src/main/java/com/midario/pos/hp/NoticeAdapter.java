/*
 * Feeds the notice list view from a list of NoticeInfo. setNotices swaps the list and asks the
 * view to redraw. getView reuses recycled rows through NoticeViewHolder, so findViewById runs only
 * when a row is first inflated. Each row shows the title, text and formatted time, and a "new"
 * marker for unread notices.
 */
package com.midario.pos.hp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midario.framework.task.HexUtils;
import com.midario.zztong.hp.model.NoticeInfo;

import java.util.ArrayList;
import java.util.List;

public class NoticeAdapter extends BaseAdapter {

	
	final NoticeActivity activity;

	Context context ;

	LayoutInflater inflater;
	
	/**
	 * Starts as an empty list, so getCount is 0 until setNotices is called; passing null later
	 * makes getCount throw.
	 */
	private List<NoticeInfo> notices = null;
	

	public NoticeAdapter(NoticeActivity activity, Context context) {
	    super();
	    this.activity=activity;
		this.context = context;
		inflater = LayoutInflater.from(context);
		notices = new ArrayList<NoticeInfo>();
	}
	
	/**
	 * The given list is kept as-is rather than copied, and notifyDataSetChanged makes the list
	 * view rebuild its rows.
	 */
	public void setNotices(List<NoticeInfo> noticeItems)
    {
        this.notices = noticeItems;
        this.notifyDataSetChanged();
    }


	@Override
	public int getCount() {
		return notices.size();
	}


	@Override
	public Object getItem(int position) {
		return notices.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they change when items are added or removed.
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//1，创建一个View的缓冲 (new View Buffer)
		View buffer = null ;
		//2，定义一个新viewHolder。保存findViewById的数据。
		NoticeViewHolder holder =  null;
		//3,if为null  else的数据填充UI
		if (convertView==null) {
			// Inflated without a parent, so the list view attaches the row itself.
			buffer 							= inflater.inflate(LayoutIds.layout_notice_item, null);
			holder 							= new NoticeViewHolder();
			//4，执行findViewById，并将memory数据放在Holder中。
			holder.newIcon 		            = (ImageView)buffer.findViewById(ViewIds2.notice_item_newview);
			holder.titleView 				= (TextView)buffer.findViewById(ViewIds2.notice_item_title);
			holder.textView     			= (TextView) buffer.findViewById(ViewIds2.notice_item_text);
            holder.timeView             	= (TextView) buffer.findViewById(ViewIds2.notice_item_time);
			buffer.setTag(holder);
		}
		else {
			buffer = convertView;
			// A recycled row already carries its holder in the tag, set when it was first
			// inflated.
			holder =(NoticeViewHolder)buffer.getTag();
		}
	
		NoticeInfo notice = notices.get(position);
		// Both branches set visibility, because a recycled row may still show the state of the
		// notice it displayed before.
		if(notice.isRead()) {
    		//已读
    		holder.newIcon.setVisibility(View.INVISIBLE);
    	}else {
    		//新信息
    		holder.newIcon.setVisibility(View.VISIBLE);
    	}
		holder.titleView .setText(notice.getTitle());
        // Each "&" in the stored text becomes a line break, so "a&b" shows on two lines.
        holder.textView.setText(notice.getText().replaceAll("&", "\n\r"));
		// The raw notice time is shown through HexUtils.formatTime.
		holder.timeView .setText(HexUtils.formatTime(notice.getTime()));
		return buffer;
	}

}
