/*
 * Draws the list of charge rates held by Muiltate, reading muiltate.rateItems on every call so it
 * shows whatever the activity holds now. Each row shows the rate name and a selection icon. The
 * icon is filled only for the row at muiltate.selectedIndex, which RateItemClickListener updates
 * before it calls notifyDataSetChanged.
 */
package com.midario.pos.hp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midario.zztong.hp.model.ChargeRate;

//费率列表
class RateAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    private int layoutRes;

	final Muiltate muiltate;
	
	public RateAdapter(Muiltate muiltate, Context context, int layoutId){
	    super();
	    this.muiltate = muiltate;
		inflater = LayoutInflater.from(context);
		this.layoutRes = layoutId;
	}
	
	@Override
	public int getCount() {
		// Reads the activity's list live, so it must not be null whenever the list view asks for
		// its size.
		return muiltate.rateItems.size();
	}

	@Override
	public Object getItem(int position) {
		return muiltate.rateItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
    @Override
	public View getView(int position, View convertView, ViewGroup paramViewGroup) {
		//1，创建一个View的缓冲 (new View Buffer)
		View buffer = null ;
		//2，定义一个新viewHolder。保存findViewById的数据。
	    RateViewHolder holder = null;
	    ChargeRate rate = new ChargeRate();
	    rate = (ChargeRate)muiltate.rateItems.get(position);
		//3,if为null  else的数据填充UI
		if(convertView==null){
		    // A new row gets its holder stored in the tag; recycled rows read it back in the else
		    // branch.
		    holder = new RateViewHolder(this);
			buffer = inflater.inflate(layoutRes, null);
			holder.text = (TextView)buffer.findViewById(ViewIds2.rate_tv);
			holder.selectIcon = (ImageView)buffer.findViewById(ViewIds2.select_rate);
			buffer.setTag(holder);
		}
		else{
			buffer = convertView;
			holder =(RateViewHolder)buffer.getTag();
		}
		
		holder.text.setText(((ChargeRate)muiltate.rateItems.get(position)).getRateName());
		// Both icons are set explicitly, because a recycled row may carry the selected icon from
		// another position.
		if (muiltate.selectedIndex == position) {
		    // setBackground is an API 16 call, which the NewApi suppression on this method covers.
		    holder.selectIcon.setBackground(muiltate.getResources().getDrawable(DrawableIds.success_select));
		}
		else {
		    holder.selectIcon.setBackground(muiltate.getResources().getDrawable(DrawableIds.success_hover));
		}
		return buffer;
	}

}
