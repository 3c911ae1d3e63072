/*
 * Shows the account's card serial and masked phone number, and opens the phone or login-password
 * change screens on tap. onCreate binds the views and click listeners. showAccountInfo refreshes
 * the text from UploadStateManager on every onStart and hides the phone-change row while the
 * merchant status is CHECKING.
 */
package com.midario.pos.hp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midario.zztong.hp.util.MerchantStatus;
import com.midario.zztong.hp.util.UploadStateManager;
import com.midario.zztong.hp.model.MenuItem;

public class BaseInfo extends ZZTong {
	@SuppressWarnings("unused")
	private TextView tvAccount; // 帐号
	private TextView tvPhone;   // 手机
	private TextView tvUpdatePhone;    // 修改：手机号
	private TextView tvUpdatePassword; // 修改：密码
	private LinearLayout llUpdatePhone;
	private LinearLayout llUpdatePassword;
	String userName = null, userPhone = null, userEmail = null,userIdCard = null;

	 

	@Override
	public MenuItem getTitleBarConfig() {
		return new MenuItem(this.getString(StringResourceIds.Infomanagement_basic), true);
	}

 
	/**
	 * Each field is filled only when UploadStateManager returns a non-null value; otherwise the
	 * layout's text stays.
	 */
	private void showAccountInfo() {
		if (UploadStateManager.getCardSerial() != null) {
			tvAccount.setText(UploadStateManager.getCardSerial());
		}
		
		// 手机号码
		if (UploadStateManager.getTerminalNo() != null) {
			String phone = UploadStateManager.getTerminalNo();
			// Keeps the first three and last four characters, so 12345678901 becomes 123 ****
			// 8901. The value needs at least four characters for these substrings.
			String pre = phone.substring(0, 3);
			String last = phone.substring(phone.length() - 4);
			String temp = pre + " **** " + last;
			tvPhone.setText(temp);
		}
		
		// 审核中不显示"修改"按钮
		if (UploadStateManager.getStatus() == MerchantStatus.CHECKING) {
			// The row is only ever hidden here and never shown again, so once hidden it stays
			// hidden across later onStart calls.
			llUpdatePhone.setVisibility(View.GONE);
		} 
	} 

	@Override
	public void onClick(View v) {
		// The base class handles the click first, then the view id picks the target screen.
		super.onClick(v); 
		int viewID = v.getId();
		if (viewID == ViewIds2.ll_update_phone) {  // 修改手机号码
			Intent intent = new Intent(BaseInfo.this, ModifyPhone.class);
			startActivity(intent);
		} else if (viewID == ViewIds2.ll_update_password ||
				viewID == ViewIds2.tv_update_password) { // 修改登录密码
			// Both the password row and its text view open the same screen.
			Intent intent = new Intent(BaseInfo.this, ModifyLoginPassword.class); 
			startActivity(intent);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.p_baseinfo);
		super.onCreate(savedInstanceState);
		
		// findViewById
		tvAccount  = (TextView) findViewById(ViewIds2.tv_account);  // 帐号
		tvPhone    = (TextView) findViewById(ViewIds2.tv_phone);    // 手机
		tvUpdatePhone    = (TextView) findViewById(ViewIds2.tv_update_phone);    // 修改：手机号
		tvUpdatePassword = (TextView) findViewById(ViewIds2.tv_update_password);  // 修改：密码
		llUpdatePhone    = (LinearLayout) findViewById(ViewIds2.ll_update_phone);    // 修改：手机号(的父控件）
		llUpdatePassword = (LinearLayout) findViewById(ViewIds2.ll_update_password); // 修改：密码(的父控件）
		
		llUpdatePhone.setOnClickListener(this);
		tvUpdatePassword.setOnClickListener(this);
		llUpdatePassword.setOnClickListener(this);
		tvUpdatePassword.setOnClickListener(this);
	}


	@Override
	protected void onDestroy() { 
		super.onDestroy(); 
	}

	@Override
	protected void onStart() { 
		super.onStart();
		// Running this in onStart refreshes the values each time the screen becomes visible again,
		// for example after returning from ModifyPhone.
		showAccountInfo(); // 各个信息显示
	}
  
}
