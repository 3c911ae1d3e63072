/*
 * Displays the result of a purchase application passed in as a serialized PurchaseStatus extra.
 * onCreate sets the layout, reads the extra and calls initViews2. initViews2 looks up every view,
 * shows the amount, then switches on the status code to choose which rows are hidden and which
 * text, times and colors fill the rest. For the "WW" and "00" codes it reads three milestones and
 * draws a three-step progress bar whose icons depend on which steps are finished. Result code 102
 * is set both when the title bar is configured and when back is pressed.
 */
package com.midario.pos.hp;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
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

@SuppressLint("NewApi")
public class ApplyPurchaseResult extends ZZTong{

	// 申请成功状态
		private ImageView purchaseTimeline;
		private ImageView failReasonLine;
		private LinearLayout purchaseTimeLayout;
		private LinearLayout failReasonLayout;
		
		public TextView amountText;
		public TextView statusText;
		public TextView purchaseTimeText;
		
		public TextView failureReasonText;
		// 3阶段申请状态
		private ImageView processA;
		private ImageView connectA;
		private ImageView processB;
		private ImageView connectB;
		private ImageView processC;
		
		private TextView aptimeA;
		private TextView aptimeB;
		private TextView aptimeC;
		private TextView apstatusA;
		private TextView apstatusB;
		private TextView apstatusC;
		
		private PurchaseStatus purchaseStatus = null;
		private PurchaseEvent eventB = null;
		private PurchaseEvent eventA = null;
		private PurchaseEvent eventC = null;

