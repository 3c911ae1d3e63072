/*
 * Lets the user change the bound bank card: it fills payee name, card number and the saved bank,
 * province, city and sub-branch from intent extras, validates the form, and sends
 * zztModifyCardNum.do with an SMS verification code. Bank and province lists arrive through
 * onBankListLoaded and onProvinceListLoaded, which preselect the entry named in the intent and
 * then blank that extra so the preselection happens once. The city and sub-branch inputs each pair
 * a selection field with a TextWatcher that is detached whenever the code itself sets the text.
 * Replies come back through handleResponse, which shows a success dialog wired to
 * dialogClickListener or the server's error message.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.midario.framework.AmountFormatter;
import com.midario.framework.ClientEngine;
import com.midario.framework.ResponseParser;
import com.midario.framework.swiper.TransType;
import com.midario.framework.task.HexUtils;
import com.midario.zztong.hp.adapter.BankSelectAdapter;
import com.midario.zztong.hp.adapter.ProvinceSelectAdapter;
import com.midario.zztong.hp.log.Logger;
import com.midario.zztong.hp.model.AreaInfo;
import com.midario.zztong.hp.model.BankInfo;
import com.midario.zztong.hp.model.MenuItem;
import com.midario.zztong.hp.model.ProvinceInfo;
import com.midario.zztong.hp.util.UploadStateManager;
import com.midario.card.ui.BankAreaSelectListener;
import com.midario.card.ui.HPBankAreaEditView;
import com.midario.card.ui.HPSubBankEditView;
import com.midario.card.ui.SubBankSelectListener;
import com.midario.card.ui.VerificationCodeButton;

import java.util.Hashtable;
import java.util.List;

public class ModifyCashCard extends ZZTong implements BankAreaSelectListener,
		SubBankSelectListener {

	private static final String TAG = ModifyCashCard.class.getSimpleName();
	private TextView payeeView;

	private EditText cardNumberEdit;

	private Spinner bankSpinner;

	private Spinner provinceSpinner;

	private HPBankAreaEditView bankAreaEdit;

	private HPSubBankEditView subBankEdit;

	private Button saveButton;

	ModifyCashCardHandler bankListener;

	private BankSelectAdapter bankAdapter;

	/**
	 * Required before submit, and a bank code of -1 counts as no bank. Its province, area and
	 * sub-branch flags decide which extra inputs onClick demands and submitCardChange sends.
	 */
	public BankInfo selectedBank = null;

	/**
	 * Null means no sub-branch was picked; onClick still accepts typed text in subBankEdit in that
	 * case.
	 */
	private BankInfo selectedSubBank = null;

	ProvinceInfo selectedProvince = null;

	private ProvinceSelectAdapter provinceAdapter;

	/**
	 * Null means no city was picked; onClick still accepts typed text in bankAreaEdit in that
	 * case.
	 */
	AreaInfo selectedArea = null;

	private TextView phoneView;

	private EditText verifyCodeEdit;

	private VerificationCodeButton sendCodeButton;

	View provinceLayout;
	View cityLayout;
	View subBankLayout;

	View provinceLine;
	View cityLine;
	View subBankLine;

	private String cachedValue = null;

	/**
	 * Removed and re-added around each programmatic setText on subBankEdit, in clearSubBank and
	 * onSubBankSelected, so only typing reaches it.
	 */
	private TextWatcher subBankWatcher = new SubBankTextWatcher(this);

	/**
	 * Handled the same way around setText on bankAreaEdit, in clearArea and onAreaSelected.
	 */
	private TextWatcher areaWatcher = new AreaTextWatcher(this);

	private AdapterView.OnItemSelectedListener provinceSelectListener = new ProvinceSelectListener(
			this);

	/**
	 * Attached to the dialog shown when zztModifyCardNum.do succeeds.
	 */
	DialogInterface.OnClickListener dialogClickListener = new FinishDialogListener(this);

	@Override
	public MenuItem getTitleBarConfig() {
		return new MenuItem(getString(StringResourceIds.ModifyCard_2), true);
	}

	@Override
	public void resetSwipeTimer() {
		// After the base reset, starts a SUPER_TRANS swipe through SwipeCardLauncher.
		super.resetSwipeTimer();

		SwipeCardLauncher launcher = new SwipeCardLauncher(this);
		setAndStartSwipe(TransType.SUPER_TRANS, true, launcher);
	}

	/**
	 * Returns false without sending only when the terminal number is empty; otherwise it sends the
	 * request and returns true. It needs selectedBank to be non-null, which onClick ensures, and
	 * its three flag getters non-null, since equals is called on them.
	 */
	private boolean submitCardChange() {
		Hashtable<String, String> headers = new Hashtable<String, String>();

		String collectPhone = UploadStateManager.getTerminalNo();
		if (TextUtils.isEmpty(collectPhone)) {
			Logger.error(TAG, "phone null");
			return false;
		}

		String subBankCode = null;
		if (null != selectedSubBank) {
			subBankCode = selectedSubBank.getBankCode();
		}
		String provincId = null;
		if (null != this.selectedProvince) {
			provincId = String.valueOf(this.selectedProvince.getProvinceId());
		}
		String areaId = null;
		if (null != this.selectedArea) {
			areaId = String.valueOf(this.selectedArea.getAreaId());
		}

		// Spaces are stripped, so 6222 0000 1111 is sent as 622200001111.
		String cashCardnNumber = cardNumberEdit.getText().toString()
				.replace(" ", ""); // 获取银行卡号

		String bankCode = selectedBank.getBankCode();
		String channel = ClientEngine.backupServerUrl;

		// Phone, payee name, card number and account each go through AmountFormatter.crypt with
		// mode 1; bank code, ids, channel and verify code are sent as they are.
		headers.put("phone",
				AmountFormatter.getInstance().crypt(collectPhone, 1, null)); // 用户的手机号码

		headers.put("name", AmountFormatter.getInstance().crypt(this.payeeView.getText().toString(),
				1, null)); // 户名

		headers.put("cardNum", AmountFormatter.getInstance().crypt(cashCardnNumber, 1, null)); // 卡号
		
		headers.put("account", AmountFormatter.getInstance().crypt(UploadStateManager.getCardSerial(),
				1, null)); // account

		headers.put("bankCode", bankCode); // 银行代码

		// Optional codes are added only when the bank's flag is 1 and a value exists; for example
		// provinceFlag 1 with areaFlag 0 sends provinceId but never areaId, even with a city
		// selected.
		if (selectedBank.getSubBankFlag().equals("1")
				&& !TextUtils.isEmpty(subBankCode)) {
			headers.put("subBankCode", subBankCode); // 支行代码
		}

		if (selectedBank.getProvinceFlag().equals("1")
				&& !TextUtils.isEmpty(provincId)) {
			headers.put("provinceId", provincId); // 省份代码
		}

		if (selectedBank.getAreaFlag().equals("1") && !TextUtils.isEmpty(areaId)) {
			headers.put("areaId", areaId); // 城市代码
		}
		// Hashtable rejects null values, so ClientEngine.backupServerUrl and defaultPage must be
		// non-null here.
		headers.put("channel", channel);
		headers.put("verifyCode", this.verifyCodeEdit.getText().toString()); // 验证码
		headers.put("action", "changeBindCard"); // 换卡 业务

		headers.put("newBankFlag", defaultPage);
		sendRequest(this, "zztModifyCardNum.do", headers);

		return true;
	}

	/**
	 * Clears the card and location inputs. The selections become null, so they count as not chosen.
	 */
	private void resetFields() {
		this.cardNumberEdit.setText("");

		this.selectedSubBank = null;
		this.subBankEdit.setText("");

		this.selectedProvince = null;

		this.selectedArea = null;
		this.bankAreaEdit.setText("");
	}

	/**
	 * Called from onBankListLoaded only when the intent's bank code is found in the list. A
	 * sub-branch or city selection is rebuilt only when both its code and name extras are
	 * non-empty; the province only has its row shown, since selectedProvince is set in
	 * onProvinceListLoaded. Rows are made visible here but never hidden.
	 */
	private void restoreBankInfo() {

		Intent intent = this.getIntent();
		String subBankCode = intent.getStringExtra("subBankCode");
		String subBankName = intent.getStringExtra("subBankName");

		String provinceId = intent.getStringExtra("provinceId");
		String provinceName = intent.getStringExtra("provinceName");

		String areaId = intent.getStringExtra("areaId");
		String areaName = intent.getStringExtra("areaName");

		Logger.error("jjyang", "areaId:" + areaId);
		Logger.error("jjyang", "areaName:" + areaName);

		subBankCode = intent.getStringExtra("subBankCode");
		subBankName = intent.getStringExtra("subBankName");

		if (!TextUtils.isEmpty(subBankCode) && !TextUtils.isEmpty(subBankName)) {
			this.selectedSubBank = new BankInfo();
			this.selectedSubBank.setBankCode(subBankCode);
			this.selectedSubBank.setBankName(subBankName);
		}
		Logger.error("jjyang", "ModifyCashCashCard:" + subBankName);
		if (!TextUtils.isEmpty(areaId) && !TextUtils.isEmpty(areaName)) {
			this.selectedArea = new AreaInfo();
			// Integer.parseInt throws NumberFormatException if the areaId extra is not a whole
			// number.
			this.selectedArea.setAreaId(Integer.parseInt(areaId));
			this.selectedArea.setAreaName(areaName);
		}

		if (!TextUtils.isEmpty(provinceId) && !TextUtils.isEmpty(provinceName)) {

			provinceLayout.setVisibility(View.VISIBLE);
			provinceLine.setVisibility(View.VISIBLE);
		}

		if (!TextUtils.isEmpty(areaId) && !TextUtils.isEmpty(areaName)) {
			cityLayout.setVisibility(View.VISIBLE);
			cityLine.setVisibility(View.VISIBLE);
			this.bankAreaEdit.setText(areaName);
		}

		if (!TextUtils.isEmpty(subBankCode) && !TextUtils.isEmpty(subBankName)) {
			subBankLayout.setVisibility(View.VISIBLE);
			subBankLine.setVisibility(View.VISIBLE);
			this.subBankEdit.setText(subBankName);
		}

	}

	/**
	 * The watcher is detached so clearing the text is not taken as typing, then re-attached.
	 */
	final void clearArea() {
		this.bankAreaEdit.removeTextChangedListener(this.areaWatcher);
		this.bankAreaEdit.setText("");
		this.selectedArea = null;
		this.bankAreaEdit.addTextChangedListener(this.areaWatcher);
	}

	/**
	 * Same pattern as clearArea for the sub-branch field and subBankWatcher.
	 */
	final void clearSubBank() {
		this.subBankEdit.removeTextChangedListener(this.subBankWatcher);
		this.subBankEdit.setText("");
		this.selectedSubBank = null;
		this.subBankEdit.addTextChangedListener(this.subBankWatcher);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(LayoutIds.modify_cashcard);
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the screen opens.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		this.payeeView = (TextView) this.findViewById(ViewIds2.Payee); // 这个人的姓名
		this.cardNumberEdit = (EditText) this.findViewById(ViewIds2.cardNO); // 卡号
		Intent intent = this.getIntent();
		Logger.error("jjyang", "ModifyCashCashCard:" + intent.getStringExtra("name"));
		this.payeeView.setText(intent.getStringExtra("name"));
		this.cardNumberEdit.setText(intent.getStringExtra("cardNum")); // 卡号

		this.bankSpinner = (Spinner) this.findViewById(ViewIds2.spinner1);
		this.provinceSpinner = (Spinner) this
				.findViewById(ViewIds2.opening_provinces_spinner);

		this.bankAreaEdit = (HPBankAreaEditView) this
				.findViewById(ViewIds2.opening_city_edit);

		this.subBankEdit = (HPSubBankEditView) this
				.findViewById(ViewIds2.sub_bank);

		this.provinceLayout = (View) this.findViewById(ViewIds2.opening_provinces);
		this.cityLayout = (View) this.findViewById(ViewIds2.opening_city_view);
		this.subBankLayout = (View) this.findViewById(ViewIds2.opening_sub_bank);

		this.provinceLine = (View) this
				.findViewById(ViewIds2.opening_provinces_line);
		this.cityLine = (View) this.findViewById(ViewIds2.opening_city_line);
		this.subBankLine = (View) this.findViewById(ViewIds2.subBank_line);

		this.saveButton = (Button) this.findViewById(ViewIds2.saveChangebt);
		// This activity's onClick handles both the save and the send-code buttons.
		this.saveButton.setOnClickListener(this);
		this.bankAdapter = new BankSelectAdapter(this);
		this.bankSpinner.setAdapter(this.bankAdapter);
		this.bankSpinner
				.setOnItemSelectedListener(new BankSelectListener(this));

		this.provinceAdapter = new ProvinceSelectAdapter(this);
		this.provinceSpinner.setAdapter(this.provinceAdapter);
		this.provinceSpinner
				.setOnItemSelectedListener(this.provinceSelectListener);

		this.bankAreaEdit.addTextChangedListener(this.areaWatcher);
		this.bankAreaEdit.setLisenter(this);

		this.subBankEdit.setLisenter(this);
		this.subBankEdit.addTextChangedListener(this.subBankWatcher);

		this.bankListener = new ModifyCashCardHandler(this);

		this.phoneView = (TextView) this.findViewById(ViewIds2.tv_phone);
		// The phone shown is the terminal number, the same one the code is sent to and submitted
		// as phone.
		this.phoneView.setText(HexUtils.formatPhone(UploadStateManager.getTerminalNo()));

		this.verifyCodeEdit = (EditText) this
				.findViewById(ViewIds2.editText_SMS_verifyCode);
		this.sendCodeButton = (VerificationCodeButton) this
				.findViewById(ViewIds2.button_send_verifycode);
		this.sendCodeButton.setOnClickListener(this);

		View btSwipeCard = findViewById(ViewIds2.swipeCard);
		btSwipeCard.setOnClickListener(new SwipeClickListener(this));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Loads the bank list only while the adapter is empty, so coming back to the screen keeps
		// the list already loaded.
		if (this.bankAdapter.getCount() == 0) {
			this.loadBankList(false);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		subBankEdit.hide();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		// Request code 1 puts the returned account extra into the card field; a cancelled or empty
		// result leaves it unchanged and does not reach super, while other codes go to super.
		if (1 == requestCode) {
			if (RESULT_OK == resultCode && result != null) {
				final String cardSerial = result.getStringExtra("account");
				this.cardNumberEdit.setText(cardSerial);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, result);
		}
	}

	@Override
	public void onAreaSelected(AreaInfo area) {
		// The watcher is detached around setText so a picked city is not treated as typing; a null
		// area clears both the selection and the text.
		this.bankAreaEdit.removeTextChangedListener(this.areaWatcher);
		if (area != null) {
			this.selectedArea = area;
			this.bankAreaEdit.setText(area.getAreaName());
		} else {
			this.selectedArea = null;
			this.bankAreaEdit.setText("");
		}
		this.bankAreaEdit.addTextChangedListener(this.areaWatcher);
	}

	@Override
	public void onSubBankSelected(BankInfo subBank) {
		this.subBankEdit.removeTextChangedListener(this.subBankWatcher);
		if (subBank != null) {
			this.selectedSubBank = subBank;
			this.subBankEdit.setText(subBank.getBankName());
		} else {
			this.selectedSubBank = null;
			this.subBankEdit.setText("");
		}
		this.subBankEdit.addTextChangedListener(this.subBankWatcher);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		int id = v.getId();
		// Checks run in order and the first failure shows its toast and stops: card number, verify
		// code, bank, then province, city and sub-branch as the bank's flags demand.
		if (id == ViewIds2.saveChangebt) {
			String card = this.cardNumberEdit.getText().toString()
					.replace(" ", "");
			if (!HexUtils.isValidCardNumber(card)) {
				Toast.makeText(this, StringResourceIds.input_right_card_no_tip,
						Toast.LENGTH_SHORT).show();
				this.cardNumberEdit.requestFocus();
			} else if (TextUtils.isEmpty(this.verifyCodeEdit.getText()
					.toString())) {
				Toast.makeText(this,
						StringResourceIds.input_right_message_code_tip,
						Toast.LENGTH_SHORT).show();

			} else if (this.selectedBank == null
					|| "-1".equals(this.selectedBank.getBankCode())) {
				Toast.makeText(this, StringResourceIds.select_bank_tip,
						Toast.LENGTH_SHORT).show();
			} else if ("1".equals(selectedBank.getProvinceFlag())
					&& (this.selectedProvince == null || -1 == this.selectedProvince
							.getProvinceId())) {
				Toast.makeText(this, StringResourceIds.select_bankProvince_tip,
						Toast.LENGTH_SHORT).show();
			} else if ("1".equals(selectedBank.getAreaFlag())
					&& (this.selectedArea == null && TextUtils
							.isEmpty(bankAreaEdit.getText().toString()))) {
				// For the city, either a selection or any typed text passes; the province above
				// instead needs a selection whose id is not -1.
				Toast.makeText(this, StringResourceIds.select_bankArea_tip,
						Toast.LENGTH_SHORT).show();
			} else if ("1".equals(selectedBank.getSubBankFlag())
					&& (this.selectedSubBank == null && TextUtils
							.isEmpty(subBankEdit.getText().toString()))) {
				// The sub-branch follows the city rule: a selection or any typed text is enough.
				Toast.makeText(this, StringResourceIds.select_sub_bank_tip,
						Toast.LENGTH_SHORT).show();
			} else {
				// This second check trims the code, so a code of only spaces passes the earlier
				// check but is stopped here.
				String messageCode = this.verifyCodeEdit.getText().toString();
				if (TextUtils.isEmpty(messageCode != null ? messageCode.trim()
						: messageCode)) {
					Toast.makeText(this,
							StringResourceIds.input_right_message_code_tip,
							Toast.LENGTH_SHORT).show();
				} else {
					this.submitCardChange();
				}
			}
		} else if (id == ViewIds2.button_send_verifycode) {
			this.sendVerifyCode();
		}
	}

	/**
	 * The code goes to the terminal number, and the countdown starts only when sendPhoneCode
	 * returns true.
	 */
	private void sendVerifyCode() {
		String phone = UploadStateManager.getTerminalNo();
		if (!HexUtils.isValidPhone(phone)) {
			Toast.makeText(this, StringResourceIds.input_right_phone_tip,
					Toast.LENGTH_SHORT).show();
		} else {
			boolean sendResult = this.sendPhoneCode("changeBindCard",
					UploadStateManager.getTerminalNo());
			if (sendResult) {
				this.sendCodeButton
						.startCountdown(-1);
			}
		}
	}

	@Override
	public boolean handleResponse(String requestType, Hashtable<String, Object> task,
			boolean success) {
		// When super handles the reply, the result is set to RESULT_CANCELED, the progress dialog
		// closes, and a send-code reply also resets the countdown button.
		boolean ret = super.handleResponse(requestType, task, success);
		if (ret) {
			this.setResult(RESULT_CANCELED);
			this.dismissProgressDialog();
			if (requestType.equals("zztSendPhoneCode.do")) {
				this.sendCodeButton.reset();
			}
		} else {
			if (requestType.equals("zztModifyCardNum.do")) {
				byte[] respData = (byte[]) task
						.get("respData");
				script.lua.core.vm.DataNode responseData = ResponseParser.parseLuaTableMode(respData,this.persistent);
				Object responseCode = responseData.getValue("responseCode");
				String errorMessage = (String) responseData.getValue("errMessage");
				// Success needs responseCode to be a Double equal to 0, such as 0.0; a String "0"
				// or a missing code shows errMessage instead.
				if (responseCode instanceof Double
						&& Double.compare(((Double) responseCode).doubleValue(), 0) == 0) {
					this.showDialogWithListener(
							this,
							this.getString(StringResourceIds.tip),
							this.getString(StringResourceIds.update_ModifyCashCard_Success),
							false, this.dialogClickListener);
				} else {
					this.showDialogWithListener(ModifyCashCard.this,
							getString(StringResourceIds.tip), errorMessage,
							true, null);
				}
			}
		}

		// Every reply is reported as handled.
		return true;
	}

	@Override
	public void onAreaListLoaded(List<AreaInfo> banks, String requestType) {
		// Only zztBankAreaList.do results fill the city picker.
		if ("zztBankAreaList.do".equals(requestType)) {
			this.bankAreaEdit.setBanks(banks);

		}
	}

	@Override
	public void onBankListLoaded(List<BankInfo> banks, String requestType) {
		// Example: with banks A, B, C and a bankCode extra matching B, i is 1, restoreBankInfo
		// runs, B becomes selectedBank and the spinner shows it; with no match, resetFields runs
		// and the first bank is chosen. The extra is then blanked so a later load does not
		// preselect again.
		if ("zztBankList.do".equals(requestType)) {
			Intent intent = this.getIntent();
			String bankCode = intent.getStringExtra("bankCode");
			Logger.error("jjyang", "ModifyCashCard:" + bankCode);
			this.bankAdapter.setItems(banks);
			this.bankSpinner.setAdapter(this.bankAdapter);

			if (!TextUtils.isEmpty(bankCode)) {
				int i = 0;
				for (; i < banks.size(); i++) {
					// Each bank needs a non-null code, since equals is called on it.
					if (banks.get(i).getBankCode().equals(bankCode)) {
						break;
					}
				}
				if (i == banks.size()) {
					this.resetFields();
					i = 0;
				} else {
					this.restoreBankInfo();
				}

				// With a bankCode extra the list must be non-empty, because banks.get(0) is read
				// when nothing matches.
				this.selectedBank = banks.get(i);

				this.bankSpinner.setSelection(i);
				intent.putExtra("bankCode", "");
			} else {
				this.bankSpinner.setSelection(this.bankAdapter.getCount());
			}
		} else if ("zztSubBankList.do".equals(requestType)) {
			// Sub-branch lists go to the sub-branch picker.
			this.subBankEdit.setBanks(banks);
		}
	}

	@Override
	public void onProvinceListLoaded(List<ProvinceInfo> provinces,
			String requestType) {
		if ("zztBankProvinceList.do".equals(requestType)) {
			this.checkGpsEnabled(true);
			
			Intent intent = this.getIntent();
			String provinceId = intent.getStringExtra("provinceId");
			Logger.error("jjyang", "ModifyCashCard----bankProvinceName:" + provinceId);

			this.provinceAdapter.setProvinces(provinces);
			this.provinceSpinner.setAdapter(this.provinceAdapter);

			// Same preselect pattern as the bank list, but an unmatched id falls back to the first
			// province without clearing any input, and the provinceId extra is blanked afterwards.
			if (!TextUtils.isEmpty(provinceId)) {
				int i = 0;
				for (; i < provinces.size(); i++) {
					if (String.valueOf(provinces.get(i).getProvinceId()).equals(provinceId)) {
						break;
					}
				}
				if (i == provinces.size()) {
					i = 0;
				}

				this.selectedProvince = provinces.get(i);

				this.provinceSpinner.setSelection(i);
				intent.putExtra("provinceId", "");
			} else {
				this.provinceSpinner.setSelection(this.provinceAdapter
						.getCount());
			}
		}
	}
}
