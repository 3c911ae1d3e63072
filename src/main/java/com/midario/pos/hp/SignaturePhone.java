/*
 * Number keypad that collects a phone number for SignatureActivity. Each key's action comes from
 * its resource entry name with "btn_number" removed: a digit is appended, Back deletes the last
 * character, Cancle returns RESULT_CANCELED, and Send validates the number and returns it in the
 * "phone" extra of the launching intent.
 */
package com.midario.pos.hp;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.midario.framework.task.HexUtils;

public class SignaturePhone extends ZZTong implements OnClickListener {

    private EditText phoneEdit = null;

    /**
     * Every key shares this activity as its listener. onClick relies on each id being named
     * btn_number followed by a digit, Back, Cancle or Send.
     */
    private void initNumberButtons() {

        findViewById(ViewIds2.btn_number0).setOnClickListener(this);
        findViewById(ViewIds2.btn_number1).setOnClickListener(this);
        findViewById(ViewIds2.btn_number2).setOnClickListener(this);
        findViewById(ViewIds2.btn_number3).setOnClickListener(this);
        findViewById(ViewIds2.btn_number4).setOnClickListener(this);
        findViewById(ViewIds2.btn_number5).setOnClickListener(this);
        findViewById(ViewIds2.btn_number6).setOnClickListener(this);
        findViewById(ViewIds2.btn_number7).setOnClickListener(this);
        findViewById(ViewIds2.btn_number8).setOnClickListener(this);
        findViewById(ViewIds2.btn_number9).setOnClickListener(this);
        findViewById(ViewIds2.btn_numberBack).setOnClickListener(this);
        findViewById(ViewIds2.btn_numberCancle).setOnClickListener(this);
        findViewById(ViewIds2.btn_numberSend).setOnClickListener(this);
    }

    @Override
    public boolean isSwiperRequired() {
        return false;
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(LayoutIds.signature_phone);

        super.onCreate(savedInstanceState);

        initNumberButtons();

        phoneEdit = (EditText) findViewById(ViewIds2.editPhone);

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        // For example, "package:id/btn_number7" becomes "7", and "package:id/btn_numberSend"
        // becomes "Send". Renaming a key resource changes which branch it reaches.
        String resName = view.getResources().getResourceName(view.getId());

        String btnId = resName.substring(resName.indexOf("/") + 1).replace("btn_number", "");

        if (TextUtils.isDigitsOnly(btnId)) {
            phoneEdit.getRootView().invalidate();
            phoneEdit.append(btnId);
            phoneEdit.getRootView().invalidate();
        } else if (btnId.equals("Back")) {

            String text = phoneEdit.getText().toString();
            if (text.length() > 0) {
                // Drops the last character and puts the cursor at the new end. "1380" becomes
                // "138" with the selection at 3. On empty text nothing happens.
                phoneEdit.setText(text.substring(0, text.length() - 1));
                phoneEdit.setSelection(text.length() - 1);
            }
        } else if (btnId.equals("Cancle")) {

            // The unchanged launching intent is returned. SignatureActivity ignores the result
            // code, so it still builds a signature result from this intent.
            setResult(RESULT_CANCELED, getIntent());
            finish();
        } else if (btnId.equals("Send")) {

            String text = phoneEdit.getText().toString();

            if (TextUtils.isEmpty(text)) {

				Toast.makeText(this, StringResourceIds.siguture_phone, Toast.LENGTH_SHORT).show();

                return;
            } else if (!HexUtils.isValidPhone(text)) {

				Toast.makeText(this, StringResourceIds.input_right_phone_tip, Toast.LENGTH_SHORT).show();

                return;
            }


            // The number is written into the intent that started this screen. SignatureActivity
            // then adds the signature bytes to that same intent.
            getIntent().putExtra("phone", text);
            setResult(RESULT_OK, getIntent());
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is not passed on, so this screen is normally left through Cancle or Send.
        return keyCode == KeyEvent.KEYCODE_BACK ? false : super.onKeyDown(keyCode, event);
    }

}
