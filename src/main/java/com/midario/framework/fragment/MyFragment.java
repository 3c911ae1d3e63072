/*
 * Drives the account tab titled "我的": it shows the card serial, merchant number, an amount and a
 * menu grid, and keeps them current through a chain of server requests. onCreate builds the menu
 * keys and the notice store, and onCreateView binds the views and starts the chain by asking for
 * notices. The notice reply refreshes by merchant status, which asks for limits, and a limit reply
 * for a merchant in CHECKING status asks for merchant info, whose reply refreshes without asking
 * again. Every reply comes back through handleResponse, matched by action name, and writes fields
 * that onSpecialAction and onUploadClick read later.
 */
package com.midario.framework.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midario.framework.AmountFormatter;
import com.midario.framework.ClientEngine;
import com.midario.framework.ResponseParser;
import com.midario.framework.task.HexUtils;
import com.midario.card.ui.AlertHelper;
import com.midario.pos.hp.ColorResources;
import com.midario.pos.hp.LayoutIds;
import com.midario.pos.hp.LoginActivity;
import com.midario.pos.hp.MainActivity;
import com.midario.pos.hp.StringResourceIds;
import com.midario.pos.hp.TransferCashLimitManagement;
import com.midario.pos.hp.ViewIds2;
import com.midario.pos.hp.WithdrawActivity;
import com.midario.pos.hp.ZZTApplication;
import com.midario.pos.hp.ZZTong;
import com.midario.zztong.hp.config.ZZTConfig;
import com.midario.zztong.hp.db.NoticeDataHelper;
import com.midario.zztong.hp.log.Logger;
import com.midario.zztong.hp.swiper.SwiperUtils;
import com.midario.zztong.hp.util.MerchantStatus;
import com.midario.zztong.hp.util.UploadStateManager;
import com.midario.zztong.hp.model.HomeEntry;
import com.midario.zztong.hp.model.MenuItem;
import com.midario.zztong.hp.model.NoticeInfo;

import script.lua.core.vm.DataNode;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

@TargetApi(11)
public class MyFragment extends BaseFragment{
	// 128: 打开刷卡器, 256: 打开二级页面
	private int pendingAction = 128;
	private RelativeLayout moneyLayout;
	private LinearLayout noUploadLayout;
	private TextView accountText;
	private TextView shopNameText;
	private TextView moneyText;
	/**
	 * These limits hold raw strings from the zztGetLimit.do reply, either cents or "-1". They stay
	 * null until that reply arrives, and onSpecialAction needs all eight to be non-blank.
	 */
	String dayMagLimit = null;
	String monthMagLimit = null;
	String debitCardLimit = null;
	String creditCardLimit = null;
	String dayLimit = null;
	String monthLimit = null;
	String icDebitCardLimit = null;
	String icCreditCardLimit = null;
	private Button uploadButton;
	private TextView versionText;
	/**
	 * Menu keys in grid order. MenuGridItemClickListener indexes this list by position, and the
	 * switch reply may remove one entry.
	 */
	ArrayList<String> menuItems=null;
	public List<NoticeInfo> noticeList=null;
	private NoticeDataHelper noticeManager;
	public int mode = 1;
	/**
	 * Amount from the last limit reply, already divided by 100. onUploadClick passes it to the
	 * withdraw screen.
	 */
	private double money;
	/**
	 * Last isOpen value from the switch reply. It starts at 0 and keeps its old value when the
	 * reply holds neither an Integer nor a Double.
	 */
	private int isOpenT0switch;
	
	/**
	 * Chooses the visible layout from the merchant status. Every status except NOUPLOAD shows the
	 * amount layout and, when doRequest is true, asks for limits. The merchant-info reply passes
	 * false, so its refresh cannot start another limit request and loop back to itself.
	 */
	private void refresh(MerchantStatus status, boolean doRequest) {
		if (status.equals(MerchantStatus.CHECKING)) {
			this.showNoUpload(false);
			if (doRequest) {
				requestLimit();
			}
		} else if (status.equals(MerchantStatus.SUCCESS)) {
			this.showNoUpload(false);
			if (doRequest) {
				requestLimit();
			}
		} else if (status.equals(MerchantStatus.FAIL)) {
			this.showNoUpload(false);
			if (doRequest) {
				requestLimit();
			}
			// Only a FAIL status redraws the grid here.
			adapter.notifyDataSetChanged();
		} else if (status.equals(MerchantStatus.NOUPLOAD)) {
			this.showNoUpload(true);
		}
	}
	
