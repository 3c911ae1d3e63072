/*
 * Draws an animated prompt to swipe a card on a transparent surface, using its own RenderThread.
 * That thread loads the card and terminal bitmaps, then keeps locking the surface and drawing one
 * frame. The card slides right each frame and, once past 80% of the screen width, eases back to
 * the left edge, while the terminal image and three prompt lines stay fixed. stopAnimation ends
 * the loop and later recycles the bitmaps.
 */
package com.midario.card.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.midario.pos.hp.ColorResources;
import com.midario.pos.hp.DimensionResources;
import com.midario.pos.hp.DrawableIds;
import com.midario.pos.hp.StringResourceIds;
import com.midario.pos.hp.ZZTong;

public class SwiperCardView extends SurfaceView {

    /**
     * Counts drawFrame calls, including frames that draw nothing; it is static, so all instances
     * share it and each constructor resets it to zero.
     */
    public static int drawCount = 0;
    Bitmap cardBitmap;
    Bitmap equipmentBitmap;
    private int cardTop = 0;
    private int titleHeight = 0;
    private boolean sliding = false;
    float offsetX = 0;

    private RenderThread renderThread = null;


    SurfaceHolder holder;

    public SwiperCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        holder = getHolder();
        holder.setFormat(PixelFormat.TRANSPARENT);

        setFocusable(true);
        setZOrderOnTop(true);
        drawCount = 0;
        // The thread starts before the surface exists; until then lockCanvas yields null, and
        // drawOnce sleeps 100 ms and tries again.
        renderThread = new RenderThread(this);
        renderThread.start();
    }

    /**
     * Expects a canvas from holder.lockCanvas; the finally block posts it on every path that got a
     * canvas, so the early returns still release the lock.
     */
    private void drawFrame(android.graphics.Canvas canvas) {
        try {
            drawCount++;
            if (holder == null) {
                return;
            }

            if (canvas == null || cardBitmap == null || cardBitmap.isRecycled() || equipmentBitmap == null
                    || equipmentBitmap.isRecycled()) {
                return;
            }

            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);

            Matrix mx = new Matrix();

            if (sliding) {
                // Easing back moves one fifth of the remaining distance each frame, at least 1 px:
                // 900 becomes 720, then 576, and so on, until the clamp to 0 ends the slide.
                float offsetDelta = offsetX / 5f;

                if (offsetDelta <= 1f) {
                    offsetDelta = 1.0f;
                }
                offsetX -= offsetDelta;

                if (offsetX <= 0) {
                    offsetX = 0;
                    sliding = false;
                }
            }

            // This also runs in the frame where the slide back just ended; the card moves 2 dp per
            // frame, so 6 px at density 3.
            if (!sliding) {
                offsetX += 2 * getResources().getDisplayMetrics().density;
            }

            int equipmentLeft = (ZZTong.screenWidth - equipmentBitmap.getWidth()) / 2;
            // The terminal sits at the bottom, raised by the title height and half the card
            // height; the card's top is placed half the card's height above the terminal's top.
            int equipmentTop = ZZTong.screenHeight - equipmentBitmap.getHeight() - titleHeight - cardBitmap.getHeight()
                    / 2;
            mx.postTranslate(offsetX, equipmentTop - cardBitmap.getHeight() / 2);

            if (cardBitmap != null && !cardBitmap.isRecycled() && equipmentBitmap != null
                    && !equipmentBitmap.isRecycled()) {

                canvas.drawBitmap(cardBitmap, mx, paint);
                canvas.drawBitmap(equipmentBitmap, equipmentLeft, equipmentTop, paint);

                String message = getContext().getText(StringResourceIds.please_swiper).toString();
                float textSize = getContext().getResources().getDimension(DimensionResources.twenty_sp);
                paint.setTextSize(textSize);
                paint.setColor(getContext().getResources().getColor(ColorResources.keyboardnumber));
                Paint.FontMetrics fm = paint.getFontMetrics();
                // Gives one text line's height, from the top of the tallest glyph to the descent,
                // rounded up; the first prompt line is drawn that far plus titleHeight above the
                // card's top.
                float defaultBaseline = fm.descent - fm.top;
                defaultBaseline = (float) Math.ceil(defaultBaseline);
                Rect textBounds = new Rect();
                paint.getTextBounds(message, 0, message.length(), textBounds);

                canvas.drawText(message, (ZZTong.screenWidth - textBounds.width()) / 2,
                        equipmentTop - cardBitmap.getHeight() / 2 - titleHeight - defaultBaseline, paint);

                message = getContext().getText(StringResourceIds.please_ic_swiper_1).toString();

                textBounds = new Rect();
                paint.getTextBounds(message, 0, message.length(), textBounds);

                float baseY = equipmentTop + equipmentBitmap.getHeight() + titleHeight;
                canvas.drawText(message, (ZZTong.screenWidth - textBounds.width()) / 2, baseY, paint);
                baseY += titleHeight + textBounds.bottom + textBounds.height();
                message = getContext().getText(StringResourceIds.please_ic_swiper_2).toString();

                Rect textBounds2 = new Rect();
                paint.getTextBounds(message, 0, message.length(), textBounds2);

                canvas.drawText(message, (ZZTong.screenWidth - textBounds2.width()) / 2, baseY, paint);

                // On a 1080 px wide screen, the slide back starts once offsetX passes 864; the 200
                // ms pause runs on the render thread before this frame is posted.
                if (offsetX > ZZTong.screenWidth * 0.8) {
                    Thread.sleep(200);
                    sliding = true;
                }

            } else {
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (canvas != null) {

                try {
                    holder.unlockCanvasAndPost(canvas);
                } catch (Exception e) {
                }
            }
        }
    }

    final void loadBitmaps() {
        cardBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.card);
        equipmentBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.equipmenton);
        titleHeight = getResources().getDimensionPixelSize(DimensionResources.title_dimen);

        cardTop = (ZZTong.screenHeight - cardBitmap.getHeight() / 2 - titleHeight) / 2;
    }

    final void drawOnce() {
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (canvas != null) {
            drawFrame(canvas);
        } else {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clearing running ends the loop after the current frame. The recycler runs a second later
     * through a Handler on the calling thread, which needs a Looper; the delay gives the render
     * thread time to leave drawFrame before its bitmaps are recycled.
     */
    public void stopAnimation() {
        try {
            renderThread.running = false;
            new Handler().postDelayed(new BitmapRecycler(this), 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