		/**
		 * Requires purchaseStatus to be non-null, so onCreate must have read the extra first.
		 * Status codes other than WW, W1, 01, 02 and 00 leave the layout's defaults in place,
		 * apart from the amount.
		 */
		public void initViews2() {
			amountText = (TextView) findViewById(ViewIds2.applyPurchaseAmount);
			Logger.info("purchaseList.getAmount()", "：purchaseList.getAmount()：" + purchaseStatus.getAmount() + "");
			// Adding "" turns the amount into a string for parseDouble; it is then divided by 100
			// as a double, so 12345 becomes 123.45 before formatAmount and the 元 suffix.
			amountText.setText(HexUtils.formatAmount(Double.parseDouble(purchaseStatus.getAmount()+"")/100d) + "元");
			statusText = (TextView) findViewById(ViewIds2.purchaseStuts);
			purchaseTimeline = (ImageView) findViewById(ViewIds2.purchaseTimeline);
			purchaseTimeLayout = (LinearLayout) findViewById(ViewIds2.purchaseTimell);
			purchaseTimeText = (TextView) findViewById(ViewIds2.purchaseTime);
			failReasonLine = (ImageView) findViewById(ViewIds2.fail_reason_line);
			failReasonLayout = (LinearLayout) findViewById(ViewIds2.fail_reason);
			failureReasonText = (TextView) findViewById(ViewIds2.failureReason);
			
			// 审核进度日期为A,B,C
			aptimeA = (TextView) findViewById(ViewIds2.aptime_a);
			aptimeB = (TextView) findViewById(ViewIds2.aptime_b);
			aptimeC = (TextView) findViewById(ViewIds2.aptime_c);
			// 审核进度描述为A,B,C
			apstatusA = (TextView) findViewById(ViewIds2.apstatus_a);
			apstatusB = (TextView) findViewById(ViewIds2.apstatus_b);
			apstatusC = (TextView) findViewById(ViewIds2.apstatus_c);
			
			processA = (ImageView) findViewById(ViewIds2.precess_a);
			processB = (ImageView) findViewById(ViewIds2.precess_b);
			processC = (ImageView) findViewById(ViewIds2.precess_c);
			connectA = (ImageView) findViewById(ViewIds2.connect_a);
			connectB = (ImageView) findViewById(ViewIds2.connect_b);

			// For WW, the single purchase-time and failure rows are hidden and the milestones fill
			// rows A, B and C. getMilestones must hold at least three entries.
			if ("WW".equals(purchaseStatus.getStatus())) {
				purchaseTimeline.setVisibility(View.GONE);
				purchaseTimeLayout.setVisibility(View.GONE);
				failReasonLine.setVisibility(View.GONE);
				failReasonLayout.setVisibility(View.GONE);
				statusText.setText(purchaseStatus.getStatusDesc());
				eventA = (PurchaseEvent) purchaseStatus.getMilestones().get(0);
				eventB = (PurchaseEvent) purchaseStatus.getMilestones().get(1);
				eventC = (PurchaseEvent) purchaseStatus.getMilestones().get(2);
				Logger.error("devuser------------------>>>>>>>>>>>>>>>>>>>>", "event_a.getEventTime():" + eventA.getEventTime());
				// Step A keeps the full timestamp, parsed as yyyyMMddHHmmss and shown as
				// yyyy-MM-dd HH:mm:ss.
				aptimeA.setText(DateUtils.format(DateUtils.parseDate(eventA.getEventTime(), "yyyyMMddHHmmss"),"yyyy-MM-dd HH:mm:ss"));
				apstatusA.setText(eventA.getEventDesc());
				// Steps B and C keep only the first eight characters (yyyyMMdd), so only the date
				// is shown.
				aptimeB.setText(DateUtils.format(DateUtils.parseDate(eventB.getEventTime().substring(0, 8),"yyyyMMdd"),"yyyy-MM-dd"));
				apstatusB.setText(eventB.getEventDesc());
				aptimeC.setText(DateUtils.format(DateUtils.parseDate(eventC.getEventTime().substring(0, 8),"yyyyMMdd"),"yyyy-MM-dd"));
				apstatusC.setText(eventC.getEventDesc());
				
				// 根据各阶段完成情况设置进度图标
				if("1".equals(eventA.getIsFinish()) && "0".equals(eventB.getIsFinish()) && "0".equals(eventC.getIsFinish())){
					processA.setImageDrawable(this.getResources().getDrawable(DrawableIds.processahover));
					connectA.setImageDrawable(this.getResources().getDrawable(DrawableIds.connectb));
					processB.setImageDrawable(this.getResources().getDrawable(DrawableIds.processa));
					connectB.setImageDrawable(this.getResources().getDrawable(DrawableIds.connecta));
					processC.setImageDrawable(this.getResources().getDrawable(DrawableIds.processa));
				}
				// With A and B done and C pending, the A-B connector becomes connectc and the B-C
				// connector connectb.
				if("1".equals(eventA.getIsFinish()) && "1".equals(eventB.getIsFinish()) && "0".equals(eventC.getIsFinish())){
					processA.setImageDrawable(this.getResources().getDrawable(DrawableIds.processahover));
					connectA.setImageDrawable(this.getResources().getDrawable(DrawableIds.connectc));
					processB.setImageDrawable(this.getResources().getDrawable(DrawableIds.processahover));
					connectB.setImageDrawable(this.getResources().getDrawable(DrawableIds.connectb));
					processC.setImageDrawable(this.getResources().getDrawable(DrawableIds.processa));	
				}
				if("1".equals(eventA.getIsFinish()) && "1".equals(eventB.getIsFinish()) && "1".equals(eventC.getIsFinish())){
					processA.setImageDrawable(this.getResources().getDrawable(DrawableIds.processahover));
					connectA.setImageDrawable(this.getResources().getDrawable(DrawableIds.connectc));
					processB.setImageDrawable(this.getResources().getDrawable(DrawableIds.processahover));
					connectB.setImageDrawable(this.getResources().getDrawable(DrawableIds.connectc));
					processC.setImageDrawable(this.getResources().getDrawable(DrawableIds.processahover));
				}    
			}else if("W1".equals(purchaseStatus.getStatus())){
				((LinearLayout) findViewById(ViewIds2.purchase_success_status)).setVisibility(View.GONE);
				// For W1, the success-status block is hidden and the time row shows the request
				// time under the apply-time label. The status is shown in red, and the reason row
				// shows the message, or the status description when the message is empty.
				purchaseTimeText.setText(DateUtils.format(DateUtils.parseDate(purchaseStatus.getRequestTime(),"yyyyMMddHHmmss"),"yyyy-MM-dd HH:mm:ss"));
				((TextView) findViewById(ViewIds2.purchaseTime_tv)).setText(getResources().getString(StringResourceIds.applyTime_tip));
				statusText.setText(purchaseStatus.getStatusDesc());
				statusText.setTextColor(Color.RED);
				if (!TextUtils.isEmpty(purchaseStatus.getMessage())) {
					failureReasonText.setText(purchaseStatus.getMessage());
				} else {
					failureReasonText.setText(purchaseStatus.getStatusDesc());
				}
			}else if("01".equals(purchaseStatus.getStatus())){
				((LinearLayout) findViewById(ViewIds2.purchase_success_status)).setVisibility(View.GONE);
				((TextView) findViewById(ViewIds2.purchaseTime_tv)).setText(getResources().getString(StringResourceIds.applyTime_tip));
				// For 01, the same block is hidden and the same label is used, but the status
				// stays in the default color. The reason row is relabeled as the purchase time and
				// shows getPurchaseTime in full date-time form.
				purchaseTimeText.setText(DateUtils.format(DateUtils.parseDate(purchaseStatus.getRequestTime(),"yyyyMMddHHmmss"),"yyyy-MM-dd HH:mm:ss"));
				statusText.setText(purchaseStatus.getStatusDesc());
				((TextView) findViewById(ViewIds2.failure_tv)).setText(getResources().getString(StringResourceIds.purchaseTime));
				failureReasonText.setText(DateUtils.format(DateUtils.parseDate(purchaseStatus.getPurchaseTime(),"yyyyMMddHHmmss"),"yyyy-MM-dd HH:mm:ss"));
			}else if("02".equals(purchaseStatus.getStatus())){
				((LinearLayout) findViewById(ViewIds2.purchase_success_status)).setVisibility(View.GONE);
				// For 02, the status is red, and an extra apply-time row is made visible to show
				// the request time.
				statusText.setText(purchaseStatus.getStatusDesc());
				statusText.setTextColor(Color.RED);
				((ImageView) findViewById(ViewIds2.applyTimeline)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(ViewIds2.applyTimell)).setVisibility(View.VISIBLE);
				((TextView) findViewById(ViewIds2.applyTime)).setText(DateUtils.format(DateUtils.parseDate(purchaseStatus.getRequestTime(),"yyyyMMddHHmmss"),"yyyy-MM-dd HH:mm:ss"));
				// The purchase-time row is kept only when a purchase time exists; otherwise its
				// line and layout are hidden.
				if(!TextUtils.isEmpty(purchaseStatus.getPurchaseTime())){
					purchaseTimeText.setText(DateUtils.format(DateUtils.parseDate(purchaseStatus.getPurchaseTime(),"yyyyMMddHHmmss"),"yyyy-MM-dd HH:mm:ss"));	
				}else{
					purchaseTimeline.setVisibility(View.GONE);
					purchaseTimeLayout.setVisibility(View.GONE);
				}
				//失败原因显示
				if (!TextUtils.isEmpty(purchaseStatus.getMessage())) {
					failureReasonText.setText(purchaseStatus.getMessage());
				} else {
					failureReasonText.setText(purchaseStatus.getStatusDesc());
				}
			}else if("00".equals(purchaseStatus.getStatus())){
				// For 00, the layout is like WW, but step B keeps its full timestamp. Only two
				// finish patterns change the icons: all three done, or A and B done with C
				// pending.
				eventA = (PurchaseEvent) purchaseStatus.getMilestones().get(0);
				eventB = (PurchaseEvent) purchaseStatus.getMilestones().get(1);
				eventC = (PurchaseEvent) purchaseStatus.getMilestones().get(2);
				purchaseTimeline.setVisibility(View.GONE);
				purchaseTimeLayout.setVisibility(View.GONE);
				failReasonLine.setVisibility(View.GONE);
				failReasonLayout.setVisibility(View.GONE);
				statusText.setText(purchaseStatus.getStatusDesc());
				aptimeA.setText(DateUtils.format(DateUtils.parseDate(eventA.getEventTime(), "yyyyMMddHHmmss"),"yyyy-MM-dd HH:mm:ss"));
				apstatusA.setText(eventA.getEventDesc());
				aptimeB.setText(DateUtils.format(DateUtils.parseDate(eventB.getEventTime(), "yyyyMMddHHmmss"),"yyyy-MM-dd HH:mm:ss"));
				apstatusB.setText(eventB.getEventDesc());
				aptimeC.setText(DateUtils.format(DateUtils.parseDate(eventC.getEventTime().substring(0, 8),"yyyyMMdd"),"yyyy-MM-dd"));
				apstatusC.setText(eventC.getEventDesc());
				// 根据各阶段完成情况设置进度图标
				if( "1".equals(eventA.getIsFinish()) && "1".equals(eventB.getIsFinish()) && "1".equals(eventC.getIsFinish()) ){
					processA.setImageDrawable(this.getResources().getDrawable(DrawableIds.processahover));
					connectA.setImageDrawable(this.getResources().getDrawable(DrawableIds.connectc));
					processB.setImageDrawable(this.getResources().getDrawable(DrawableIds.processahover));
					connectB.setImageDrawable(this.getResources().getDrawable(DrawableIds.connectc));
					processC.setImageDrawable(this.getResources().getDrawable(DrawableIds.processahover));
				}
				if( "1".equals(eventA.getIsFinish()) && "1".equals(eventB.getIsFinish()) && "0".equals(eventC.getIsFinish()) ){
					processA.setImageDrawable(this.getResources().getDrawable(DrawableIds.processahover));
					connectA.setImageDrawable(this.getResources().getDrawable(DrawableIds.connectc));
					processB.setImageDrawable(this.getResources().getDrawable(DrawableIds.processahover));
					connectB.setImageDrawable(this.getResources().getDrawable(DrawableIds.connectb));
					processC.setImageDrawable(this.getResources().getDrawable(DrawableIds.processa));
				}	
			}
		}
		
		@Override
		protected boolean hasTitleBar() {
			return true;
		}

		@Override
		public MenuItem getTitleBarConfig() {
			// Sets result code 102 whenever the title bar configuration is requested, in addition
			// to the back-key handler.
			this.setResult(102);
			return new MenuItem(getString(StringResourceIds.purchaseResult), true);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// The content view is set before super.onCreate, as in the other ZZTong screens here.
			setContentView(LayoutIds.purchase_applyresult);
			super.onCreate(savedInstanceState);
			if (this.getIntent() != null) {
				// The activity must be started with a PurchaseStatus under the "purchaseStatus"
				// key, because initViews2 dereferences it without a check.
				purchaseStatus = (PurchaseStatus) this.getIntent().getSerializableExtra("purchaseStatus");
			}
			initViews2();
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if(KeyEvent.KEYCODE_BACK == keyCode){
				// Result 102 is set before the base class handles the key, so it is already in
				// place whatever the base class then does with back.
				this.setResult(102);
			}
			return super.onKeyDown(keyCode, event);
		}
		
}
