/*
 * Payment-collection screen: a custom keypad builds an amount in yuan with at most two decimals,
 * and submitting it sets off a chain of server requests whose answers arrive in handleResponse. On
 * view creation it fetches the minimum transfer amount and then the auto-purchase product limits.
 * On submit it checks GPS, the minimum and the merchant upload status, optionally fetches the
 * trading area, and then requests the rate list. A non-empty rate list opens the rate screen,
 * while an empty one starts a card swipe whose callback calls onEvent to open VPOS. Amounts go to
 * the server and into these checks in cents, as amount times 100.
 */
package com.midario.framework.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.midario.framework.AmountFormatter;
import com.midario.framework.ClientEngine;
import com.midario.framework.ResponseParser;
import com.midario.framework.swiper.TransType;
import com.midario.framework.task.HexUtils;
import com.midario.pos.hp.LayoutIds;
import com.midario.pos.hp.MainActivity;
import com.midario.pos.hp.Muiltate;
import com.midario.pos.hp.ShowHtml;
import com.midario.pos.hp.StringResourceIds;
import com.midario.pos.hp.VPOS;
import com.midario.pos.hp.ViewIds2;
import com.midario.zztong.hp.config.ZZTConfig;
import com.midario.zztong.hp.util.MerchantStatus;
import com.midario.zztong.hp.util.UploadStateManager;
import com.midario.zztong.hp.model.AddressHelper;
import com.midario.zztong.hp.model.MenuItem;
import com.midario.zztong.hp.model.RateResult;
import com.midario.zztong.hp.log.Logger;

import java.util.Hashtable;

@SuppressLint("NewApi")
public class ReceivablesFragment extends BaseFragment implements View.OnClickListener {

	private View rootView;
	private RateResult rates;
	/**
	 * Passed on as "isOpen" to the rate screen and to VPOS; it starts at 1 through the initializer
	 * below and is replaced only by a getPhotoSwitch.do response.
	 */
	private int photoSwitchOpen;

	private boolean pendingFlag = false;
	private String amountInput = null;
	/**
	 * Minimum in cents from zztGetLowestAccountTransferAmount.do; it stays 0 until that answer
	 * arrives, so any amount passes the check until then.
	 */
	private Double minTransferAmount = 0d;
	/**
	 * Submitted amount in yuan, parsed from the display in checkAndSubmitAmount and read again by
	 * the later response handlers and onEvent.
	 */
	private double amount = 0;
	/**
	 * Keypad buffer edited through appendKey; "0.00" is its empty state.
	 */
	private String amountString;
	protected TextView amountText;
	protected CheckBox agreeCheckBox;
	protected TextView agreeTextView;
	private String webTitle = null;
	private String webUrl = null;
	/**
	 * Both this and autoPaymentMinAmount come from zztAutoPaymentFinancingProduct.do;
	 * autoPaymentMinAmount is compared with amount times 100, so it is in cents.
	 */
	private double firstAmount;
	private double autoPaymentMinAmount;
	{
		photoSwitchOpen = 1;
	}

	/**
	 * Returns the buffer as it would be after one key, without storing it; '-' acts as backspace.
	 * Backspace turns "0.00" or a single character into "0.00", drops a trailing dot together with
	 * the digit before it ("12." becomes "1"), and otherwise drops one character ("12.5" becomes
	 * "12."). Digits replace "0.00" or are appended while fewer than two decimals follow the dot.
	 * A dot turns "0.00" into "0." and is otherwise added only once.
	 */
	private String appendKey(char key) {
		String _valueString;
		_valueString = amountString;
		if (key == '-') {
			if ("0.00".equals(_valueString) || _valueString.length() == 1) {
				_valueString = "0.00";
			} else {
				if ('.' == _valueString.charAt(_valueString.length() - 1)) {
					if (2 == _valueString.length()) {
						_valueString = "0.00";
					} else {
						_valueString = _valueString.substring(0, _valueString.length() - 2);
					}
				} else {
					_valueString = _valueString.substring(0, _valueString.length() - 1);
				}
			}
		} else {
			int dotIndex = _valueString.indexOf(".");
			// Without a dot, keys are taken only while the buffer is shorter than six characters,
			// which allows at most six integer digits; once a dot exists, or for the dot key
			// itself, this limit does not apply.
			if (-1 != dotIndex || '.' == key || _valueString.length() < 6) {
				// A zero on "0.00" returns at once, so no leading zero appears.
				if ('0' == key) {
					if ("0.00".equals(_valueString)) {
						return "0.00";
					} else if (dotIndex == -1 || dotIndex >= _valueString.length() - 2) {
						_valueString += key;
					}

				}
				if ('1' <= key && '9' >= key) {
					if ("0.00".equals(_valueString)) {
						_valueString = "" + key;
					} else if (dotIndex == -1 || dotIndex >= _valueString.length() - 2) {
						_valueString += key;
					}
				}

				if ('.' == key) {
					if ("0.00".equals(_valueString)) {
						_valueString = "0.";
					} else if (!_valueString.contains(".")) {
						_valueString += ".";
					}

				}
			}
		}

		return _valueString;
	}
	