	private void showNoUpload(boolean shouldShow) {
		if (shouldShow) {
			noUploadLayout.setVisibility(View.VISIBLE);
			moneyLayout.setVisibility(View.GONE);
		}else {
			noUploadLayout.setVisibility(View.GONE);
			moneyLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Needs contentView already inflated, and menuItems and noticeManager already created in
	 * onCreate. It ends by starting the notice request.
	 */
	private void initViews() {
		accountText = (TextView) contentView.findViewById(ViewIds2.textview_account);
		shopNameText = (TextView) contentView.findViewById(ViewIds2.textview_shopName);
		moneyText = (TextView) contentView.findViewById(ViewIds2.textview_money);
		gridView=(GridView)contentView.findViewById(ViewIds2.myGridView);
		noUploadLayout = (LinearLayout)contentView.findViewById(ViewIds2.ll_Nouploade);
		moneyLayout = (RelativeLayout)contentView.findViewById(ViewIds2.ll_money);
		
		uploadButton = (Button)contentView.findViewById(ViewIds2.btn_upload);
		versionText = (TextView) contentView.findViewById(ViewIds2.tv_version);
		
		String version = getString(StringResourceIds.tv_version) + ClientEngine.appVersion;
		versionText.setText(version);
		adapter=new HomeGridAdapter(this,activity);
		gridView.setAdapter(adapter);
		adapter.setItems(menuItems);
		
		refreshAccountInfo();
		
		uploadButton.setOnClickListener(new UploadClickListener(this));
		
		gridView.setOnItemClickListener(new MenuGridItemClickListener(this));
	
	}
	
	private void refreshAccountInfo() {
		
		if(UploadStateManager.getCardSerial() != null){
			accountText.setText(UploadStateManager.getCardSerial());	
		}
		// While the status is NOUPLOAD the merchant number is left as it is.
		if (UploadStateManager.getMerchantNo() != null && UploadStateManager.getStatus() != MerchantStatus.NOUPLOAD) {
			// 显示商户号
			shopNameText.setText(UploadStateManager.getMerchantNo());
		}
		
		requestNotices();
	}
	
	private void requestNotices() {
		String updateTime=noticeManager.getUserUpdateTime();
		if(!TextUtils.isEmpty(updateTime)){
		   
		}else{
		   // Hashtable rejects null values, so a missing time is sent as the empty string; a null
		   // would make put throw.
		   updateTime="";
		}
		Logger.error("fdl", "time="+updateTime);
		Hashtable<String, String> reqPost = new Hashtable<String, String>();
		reqPost.put("channel", ClientEngine.backupServerUrl);
		reqPost.put("clientChannel", ZZTConfig.seed);
		reqPost.put("updateTime", updateTime);
		// handleResponse picks up the reply under the same action name, and its finally block
		// continues the chain.
		activity.sendRequest(activity, "getUserNotices.do", reqPost);
	}
	
	@Override
	public String getTitle() {
		return "我的";
	}
	
	/**
	 * Resets pendingAction so the next onHidden selects the swiper.
	 */
	@Override
	public void onSwiperConnected(Intent intent) {
		Logger.info("FDL", "MyFragment swiperConnect");
		super.onSwiperConnected(intent);
		pendingAction = 128;
	}
	
	/**
	 * Builds the title-bar entry with a right-side "服务设置" text item. Its click passes through
	 * HexUtils.throttle with 1000 before reaching ServiceSettingClickListener.
	 */
	@Override
	public MenuItem ensureContext() {
		super.ensureContext();
		TextView rightMenuItem=new TextView(context);
		rightMenuItem.setText("服务设置");
		rightMenuItem.setTextSize(14);
		rightMenuItem.setTextColor(context.getResources().getColor(ColorResources.backgournd_white_color));
		rightMenuItem.setPadding(0, 0, 30, 0);
		rightMenuItem.setOnClickListener(HexUtils.throttle(1000, new ServiceSettingClickListener(this)));
		return new MenuItem(getTitle(), rightMenuItem);
	}
	
	@Override
	public boolean canRefresh() {
		return true;
	}
	
	/**
	 * Returns true only when unread notices exist. Otherwise the notice dot is hidden
	 * unless the upload failed.
	 */
	@Override
	public boolean hasNotice() {
		if(this.noticeManager.hasUnreadStatus()){
		   activity.refreshUi();
		   return true;
		}else{
			if (!UploadStateManager.isFailed()) {
				activity.hideNoticeDot();
			}
		}
		return false;
	}
	
	@Override
	public int getItemLayoutId() {
		return LayoutIds.fragment_my_item;
	}

	/**
	 * The reply, zztGetMerchantInfo.do, sets the merchant status and refreshes without asking
	 * again.
	 */
	private void requestMerchantInfo() {
		Hashtable<String, String> reqPost = new Hashtable<String, String>();
		reqPost.put("account", AmountFormatter.getInstance().crypt(UploadStateManager.getCardSerial(), 1, null));
		reqPost.put("channel", ClientEngine.backupServerUrl);
		reqPost.put("newBankFlag", ZZTong.defaultPage);
		activity.sendRequest(activity, "zztGetMerchantInfo.do", reqPost);
	}
	
	private void requestLimit() {
		// Without a terminal number no request is sent, and the limit fields keep their previous
		// values.
		if (UploadStateManager.getTerminalNo() != null) {
			Hashtable<String, String> reqPost = new Hashtable<String, String>();
			reqPost.put("phone", AmountFormatter.getInstance().crypt(UploadStateManager.getTerminalNo(), 1, null));
			reqPost.put("account", AmountFormatter.getInstance().crypt(UploadStateManager.getCardSerial(), 1, null));
			reqPost.put("channel", ClientEngine.backupServerUrl);
			reqPost.put("appCode","1");
			activity.sendRequest(activity, "zztGetLimit.do", reqPost);
		}
	}

	private void selectSwiper() {
		Logger.info("FDL", "MyFragment swiperSelect");
		boolean opened = activity.checkSwiperStatus(activity, true);
		if (opened) {
		}
	}
	
	/**
	 * Opens the limit screen only when all eight limits are non-null and non-blank; otherwise
	 * nothing happens. A value of "-1" becomes the Unlimited text, and any other value is read as
	 * cents: "5000000" becomes 50000.0 before HexUtils.formatAmount.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onSpecialAction() {
		if (dayMagLimit != null && dayMagLimit.trim().length() > 0 &&
			monthMagLimit != null && monthMagLimit.trim().length() > 0 &&
			debitCardLimit != null && debitCardLimit.trim().length() > 0 &&
			creditCardLimit != null && creditCardLimit.trim().length() > 0 &&
			dayLimit != null && dayLimit.trim().length() > 0 &&
			monthLimit != null && monthLimit.trim().length() > 0 &&
			icDebitCardLimit != null && icDebitCardLimit.trim().length() > 0 &&
			icCreditCardLimit != null && icCreditCardLimit.trim().length() > 0) {
			Intent transfer_intent = new Intent(activity, TransferCashLimitManagement.class);
			
			// The extra named dayLimit carries dayMagLimit, and monthLimit carries monthMagLimit.
			// The totals go under dayTotalLimit and monthTotalLimit.
			transfer_intent.putExtra("dayLimit", 
					dayMagLimit.equals("-1") ? 
							getString(StringResourceIds.Unlimited) :
								HexUtils.formatAmount(Double.parseDouble(dayMagLimit)/100)
					);
			transfer_intent.putExtra("monthLimit", 
					monthMagLimit.equals("-1") ? 
							getString(StringResourceIds.Unlimited) :
								HexUtils.formatAmount(Double.parseDouble(monthMagLimit)/100)
					);
			transfer_intent.putExtra("debitCardLimit", 
					debitCardLimit.equals("-1") ? 
							getString(StringResourceIds.Unlimited) :
								HexUtils.formatAmount(Double.parseDouble(debitCardLimit)/100)
					);
			
			transfer_intent.putExtra("creditCardLimit", 
					creditCardLimit.equals("-1") ? 
							getString(StringResourceIds.Unlimited) :
								HexUtils.formatAmount(Double.parseDouble(creditCardLimit)/100)
					);
			transfer_intent.putExtra("dayTotalLimit", 
					dayLimit.equals("-1") ? 
							getString(StringResourceIds.Unlimited) :
								HexUtils.formatAmount(Double.parseDouble(dayLimit)/100)
					);
			transfer_intent.putExtra("monthTotalLimit", 
					monthLimit.equals("-1") ? 
							getString(StringResourceIds.Unlimited) :
								HexUtils.formatAmount(Double.parseDouble(monthLimit)/100)
					);
			transfer_intent.putExtra("icDebitCardLimit", 
					icDebitCardLimit.equals("-1") ? 
							getString(StringResourceIds.Unlimited) :
								HexUtils.formatAmount(Double.parseDouble(icDebitCardLimit)/100)
					);
			transfer_intent.putExtra("icCreditCardLimit", 
					icCreditCardLimit.equals("-1") ? 
							getString(StringResourceIds.Unlimited) :
								HexUtils.formatAmount(Double.parseDouble(icCreditCardLimit)/100)
					);
			startActivity(transfer_intent);
		}
	}

	@Override
	protected void onUploadClick() {
		// Withdrawal needs SUCCESS status and the first flag set. money is still 0.0 if no limit
		// reply has arrived yet.
		if (MerchantStatus.SUCCESS.equals(UploadStateManager.getStatus()) && UploadStateManager.isFirstFlagSet()) {
			Intent intent = new Intent(activity, WithdrawActivity.class);
			intent.putExtra("money", money);
			activity.startActivity(intent);
		}else {
			AlertHelper.showAlert(activity, getString(StringResourceIds.tip), getString(StringResourceIds.withdraw_message), true);
		}
	}

	@Override
	public boolean handleResponse(String processType, Hashtable<String, Object> responseData, boolean error, android.content.DialogInterface.OnClickListener okClickListener, boolean dataIsObject) {
		// The base class gets the first chance, and a true result stops here. Every return below
		// yields false.
		if(super.handleResponse(processType, responseData, error, okClickListener, dataIsObject)){
	    	return true;
	    }
		if (processType.equals("zztGetLimit.do")) {
			DataNode luaTable = null;
			byte[] bytes = (byte[]) responseData.get("respData");;
			luaTable = ResponseParser.parseLuaTableMode(bytes, dataIsObject);
			String balance = (String) luaTable.getValue("dayTraffic");
			if (balance != null) {
				// dayTraffic is a whole number of cents: "12345" becomes 123.45 and is shown as
				// "123.45".
				money = (double) Long.parseLong(balance)/100;
				moneyText.setText("" + String.format("%1$.2f", money));
			}
			// String.valueOf accepts a numeric value ("150000.0" still parses), and a missing
			// one stays null. The casts below keep null.
			dayLimit = luaTable.getValue("dayLimit") != null ? String.valueOf(luaTable.getValue("dayLimit")) : null;
			monthLimit = (String) luaTable.getValue("monthLimit");
			debitCardLimit = (String) luaTable.getValue("debitCardLimit");
			creditCardLimit = (String) luaTable.getValue("creditCardLimit");
			dayMagLimit = luaTable.getValue("dayMagLimit") != null ? String.valueOf(luaTable.getValue("dayMagLimit")) : null;
			monthMagLimit = (String) luaTable.getValue("monthMagLimit");
			icDebitCardLimit = (String) luaTable.getValue("icDebitCardLimit");
			icCreditCardLimit = (String) luaTable.getValue("icCreditCardLimit");
			
			Object wdPermission = luaTable.getValue("wdPermission");
			if(wdPermission!=null){
				// When wdPermission is absent the stored flags stay unchanged.
				UploadStateManager.setFlags((String) wdPermission);
			}
			
			activity.dismissProgressDialog();
			// A merchant still in CHECKING status has its status read again from the server.
			if (MerchantStatus.CHECKING.equals(UploadStateManager.getStatus())) {
				requestMerchantInfo();
			}
		}else if (processType.equals("zztAccountExit.do")) {
			byte[] bytes = (byte[]) responseData.get("respData");
			DataNode luaTable = ResponseParser.parseLuaTableMode(bytes, dataIsObject);
			Object rspCode = luaTable.getValue("responseCode");
			// responseCode may arrive as a String or as a number. When it is absent it stays -1,
			// and only 0 logs out.
			int response_code = -1;
			if (rspCode != null) {
				if (rspCode instanceof String) {
					response_code = Integer.parseInt((String)rspCode);
				}else {
					Double code = (Double)rspCode;
					response_code = code.intValue();
				}
			}
			switch (response_code) {
			case 0:
				logout();
				break;
			default:
				break;
			}
		}else if (processType.equals("zztGetMerchantInfo.do")) {
			byte[] bytes = (byte[]) responseData.get("respData");;
			DataNode luaTable = ResponseParser.parseLuaTableMode(bytes, dataIsObject);
			
			String acct_status = (String) luaTable.getValue("status");
			String fail_descripetion = (String) luaTable.getValue("failDescpriction");
			// The status text is parsed into a MerchantStatus, and failDescpriction is stored
			// through setBatchNo.
			UploadStateManager.setStatus(UploadStateManager.parseStatus(acct_status));
			UploadStateManager.setBatchNo(fail_descripetion);
			// false keeps this from sending a limit request, which would lead back here for a
			// CHECKING merchant.
			refresh(UploadStateManager.getStatus(),false);
		}else if (processType.equals("getUserNotices.do")) {
			// The finally block runs even on the early returns below. The status refresh and its
			// limit request therefore happen whether or not the notices parse. Only
			// NumberFormatException is caught; other exceptions propagate after finally.
			try {
				activity.dismissProgressDialog();
				byte[] data = (byte[]) responseData.get("respData");
		        if (data == null) {
		        	Logger.error("MyFragment", "---callbackNetResponse-------异常  data is null-----------");
		            return false;
		        }
		        DataNode luaTable=ResponseParser.parseLuaTableMode(data, dataIsObject);
		        if (luaTable == null) {
		        	Logger.error("MyFragment","----callbackNetResponse------异常  luaTable is null-----------");
		            return false;
		        }
		        String list = (String) luaTable.getValue("items");
		        String datatime=(String) luaTable.getValue("lastUpdateTime");
		        // The items text and the whole table both go to parseNotices. The list is then
		        // saved together with lastUpdateTime.
		        List<NoticeInfo> items = NoticeInfo.parseNotices(luaTable,list);
		        noticeManager.syncNotices(items,datatime);
		        adapter.notifyDataSetChanged();
		        Logger.error("fdl", "成功返回");
		        
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}finally{
				Logger.error("fdl", "执行最后刷新权限操作");
				// Skips the refresh when no status is known, because refresh dereferences it.
				if(UploadStateManager.getStatus()!=null)
				refresh(UploadStateManager.getStatus(),true);
			}
		}else if("getMerchantSwitch.do".equals(processType)) {
			Logger.info("lfp", "basefragment------>onResume---->189");
			// An exception here is only printed, and execution still reaches the signature update
			// with whatever isOpenT0switch already held.
			try {
				byte[] data = (byte[]) responseData.get("respData");
				DataNode luaTable = ResponseParser.parseLuaTableMode(data, dataIsObject);
				Object object = luaTable.getValue("isOpen");
				if (object instanceof Integer) {
					isOpenT0switch = (Integer) object;
				}else if (object instanceof Double) {
					isOpenT0switch = (int)((Double) object).doubleValue();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The value is stored as text, so off is "0". onCreate asks again only while the
			// stored value is null or "0".
			UploadStateManager.setSignature(String.valueOf(isOpenT0switch));
			Logger.info("lfp", "isOpenT0switch="+isOpenT0switch);
			Logger.info("lfp", "myfragment------>onResume---->243");
			// When the switch is off, keys[15], the last menu entry, is dropped. The contains
			// check makes a repeated reply change nothing.
			if (UploadStateManager.getSignature()!=null&&UploadStateManager.getSignature().equals("0")&&menuItems.contains(HomeEntry.keys[15])) {
				menuItems.remove(HomeEntry.keys[15]);
			}
			
			adapter.notifyDataSetChanged();
		}
		return false;
	}
	
	/**
	 * Clears the stored account and swiper state and releases the application before opening
	 * login. finish removes this activity, so going back does not return to it.
	 */
	public void logout() {
		UploadStateManager.reset();
		SwiperUtils.setStatus("", "");
		ZZTApplication.getInstance().release();
		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}
	
	@Override
	public void onRefresh() {
		// Only redraws the grid; no request is sent.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onHidden() {
		super.onHidden();
		Logger.info("FDL", "MyFragment onVPOS");
		// 128 selects the swiper and 256 opens the secondary page; any other value does nothing.
		switch (pendingAction) {
		case 128:
			selectSwiper();
			break;
		case 256:
			openSecondaryPage();
			break;
		}
	}
	
	protected void requestMerchantSwitch() {	
		Hashtable<String, String> reqPost = new Hashtable<String, String>();
		reqPost.put("account", AmountFormatter.getInstance().crypt(
				UploadStateManager.getCardSerial(),
				1, null));
		reqPost.put("clientChannel", ZZTConfig.seed);
		reqPost.put("channel", ClientEngine.backupServerUrl);
		// The reply is handled under getMerchantSwitch.do.
		activity.sendRequest(activity, "getMerchantSwitch.do", reqPost);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// The menu order is fixed here. keys[11] is left out when the channel is "FASTBILL", and
		// keys[15] is added last so the switch reply can remove it.
		itemsByKey = HomeEntry.createEntries();
		menuItems = new ArrayList<String>();
		menuItems.add(HomeEntry.keys[6]);
		menuItems.add(HomeEntry.keys[7]);
		menuItems.add(HomeEntry.keys[8]);
		
		menuItems.add(HomeEntry.keys[9]);
		menuItems.add(HomeEntry.keys[10]);
		if(!ClientEngine.backupServerUrl.equals("FASTBILL")){
			menuItems.add(HomeEntry.keys[11]);
		}
		menuItems.add(HomeEntry.keys[12]);
		menuItems.add(HomeEntry.keys[3]);
		menuItems.add(HomeEntry.keys[15]);
		noticeList = new ArrayList<NoticeInfo>();
		// noticeManager must exist before onCreateView, whose initViews reaches it through
		// requestNotices. onDestroy closes it.
		noticeManager=new NoticeDataHelper(activity);	
		Logger.info("lfp", "basefragment------>onResume---->79");
		// A stored signature such as "1" skips the request; null or "0" asks again.
		if (UploadStateManager.getSignature()==null||
				UploadStateManager.getSignature().equals("0")) {
			requestMerchantSwitch();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// false leaves attaching the view to the fragment manager.
		contentView = (ViewGroup) inflater.inflate(LayoutIds.fragment_my, container, false);
		initViews();
		return contentView;
	}
  
	@Override
	public void onDestroy() {
		super.onDestroy();
		noticeManager.close();
		Logger.error("MyFragment", "MyFragmentonDestroy");
	}

	@Override
	public void onResume() {
		super.onResume();
		// fragmentFromIntent is a one-shot flag. When it is set, it is cleared and currFragTag is
		// left alone; otherwise currFragTag becomes this tab's title.
		if (!MainActivity.fragmentFromIntent) {
			MainActivity.currFragTag = "我的";
		}
		else{
			MainActivity.fragmentFromIntent = false;
		}
		// dgTrade is also one-shot: it forces a status refresh with a limit request and is then
		// cleared.
		if (ZZTong.dgTrade) {
			refresh(UploadStateManager.getStatus(),true);
			ZZTong.dgTrade = false;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.error("MyFragment", "MyFragmentonStop");
	}
	
	@Override
	public void openSecondaryPage() {
		Logger.info("FDL", "MyFragment ziZhiTiJiao");
		// Set before delegating, so onHidden goes to this page until a swiper connection resets
		// the value to 128.
		pendingAction = 256;
		super.openSecondaryPage();

	}
}
