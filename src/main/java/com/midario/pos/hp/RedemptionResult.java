/*
 * Shows the outcome of a redemption from the PurchaseStatus passed in the Intent. bindViews writes
 * the amount, held in cents, as a formatted value followed by 元, then picks a layout by status
 * code. "00" shows a two-step milestone timeline, "02" shows the time, the failure message and a
 * red status, and "01" shows the time and status without a failure reason. Any other code leaves
 * only the amount filled in. Building the title bar sets result 103, which RedeemFundActivity uses
 * to reload its balances.
 */
package com.midario.pos.hp;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midario.framework.task.DateUtils;
import com.midario.framework.task.HexUtils;
import com.midario.zztong.hp.log.Logger;
import com.midario.zztong.hp.model.MenuItem;
import com.midario.zztong.hp.model.PurchaseEvent;
import com.midario.zztong.hp.model.PurchaseStatus;

public class RedemptionResult extends ZZTong {

	/**
	 * Read from the purchaseStatus extra in onCreate; bindViews reads it directly.
	 */
	private PurchaseStatus purchaseStatus = null;

	public TextView amountView;

	public TextView statusView;

	public TextView failReasonView;

	public TextView timeView;

	private ImageView timelineImage;

	private ImageView failReasonLine;

	private LinearLayout timelineLayout;

	private LinearLayout failReasonLayout;

	private ImageView processA;

	private ImageView processB;

	private ImageView connectB;

	private TextView apTimeA;

	private TextView apTimeB;

	private TextView apStatusA;

	private TextView apStatusB;

	/**
	 * firstEvent holds milestone index 1 and secondEvent holds index 0. Both are set only for
	 * status "00".
	 */
	private PurchaseEvent firstEvent = null;

	private PurchaseEvent secondEvent = null;

	@Override
	protected boolean hasTitleBar() {
		return true;
	}

	@Override
	public MenuItem getTitleBarConfig() {
		// The result is set as a side effect of building the title bar.
		setResult(103);
		return new MenuItem(getString(StringResourceIds.redeemResult), true);
	}
	/**
	 * 初试化控件
	 */

	public void bindViews() {

		amountView = (TextView) findViewById(ViewIds2.redemptionAmount);

		statusView = (TextView) findViewById(ViewIds2.redemptionStuts);

		timelineImage = (ImageView) findViewById(ViewIds2.redemptionTimeline);

		timelineLayout = (LinearLayout) findViewById(ViewIds2.redemptionTimell);

		timeView = (TextView) findViewById(ViewIds2.redemptionTime);

		failReasonLine = (ImageView) findViewById(ViewIds2.fail_reason_line);

		failReasonLayout = (LinearLayout) findViewById(ViewIds2.fail_reason);

		failReasonView = (TextView) findViewById(ViewIds2.failureReason);

		apTimeA = (TextView) findViewById(ViewIds2.aptime_a);

		apTimeB = (TextView) findViewById(ViewIds2.aptime_b);

		apStatusA = (TextView) findViewById(ViewIds2.apstatus_a);

		apStatusB = (TextView) findViewById(ViewIds2.apstatus_b);

		processA = (ImageView) findViewById(ViewIds2.precess_a);

		processB = (ImageView) findViewById(ViewIds2.precess_b);

		connectB = (ImageView) findViewById(ViewIds2.connectb);

		// Example: an amount of 500000 cents is shown as the formatted 5000 followed by 元.
		amountView.setText(
				HexUtils.formatAmount(Double.parseDouble(purchaseStatus.getAmount() + "") / 100) + "元");

		// Status "00" needs at least two milestones, and the overall time and failure rows are
		// hidden for it.
		if ("00".equals(purchaseStatus.getStatus())) {
			timelineImage.setVisibility(View.GONE);
			timelineLayout.setVisibility(View.GONE);
			failReasonLine.setVisibility(View.GONE);
			failReasonLayout.setVisibility(View.GONE);

			statusView.setText(purchaseStatus.getStatusDesc());

			secondEvent = (PurchaseEvent) purchaseStatus.getMilestones().get(0);

			firstEvent = (PurchaseEvent) purchaseStatus.getMilestones().get(1);

			Logger.error("devuser------------------>>>>>>>>>>>>>>>>>", "event_a.getEventTime():" + secondEvent.getEventTime());

			// Milestone 0 carries a full yyyyMMddHHmmss timestamp, which is shown with seconds.
			// Milestone 1 carries only yyyyMMdd and is shown as a date.
			apTimeA.setText(DateUtils.format(DateUtils.parseDate(secondEvent.getEventTime(), "yyyyMMddHHmmss"),
					"yyyy-MM-dd HH:mm:ss"));

			apStatusA.setText(secondEvent.getEventDesc());

			apTimeB.setText(DateUtils.format(DateUtils.parseDate(firstEvent.getEventTime(), "yyyyMMdd"),
					"yyyy-MM-dd"));

			apStatusB.setText(firstEvent.getEventDesc());

			// Icons change in only two cases. If milestone 0 is done and milestone 1 is pending,
			// the first step is lit with the connectb link; if both are done, both steps are lit
			// with connectc. Any other pair of flags keeps the layout's images.
			if ("1".equals(secondEvent.getIsFinish()) && "0".equals(firstEvent.getIsFinish())) {
				processA.setImageDrawable(getResources().getDrawable(DrawableIds.processahover));

				connectB.setImageDrawable(getResources().getDrawable(DrawableIds.connectb));

				processB.setImageDrawable(getResources().getDrawable(DrawableIds.processa));
			}

			if ("1".equals(secondEvent.getIsFinish()) && "1".equals(firstEvent.getIsFinish())) {
				processA.setImageDrawable(getResources().getDrawable(DrawableIds.processahover));

				connectB.setImageDrawable(getResources().getDrawable(DrawableIds.connectc));

				processB.setImageDrawable(getResources().getDrawable(DrawableIds.processahover));
			}

		} else if ("02".equals(purchaseStatus.getStatus())) {
			((LinearLayout) findViewById(ViewIds2.redemption_success_status)).setVisibility(View.GONE);
			// For "02" the success section is hidden, the failure reason stays visible, and the
			// status is drawn in red.
			timeView.setText(DateUtils.format(DateUtils.parseDate(purchaseStatus.getPurchaseTime(), "yyyyMMddHHmmss"),
					"yyyy-MM-dd HH:mm:ss"));
			failReasonView.setText(purchaseStatus.getMessage());
			statusView.setText(purchaseStatus.getStatusDesc());
			statusView.setTextColor(Color.RED);
		} else if ("01".equals(purchaseStatus.getStatus())) {
			((LinearLayout) findViewById(ViewIds2.redemption_success_status)).setVisibility(View.GONE);
			// For "01" both the success section and the failure reason are hidden.
			failReasonLayout.setVisibility(View.GONE);

			timeView.setText(DateUtils.format(DateUtils.parseDate(purchaseStatus.getPurchaseTime(), "yyyyMMddHHmmss"),
					"yyyy-MM-dd HH:mm:ss"));
			statusView.setText(purchaseStatus.getStatusDesc());
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.redemption_result);
		super.onCreate(savedInstanceState);
		// purchaseStatus must be non-null, since bindViews reads it without a check.
		if (getIntent() != null && getIntent() != null) {
			purchaseStatus = (PurchaseStatus) getIntent().getSerializableExtra("purchaseStatus");
		}
		bindViews();
	}

}