	/**
	 * Sends the rate-list request. The amount is rounded to whole cents (12.34 yuan gives "1234")
	 * and passed through AmountFormatter.crypt before sending; the answer is handled under
	 * zztRateList.do.
	 */
	private void requestRates(double amount) {
		Hashtable<String, String> toSend = new Hashtable<String, String>();
		toSend.put("version", ClientEngine.appVersion);
		toSend.put("clientChannel", ZZTConfig.seed);
		toSend.put("businessType", "1");

		String amountString = String.valueOf(Math.round(amount * 100));
		amountString = AmountFormatter.getInstance().crypt(amountString, 1,
				null);
		toSend.put("amount", amountString);
		activity.sendRequestWithFlag(activity, "zztRateList.do", toSend, true);
	}
	
	private View findView(int id) {
		return rootView.findViewById(id);
	}

	/**
	 * Stores the raw buffer but displays the formatted numeric value; "0." parses as 0, so partial
	 * input still displays.
	 */
	private void setAmount(String amount) {
		amountString = amount;
		double value = Double.parseDouble(amountString);
		amountText.setText(HexUtils.formatAmount(value));
	}

	private void initViews() {
		amountText = (TextView) findView(ViewIds2.rf_tv_input_amount);
		amountString = "0.00";

		findView(ViewIds2.rf_hpKbNum1).setOnClickListener(this);
		findView(ViewIds2.rf_hpKbNum2).setOnClickListener(this);
		findView(ViewIds2.rf_hpKbNum3).setOnClickListener(this);
		findView(ViewIds2.rf_hpKbNum4).setOnClickListener(this);
		findView(ViewIds2.rf_hpKbNum5).setOnClickListener(this);
		findView(ViewIds2.rf_hpKbNum6).setOnClickListener(this);
		findView(ViewIds2.rf_hpKbNum7).setOnClickListener(this);
		findView(ViewIds2.rf_hpKbNum8).setOnClickListener(this);
		findView(ViewIds2.rf_hpKbNum9).setOnClickListener(this);
		findView(ViewIds2.rf_hpKbNum0).setOnClickListener(this);
		findView(ViewIds2.rf_hpKbDouble0).setOnClickListener(this);
		findView(ViewIds2.rf_hpKbCancle).setOnClickListener(this);
		findView(ViewIds2.rf_hpKbOk).setOnClickListener(this);
		findView(ViewIds2.ibBalanceEnquiry).setOnClickListener(this);
		findView(ViewIds2.rf_hpKbDot).setOnClickListener(this);
		// Long-pressing cancel clears the whole amount. Because it returns false, a backspace may
		// still follow, and on "0.00" that leaves the value unchanged.
		findView(ViewIds2.rf_hpKbCancle).setOnLongClickListener(
				new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						amountString = "0.00";
						amountText.setText(amountString);
						return false;
					}
				});
		amountText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Prefixes a zero when the text starts with a dot, so ".5" becomes "0.5". The insert
			// fires this callback again, which then finds a leading '0' and stops.
			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				if (text.length() > 0 && text.charAt(0) == '.') {
					s.insert(0, "0");
				}
			}
		});
		resetAmount();

		agreeCheckBox = (CheckBox) findView(ViewIds2.checkbox_agree_buy_guangfa);
		agreeTextView = (TextView) findView(ViewIds2.text_agree_buy_guangfa);
		agreeTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		agreeTextView.setOnClickListener(this);
	}
    /**
     * First step of the chain run at view creation: its answer stores the minimum and then
     * requests the auto-purchase product. The request is skipped when the context is missing.
     */
    private void requestMinTransferAmount() {
		if (!isContextMissing()) {
			Hashtable<String, String> toSend = new Hashtable<String, String>();
			toSend.put("version", ClientEngine.appVersion);
			toSend.put("platform", "ANDROID");
			toSend.put("channel", ClientEngine.backupServerUrl);
			activity.sendRequestWithFlag(activity, "zztGetLowestAccountTransferAmount.do",
					toSend, true);
		}
	}

	/**
	 * Asks for the allowed trading area; its handler always ends by requesting rates.
	 */
	private void requestAreaTradeValue() {
		Hashtable<String, String> toSend = new Hashtable<String, String>();
		toSend.put("clientChannel", ZZTConfig.seed);
		toSend.put("channel", ClientEngine.backupServerUrl);
		activity.sendRequestWithFlag(activity, "getAreaTradeValue.do",
				toSend, true);
	}

	private Hashtable<String, String> buildProductParams() {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("channel", ClientEngine.backupServerUrl);
		params.put("clientChannel", ZZTConfig.seed);
		params.put("productCode","HLC");
		return params;
	}

	@Override
	public String getTitle() {
		return "收款";
	}

	/**
	 * Dispatches responses by action name. It returns true for the minimum-amount, rate-list and
	 * photo-switch answers and false for every other action.
	 */
	@Override
	public boolean handleResponse(String action,

	Hashtable<String, Object> data, boolean silent,
			DialogInterface.OnClickListener negativeClickListener, boolean packed) {

		Logger.error("ReceivablesFragment","ReceivablesFragmentaction=" + action);
		if ("zztGetLowestAccountTransferAmount.do".equals(action)) {
			byte[] respData = (byte[]) data.get("respData");
			script.lua.core.vm.DataNode respNode = ResponseParser.parseLuaTableMode(respData, packed);
			// Stored in cents, because checkAndSubmitAmount compares it with amount times 100.
			minTransferAmount = (Double) respNode
					.getValue("amount");
			// 拿到最小金额 然后 拿自动理财产品的的最低金额
			activity.sendRequestWithFlag(activity, "zztAutoPaymentFinancingProduct.do", buildProductParams(), true);
			return true;
		}
		if ("zztRateList.do".equals(action)) {
			byte[] rateDatas = (byte[]) data.get("respData");
			rates = RateResult.parse(rateDatas, packed);
			// 广发：同意自动申购且收款金额达到最低金额时，签名上传后申购首笔
			ClientEngine.getInstance().putValue("guangfa_user_can_buy", agreeCheckBox.isChecked() && amount * 100 >= autoPaymentMinAmount);
			ClientEngine.getInstance().putValue("guangfa_firstAmount", firstAmount);

			Logger.error("FDL", "rates.isRateNull()=====:" + rates.isEmpty());

			//有费率走有费率界面，没费率走没费率界面
			if (!rates.isEmpty()) {
				Intent i = new Intent(activity, Muiltate.class);
				i.putExtra("rates", rates);
				i.putExtra("amount", amount);
				i.putExtra("isOpen", photoSwitchOpen);
				startActivity(i);
				// The keypad is cleared only after the rate screen has been launched.
				resetAmount();
			} else {
				// With no rates, onHidden starts a swipe, and its VposStarter callback calls
				// onEvent.
				onHidden();
			}
			return true;
		}

		if ("getPhotoSwitch.do".equals(action)){
			Log.i("FDL", "------------Do_GetPhotoSwitch---------------");
			// 默认为1
			photoSwitchOpen = 1;
			try {
				byte[] paras = (byte[]) data.get("respData");
				script.lua.core.vm.DataNode parasNode = ResponseParser.parseLuaTableMode(paras, packed);
				Object isOpen_ = parasNode.getValue("isOpen");
				// Numbers from the parsed table may arrive as Integer or Double; a Double such as
				// 0.0 is truncated to 0. Any other type, or a parse error, keeps the value 1.
				if (isOpen_ instanceof Integer) {
					photoSwitchOpen = (Integer) isOpen_;
				} else if (isOpen_ instanceof Double) {
					photoSwitchOpen = (int) ((double) ((Double) isOpen_));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Rates are requested whatever the switch outcome.
			requestRates(amount);
			return true;
		}

		if ("zztAutoPaymentFinancingProduct.do".equals(action)) {
	     try {
			// The progress dialog is dismissed at this last step of the startup chain.
			activity.dismissProgressDialog();
			byte[] respData = (byte[]) data.get("respData");
			script.lua.core.vm.DataNode respNode = ResponseParser.parseLuaTableMode(respData, packed);
			autoPaymentMinAmount = (Double) respNode.getValue("autoPaymentMinAmount");
			firstAmount = (Double) respNode.getValue("firstAmount");
			webTitle = (String) respNode.getValue("webTitle");
			webUrl = (String)respNode.getValue("webUrl");
		} catch (Exception e) {
			agreeCheckBox.setVisibility(View.GONE);
			agreeTextView.setVisibility(View.GONE);
		}
		// Returns false whether or not parsing succeeded.
		return false;
	}

		if ("getAreaTradeValue.do".equals(action)) {
			try {
				byte[] respData = (byte[]) data.get("respData");
				script.lua.core.vm.DataNode respNode = ResponseParser.parseLuaTableMode(respData, packed);
				String locationLat = (String) respNode.getValue("locationLat");
				String locationLng = (String) respNode.getValue("locationLng");
				// areaRadius must be a Double; any other type falls into the catch.
				double areaRadius = (Double) respNode.getValue("areaRadius");

				Logger.error("FDL","locationLat = " + locationLat + "  locationLng= "+ locationLng + " areaRadius=" + areaRadius);

				if (TextUtils.isEmpty(locationLat) || TextUtils.isEmpty(locationLng) || areaRadius <= 0)       // 如果定位位置或半径为空，地址限制置空
				{
					AddressHelper.resetAddress();
				} else {
					AddressHelper.setAddress(Double.parseDouble(locationLat),
							Double.parseDouble(locationLng), areaRadius);
				}

			}catch (Exception e){
				e.printStackTrace();
				// Any failure also clears the area limit.
				AddressHelper.resetAddress();
			}finally {
				// The finally block makes sure the rate request goes out even after a parse
				// failure.
				requestRates(amount);
			}
		}
		return false;
	}

	@Override
	public MenuItem ensureContext() {
		super.ensureContext();
		return new MenuItem(getTitle());
	}

	@Override
	public void onEvent(String blackADValue) {
		Logger.info("FDL", "Receivablefragment goTo_VPOS_Activity---run");

		if (!activity.checkSwiperStatus(activity, true)) {
			return;
		} else {

			if (AddressHelper.addressReady && !activity.checkAddressLimit()) {
				Logger.info("FDL", "不在交易范围之内");
				return;
			}

		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("action", (byte) 0x08);
		// Rounded cents as a long; for example, 0.1 yuan gives 10.
		params.put("Transfer_Amount_Key", Math.round(amount * 100));
		// Tells VPOS whether the rate list from the last rate answer was empty.
		params.put("isRateNull", rates.isEmpty());
		params.put("isOpen", photoSwitchOpen);
		// fileUrl is added only for a non-empty value. VposStarter passes null, so the key is
		// absent on that path.
		if (!TextUtils.isEmpty(blackADValue)) {
			params.put("fileUrl", blackADValue);
		}
		activity.startActivityWithParams(activity, VPOS.class, params);
		resetAmount();
		}
	}

	@Override
	public void onHidden() {
		super.onHidden();
		Logger.info("FDL", "Receivablefragment onVPOS");
		activity.setAndStartSwipe(TransType.NORMAL_TRANS, false,
				new VposStarter(this));
	}
	
	protected void resetAmount() {
		amountString = "0.00";
		amountText.setText("0.00");

	}
	
	/**
	 * Returns true only when a request was sent: the area trade value if AddressHelper has an area
	 * loaded, otherwise the rates directly. It returns false for a missing context, GPS off, empty
	 * text, an amount below the minimum (with a toast) or a NOUPLOAD merchant.
	 */
	protected boolean checkAndSubmitAmount() {
		if (isContextMissing()) {
			return false;
		}
		if (!activity.checkGpsEnabled(true))
			return false;
		// Reads the displayed text rather than amountString, so the value parsed is whatever
		// HexUtils.formatAmount produced.
		amountInput = amountText.getText().toString();

		if (TextUtils.isEmpty(amountInput)) {
			return false;
		}
		amount = Double.parseDouble(amountInput);
		if (amount * 100 >= minTransferAmount) {

			// A NOUPLOAD merchant gets a confirm dialog instead of a transaction, and
			// ReceivablesDialogListener handles its positive button. The submit stops here in
			// either case.
			if (UploadStateManager.getStatus() == MerchantStatus.NOUPLOAD) {
				if (activity.checkSwiperStatus(activity, true)) {
					activity.showConfirmDialog(activity, getString(StringResourceIds.tip),
							getString(StringResourceIds.QualificationsPromptVOP_2), true,
							new ReceivablesDialogListener(this), null);
				}
				return false;
			}
			Logger.error("FDL", "selectAmount:" + amount);

			if (AddressHelper.addressReady) {
				requestAreaTradeValue();
			} else {
				requestRates(amount);   // 如果没有定位参数，直接请求费率
			}

			return true;

		} else {
			Toast.makeText(
					activity,
					getString(StringResourceIds.min_transfer_alert,
							minTransferAmount / 100), Toast.LENGTH_SHORT)
					.show();
			return false;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Keypad keys go through appendKey and then setAmount, with the cancel key acting as
		// backspace.
		int id = v.getId();
		if (id == ViewIds2.rf_hpKbNum1) {
			setAmount(appendKey('1'));
		} else if (id == ViewIds2.rf_hpKbNum2) {
			setAmount(appendKey('2'));
		} else if (id == ViewIds2.rf_hpKbNum3) {
			setAmount(appendKey('3'));
		} else if (id == ViewIds2.rf_hpKbNum4) {
			setAmount(appendKey('4'));
		} else if (id == ViewIds2.rf_hpKbNum5) {
			setAmount(appendKey('5'));
		} else if (id == ViewIds2.rf_hpKbNum6) {
			setAmount(appendKey('6'));
		} else if (id == ViewIds2.rf_hpKbNum7) {
			setAmount(appendKey('7'));
		} else if (id == ViewIds2.rf_hpKbNum8) {
			setAmount(appendKey('8'));
		} else if (id == ViewIds2.rf_hpKbNum9) {
			setAmount(appendKey('9'));
		} else if (id == ViewIds2.rf_hpKbNum0) {
			setAmount(appendKey('0'));
		} else if (id == ViewIds2.rf_hpKbDot) {
			setAmount(appendKey('.'));
		} else if (id == ViewIds2.rf_hpKbCancle) {
			setAmount(appendKey('-'));
		} else if (id == ViewIds2.rf_hpKbDouble0) {
			// Double zero is applied as two single zeros. On "12.5" only one is kept, giving
			// "12.50", and on "0.00" both are ignored.
			setAmount(appendKey('0'));
			setAmount(appendKey('0'));
		} else if (id == ViewIds2.rf_hpKbOk) {
			checkAndSubmitAmount();
		} else if (id == ViewIds2.ibBalanceEnquiry) {
			// Balance enquiry starts a swipe with the flag set to true and an ActivityLaunchTask
			// for VPOS with code 10.
			activity.setAndStartSwipe(TransType.NORMAL_TRANS, true, new ActivityLaunchTask(this, VPOS.class, (byte) 10));
		} else if (id == ViewIds2.text_agree_buy_guangfa) {
			// The built-in title and page are used only when both server values are empty; if just
			// one is empty, the server pair is still used.
			if (TextUtils.isEmpty(webTitle) && TextUtils.isEmpty(webUrl)) {
				Intent intent = new Intent(activity, ShowHtml.class);
				intent.putExtra("ShowHtml_Title_Key",
						getResources().getString(
								StringResourceIds.action_Introduction_tip));
				intent.putExtra(
						"ShowHtml_Html_Path_Key",
						getResources().getString(
								StringResourceIds.guangfa_agree_shoukuan_buy_url));
				startActivity(intent);
			} else {
				Intent intent = new Intent(activity, ShowHtml.class);
				intent.putExtra("ShowHtml_Title_Key", webTitle);
				intent.putExtra("ShowHtml_Html_Path_Key", webUrl);
				startActivity(intent);
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initViews must run before any request is sent, because the response handlers read
		// agreeCheckBox and amountText.
		rootView = inflater.inflate(LayoutIds.fragment_receivables, container,
				false);
		initViews();
		requestMinTransferAmount();
		
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.error("ReceivablesFragment", "ondestory");
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.error("ReceivablesFragment", "onpause");
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.error("ReceivablesFragment", "TAG ReceivablesFragment onResume");
		// Uses the same label that getTitle returns, marking this tab as current in MainActivity.
		MainActivity.currFragTag = "收款";
	}

	@Override
	public void onStart() {
		super.onStart();
		Logger.error("ReceivablesFragment", "onStart----->");
	}
}
