/*
 * Drives a form where the user enters a cardholder's name, ID number, shop name and card number,
 * picks a main bank, and adds a province, city and sub-branch when the chosen bank's flags ask for
 * them. Bank and province lists arrive through onBankListLoaded and onProvinceListLoaded, which
 * fill the spinners and use intent extras to prefill earlier values; onStart requests the bank
 * list while the bank adapter is empty. validateInput checks the form and submitBaseInfo sends it
 * as zztUCInfo.do. When the base class leaves that response unhandled, handleResponse copies the
 * form into the activity's intent and opens PrepareImage. The selected* fields hold the picks
 * shared by validation, submission and the forwarded intent.
 */
package com.midario.pos.hp;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.midario.card.ui.BankAreaSelectListener;
import com.midario.card.ui.HPBankAreaEditView;
import com.midario.card.ui.HPSubBankEditView;
import com.midario.card.ui.SubBankSelectListener;
import com.midario.framework.AmountFormatter;
import com.midario.framework.ClientEngine;
import com.midario.framework.task.HexUtils;
import com.midario.zztong.hp.adapter.BankSelectAdapter;
import com.midario.zztong.hp.adapter.ProvinceSelectAdapter;
import com.midario.zztong.hp.log.Logger;
import com.midario.zztong.hp.util.UploadStateManager;
import com.midario.zztong.hp.model.AreaInfo;
import com.midario.zztong.hp.model.BankInfo;
import com.midario.zztong.hp.model.MenuItem;
import com.midario.zztong.hp.model.ProvinceInfo;

import java.text.ParseException;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 填写银行基本信息 .
 */
