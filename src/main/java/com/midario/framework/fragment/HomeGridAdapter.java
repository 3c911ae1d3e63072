/*
 * Grid adapter that turns a key list into square cells showing each entry's icon, title and
 * optional badge, read from the owner's itemsByKey. When the owner allows refresh, blank white
 * cells pad the count so the last row of three is full.
 */
package com.midario.framework.fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midario.pos.hp.ViewIds2;
import com.midario.zztong.hp.util.UploadStateManager;
import com.midario.zztong.hp.model.HomeEntry;

import java.util.ArrayList;

public class HomeGridAdapter extends BaseAdapter{
    final BaseFragment owner;
    Context context;
    private ArrayList<String> items = null;
    
    LayoutInflater inflater;
	
    public HomeGridAdapter(BaseFragment fragment,Context ctx) {
    	super();
		this.owner = fragment;
    	this.context = ctx;
    	inflater = LayoutInflater.from(ctx);
    	
    	items = new ArrayList<String>();
	}
    
    /**
     * Stores the caller's list itself and redraws the grid.
     */
    public void setItems(ArrayList<String> vals){
    	items = vals;
    	
    	notifyDataSetChanged();
    }

	public int getCount() {
		// Example: 4 items give 4+(3-1)=6 cells, and 6 items stay 6. HomeFragment keeps the base
		// canRefresh of false, so it gets exactly its items.
		if(owner.canRefresh()){
			// pad the last row up to three cells
			return items.size()%3==0 ? items.size(): items.size()+(3-items.size()%3);
		}else{
			return items.size();
		}
		
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		
		return position;
	}

	public View getView(int position, View contentView, ViewGroup parent) {

		if(position < items.size()){
			ViewHolder holder = null;
			// Filler cells carry no tag, so a recycled filler is replaced by a fresh inflate
			// rather than reused.
			if(position == 0 || contentView == null || contentView.getTag() == null){
				contentView = inflater.inflate(owner.getItemLayoutId(), null);
				// On a 1080-pixel-wide screen a cell is 358 wide and 360 tall.
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(
						owner.columnWidth/3 - 2, owner.columnWidth/3);

				contentView.setLayoutParams(param);

				holder = new ViewHolder();
				holder.icon = (ImageView) contentView.findViewById(ViewIds2.home_item_img);
				holder.label = (TextView) contentView.findViewById(ViewIds2.home_item_txt);
				holder.badge = contentView.findViewById(ViewIds2.notice_round);

				contentView.setTag(holder);
			}else{
				holder = (ViewHolder) contentView.getTag();
			}
			String key = items.get(position);

			HomeEntry entry = owner.itemsByKey.get(key);
			if(holder.badge != null) {
				// Hidden first so a recycled cell drops an old badge. keys[3] shows it when the
				// owner has notices, and keys[7] when the upload failed, which also asks the
				// activity to refresh.
				holder.badge.setVisibility(View.GONE);
				if(HomeEntry.keys[3].equals(entry.key)) {
					if (owner.hasNotice()) {
						holder.badge.setVisibility(View.VISIBLE);
					}
				}else{
					if(HomeEntry.keys[7].equals(entry.key)){
						if(UploadStateManager.isFailed()) {
							holder.badge.setVisibility(View.VISIBLE);
							owner.activity.refreshUi();
						}

					}
				}

			}

			// The icon is picked from the entry's iconIds by its position field.
			holder.icon.setImageResource(entry.iconIds[entry.position]);
			holder.label.setText(entry.title);
		}else{
			// blank filler cell
			contentView = inflater.inflate(android.R.layout.simple_list_item_1, null);
			contentView.setBackgroundColor(Color.WHITE);
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(
					owner.columnWidth / 3, owner.columnWidth / 3);
			contentView.setLayoutParams(param);
		}
		
		return contentView;
	}
	
}
