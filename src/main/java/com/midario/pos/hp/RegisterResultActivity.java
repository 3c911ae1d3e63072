/*
 * Shows the account and phone passed in by RegisterActivity and offers two ways on. One continues
 * to MainActivity, and only when forceCheckSwiper succeeds. The other goes through onTransferTab.
 * resetSwipeTimer also leads to the main screen. finishActivity is overridden with an empty body,
 * so the base behaviour of that hook does not run here.
 */
package com.midario.pos.hp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.midario.zztong.hp.model.MenuItem;

public class RegisterResultActivity extends ZZTong implements OnClickListener {

    private TextView accountText;
    private TextView phoneText;
    private Button submitButton;
    private Button submitLaterButton;

    private String account;
    private String phone;

    @Override
    public MenuItem getTitleBarConfig() {
        return new MenuItem(this.getString(StringResourceIds.register_result_title));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        this.setContentView(LayoutIds.p_register_result);
        super.onCreate(savedInstanceState);

        // These extras come from RegisterActivity. A missing extra yields null, which a TextView
        // displays as empty text.
        account = this.getIntent().getStringExtra("account");
        phone = this.getIntent().getStringExtra("phone");

        accountText = (TextView) this.findViewById(ViewIds2.register_result_account);
        accountText.setText(account);

        phoneText = (TextView) this.findViewById(ViewIds2.register_result_phone);
        phoneText.setText(phone);

        submitButton = (Button) this.findViewById(ViewIds2.registerSubmitButton);
        submitButton.setOnClickListener(this);

        submitLaterButton = (Button) this.findViewById(ViewIds2.registerSubmitLaterButton);
        submitLaterButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == ViewIds2.registerSubmitButton) {
            // The swiper check gates this path. If forceCheckSwiper returns false, the user stays
            // on this screen.
            goToMain();
        } else if (id == ViewIds2.registerSubmitLaterButton) {
            // A null view is passed because the handler is called directly rather than from a
            // click.
            onTransferTab(null);
        }
    }

    @Override
    public void resetSwipeTimer() {
        super.resetSwipeTimer();
        // After the base timer reset, the same checked navigation to the main screen is attempted.
        goToMain();
    }

	private void goToMain() {
		if (forceCheckSwiper(this, true)) {
			Intent intent = new Intent(this, MainActivity.class);
			// MainActivity is started with isComposeIntent set to true, and this screen finishes
			// only after that start.
			intent.putExtra("isComposeIntent", true);
			this.startActivity(intent);
			this.finish();
		}
    }

    @Override
    public void finishActivity() {
    }
}