public class ComposeBaseInfo extends ZZTong implements
		BankAreaSelectListener, SubBankSelectListener{

	private final String tag = ComposeBaseInfo.class.getSimpleName();

	private EditText nameEdit, certNoEdit, shopNameEdit;

	private Spinner mainBankSpinner;

    private Spinner provinceSpinner;

    private HPBankAreaEditView bankAreaEdit;

	private HPSubBankEditView subBankEdit;

	private EditText cardNoEdit;

	private BankSelectAdapter bankAdapter;

	private ProvinceSelectAdapter provinceAdapter;
	
	/**
	 * Intent extra keys under which autoFillBank stores the city name and bank name taken from the
	 * incoming extras.
	 */
	private final String bankNameBackupKey = "bank_name_backup";

	private final String bankAreaBackupKey = "bank_area_backup";

	/**
	 * Package-private, like selectedProvince, selectedArea and swipeState, so classes in this
	 * package can read and set it; validateInput treats null or bank code "-1" as no bank chosen.
	 */
	BankInfo selectedBank = null;

	/**
	 * Set from the sub-branch pick or from extras in autoFillBank; null means nothing picked,
	 * though validateInput still accepts typed text in subBankEdit.
	 */
	private BankInfo selectedSubBank = null;

	ProvinceInfo selectedProvince = null;

	AreaInfo selectedArea = null;

	/**
	 * resetSwipeTimer opens the card-swipe screen only while this holds 32.
	 */
	int swipeState = 32;
	
	/**
	 * Kept as fields so the same instances can be removed and re-added around programmatic text
	 * changes.
	 */
	private TextWatcher subBankWatcher = new SubBankWatcher(this);
	
	private TextWatcher bankAreaWatcher = new BankAreaWatcher(this);
	
	private AdapterView.OnItemSelectedListener mainBankSelectListener = new MainBankSelectListener(this);
	
	private AdapterView.OnItemSelectedListener provinceSelectListener = new BaseInfoProvinceSelectListener(this);
	
	/**
	 * Called when the bank code handed in by intent matches no loaded bank, so earlier card,
	 * sub-branch and city values are not mixed with the fallback first bank. Unlike clearSubBank
	 * and clearArea, the watchers stay attached here, so these setText calls reach them.
	 */
	private void clearBankInfo(){
		cardNoEdit.setText("");
		// Resets the selections to null, so the null checks in validateInput and
		// submitBaseInfo treat them as not chosen while the edit boxes are emptied.
		selectedSubBank = null;
		subBankEdit.setText("");
		
		selectedProvince = null;
		selectedArea = null;
		bankAreaEdit.setText("");
	}

	/**
	 * 验证用户输入 .
	 * 
	 * @return true:输入合法<br>
	 *         false:输入不合法
	 */
	final boolean validateInput() {
		// Checks run in a fixed order and stop at the first failure, which shows one toast and
		// leaves valid false; valid becomes true only when every check passes.
		boolean valid = false;

		String name = nameEdit.getText().toString().trim();// 持卡人姓名
		if (!HexUtils.isValidName(name)) {
			Toast.makeText(this, StringResourceIds.input_right_user_name_tip,
					Toast.LENGTH_SHORT).show();
		} else {
			// 证件号码
			String certNo = certNoEdit.getText().toString().trim();
			// An ID that cannot be parsed is rejected the same way as any other invalid ID.
			// A non-null result from checkIdNo means the number failed.
			try {
				if (HexUtils.validateIdCard(certNo,true)!=null) {
					Toast.makeText(this,
							StringResourceIds.input_right_id_no_tip,
							Toast.LENGTH_SHORT).show();
					return valid;
				}
			} catch (ParseException e) {
				e.printStackTrace();
				Toast.makeText(this,
						StringResourceIds.input_right_id_no_tip,
						Toast.LENGTH_SHORT).show();
				return valid;
			}
			// 店铺名
			String shopName = shopNameEdit.getText().toString();
			// Unlike the name and ID, the shop name is not trimmed, so a value of only spaces is
			// not empty here and goes on to isValidShopName. The branches after it check bank,
			// province, city, sub-branch and card number in that order.
			if(TextUtils.isEmpty(shopName)){
				Toast.makeText(
						this,
						StringResourceIds.input_shop_name_tip_please,
						Toast.LENGTH_SHORT).show();
			}else if (!HexUtils.isValidShopName(shopName)) {
				Toast.makeText(
						this,
						StringResourceIds.input_right_shop_name_tip,
						Toast.LENGTH_SHORT).show();
				
			} else if (selectedBank == null || "-1".equals(selectedBank.getBankCode())
					) {
				Toast.makeText(this, StringResourceIds.select_bank_tip,
						Toast.LENGTH_SHORT).show();
			} else if ("1".equals(selectedBank.getProvinceFlag())
					&& (selectedProvince == null || -1 == selectedProvince
							.getProvinceId())
					) {
				// A province is required only when provinceFlag is exactly "1"; a null
				// ProvinceInfo and one with id -1 both count as missing.
				Toast.makeText(this,
						StringResourceIds.select_bankProvince_tip,
						Toast.LENGTH_SHORT).show();
			} else if ("1".equals(selectedBank.getAreaFlag())
					&& selectedArea == null 
					&& TextUtils.isEmpty(bankAreaEdit.getText().toString())) {
				// For city and sub-branch, either a picked item or any typed text passes, so a
				// typed city with selectedArea null is accepted and later sent without areaId.
				Toast.makeText(this,
						StringResourceIds.select_bankArea_tip,
						Toast.LENGTH_SHORT).show();
			}  else if ("1".equals(selectedBank.getSubBankFlag())
					&& selectedSubBank == null 
					&& TextUtils.isEmpty(subBankEdit.getText().toString())) {
				Toast
						.makeText(this, StringResourceIds.select_sub_bank_tip,
								Toast.LENGTH_SHORT).show();
			} else if (!HexUtils.isValidCardNumber(cardNoEdit.getText().toString()
					.replace(" ", ""))) {
				// Spaces are stripped before the check, so "6222 0212 3456" is tested as
				// "622202123456".
				Toast.makeText(this, StringResourceIds.input_right_card_no_tip,
						Toast.LENGTH_SHORT).show();
			} else {
				valid = true;
			}
		}

		return valid;
	}

	/**
	 * matches() needs the whole string to match, so only a single ASCII letter returns true: "a"
	 * passes, while "ab" and "" do not.
	 */
	boolean isLetter(String message) {
		Pattern pattern= Pattern.compile("[a-zA-Z]");
		Matcher matcher=pattern.matcher(message);
		return matcher.matches();
	}

	final boolean isDigit(String message) {
		// Same single-character rule as isLetter: true only for exactly one digit, so "7"
		// passes and "78" does not.
		Pattern pattern= Pattern.compile("[0-9]");
		Matcher matcher=pattern.matcher(message);
		return matcher.matches();
	}

	final boolean isChinese(String message) {
		// True only for one character in U+4E00 to U+9FA5, the main CJK Unified Ideographs block;
		// longer strings return false.
		Pattern pattern= Pattern.compile("[\u4E00-\u9FA5]");
		Matcher matcher=pattern.matcher(message);
		return matcher.matches();
	}

	final void clearSubBank() {
		// The watcher is removed before setText("") and re-added after, so the clear does not
		// trigger subBankWatcher.
		subBankEdit.removeTextChangedListener(subBankWatcher);
		subBankEdit.setText("");
		selectedSubBank = null;
		subBankEdit.addTextChangedListener(subBankWatcher);
	}
	
	final void clearArea() {
		// Same detach, clear, re-attach order as clearSubBank, applied to the area box
		// and selectedArea.
		bankAreaEdit.removeTextChangedListener(bankAreaWatcher);
		bankAreaEdit.setText("");
		selectedArea = null;
		bankAreaEdit.addTextChangedListener(bankAreaWatcher);
	}

	/**
	 * 提交基本信息 .
	 */
	final boolean submitBaseInfo() {
		// 业务参数
		Hashtable<String, String> request = new Hashtable<String, String>();

		// Expects validateInput to have passed, since selectedBank is dereferenced without a null
		// check. Returns false without sending when the terminal number is empty. A true result
		// means the request went to sendRequest, and the outcome comes back through handleResponse
		// under the same action name.
		String phone = UploadStateManager.getTerminalNo();
		if (TextUtils.isEmpty(phone)) {
			Logger.error(tag, "phone null");
			return false;
		}
		// 持卡人姓名
		String cardHolder = nameEdit.getText().toString();
		// 证件号码
		String certNo = certNoEdit.getText().toString().trim();
		// 店铺名
		String shopName = shopNameEdit.getText().toString();
		// 银行账号
		String account = cardNoEdit.getText().toString().replace(" ", "");
		// 主行名代码
		String mainBankNo = selectedBank.getBankCode();
		// 开户行名代码
		String subBankNo = null;
		if (selectedSubBank != null) {
			subBankNo = selectedSubBank.getBankCode();
		}
		// 开户省市代码
		String provinceNo = null;
		if(selectedProvince != null){
			provinceNo = String.valueOf(selectedProvince.getProvinceId());
		}

		//cityNo
		String cityNo = null;
		if(selectedArea != null){
			cityNo = String.valueOf(selectedArea.getAreaId());
		}
		// 渠道ID
		String channelId = ClientEngine.backupServerUrl;
		// The personal fields, the card number and the csn go through AmountFormatter's crypt with
		// argument 1; the bank, province and area codes, channel and type go in as given.
		request.put("phone", AmountFormatter.getInstance().crypt(phone, 1,
				null));
		request.put("name", AmountFormatter.getInstance().crypt(cardHolder, 1,
				null));
		request.put("certNo", AmountFormatter.getInstance().crypt(certNo, 1,
				null));
		request.put("shopName", AmountFormatter.getInstance().crypt(shopName, 1,
				null));
		request.put("cardNum", AmountFormatter.getInstance().crypt(account, 1,
				null));
		request.put("bankCode", mainBankNo);
		// Hashtable rejects null values, so optional codes are added only when present; a bank
		// without a picked sub-branch, province or city simply omits subBankCode, provinceId or
		// areaId.
		if (!TextUtils.isEmpty(subBankNo)) {
			request.put("subBankCode", subBankNo);
		}
		if (!TextUtils.isEmpty(provinceNo)) {
			request.put("provinceId", provinceNo);
		}
		if (!TextUtils.isEmpty(cityNo)) {
			request.put("areaId", cityNo);
		}
		request.put("channel", channelId);
		request.put("type", "0");

		String csn = getSwiperCsn();
		// csn
		request.put("csn", AmountFormatter.getInstance().crypt(csn, 1, null));
		// Location info
		putLocation(request, true);
		request.put("newBankFlag",defaultPage);
		sendRequest(this, "zztUCInfo.do", request);
		return true;
	}

	/**
	 * 预填刷卡自动填充
	 */
	private void prefillPersonalInfo() {
		// Used only for the re-upload action in onCreate. It copies the name, ID and shop name
		// extras into the three boxes, while the bank fields wait for the bank list and
		// autoFillBank.
		Intent intent = getIntent();
		String name = intent.getStringExtra("name");
		String certNo = intent.getStringExtra("certNo");
		String shopName = intent.getStringExtra("shopName");
		nameEdit.setText(name);
		certNoEdit.setText(certNo);
		shopNameEdit.setText(shopName);
	}

	/**
	 * 刷卡自动填充
	 */
	private void autoFillBank() {
		// Runs from onBankListLoaded after the intent's bankCode matched a loaded bank. The
		// sub-branch, province and city are each restored only when both their code and name
		// extras are non-empty.
		Intent balanceIntent = getIntent();
		String account = balanceIntent.getStringExtra("cardNum");
		cardNoEdit.setText(account);
		
		String subBankCode = balanceIntent.getStringExtra("subBankCode");
		String subBankName = balanceIntent.getStringExtra("subBankName");
		String provinceId = balanceIntent.getStringExtra("provinceId");
		String provinceName = balanceIntent.getStringExtra("provinceName");
		String areaId = balanceIntent.getStringExtra("areaId");
		String areaName = balanceIntent.getStringExtra("areaName");
        if (!TextUtils.isEmpty(subBankCode) && !TextUtils.isEmpty(subBankName)) {
            selectedSubBank = new BankInfo();
            selectedSubBank.setBankCode(subBankCode);
            selectedSubBank.setBankName(subBankName);
            subBankEdit.setText(subBankName);
		}
		
		// 保存开户省
		if (!TextUtils.isEmpty(provinceId) && !TextUtils.isEmpty(provinceName)) {
			Logger.error("autoFill", "provinceId:"+provinceId);
			selectedProvince = new ProvinceInfo();
			// provinceId must be decimal integer text, because Integer.parseInt throws otherwise.
			// The province is kept only in selectedProvince; the spinner position is set by
			// onProvinceListLoaded, which reads the same provinceId extra.
			selectedProvince.setProvinceId(Integer.parseInt(provinceId));
			selectedProvince.setProvinceName(provinceName);
			balanceIntent.putExtra("bank_province_name_backup", provinceName);
		}
		// 保存开户市
		Logger.error("autoFill", "areaId:"+areaId);
        if (!TextUtils.isEmpty(areaId) && !TextUtils.isEmpty(areaName)) {
        	selectedArea = new AreaInfo();
            selectedArea.setAreaId(Integer.parseInt(areaId));
            selectedArea.setAreaName(areaName);
            bankAreaEdit.setText(areaName);
		}
        
		// 保存银行入账城市
		balanceIntent.putExtra(bankAreaBackupKey, areaName);
		balanceIntent.putExtra(bankNameBackupKey, balanceIntent.getStringExtra("bankName"));
	}

	@Override
	public void onSubBankSelected(BankInfo bankInfo) {
		// Callback from subBankEdit, registered through setLisenter in onCreate. The watcher is
		// detached so writing the chosen name does not trigger it; a null pick clears both the box
		// and selectedSubBank.
		subBankEdit.removeTextChangedListener(subBankWatcher);
		if (bankInfo != null) {
			selectedSubBank = bankInfo;
			subBankEdit.setText(bankInfo.getBankName());
			
		} else {
			selectedSubBank = null;
			subBankEdit.setText("");
		}
		subBankEdit.addTextChangedListener(subBankWatcher);
	}
	

	@Override
	public void onAreaSelected(AreaInfo areaInfo) {
		// Mirror of onSubBankSelected for the city box and selectedArea.
		bankAreaEdit.removeTextChangedListener(bankAreaWatcher);
		if (areaInfo != null) {
			selectedArea = areaInfo;
			bankAreaEdit.setText(areaInfo.getAreaName());
		} else {
			selectedArea = null;
			bankAreaEdit.setText("");
		}
		bankAreaEdit.addTextChangedListener(bankAreaWatcher);
	}

	@Override
	public void onBankListLoaded(List<BankInfo> banks, String requestType) {
		// One callback serves two requests: zztBankList.do fills the main-bank spinner, and
		// zztSubBankList.do hands the list to subBankEdit; other request types are ignored.
		if ("zztBankList.do".equals(requestType)) {
			Logger.info("jjyang", "onBanksLoad-------banks"+banks.size());
			// 银行列表加载
			checkGpsEnabled(true);
			// intent中有银行代码时自动填充
        	String bankCode = getIntent().getStringExtra("bankCode");
			// 初始化银行列表
			bankAdapter.setItems(banks);
			mainBankSpinner.setAdapter(bankAdapter);
			if (!TextUtils.isEmpty(bankCode)) {
				Logger.info("sss", "onBanksLoad-------" + bankCode);
				// Linear search by bank code. With banks A, B, C and bankCode "B", i stops at 1
				// and autoFillBank restores the rest. With "Z", i reaches 3, equal to the size, so
				// earlier bank fields are cleared and the first bank is chosen instead.
				int i = 0;
				for (; i < banks.size(); i++) {
					if (banks.get(i).getBankCode().equals(bankCode)) {
						break;
					}
				}
				if(i == banks.size()){
					clearBankInfo();
					Logger.info("jjyang", "onBanksLoad------cleanBankInfo");
					i = 0;
				}else{
					Logger.info("jjyang", "onBanksLoad-------autoFillTwo");
					autoFillBank();
				}
				selectedBank = banks.get(i);
				mainBankSpinner.setSelection(i);
				// Emptying the extra makes later calls take the else branch, so the intent's bank
				// is applied once.
				getIntent().putExtra("bankCode", "");
			}else{
				// Without a bank code, the position passed is the adapter's count rather than an
				// index found in the list.
				mainBankSpinner.setSelection(bankAdapter.getCount());
			}
		}else if ("zztSubBankList.do".equals(requestType)){
			//获取支行名称列表
			subBankEdit.setBanks(banks);
		}
	}

	@Override
	public boolean handleResponse(String action,
			Hashtable<String, Object> response, boolean success) {
		// Only a zztUCInfo.do response that the base class did not handle moves on; handle is
		// returned unchanged either way.
		boolean handle = super.handleResponse(action, response, success);
		if (!handle) {
			if ("zztUCInfo.do".equals(action)) {
				// 保存成功
				Intent intent2 = getIntent();
				// The activity's own intent is reused, so every extra it arrived with goes along
				// to PrepareImage; clearing the action leaves the new intent with no action
				// string.
				intent2.setAction(null);
				intent2.setClass(this, PrepareImage.class);
				// 持卡人姓名
				String cardHolder = nameEdit.getText().toString();
				// 证件号码
				String certNo = certNoEdit.getText().toString().trim();
				// 店铺名
				String shopName = shopNameEdit.getText().toString();
				// 银行账号
				String account = cardNoEdit.getText().toString().replace(" ", "");
				// 主行名代码
				String mainBankNo = selectedBank.getBankCode();
				// 开户行名代码
				String subBankNo = null;
				String subBankName = null;
				if (selectedSubBank != null) {
					subBankNo = selectedSubBank.getBankCode();
					subBankName = selectedSubBank.getBankName();
				}
				// 开户省市代码
				String provinceNo = null;
				String provinceName = null;
				if(selectedProvince != null){
					provinceNo = String.valueOf(selectedProvince.getProvinceId());
					provinceName = selectedProvince.getProvinceName();
				}

				//cityNo
				String cityNo = null;
				String cityName = null;
				if(selectedArea != null){
					cityNo = String.valueOf(selectedArea.getAreaId());
					cityName = selectedArea.getAreaName();
				}
				//bankArea
				String bankArea = bankAreaEdit.getText().toString();
				String subbank = subBankEdit.getText().toString();
				intent2.putExtra("name", cardHolder);
				intent2.putExtra("certNo", certNo);
				intent2.putExtra("shopName", shopName);
				intent2.putExtra("cardNum", account);
				intent2.putExtra("bankCode", mainBankNo);
				intent2.putExtra("bankName", selectedBank.getBankName());
				// Province, city and sub-branch extras get real values only when the bank's
				// matching flag is "1", and empty strings otherwise. City and sub-branch names
				// come from the edit boxes, so typed text is passed even when no item was picked,
				// with areaId or subBankCode then null.
				if(selectedBank.getProvinceFlag().equals("1")){
					// validateInput has already required a non-null province when this flag is
					// "1".
					intent2.putExtra("provinceName", selectedProvince.getProvinceName());
					intent2.putExtra("provinceId", provinceNo);
				}else{
					intent2.putExtra("provinceName", "");
					intent2.putExtra("provinceId", "");
				}
				if(selectedBank.getAreaFlag().equals("1")){
					intent2.putExtra("areaId", cityNo);
					intent2.putExtra("areaName", bankArea);
				}else{
					intent2.putExtra("areaId", "");
					intent2.putExtra("areaName", "");
				}
				if(selectedBank.getSubBankFlag().equals("1")){
					intent2.putExtra("subBankCode", subBankNo);
					intent2.putExtra("subBankName", subbank);
				}else{
					intent2.putExtra("subBankCode", "");
					intent2.putExtra("subBankName", "");
				}
				startActivity(intent2);
			}
		}

		return handle;
	}

	@Override
	public void finishActivity() {
		// When the activity arrived with from_reg_result true, finishing switches to the account
		// tab through onAccountTab instead of the base finish.
		boolean success = getIntent().getBooleanExtra(
				"from_reg_result", false);
		if (success) {
			onAccountTab(null);
		} else {
			super.finishActivity();
		}
	}

	@Override
	public void onProvinceListLoaded(List<ProvinceInfo> banks, String requestType) {
		// Uses the same match-by-extra scheme as the bank list, comparing ids as text: with
		// provinceId "12", the entry whose id prints as "12" is picked. No match falls back to
		// index 0 without clearing other fields, and both province extras are then emptied so the
		// prefill is applied once.
		if ("zztBankProvinceList.do".equals(requestType)) {
			// 开户省市下拉框请求完成
			checkGpsEnabled(true);
			String provinceId = getIntent().getStringExtra("provinceId");
			Logger.error("jjyang", "bankProvinceName:"+provinceId);
			provinceAdapter.setProvinces(banks);
			provinceSpinner.setAdapter(provinceAdapter);
			if(!TextUtils.isEmpty(provinceId)){
			    int i = 0;
				for (; i < banks.size(); i++) {
					if (String.valueOf(banks.get(i).getProvinceId()).equals(provinceId)) {
						break;
					}
				}
				if(i == banks.size()){
					i = 0;
				}
				selectedProvince = banks.get(i);
				provinceSpinner.setSelection(i);
				getIntent().putExtra("provinceId", "");
				getIntent().putExtra("provinceName", "");
			}else{
				provinceSpinner.setSelection(provinceAdapter.getCount());
			}
		}
	}

    @Override
    public void onAreaListLoaded(List<AreaInfo> infos, String requestType) {
		// Only zztBankAreaList.do results are passed on, as the city box's list.
		if ("zztBankAreaList.do".equals(requestType)) {
			bankAreaEdit.setBanks(infos);
		}
    }
    
    @Override
	public MenuItem getTitleBarConfig() {
		return new MenuItem(getString(StringResourceIds.compose_base_info_title), true);
	}

	@Override
	public void resetSwipeTimer() {
		super.resetSwipeTimer();
		// After the base timer reset, the swipe screen opens with request code 1 only if
		// forceCheckSwiper returns true and swipeState is still 32; its result is read in
		// onActivityResult.
		if (forceCheckSwiper(this, true)) {
			if(swipeState == 32) {
				// 打开刷卡页面
				startActivityForResult(new Intent(this, SwipeCard.class),
						1);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the swipe screen. On RESULT_OK with data, the card number box takes
		// the returned account extra; a cancel or missing data leaves it unchanged. Other codes go
		// to the base class.
		if (1 == requestCode) {
			if (RESULT_OK == resultCode && data != null) {
				cardNoEdit.setText(data.getStringExtra("account"));
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		Logger.infoValue(tag, newConfig);
        super.onConfigurationChanged(newConfig);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView runs before super.onCreate, so the layout already exists when ZZTong's
		// onCreate runs.
		setContentView(LayoutIds.base_info_edit);
		super.onCreate(savedInstanceState);
		nameEdit = (EditText) findViewById(ViewIds2.name);
		nameEdit.addTextChangedListener(new NameWatcher(this));
		certNoEdit = (EditText) findViewById(ViewIds2.certNo);
		shopNameEdit = (EditText) findViewById(ViewIds2.shop_name);
		shopNameEdit.addTextChangedListener(new ShopNameWatcher(this));
		mainBankSpinner = (Spinner) findViewById(ViewIds2.main_bank_spinner);
		provinceSpinner = (Spinner) findViewById(ViewIds2.opening_provinces_spinner);
		bankAreaEdit = (HPBankAreaEditView) findViewById(ViewIds2.opening_city_edit);
		subBankEdit = (HPSubBankEditView) findViewById(ViewIds2.sub_bank);
		cardNoEdit = (EditText) findViewById(ViewIds2.card_no);
		openingProvincesView = findViewById(ViewIds2.opening_provinces);
		openingCityView = findViewById(ViewIds2.opening_city_view);
		openingSubBankView = findViewById(ViewIds2.opening_sub_bank);
		openingProvincesLine = findViewById(ViewIds2.opening_provinces_line);
		openingCityLine = findViewById(ViewIds2.opening_city_line);
		openingSubBankLine = findViewById(ViewIds2.opening_sub_bank_line);

		// The re-upload action shows the warning with the batch number from UploadStateManager and
		// prefills the personal data; any other launch hides the warning and the swipe-card
		// button.
		if (getIntent() != null && "com.android.hpzztong.rehpcomposebaseinfo".equals(getIntent().getAction())) {//重新上传
			findViewById(ViewIds2.reupload_warning).setVisibility(View.VISIBLE);
			((TextView) findViewById(ViewIds2.tv_failDes)).setText(UploadStateManager.getBatchNo());
			prefillPersonalInfo();
		} else {
			findViewById(ViewIds2.reupload_warning).setVisibility(View.GONE);
			findViewById(ViewIds2.swipeCard).setVisibility(View.GONE);
		}
		// 防连击
		findViewById(ViewIds2.nextButton).setOnClickListener(HexUtils.throttle(1000, new NextButtonListener(this)));
		// Adapters start empty; onBankListLoaded and onProvinceListLoaded fill them and set them
		// on the spinners again.
		bankAdapter = new BankSelectAdapter(this);
		mainBankSpinner.setAdapter(bankAdapter);
		mainBankSpinner.setOnItemSelectedListener(mainBankSelectListener);
		provinceAdapter = new ProvinceSelectAdapter(this);
        provinceSpinner.setAdapter(provinceAdapter);
        provinceSpinner.setOnItemSelectedListener(provinceSelectListener);
        // These are the same watcher instances that clearArea, clearSubBank and the selection
        // callbacks detach and re-attach.
        bankAreaEdit.addTextChangedListener(bankAreaWatcher);
        bankAreaEdit.setLisenter(this);
		subBankEdit.addTextChangedListener(subBankWatcher);
		subBankEdit.setLisenter(this);
		
		helper = new ComposeHelper(this);
		findViewById(ViewIds2.swipeCard).setOnClickListener(new SwipeCardListener(this));
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
    protected void onStart() {
		super.onStart();
		Logger.error("jjyang", "ComposeBaseInfo:"+bankAdapter.getCount());
		// An empty bank adapter means the list has not been loaded, so it is requested; otherwise
		// only the GPS check runs, which onBankListLoaded also does once the list arrives.
		if(bankAdapter.getCount() == 0){
			loadBankList(true);
		}else{
			checkGpsEnabled(true);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		subBankEdit.hide();
	}
	
	/**
	 * Created in onCreate with this activity; package-private so classes in this package can reach
	 * it.
	 */
	ComposeHelper helper;

	/**
	 * Looked up in onCreate; package-private so classes in this package can reach them.
	 */
	View openingProvincesLine, openingCityLine, openingSubBankLine, openingProvincesView, openingCityView, openingSubBankView;
}
