/*
 * Caches the name and selection icon views for one rate row.
 */
package com.midario.pos.hp;

import android.widget.ImageView;
import android.widget.TextView;

class RateViewHolder {
    TextView text;
    ImageView selectIcon;

    final RateAdapter adapter;
    
    RateViewHolder(RateAdapter adapter) {
        super();
        this.adapter = adapter;
    }
}
