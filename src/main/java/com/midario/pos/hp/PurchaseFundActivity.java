/*
 * Lets the user apply to buy into the fund product with code "HLC". onCreate parses the launching
 * Intent's "data" bytes for the available amount, three workflow descriptions and today's totals,
 * then binds and fills the views. Tapping apply needs the risk box ticked and a valid amount, then
 * asks for confirmation in a dialog. The zztGFPayment.do response opens ApplyPurchaseResult with
 * request code 101. When that screen returns 102, zztGFPaymentInfo.do is sent and its reply
 * refreshes the stored values. Result code 104 is set both on building the title bar and on the
 * back key.
 */
package com.midario.pos.hp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import script.lua.core.vm.DataNode;

import com.midario.framework.AmountFormatter;
import com.midario.framework.ClientEngine;
import com.midario.framework.HpLog;
import com.midario.framework.ResponseParser;
import com.midario.framework.task.HexUtils;
import com.midario.zztong.hp.config.ZZTConfig;
import com.midario.zztong.hp.model.MenuItem;
import com.midario.zztong.hp.model.PurchaseStatus;
import com.midario.zztong.hp.model.UserActInfo;
import com.midario.card.ui.AlertHelper;
import com.midario.card.ui.MoneyEdit;

import java.util.Hashtable;

/**
 * 
 * 广发基金申购页面
 *
 */
public class PurchaseFundActivity extends ZZTong{
	private TextView applyDateView;
	private TextView purchaseDateView;
	private TextView generateRevenueDateView;
	private TextView todayPurchaseAmountView;
	private TextView todaySuccessPurchaseAmountView;
	private TextView currentAvailableAmountView;
	//申购金额
	private MoneyEdit amountInput;
	/**
	 * Set by validateInput and read by onClick for the confirmation text, so it holds the text of
	 * the last validation.
	 */
	String amountText;
	private CheckBox riskCheckBox;
	private Button applyButton;
	
	/**
	 * Needs at least three entries, because showFundInfo reads indexes 0 to 2.
	 */
	private String[] paymentFlowDesc;
	/**
	 * Held in hundredths of the displayed unit. The screen divides it by 100, and validateInput
	 * compares it with input * 100.
	 */
	private Double availableAmount;
	private GfFoundIndex fundIndex = new GfFoundIndex();
	private UserActInfo userActInfo = null;
	
	
	void submitPurchase(Double inputAmount) {
		// The same channel, clientChannel and productCode entries also go into the
		// zztGFPaymentInfo.do request in onActivityResult.
		Hashtable<String, String> ht = new Hashtable<String, String>();
		ht.put("channel",
				ClientEngine.backupServerUrl);
		ht.put("clientChannel", ZZTConfig.seed);
		ht.put("productCode", "HLC");
		
		// Scales to hundredths and rounds away binary error: 0.29 * 100 is 28.999999999999996,
		// which Math.round turns into 29, sent as "29".
		String tempAmount = "" + Math.round(inputAmount.doubleValue() * 100.0);
		
		//amount当前基金金额
		ht.put("amount", AmountFormatter.getInstance().crypt(tempAmount, 1, null));
		// The amount has gone through crypt with mode 1 before this send; the reply comes back
		// through handleResponse under "zztGFPayment.do".
		sendRequest(this, "zztGFPayment.do", ht);		
	}
	
	private void readIntentData() {
		Intent intent = getIntent();
		if (null != intent) {
			// availableAmount must be stored as a Double in this table, since the cast below
			// accepts no other number type.
			DataNode root = ResponseParser.parseLuaTableMode(intent.getByteArrayExtra("data"), persistent);
			//申请可申购金额
			availableAmount = (Double)root.getValue("availableAmount");
			DataNode paymentWorkFlowDescDataNode = (DataNode)root.getValue("paymentWorkFlowDesc");
			paymentFlowDesc = fundIndex.parseStringArray(paymentWorkFlowDescDataNode);
			//userActInfo类
			DataNode uainfo = (DataNode)root.getValue("userActInfo");
			//今日申购情况、用户申购情况
			if(uainfo!=null){
				// userActInfo stays null when the node is absent. showFundInfo then shows
				// "0.00" for both of today's totals.
				userActInfo = GfFoundIndex.parseUserActInfo(uainfo);
			}
			
			HpLog.logInfo("PurchaseFundActivity", "availableRwdMoney：" + availableAmount);
			HpLog.logInfo("PurchaseFundActivity", "paymentWorkFlowDesc：" + paymentFlowDesc);
		}
	}
	
