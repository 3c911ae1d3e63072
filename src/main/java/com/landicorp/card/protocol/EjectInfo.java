/*
 * Holder of three independent flags, each false until set; nothing ties them together, so none,
 * one or several can be true at once.
 */
package com.landicorp.card.protocol;

/**
 * How the card left the reader.
 */
public class EjectInfo {
    private boolean slotEject;
    private boolean backEject;
    private boolean otherEject;

    public void setSlotEject(boolean slotEject) {
        this.slotEject = slotEject;
    }

    public boolean isSlotEject() {
        return slotEject;
    }

    public void setBackEject(boolean backEject) {
        this.backEject = backEject;
    }

    public boolean isBackEject() {
        return backEject;
    }

    public void setOtherEject(boolean otherEject) {
        this.otherEject = otherEject;
    }

    public boolean isOtherEject() {
        return otherEject;
    }
}
