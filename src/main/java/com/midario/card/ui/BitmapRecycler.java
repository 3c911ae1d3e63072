/*
 * Recycles the card view's two bitmaps after its animation stops, skipping any that are already
 * null or recycled, nulls each field so later frames draw nothing, then asks the JVM for a
 * collection.
 */
package com.midario.card.ui;

class BitmapRecycler implements Runnable {
    final SwiperCardView owner;

    BitmapRecycler(SwiperCardView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.cardBitmap != null && !owner.cardBitmap.isRecycled()) {
            owner.cardBitmap.recycle();
            owner.cardBitmap = null;
        }
        if (owner.equipmentBitmap != null && !owner.equipmentBitmap.isRecycled()) {
            owner.equipmentBitmap.recycle();
            owner.equipmentBitmap = null;
        }

        System.gc();
    }
}
