/*
 * Supplies IconItemView rows, one per label, each using the icon at the same index of a typed
 * array resource. That array needs at least as many entries as there are labels.
 */
package com.midario.zztong.hp.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class IconListAdapter extends BaseAdapter {
    private String[] labels;
    private Context context;
    private TypedArray icons;

    public IconListAdapter(Context context, String[] labels, int icons) {
        this.context = context;
        this.icons = context.getResources().obtainTypedArray(icons);
        this.labels = labels;
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IconItemView view;
        if (convertView != null) {
            view = (IconItemView) convertView;
        } else {
            view = new IconItemView(this, context);
        }

        // A recycled row keeps its old checked state, so it is reset from the ListView's checked
        // positions before binding. Other parents leave the state as it was.
        if (parent != null && parent instanceof ListView) {
            ListView list = (ListView) parent;
            view.setChecked(list.isItemChecked(position));
        }
        view.bind(labels[position], icons.getDrawable(position));
        return view;
    }
}
