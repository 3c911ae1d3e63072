/*
 * Shows the merchant's qualification audit and starts a re-upload when the audit failed. Each
 * onStart sends zztGetAuditInfo.do if UploadStateManager has a terminal number. handleResponse
 * parses the reply, runs the identity and bank fields through crypt with mode 0, caches everything
 * in fields, and passes the status, audit text and shop name to UploadStateManager.
 * showAuditResult then shows one panel: checking for status 2, the submitted details for 0, or the
 * failure reason for 3. Tapping the failure panel, once checkSwiperStatus allows it, calls
 * startReupload to forward the cached fields in an Intent.
 */
package com.midario.pos.hp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.midario.framework.AmountFormatter;
import com.midario.framework.ClientEngine;
import com.midario.framework.ResponseParser;
import com.midario.framework.task.HexUtils;
import com.midario.zztong.hp.log.Logger;
import com.midario.zztong.hp.model.MenuItem;
import com.midario.zztong.hp.util.UploadStateManager;

import script.lua.core.vm.DataNode;

import java.util.Hashtable;

public class QualificationInformation extends ZZTong implements
View.OnClickListener {
	private LinearLayout checkingLayout;
	private TextView checkingTextView;
	private ScrollView successScrollView;
	private TextView successDateView;

	private TextView userNameView;
	private TextView certNoView;
	private TextView shopNameView;
	private TextView mainBankNameView;
	private TextView subBankNameTextView;
	private TextView cardNoView;
	private LinearLayout failureLayout;
	private TextView failureTextView;
	
	private TextView openingProvinceView;
	private TextView openingCityView;
	private TextView subBankNameView;
	private View openingProvinceRow;
	private View openingCityRow;
	private View openSubBankRow;
	private ImageView opening_provinceLineView;
	private ImageView opening_cityLineView;
	private ImageView opening_sub_bankLineView;

	//认证状态
	private int auditStatus = -1;
	private String name = null;
	private String certNo = null;
	private String shopName = null;
	private String bankName = null;
	private String bankCode = null;
	private String subBankCode = null;
	private String provinceId = null;
	private String areaId = null;
	private String provinceName = null;
	private String areaName = null;
	
	private String cardNum = null;
	//开户行
	private String bankOfDeposit = null;
	
	//审核失败原因
	private String frontCCPicStatus = null;
	/**
	 * These picture values and statuses are only cached and forwarded by startReupload; this
	 * screen never shows them.
	 */
	private String frontCCPic = null;
	private String backCCPicStatus = null;
	private String backCCPic = null;
	private String holdPicStatus = null;
	private String holdPic = null;
	private String companyPicStatus = null;
	private String companyPic = null;
	private String blicensePicStatus = null;
	private String blicensePic = null;
	
	/**
	 * Shown as the checking time, the success date or the failure reason depending on status, and
	 * also stored as the batch number.
	 */
	private String auditInfo;

	/**
	 * When the base handler consumes the response, the screen returns RESULT_CANCELED and closes.
	 * A zztGetAuditInfo.do response with "status" fills the screen; one without "status" returns
	 * RESULT_OK and finishes.
	 */
	@Override
	public boolean handleResponse(String methodId,
			Hashtable<String, Object> responseMap,
			boolean errorCodeFromFieldTag) {
		if (super.handleResponse(methodId, responseMap, true,
				new QualificationConfirmListener(this))) {
			setResult(Activity.RESULT_CANCELED);
			finishActivity();
			return true;
		} else {
			// Replies for other services skip this block and return false.
			if (methodId.equals("zztGetAuditInfo.do")) {
				byte[] packetDataBytes = (byte[]) responseMap
				.get("respData");
				DataNode root = ResponseParser.parseLuaTableMode(packetDataBytes, persistent);
				if (root.getValue("status") != null) {

					String status_str = (String) root.getValue("status");
					// parseInt throws NumberFormatException unless status is a plain integer
					// string such as "0", "2" or "3".
					auditStatus = Integer.parseInt(status_str);
					name = (String) root.getValue("name");
					certNo = (String) root.getValue("certNo");
					shopName = (String) root.getValue("shopName");
					bankName = (String) root.getValue("bankName");
					cardNum = (String) root.getValue("cardNum");
					bankOfDeposit = (String) root.getValue("bankOfDeposit");
					
					// These five fields are always passed through crypt(…, 0, null). The
					// optional text fields below are converted only when non-empty.
					name = AmountFormatter.getInstance().crypt(name, 0, null);
					cardNum = AmountFormatter.getInstance().crypt(cardNum, 0, null);
					bankName = AmountFormatter.getInstance().crypt(bankName, 0, null);
					certNo = AmountFormatter.getInstance().crypt(certNo, 0, null);
					shopName = AmountFormatter.getInstance().crypt(shopName,0, null);
					
					// auditInfo and the picture fields are kept exactly as received, without
					// crypt.
					auditInfo = (String) root.getValue("auditInfo");
					
					frontCCPicStatus = (String) root.getValue("frontCCPicStatus");
					frontCCPic = (String) root.getValue("frontCCPic");
					backCCPicStatus = (String) root.getValue("backCCPicStatus");
					backCCPic = (String) root.getValue("backCCPic");;
					holdPic = (String) root.getValue("holdPic");;
					holdPicStatus = (String) root.getValue("holdPicStatus");;
					companyPicStatus = (String) root.getValue("companyPicStatus");;
					companyPic = (String) root.getValue("companyPic");;
					blicensePicStatus = (String) root.getValue("BLicensePicStatus");;
					blicensePic = (String) root.getValue("BLicensePic");;
					
					// bankCode and subBankCode are never displayed; they feed the sub-bank row
					// check and startReupload.
					bankCode = (String) root.getValue("bankCode");
					subBankCode = (String) root.getValue("subBankCode");
					
					//校验开户行
					if (!TextUtils.isEmpty(bankOfDeposit)) {
						bankOfDeposit = AmountFormatter.getInstance().crypt(bankOfDeposit, 0, null);					
					}
					
					//校验省份
					provinceId = (String) root.getValue("provinceId");
					provinceName = (String) root.getValue("provinceName");
					if (!TextUtils.isEmpty(provinceName)) {
						provinceName = AmountFormatter.getInstance().crypt(provinceName, 0, null);					
					}
					
					//校验县市
					areaId = (String) root.getValue("areaId");
					areaName = (String) root.getValue("areaName");
					if (!TextUtils.isEmpty(areaName)) {
						areaName = AmountFormatter.getInstance().crypt(areaName, 0, null);					
					}
					
					// The panel gets these local values, but it reads province, area and sub-bank
					// code straight from the fields set above.
					showAuditResult(name, certNo, shopName, bankName, cardNum, bankOfDeposit, auditInfo);
					// PrepareImage shows getBatchNo() in its re-upload warning, so this audit text
					// appears there, and its FAIL check reads the status set on the next line.
					UploadStateManager.setBatchNo(auditInfo);
					UploadStateManager.setStatus(UploadStateManager.parseStatus(status_str));
					// The decrypted shop name is what gets stored as the merchant number.
					UploadStateManager.setMerchantNo(shopName);
				} else {
					setResult(Activity.RESULT_OK);
					finishActivity();
				}
			}
			// Returns false both after filling the screen and after the finish taken when status
			// is missing.
			return false;
		}
	}

	@Override
	public MenuItem getTitleBarConfig() {
		return new MenuItem(getString(StringResourceIds.QualityInformation), true);
	}
	private void refreshAuditInfo() {
		requestAuditInfo();
		
	}

	private void requestAuditInfo() {
		// Without a terminal number no request is sent, auditStatus stays as it was and no panel
		// changes.
		if (UploadStateManager.getTerminalNo() != null){
			Hashtable<String, String> ht = new Hashtable<String, String>();
			// The card serial goes out through crypt with mode 1, while values read from the reply
			// use mode 0.
			ht.put("account",
					AmountFormatter.getInstance().crypt(UploadStateManager.getCardSerial(), 1, null));
			ht.put("channel",
					ClientEngine.backupServerUrl);
			ht.put("newBankFlag",defaultPage);
			sendRequest(this, "zztGetAuditInfo.do",ht);
		}
	}
	
	/**
	 * auditStatus starts at -1 and keeps it until a reply with "status" arrives; this method then
	 * does nothing, and a status other than 0, 2 or 3 also changes nothing. The parameters shadow
	 * the fields of the same names.
	 */
	private void showAuditResult(String name, String certNo, String shopName,String bankName, String cardNum, String bankOfDeposit, String auditInfo){
		if (auditStatus == -1){
			return;
		} else if (auditStatus == 2){ //审核中
			checkingLayout.setVisibility(View.VISIBLE);
			failureLayout.setVisibility(View.GONE);	
			successScrollView.setVisibility(View.GONE);
			//显示审核提示
			((TextView)findViewById(ViewIds2.checking_tip)).setText(getString(StringResourceIds.QualityAudit));
			
			// An empty auditInfo keeps whatever text checkingTextView already had.
			if (auditInfo != null && auditInfo.toString().length() > 0){
				//显示审核时间
				checkingTextView.setText(auditInfo);
			}
		} else if (auditStatus == 0){//审核成功
			checkingLayout.setVisibility(View.GONE);
			failureLayout.setVisibility(View.GONE);
			successScrollView.setVisibility(View.VISIBLE);
			successDateView.setText(auditInfo);
			
			//显示提交信息
			if (name != null){
				userNameView.setText(name);
			}
			if (certNo != null){
				// Masks all but the first three and last four characters, so "ABC1234567890XYZW"
				// shows as "ABC ********* XYZW"; certNo needs at least four characters or
				// substring throws.
				String temp = certNo.substring(0,3);
				String temp1 = certNo.substring(certNo.length() - 4);;
				certNoView.setText(temp+ " ********* "+ temp1);
			}
			
			if (shopName != null){
				shopNameView.setText(shopName);
			}
			if (shopName != null){
				shopNameView.setText(shopName);
			}
			if (bankName != null){
				mainBankNameView.setText(bankName);
			}		
			
			
			 //设置开户省份
			if (!TextUtils.isEmpty(provinceId) && !TextUtils.isEmpty(provinceName)) {
				// This row, and the city and sub-bank rows below, appear only when both id and
				// name are non-empty; this method turns them on but never hides them again.
				openingProvinceRow.setVisibility(View.VISIBLE);
				opening_provinceLineView.setVisibility(View.VISIBLE);
				openingProvinceView.setText(provinceName);
			}
			
			Logger.info("QualificationInfomation", "mAreaId"+areaId);
			// 设置开户城市
			if (!TextUtils.isEmpty(areaId) && !TextUtils.isEmpty(areaName)) {
				openingCityRow.setVisibility(View.VISIBLE);
				opening_cityLineView.setVisibility(View.VISIBLE);
				Logger.info("QualificationInfomation", "mAreaName"+areaName);
				openingCityView.setText(areaName);
			}
			
			//设置支行名称
			if (!TextUtils.isEmpty(subBankCode) && !TextUtils.isEmpty(bankOfDeposit)) {
				openSubBankRow.setVisibility(View.VISIBLE);
				opening_sub_bankLineView.setVisibility(View.VISIBLE);				subBankNameView.setText(bankOfDeposit);
			}
			
			if (cardNum != null){
				cardNoView.setText(HexUtils.formatCardNumber(cardNum));
			}
		} else if(auditStatus == 3){	//审核失败
			checkingLayout.setVisibility(View.GONE);
			failureLayout.setVisibility(View.VISIBLE);
			successScrollView.setVisibility(View.GONE);
			failureTextView.setText(auditInfo);
		}
	}

	public void startReupload() {
		// 重新编辑重新提交资料

		if (auditStatus == 3){
			// Runs only for a failed audit (status 3). setPackage limits the implicit action to
			// activities in this app's own package.
			Intent intent = new Intent("com.android.hpzztong.rehpcomposebaseinfo");
			intent.setPackage(getPackageName());
			intent.putExtra("name", name);
			intent.putExtra("certNo", certNo);
			intent.putExtra("shopName", shopName);
			intent.putExtra("bankName", bankName);
			intent.putExtra("bankCode", bankCode);
			// Optional pairs follow the same both-non-empty rule as showAuditResult, so a
			// half-filled pair is left out entirely.
			if (!TextUtils.isEmpty(subBankCode) && !TextUtils.isEmpty(bankOfDeposit)) {
				intent.putExtra("subBankCode", subBankCode);
				intent.putExtra("subBankName", bankOfDeposit);
			}
			if (!TextUtils.isEmpty(provinceId) && !TextUtils.isEmpty(provinceName)) {
				intent.putExtra("provinceId", provinceId);
				intent.putExtra("provinceName", provinceName);
				
			}
			if (!TextUtils.isEmpty(areaId) && !TextUtils.isEmpty(areaName)) {
				intent.putExtra("areaId", areaId);
				intent.putExtra("areaName", areaName);
			}
			// The values sent are the decrypted ones, and the licence keys "BLicensePicStatus" and
			// "BLicensePic" match those that PrepareImage reads.
			intent.putExtra("cardNum", cardNum);
			intent.putExtra("frontCCPicStatus", frontCCPicStatus);
			intent.putExtra("frontCCPic", frontCCPic);
			intent.putExtra("backCCPicStatus", backCCPicStatus);
			intent.putExtra("backCCPic", backCCPic);
			intent.putExtra("holdPic", holdPic);
			intent.putExtra("holdPicStatus", holdPicStatus);
			intent.putExtra("companyPicStatus", companyPicStatus);
			intent.putExtra("companyPic", companyPic);
			intent.putExtra("BLicensePicStatus", blicensePicStatus);
			intent.putExtra("BLicensePic", blicensePic);
			startActivity(intent);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Both the failure layout and its text view lead here, because onCreate registers this
		// activity on each.
		if (v.getId() == ViewIds2.ll_CheckingFailure || v.getId() == ViewIds2.tv_CheckingFailure) {
			// When checkSwiperStatus returns false the re-upload does not start.
			if (!checkSwiperStatus(this, true))	{
				return;
			}
			startReupload();
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(LayoutIds.qualification_information);
        // The layout is set before super.onCreate, so it is in place while the base onCreate runs
        // and the lookups below find their views.
        super.onCreate(savedInstanceState);
        
		checkingLayout = (LinearLayout)findViewById(ViewIds2.ll_Checking);
		checkingTextView = (TextView)findViewById(ViewIds2.tv_Checking);
		successScrollView = (ScrollView)findViewById(ViewIds2.sv_Success);
		successDateView = (TextView)findViewById(ViewIds2.tv_SuccessDate);

		userNameView = (TextView)findViewById(ViewIds2.tb_user_name);
		certNoView = (TextView)findViewById(ViewIds2.tb_certno);
		shopNameView = (TextView)findViewById(ViewIds2.tb_shop_name);
		mainBankNameView = (TextView)findViewById(ViewIds2.tb_main_bank_name);
		subBankNameTextView = (TextView)findViewById(ViewIds2.tb_sub_bank_name);
		cardNoView = (TextView)findViewById(ViewIds2.tb_card_no);
		failureLayout = (LinearLayout)findViewById(ViewIds2.ll_CheckingFailure);
		failureTextView = (TextView)findViewById(ViewIds2.tv_CheckingFailure);
		
		openingProvinceView = (TextView)findViewById(ViewIds2.tb_opening_province);
		openingCityView = (TextView)findViewById(ViewIds2.tb_opening_city);
		// This is the same tb_sub_bank_name view already bound to subBankNameTextView above.
		subBankNameView = (TextView)findViewById(ViewIds2.tb_sub_bank_name);;
		openingProvinceRow = findViewById(ViewIds2.opening_province);
		openingCityRow = findViewById(ViewIds2.opening_city);
		openSubBankRow = findViewById(ViewIds2.open_sub_bank);
		opening_provinceLineView = (ImageView) findViewById(ViewIds2.opening_province_line);
		opening_cityLineView = (ImageView) findViewById(ViewIds2.opening_city_line);
		opening_sub_bankLineView = (ImageView) findViewById(ViewIds2.opening_sub_bank_line);;
		// Only the failure panel and its text get a click listener; the checking and success
		// panels do not.
		failureLayout.setOnClickListener(this);
		failureTextView.setOnClickListener(this);
    }
    
    @Override
	protected void onStart() {
		super.onStart();
		// Refreshing in onStart rather than onCreate requests the audit again each time the screen
		// becomes visible, for example when the re-upload screen closes.
		refreshAuditInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
