/*
 * Caches the four views of one notice row so recycled rows skip lookups.
 */
package com.midario.pos.hp;

import android.widget.ImageView;
import android.widget.TextView;

class NoticeViewHolder {

    ImageView newIcon;

    TextView titleView;
    
    TextView textView;
    
    TextView timeView;      
}