	/**
	 * Binds the views and then fills them. It must run after readIntentData, because
	 * showFundInfo reads paymentFlowDesc and availableAmount.
	 */
	private void bindViews() {
		applyDateView = (TextView) this.findViewById(ViewIds2.applyDate);
		purchaseDateView = (TextView) this.findViewById(ViewIds2.purchaseDate);
		generateRevenueDateView = (TextView) this.findViewById(ViewIds2.generateRevenueDate);
		
		todayPurchaseAmountView = (TextView) this.findViewById(ViewIds2.todayPurchaseAmount);
		todaySuccessPurchaseAmountView = (TextView) this.findViewById(ViewIds2.todaySuccessPurchaseAmount);
		currentAvailableAmountView = (TextView) this.findViewById(ViewIds2.currentAvailablePurchaseAmount);
		
		amountInput =(MoneyEdit) findViewById(ViewIds2.inputAmount);
		riskCheckBox = (CheckBox)findViewById(ViewIds2.risk_cb);
		((TextView)findViewById(ViewIds2.risk_cb_tv)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		((TextView)findViewById(ViewIds2.risk_cb_tv)).setOnClickListener(this);
		applyButton = (Button)findViewById(ViewIds2.purchaseApply_bt);
		applyButton.setOnClickListener(this);
		
		showFundInfo();
	}
	
	
	private void showFundInfo() {
		// Each server string may pack several lines separated by "|", so "a|b" displays on two
		// lines.
		applyDateView.setText(paymentFlowDesc[0].replace("|", "\n"));
		purchaseDateView.setText(paymentFlowDesc[1].replace("|", "\n"));
		generateRevenueDateView.setText(paymentFlowDesc[2].replace("|", "\n"));
		
		// Totals arrive in hundredths and are divided by 100, so 12345 shows as 123.45; appending
		// "" lets parseDouble take whatever numeric type the getter returns.
		todayPurchaseAmountView.setText(userActInfo != null ? HexUtils.formatAmount(Double.parseDouble(userActInfo.getTodayPurchaseAmount() + "")/100): "0.00");
		todaySuccessPurchaseAmountView.setText(userActInfo != null ?HexUtils.formatAmount(Double.parseDouble(userActInfo.getTodaySuccessAmount() + "")/100):"0.00");
		currentAvailableAmountView.setText(HexUtils.formatAmount(Double.parseDouble(availableAmount +"")/100));
		// Clearing the input on every refresh drops any amount typed before a zztGFPaymentInfo.do
		// reply redraws the screen.
		amountInput.setText("");
	}


	
	/**
	 * 申购申请提交前判断
	 */
	private boolean validateInput(){
		// Checks run in order: empty, a lone ".", over the available amount, then not positive.
		// The first failure shows its alert and returns false.
		amountText = amountInput.getText().toString();
		//判断用户是否已输入申购金额
		if(TextUtils.isEmpty(amountText)){
			AlertHelper.showAlert(this, getString(StringResourceIds.tip), getString(StringResourceIds.please_inputPurchaseAmount),true);
			return false;
		}else if(".".equals(amountText)){
			AlertHelper.showAlert(this, getString(StringResourceIds.tip), getString(StringResourceIds.please_inputPurchaseAmount),true);
			return false;
		}else{
			double inputAmount = Double.parseDouble(amountText);
			//判断具有多少资金可用
			if(availableAmount < Math.round(inputAmount*100)){
				AlertHelper.showAlert(this, getString(StringResourceIds.tip), getString(StringResourceIds.please_inputSmallAmount_larger),true);
				return false;
			}
			//判断用户输入申购额是否大于0
			if(0 >= inputAmount){
				AlertHelper.showAlert(this, getString(StringResourceIds.tip), getString(StringResourceIds.please_inputPurchaseAmount),true);
				return false;
			}
		}
		return true;
	}
	/*事件处理*/
	@Override
	public boolean handleResponse(String serviceName,
			Hashtable<String, Object> responseMap,boolean withFieldsErrorCode, DialogInterface.OnClickListener onClickListener) {
		// After the base handler consumes the response and the screen closes, control falls
		// through to the final return true.
		if(super.handleResponse(serviceName, responseMap, withFieldsErrorCode, onClickListener)) {
			setResult(Activity.RESULT_CANCELED);
			finishActivity();
		} else if ("zztGFPayment.do".equals(serviceName)) {
			byte[] packetDataBytes = (byte[]) responseMap.get("respData");
			DataNode root = ResponseParser.parseLuaTableMode(packetDataBytes, persistent);
			
			//ApplyPurchaseResult
			DataNode dataNode = (DataNode)root.getValue("purchaseStatus");
			// Without a purchaseStatus node, the error code and message only go to standard
			// output. No alert is shown and the screen stays open.
			if(dataNode==null||!(dataNode instanceof DataNode)){
				String errorCode = (String) root.getValue("responseCode");
				String errorMsg = (String) root.getValue("errMessage");
				System.out.println("fail"+errorCode+":"+errorMsg);
				return true;
			}
			HpLog.logInfo("PurchaseFundActivity","purchase："+dataNode);
			PurchaseStatus status = PurchaseStatus.parsePurchaseStatus(dataNode);
			
			if(status!=null){
				Intent next = new Intent(this, ApplyPurchaseResult.class);
				// Passing PurchaseStatus through putExtra requires it to be Serializable or
				// Parcelable.
				next.putExtra("purchaseStatus", status);
				// 101 is the request code that onActivityResult checks before refreshing the
				// amounts.
				this.startActivityForResult(next, 101);
			}else{
				System.out.println("status is null");
			}
			return true;
		} else if("zztGFPaymentInfo.do".equals(serviceName)){
			byte[] packetDataBytes = (byte[]) responseMap
			.get("respData");
			// A reply without respData leaves the old values in place.
			if(packetDataBytes == null){
				return true;
			}
			DataNode root = ResponseParser.parseLuaTableMode(packetDataBytes, persistent);
			
			availableAmount = (Double)root.getValue("availableAmount");
			DataNode paymentWorkFlowDescDataNode = (DataNode)root.getValue("paymentWorkFlowDesc");
			paymentFlowDesc = fundIndex.parseStringArray(paymentWorkFlowDescDataNode);
			DataNode useractInfodn = (DataNode)root.getValue("userActInfo");
			HpLog.logInfo("PurchaseFundActivity","userActInfo："+useractInfodn);
			// The new availableAmount and workflow texts are stored either way, but the screen is
			// redrawn only when userActInfo is present.
			if(useractInfodn != null){
				userActInfo = GfFoundIndex.parseUserActInfo(useractInfodn);
				showFundInfo();
			}
			return true;
		}
		// Every path returns true, including service names not matched above.
		return true;
	}
	
	@Override
	protected boolean hasTitleBar() {
		return true;
	}
	
	@Override
	public MenuItem getTitleBarConfig(){
		// Setting result 104 is a side effect of building the title bar config, so it takes effect
		// whenever this config is requested.
		setResult(104);
		return new MenuItem(getString(StringResourceIds.purchaseFund), true);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only code 102 from the result screen triggers a refresh; any other result leaves the
		// screen as it was.
		if(requestCode == 101 && resultCode == 102){
			//申购申请结果页点击返回，重新获取申购金额
			Hashtable<String, String> ht = new Hashtable<String, String>();
			ht.put("channel",
					ClientEngine.backupServerUrl);
			ht.put("clientChannel", ZZTConfig.seed);
			ht.put("productCode", "HLC");
			sendRequest(this, "zztGFPaymentInfo.do", ht);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(null != v){
			int id = v.getId();
			//查看风险提示页
			if (id == ViewIds2.risk_cb_tv) {
				Intent intent = new Intent(this, ShowHtml.class);
				intent.putExtra("ShowHtml_Title_Key", getResources().getString(StringResourceIds.GF_fund_risk_tip));
				intent.putExtra("ShowHtml_Html_Path_Key", getString(StringResourceIds.guangfa_fund_risk_url));
				startActivity(intent);
			//点击申请申购
			} else if (id == ViewIds2.purchaseApply_bt) {
				
				// The box is checked before validation, so an unticked box shows its alert even
				// when the amount is also invalid.
				if(riskCheckBox.isChecked()) {
					if (validateInput()) {
						// amountText was just set by validateInput, which already parsed the same
						// text, so this parseDouble gets a valid number.
						String confirmPromp = "您本次申请申购金额为："
							+HexUtils.formatAmount(Double.parseDouble(amountText))+"元";
						// Confirming and cancelling go to ConfirmPurchaseListener and
						// PurchaseDismissListener, each given this activity.
						showDialogWithAllButtons(this, getString(StringResourceIds.tip), 
								confirmPromp, true,
								"确认", new ConfirmPurchaseListener(this), "取消", new PurchaseDismissListener(this),null, null);
					}
				} else {
					AlertHelper.showAlert(this, getString(StringResourceIds.tip), getString(StringResourceIds.please_agreeRisk),true);
					
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.applypurchase_fund);
		super.onCreate(savedInstanceState);
		readIntentData();
		bindViews();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//关闭申购界面
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Result 104 is set before super.onKeyDown handles the key.
			setResult(104);
		} 
		return super.onKeyDown(keyCode, event);
	}
}
