/*
 * Holds one saved card's number and bank logo resource, plus a selected flag that CardListAdapter
 * sets on every card in edit mode and reads to style the row.
 */
package com.midario.zztong.hp.adapter;

class CardItem {
    private int logoId;
    private String cardNumber;
    private boolean selected;

    public CardItem(int logoId, String cardNumber) {
        this.logoId = logoId;
        this.cardNumber = cardNumber;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setSelected(boolean clicked) {
        this.selected = clicked;
    }

    public int getLogoId() {
        return logoId;
    }

    public boolean isSelected() {
        return selected;
    }
}
