/*
 * Shows saved bank cards, each with a logo picked by testing its number against every BankType
 * card bin and with its number formatted by HexUtils. setEditMode sets each card's selected flag
 * at once. getView styles selected rows with the delete area shown, lighter text and a grayscale
 * logo, and other rows with the delete area hidden and the logo filter reset. A tap on a row's
 * delete button goes through DeleteClickListener, which reads the position stored in the button's
 * tag, to onDeleteClicked and the registered OnDeleteListener; removeCard does the removal.
 */
package com.midario.zztong.hp.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midario.framework.task.HexUtils;
import com.midario.pos.hp.DrawableIds;
import com.midario.pos.hp.ViewIds2;
import com.midario.zztong.hp.config.BankType;

import java.util.LinkedList;
import java.util.List;

public class CardListAdapter extends BaseAdapter {
    /**
     * A 4x5 color matrix with rows for red, green, blue and alpha and a fifth offset column. Ones
     * on the diagonal leave colors unchanged, which clears a grayscale filter left on a recycled
     * logo.
     */
    public static final float[] IDENTITY_MATRIX = {1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
    /**
     * Card items in display order, rebuilt by setCards and shortened by removeCard.
     */
    private List<CardItem> cards;
    private OnDeleteListener deleteListener;
    private int layoutRes;
    /**
     * Set by setEditMode and reset to false by setCards; getView styles rows from each card's
     * selected flag, not from this field.
     */
    private boolean editMode = false;
    private LayoutInflater inflater;

    public CardListAdapter(Context context, int layoutRes) {
        inflater = LayoutInflater.from(context);
        this.layoutRes = layoutRes;
        this.cards = new LinkedList<CardItem>();
    }

    /**
     * Styles an unselected row: delete area hidden, darker text, unfiltered logo. itemView may be
     * null, as getView passes it; then only the delete area, text and logo change. Its background
     * and margin reset runs only when editMode is true.
     */
    private void applyNormalStyle(RelativeLayout deleteContainer, TextView cardNumberView, View itemView,
            ImageView bankImageView, boolean editMode) {
        deleteContainer.setVisibility(View.GONE);
        cardNumberView.setTextColor(Color.parseColor("#5E5E5E"));
        if (itemView != null) {
            if (editMode) {
                itemView.setBackgroundColor(Color.parseColor("#00000000"));
                ((LinearLayout.LayoutParams) itemView.getLayoutParams()).setMargins(0, 0, 0, 0);
            }
            itemView.setVisibility(View.VISIBLE);
        }

        if (bankImageView != null) {
            bankImageView.setColorFilter(new ColorMatrixColorFilter(IDENTITY_MATRIX));
        }
    }

    /**
     * Saturation 0 maps every pixel to its gray level, so the bank logo becomes monochrome.
     */
    private ColorMatrixColorFilter createGrayscaleFilter() {
        ColorMatrix grayscale = new ColorMatrix();
        grayscale.setSaturation(0);
        return new ColorMatrixColorFilter(grayscale);
    }

    /**
     * Styles a selected row: delete area shown, lighter text, grayscale logo. With a non-null
     * itemView and editMode true, the view gets the input background, 1-pixel padding and a 40dp
     * right margin converted with the display density (80 px at density 2.0). Otherwise it stays
     * hidden.
     */
    private void applyDisabledStyle(RelativeLayout deleteContainer, TextView cardNumberView, View itemView,
            ImageView bankImageView, boolean editMode) {
        deleteContainer.setVisibility(View.VISIBLE);
        cardNumberView.setTextColor(Color.parseColor("#B3B3B3"));
        if (itemView != null) {
            itemView.setVisibility(View.GONE);
        }

        if (bankImageView != null) {
            bankImageView.setColorFilter(createGrayscaleFilter());
        }

        if (editMode && itemView != null) {
            itemView.setBackgroundResource(DrawableIds.input);
            itemView.setPadding(1, 1, 1, 1);

            ((LinearLayout.LayoutParams) itemView.getLayoutParams()).setMargins(0, 0,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                            deleteContainer.getContext().getResources().getDisplayMetrics()),
                    0);
            itemView.setVisibility(View.VISIBLE);
        } else if (itemView != null) {
            itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the tapped position to the listener if one is set; no card is removed here.
     */
    final void onDeleteClicked(int position) {
        if (deleteListener != null) {
            deleteListener.onDelete(position);
        }
    }

    public void removeCard(int position) {
        // Positions outside the list are ignored, but observers are still notified.
        if (position >= 0 && position < cards.size()) {
            cards.remove(position);
        }
        notifyDataSetChanged();
    }

    public void setDeleteListener(OnDeleteListener l) {
        deleteListener = l;
    }

    public void setCards(List<String> cards, Resources res) {
        this.cards.clear();
        for (String cardNumber : cards) {
            int bankLogo = DrawableIds.bankdefault;
            // There is no break, so every BankType is tested. When several bins match, the last
            // one in values() order supplies the logo; with no match the default logo stays.
            for (BankType type : BankType.values()) {
                if (HexUtils.matchesCardBin(res, type.cardBinId, cardNumber)) {
                    bankLogo = type.logoId;
                }
            }
            // New items start unselected, which matches editMode being reset to false below.
            this.cards.add(new CardItem(bankLogo, cardNumber));
        }
        editMode = false;
        notifyDataSetChanged();
    }

    public void setEditMode(boolean mode) {
        this.editMode = mode;
        // Entering edit mode selects every card, so every row shows its delete area; leaving it
        // clears them all.
        for (CardItem card : cards) {
            card.setSelected(mode);
        }
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Callers read rows through this method; getItem returns null and getItemId returns 0 for
     * every position.
     */
    public String getCardNumber(int position) {
        return cards.get(position).getCardNumber();
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new CardViewHolder(this);
            convertView = inflater.inflate(layoutRes, null);
            viewHolder.bankImageView = (ImageView) convertView.findViewById(ViewIds2.bankImage);
            viewHolder.cardNumberView = (TextView) convertView.findViewById(ViewIds2.carNumber);
            viewHolder.deleteContainer = (RelativeLayout) convertView.findViewById(ViewIds2.llDelete);
            viewHolder.deleteButton = (LinearLayout) convertView.findViewById(ViewIds2.btnDelete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CardViewHolder) convertView.getTag();
        }

        // The position is stored on every bind, because a recycled button would otherwise report
        // the row it was first bound to.
        viewHolder.deleteButton.setTag(position);
        viewHolder.bankImageView.setImageResource(cards.get(position).getLogoId());
        viewHolder.cardNumberView.setText(HexUtils.formatCardNumber(cards.get(position).getCardNumber()));
        // Only a null itemView and editMode false are passed, so the itemView branches of both
        // style methods do not run from here.
        if (cards.get(position).isSelected()) {
            applyDisabledStyle(viewHolder.deleteContainer, viewHolder.cardNumberView, null, viewHolder.bankImageView,
                    false);
        } else {
            applyNormalStyle(viewHolder.deleteContainer, viewHolder.cardNumberView, null, viewHolder.bankImageView,
                    false);
        }
        viewHolder.deleteButton.setOnClickListener(new DeleteClickListener(this));
        return convertView;
    }
}
