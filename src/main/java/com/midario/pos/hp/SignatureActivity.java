/*
 * Captures a handwritten signature and returns it as compressed bytes in the activity result.
 * Pressing save with an empty signature shows a dialog. Otherwise, when the phone checkbox is
 * ticked, SignaturePhone opens first and the result is built from the intent it returns. With the
 * box unticked, the result is built at once. The back key is not passed to the base handler.
 */
package com.midario.pos.hp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.TextView;

import com.midario.framework.ui.HPSignatureView;
import com.midario.framework.task.HexUtils;
import com.midario.zztong.hp.util.UploadStateManager;
import com.midario.zztong.hp.log.Logger;

public class SignatureActivity extends ZZTong implements OnClickListener {

    private HPSignatureView signatureView = null;

    View sigAllView = null;
    View saveButton = null;
    TextView hintsText = null;
    
    private TextView nameText = null;
    private TextView moneyText = null;
    
    private CheckBox phoneCheckBox = null;

    /**
     * Passed to the signature view's setTextSize, which here sets the stroke size used for
     * drawing.
     */
    private static final float defaultPenSize = 10.0F;

    @Override
    public boolean isSwiperRequired() {
        return false;
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    /**
     * The result is RESULT_OK only when data is present, the bytes are non-empty and the view
     * reports a non-empty signature. Otherwise it is 0, the value of RESULT_CANCELED. The "empty"
     * extra is set whenever data is non-null.
     */
    private int buildResult(Intent data) {
        int rtn = 0;
        if (data != null) {

            Bitmap bitmap = null;

            // getDrawingCache may return null when caching is off. In that case the view is drawn
            // into a fresh ARGB_8888 bitmap of the view's size, compressed, and recycled. The
            // cached bitmap belongs to the view and is not recycled.
            bitmap = signatureView.getDrawingCache();

            byte[] b = null;

            if (bitmap == null) {

                bitmap = Bitmap.createBitmap(signatureView.getWidth(), signatureView.getHeight(), Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmap);
                signatureView.draw(canvas);

                // 200 is passed through to bitmapToBytes as is. Both branches compress with the
                // same argument.
                b = HexUtils.bitmapToBytes(bitmap, 200);

                bitmap.recycle();
            } else {

                b = HexUtils.bitmapToBytes(bitmap, 200);
            }

            boolean emptySignature = signatureView.isEmpty();

            data.putExtra("empty", emptySignature);

            if (b != null && b.length != 0 && !emptySignature) {

                Logger.info("Sign", "b.size:" + b.length);

                data.putExtra("signature", b);

                rtn = RESULT_OK;
            } else {
                Logger.error("Sign", "getSignature failed! contentEmpty? " + emptySignature);
            }
        }

        return rtn;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // resultCode is not consulted. Even when SignaturePhone was cancelled, its returned intent
        // is non-null, so the signature is still returned with RESULT_OK if the drawing is
        // non-empty. A null data intent gives result 0.
        setResult(buildResult(data), data);
        finish();

        super.onActivityResult(requestCode, resultCode, data);

    }

    private void saveSignature() {
        Intent intent = new Intent();

        if (phoneCheckBox.isChecked()) {
            intent.setClass(this, SignaturePhone.class);
            // Request code 1 is not checked when the result returns to onActivityResult.
            startActivityForResult(intent, 1);
        } else {

            setResult(buildResult(intent), intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(LayoutIds.signature_activity);

        super.onCreate(savedInstanceState);

        sigAllView = findViewById(ViewIds2.sig_all);
        saveButton = findViewById(ViewIds2.btn_save);

        View saveButton = findViewById(ViewIds2.btn_save);
        saveButton.setOnClickListener(this);

        View clearButton = findViewById(ViewIds2.btn_clear);
        clearButton.setOnClickListener(this);

        phoneCheckBox = (CheckBox) findViewById(ViewIds2.cbPhone);

        hintsText = (TextView) findViewById(ViewIds2.tv_hints);

        nameText = (TextView) findViewById(ViewIds2.tfName);
        moneyText = (TextView) findViewById(ViewIds2.tfMoney);
          
        // The name field shows the stored merchant number, not the cardholder's name.
        nameText.setText(UploadStateManager.getMerchantNo());
        
        double amount = this.getIntent().getDoubleExtra("amount", 0);
		// The amount extra is divided by 100 before formatting, so 12345 is shown as 123.45. A
		// missing extra shows 0.
		moneyText.setText(HexUtils.formatAmount(amount / 100));
        
        signatureView = (HPSignatureView) findViewById(ViewIds2.hpSigView);
        // 0xff000000 is fully opaque black.
        signatureView.setTextColor(0xff000000);
        signatureView.setTextSize(defaultPenSize);

        signatureView.setOnEmptyListener(new SignatureEmptyListener(this));
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        if (id == ViewIds2.btn_save) { // save click

            // The view's isEmpty check runs before saving. buildResult checks it again, so an
            // empty signature never reaches the result bytes.
            if (signatureView.isEmpty()) {

                this.showDialogWithListener(this, null, this.getString(StringResourceIds.no_signature_tips), true, new SignatureDismissListener(this));
            } else {
                saveSignature();
            }
            return;
        } else if (id == ViewIds2.btn_clear) { // clear click
            // Clear only wipes the drawing. The phone checkbox and any saved state are left as
            // they are.
            signatureView.clearText();
            return;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return keyCode == KeyEvent.KEYCODE_BACK ? false : super.onKeyDown(keyCode, event);
    }
}
