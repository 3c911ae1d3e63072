/*
 * Full-screen image viewer. It takes its picture from the first intent extra present, in this
 * order: resource id, URI, then encoded bytes. It closes on the close button or through
 * finishActivity. Only the byte path decodes a bitmap owned by this activity, and closeImage
 * recycles that bitmap after detaching it from the view.
 */
package com.midario.pos.hp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.midario.framework.task.ImageLoader;

public class ShowFullScreenImage extends ZZTong{
    /**
     * The value under KEY_PIC_BITMAP is read as an encoded byte array, not as a Bitmap object.
     */
    public static String	KEY_PIC_BITMAP	=	"picBitmap";
    public static String	KEY_RES_ID		=	"res_id";
    public static String	KEY_PIC_URI		=	"pic_uri";
    public static String	KEY_PIC			=	"pic";

    /**
     * This is set only on the byte path. Images from a resource or from the loader are never
     * stored here, so closeImage leaves them alone.
     */
    private Bitmap		bitmap;


    private void setCloseListener(View view) {
        view.setOnClickListener(new ShowFullScreenImageClickListener(this));
    }

    final void closeImage() {
        this.finish();

        if (this.bitmap != null) {

            ((ImageView) this.findViewById(ViewIds2.iv_photo)).setImageDrawable(null);
            this.bitmap.recycle();
            this.bitmap = null;

        }
    }

    @Override
    public boolean isSwiperRequired() {
        return false;
    }

    @Override
    public void finishActivity() {
        super.finishActivity();

        this.closeImage();
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(LayoutIds.large_image);

		// -1 marks "no resource id". Any other value takes the first branch, even when a URI or
		// bytes are also present.
		int resId = this.getIntent().getIntExtra(KEY_RES_ID, -1);
		String picUri = this.getIntent().getStringExtra(KEY_PIC_URI);
		byte[] picBytes = this.getIntent().getByteArrayExtra(KEY_PIC_BITMAP);

		ImageView iv_photo = (ImageView) this.findViewById(ViewIds2.iv_photo);

		if (-1 != resId) {

            iv_photo.setImageResource(resId);
		} else if (picUri != null) {
			// The listener wraps the ImageView, and the same URI is passed as both the key and the
			// source to the loader.
			WeakImageLoadListener listener = new WeakImageLoadListener(iv_photo);
			ImageLoader.getInstance(this.getApplicationContext()).load(picUri, picUri, listener);
		} else if (picBytes != null) {
            // decodeByteArray returns null for bytes it cannot decode, in which case the view is
            // given a null bitmap.
            this.bitmap = BitmapFactory.decodeByteArray(picBytes, 0, picBytes.length);

            iv_photo.setImageBitmap(this.bitmap);
        }
        setCloseListener((ImageView) this.findViewById(ViewIds2.iv_close));
    }
}
