/*
 * Dialog for entering an amount. It inflates its layout, wires the cancel and OK buttons, and
 * shows itself from the constructor, so creating one displays it. The context must be an Activity,
 * because showFullWidth casts it to read the display width. setAmounts fills the maximum and fee
 * labels and stores the OK listener and the limits in package fields.
 */
package com.midario.card.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.midario.framework.task.HexUtils;
import com.midario.pos.hp.ViewIds2;
import com.midario.pos.hp.LayoutIds;

public class MoneyInputDialog extends Dialog {
	private TextView maxMoneyView, shMoneyView;
	private Button okButton;
	MoneyEdit moneyEdit;
	Context context;

	View.OnClickListener clickListener;
	Double minAmount = -1D, maxAmount = -1D;

	String maxMoneyText;

	public MoneyInputDialog(Context context, int theme) {
		super(context, theme);

		this.context = context;
		initView();
	}

	private void initView() {
		setCanceledOnTouchOutside(false);
		final View view = getLayoutInflater().inflate(LayoutIds.awm_dialog, null);

		view.findViewById(ViewIds2.btCancel).setOnClickListener(new MoneyInputCancelClickListener(this));
		maxMoneyView = (TextView) view.findViewById(ViewIds2.tvMaxMoney);
		shMoneyView = (TextView) view.findViewById(ViewIds2.tvSHMoney);

		okButton = (Button) view.findViewById(ViewIds2.btOk);
		moneyEdit = (MoneyEdit) view.findViewById(ViewIds2.etAWMoney);

		initListeners();

		setContentView(view);
		showFullWidth();
	}

	private void initListeners() {
		okButton.setOnClickListener(new WithdrawClickListener(this));

	}

	public void showFullWidth() {
		show();
		Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The width is the screen width minus 100 pixels, e.g. 980 on a 1080-wide display, and it
		// is applied after show().
		lp.width = d.getWidth() - 100; // 设置宽度
		getWindow().setAttributes(lp);
	}

	/**
	 * 设置金额信息及确定按钮的监听器
	 */
	public void setAmounts(Double maxMoney, Double minAmount, Double maxAmount, Double insuranceFee, View.OnClickListener l) {
		// The listener and the two limits are only stored here.
		clickListener = l;
		this.minAmount = minAmount;
		this.maxAmount = maxAmount;

		String shMoney = HexUtils.formatAmount(insuranceFee);
		// maxMoney is divided by 100 before formatting, e.g. 12345 becomes 123.45; it must not be
		// null, since it is unboxed for the division.
		maxMoneyText = HexUtils.formatAmount(maxMoney / 100);

		// Each label is left unchanged when its formatted text is empty.
		if (!TextUtils.isEmpty(maxMoneyText)) {
			maxMoneyView.setText(maxMoneyText + "元");
		}
		if (!TextUtils.isEmpty(shMoney)){
			shMoneyView.setText(shMoney + "元");
		}
			
	}
}
