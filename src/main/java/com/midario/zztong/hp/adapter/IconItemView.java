/*
 * Builds one choice row in code: an icon, a label that fills the remaining width, and a radio
 * button at the right end. The row implements Checkable by passing every call to the radio button,
 * so a ListView in choice mode can check it. IconListAdapter calls bind to supply each position's
 * text and drawable.
 */
package com.midario.zztong.hp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.midario.framework.task.HexUtils;
import com.midario.pos.hp.DimensionResources;
import com.midario.pos.hp.DrawableIds;
import com.midario.zztong.hp.log.Logger;

public class IconItemView extends LinearLayout implements Checkable {
    final IconListAdapter owner;

    private ImageView icon;
    private TextView label;
    private RadioButton checkBox;

    public IconItemView(IconListAdapter owner, Context context) {
        super(context);
        this.owner = owner;
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        setFocusable(false);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        icon = new ImageView(context);
        // The icon is a square whose side comes from a dimension resource, with 10dp margins on
        // both sides converted to pixels by HexUtils.
        float iconSize = context.getResources().getDimension(
                DimensionResources.swiper_pic_dp);
        Logger.info("asmith", "pic size:" + iconSize);
        LayoutParams params = new LinearLayout.LayoutParams(
                (int)iconSize, (int)iconSize);
        params.setMargins(HexUtils.dpToPx(10.0F), 0, HexUtils.dpToPx(10.0F), 0);
        addView(icon, params);

        label = new TextView(context);
        label.setTextColor(Color.BLACK);
        // Weight 1 makes the label take all the width the icon and radio button leave over.
        label.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setFocusable(false);
        addView(label);

        checkBox = new RadioButton(context);
        checkBox.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        checkBox.setButtonDrawable(context.getResources().getDrawable(DrawableIds.radio_btn));
        // The radio button is not clickable, so a tap reaches the list row and the list decides
        // the checked state.
        checkBox.setClickable(false);
        addView(checkBox);
    }

    public void bind(String label, Drawable icon) {
        this.label.setText(label);
        this.icon.setImageDrawable(icon);
    }

    /**
     * Reporting no focusable children lets the ListView keep delivering item clicks for this row.
     */
    @Override
    public boolean hasFocusable() {
        return false;
    }

    @Override
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    @Override
    public void toggle() {
        checkBox.toggle();
    }
}
