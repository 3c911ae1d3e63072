/*
 * Shows a card balance enquiry result taken from intent extras: the balance, the formatted card
 * number, the bank name with its matching logo, and the card-type text.
 */
package com.midario.pos.hp;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.midario.framework.task.HexUtils;
import com.midario.zztong.hp.util.BankNameMap;
import com.midario.zztong.hp.model.MenuItem;

public class  BalanceEnquiry extends ZZTong {


	@Override
	public MenuItem getTitleBarConfig() {
		return new MenuItem(getString(StringResourceIds.balanceenquiry_title), true);
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.balance_inquiry);
		super.onCreate(savedInstanceState);
		// Every value comes from the launching Intent's extras, so the extras bundle must be
		// present.
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		
		TextView balance = (TextView) findViewById(ViewIds2.balanceTextView);
		// The balance arrives as a double in hundredths, so 12345.0 / 100 = 123.45 before
		// formatAmount.
		balance.setText(HexUtils.formatAmount(bundle.getDouble("balance") / 100));
		
		TextView cardNo = (TextView) findViewById(ViewIds2.cardNoTextView);
		String bankCardNo = bundle.getString("cardNo");
		bankCardNo = HexUtils.formatCardNumber(bankCardNo);
		cardNo.setText(bankCardNo);
		
		String bankName = bundle.getString("bankName");
		TextView bankNameV = (TextView) findViewById(ViewIds2.bank_name);
		bankNameV.setText(bankName);
		
		ImageView bankLogo=(ImageView)findViewById(ViewIds2.bank_logo);
		// BankNameMap maps the bank name to the drawable resource used as the logo.
		int iconId=BankNameMap.getBankCode(bankName);
		bankLogo.setImageResource(iconId);
		
		//信用卡 借记卡提示
		TextView creditOrDebitCardV = (TextView) findViewById(ViewIds2.single_debit_card_limit);
		String bankType = bundle.getString("bankType");
		creditOrDebitCardV.setText(bankType);
	}

	@Override
	public void onHomeKey() {
		// Passes null because no view was clicked.
		onFunctionTab(null);
	}



}
