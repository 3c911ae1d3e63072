/*
 * Caches the four views of one card row so that CardListAdapter.getView looks them up once per
 * inflated row and keeps them in the row's tag.
 */
package com.midario.zztong.hp.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class CardViewHolder {
    final CardListAdapter adapter;
    ImageView bankImageView;
    TextView cardNumberView;
    RelativeLayout deleteContainer;
    LinearLayout deleteButton;

    CardViewHolder(CardListAdapter adapter) {
        this.adapter = adapter;
    }
}
