/*
 * Base activity for the app's screens, tying together the card reader's lifecycle, server requests
 * and version checks. Requests are built as Hashtables, with account, card and device fields
 * passed through AmountFormatter.crypt, and sent by doRequest. Replies come back through the
 * four-argument handleResponse, which filters server errors and then dispatches by action name to
 * the two-argument handleResponse and the overridable list callbacks. Swiper events arrive through
 * the SwiperCallback methods and update SwiperUtils, while checkSwiperStatus gates swipes started
 * here. onStop and onResume share ZZTConfig.running so the version is rechecked when the app
 * returns from the background.
 */
package com.midario.pos.hp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import script.lua.core.vm.DataNode;

import com.midario.framework.AmountFormatter;
import com.midario.framework.BaseActivity;
import com.midario.framework.ClientEngine;
import com.midario.framework.NetworkSender;
import com.midario.framework.ResponseParser;
import com.midario.framework.swiper.SwiperCallback;
import com.midario.framework.swiper.SwiperFactory;
import com.midario.framework.swiper.SwiperType;
import com.midario.framework.swiper.TransType;
import com.midario.framework.swiper.bluetooth.DeviceLookup;
import com.midario.framework.swiper.bluetooth.IntPair;
import com.midario.framework.swiper.listener.IntCallback;
import com.midario.framework.task.ConnectionMonitor;
import com.midario.framework.task.HexUtils;
import com.midario.zztong.hp.config.ZZTConfig;
import com.midario.zztong.hp.log.Logger;
import com.midario.zztong.hp.model.AddressHelper;
import com.midario.zztong.hp.model.AreaInfo;
import com.midario.zztong.hp.model.BankInfo;
import com.midario.zztong.hp.model.ProvinceInfo;
import com.midario.zztong.hp.model.MenuItem;
import com.midario.zztong.hp.swiper.SwiperUtils;
import com.midario.card.ui.AbTitleBar;
import com.midario.card.ui.ConfirmDialog;
import com.midario.zztong.hp.util.BitmapCompressor;
import com.midario.zztong.hp.util.CardImages;
import com.midario.zztong.hp.util.MerchantStatus;
import com.midario.zztong.hp.util.UploadStateManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

public class ZZTong extends BaseActivity implements View.OnClickListener,
		SwiperCallback {
	/**
	 * Log tag; HeadsetPlugReceiver reads it through its owner, so it must stay visible within the
	 * package.
	 */
	final String tag = ZZTong.class.getSimpleName();

	/**
	 * Set from the display metrics in each onCreate; both stay -1 until the first activity has
	 * been created.
	 */
	public static int screenWidth = -1;
	public static int screenHeight = -1;
	/**
	 * Paging values are sent as strings: pageSize for sub-bank and area searches, provincePageSize
	 * for province lists.
	 */
	public static String pageSize = "30";
	public static String defaultPage = "1";
	public static String provincePageSize = "0";
	/**
	 * Counts consecutive failed encryption results (opt 5) in the five-argument onSwiperStatus. A
	 * success resets it to 0, and reaching maxDecryptFailCount shows the encryption warning. With
	 * the limit at 1, the first failure already warns.
	 */
	private int decryptFailCount = 0;
	private int maxDecryptFailCount = 1;
	public static boolean dgTrade = false;

	/**
	 * Fixed at construction from elapsedRealtime and passed to each SwiperFactory command through
	 * getStartTime.
	 */
	private final long startTime = SystemClock.elapsedRealtime();

	public boolean active = false;
	public AbTitleBar titleBar;

	protected byte connectState = -1;

	SharedPreferences prefs;

	/**
	 * Returns true only when GPS is on, and then also asks the application for a location fix.
	 * When GPS is off, showOnly picks a single-button dialog (true) or a confirm dialog with a
	 * DismissNoticeListener (false). Both dialogs use LocationSettingsListener for their positive
	 * action.
	 */
	public boolean checkGpsEnabled(boolean showOnly) {
		boolean valid = true;

		if (!HexUtils.isGpsEnabled(this)) {
			// show gps settings
			String msg = this.getString(R.string.message_alert_gps);
			String title = this.getString(R.string.tip);
			LocationSettingsListener lsl = new LocationSettingsListener(this);
			if (true == showOnly) {
				showDialogWithListener(ZZTong.this, title, msg, false, lsl);
			} else {
				showConfirmDialog(this, title, msg, true, lsl,
						new DismissNoticeListener(this));
			}
			valid = false;
		} else {
			((ZZTApplication) getApplication()).requestLocation();
		}

		return valid;
	}

	/**
	 * Returns true when there is no network, after showing a dialog with WirelessSettingsListener;
	 * false means the device is connected. doRequest relies on this polarity.
	 */
	public boolean checkNetwork(BaseActivity activity) {
		boolean wired = false;
		if (!isNetworkConnected()) {
			showDialogWithListener(ZZTong.this,
					this.getString(R.string.tip),
					this.getString(R.string.no_web), false,
					new WirelessSettingsListener(this, activity));
			wired = true;
		}
		return wired;
	}

	/**
	 * Returns true when the request was handed to NetworkSender. With checkNetwork false the
	 * connectivity test is skipped, so the request goes out even offline. With checkNetwork true
	 * while offline, the no-network dialog shows and the result is false. The same flag is also
	 * forwarded to connectAsync.
	 */
	public boolean doRequest(boolean checkNetwork, BaseActivity activity,
			String action, Hashtable<String, String> params, boolean showLoading) {

		boolean noNet = checkNetwork && checkNetwork(activity);

		if (!noNet) {
			if (showLoading) {
				showMessageDialog(this, this.getString(R.string.pleasewait));
			}
			NetworkSender.connectAsync(activity, action, params, checkNetwork);
		}

		return !noNet;
	}

	/**
	 * Clears the field after dismissing, so a second call does nothing. Exceptions from dismiss
	 * are logged, not rethrown.
	 */
	private void dismissProgress() {
		try {
			if (null != progressDialog2) {
				progressDialog2.dismiss();
				progressDialog2 = null;
			}
		} catch (Exception e) {
			Logger.infoWithStack(tag, "", e);
		}
	}

	/**
	 * Outside MainActivity, brings MainActivity forward with CLEAR_TOP and a fragmentFlag naming
	 * the tab; inside MainActivity it does nothing. onFunctionTab and onTransferTab follow the
	 * same pattern.
	 */
	public void onAccountTab(View v) {
		if (!(this instanceof MainActivity)) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("fragmentFlag", "我的");
			startActivity(intent);
		}
	}

	/**
	 * Empty hook for screens that list banks. It receives parsed lists for both zztBankList.do and
	 * zztSubBankList.do, and an empty list when a sub-bank search has missing input.
	 */
	public void onBankListLoaded(List<BankInfo> list, String action) {

	}

	@Override
	public void onClick(View v) {

		// A null view is treated as the title bar's back action.
		if (v == null) {
			onHomeKey();
		} else {
			v.getId();
		}

	}

	/**
	 * The title bar's back button.
	 */
	public void onHomeKey() {
		finishActivity();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.info(tag, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a card serial, any screen outside this exempt set logs out and returns early.
		// The swiper listener, title bar and prefs are then never set up for it.
		if (TextUtils.isEmpty(UploadStateManager.getCardSerial())
				&& !(this instanceof Welcome)
				&& !(this instanceof LoginActivity)
				&& !(this instanceof RegisterActivity)
				&& !(this instanceof FindPasswordActivity)
				&& !(this instanceof ShowHtml)
				&& !(this instanceof DownloadApkActivity)) {
			Logger.info("ZZTong", "no account! go to Login");
			logoutToLogin();
			return;
		}

		Logger.info("ZZTong", this.getClass().getSimpleName());
		Logger.info("ZZTong",
				savedInstanceState == null ? "" : savedInstanceState.toString());
		Logger.info(
				"ZZTong",
				"flag:" + ((getIntent() == null) ? "" : getIntent().toString()));
		ZZTong.screenWidth = this.getResources().getDisplayMetrics().widthPixels;
		ZZTong.screenHeight = this.getResources().getDisplayMetrics().heightPixels;

		// Paired with removeStatusListener in onDestroy. Both ask isSwiperRequired, so a subclass
		// must give the same answer each time.
		if (isSwiperRequired()) {
			SwiperFactory.getCurrent().setStatusListener(this);
		}

		// findViewById runs here, so a subclass that keeps hasTitleBar true must set a content
		// view containing top_actionbar before calling super.onCreate, or the RuntimeException
		// below fires.
		titleBar = (AbTitleBar) this.findViewById(R.id.top_actionbar);

		if (hasTitleBar()) {
			if (null == titleBar) {
				throw new RuntimeException("please use top_bar.xml");
			}
			titleBar.setClickListener(this);
			titleBar.setMenuItem(this.getTitleBarConfig());
			this.adjustTitleBarHeight();

			// A screen that disallows back hides the whole title bar, not just the back button.
			if (!allowsBack()) {
				titleBar.setVisibility(View.GONE);
			}
		}

		if (ZZTConfig.serverConfig.analyticsEnabled) {
			ConnectionMonitor.from(this).register(this);
		}
		// private to this app
		prefs = getSharedPreferences("data", Context.MODE_PRIVATE);
		// Refreshes the application's static instance from this activity's Application object.
		ZZTApplication.getAppInstance();
		ZZTApplication.appInstance = (ZZTApplication) getApplication();

	}

	/**
	 * 检查是否有新版本的网络请求
	 */
	public boolean checkVersion(final ZZTong context) {
		// Always requests with a network check and no loading dialog; the result only says whether
		// the request was sent.
		boolean req = true;

		req = requestVersionCheck(context, true, false);

		return req;
	}

	protected boolean hasTitleBar() {
		return true;
	}

	@Override
	protected void onDestroy() {
		Logger.info(tag, "onDestroy");
		super.onDestroy();

		if (isSwiperRequired()) {
			SwiperFactory.getCurrent().removeStatusListener(this);
		}

		if (ZZTConfig.serverConfig.analyticsEnabled) {
			ConnectionMonitor.from(this).unregister(this);
		}

	}

	/**
	 * The balance flag is stored before the swipe attempt, so it is set even when the debounce or
	 * a failed check stops the swipe.
	 */
	public void setAndStartSwipe(TransType type, boolean isBalance,Runnable extraAction) {
		SwiperUtils.setBandSwiperStatus(isBalance);
		startTimedSwipe(type,extraAction);
	}
	private long lastSwipeTime = 0;
	/**
	 * Ignores calls within 1000 ms of the last started swipe. For example, a swipe started at 5000
	 * ms blocks a call at 5600 ms but not one at 6100 ms. Only the non-NOUPLOAD branch stamps
	 * lastSwipeTime, so NOUPLOAD merchants are never debounced. resetSwipeTimer zeroes the stamp
	 * so the next attempt runs at once.
	 */
	private void startTimedSwipe(TransType type,Runnable extraAction) {
		if((SystemClock.elapsedRealtime()-lastSwipeTime)<1000)
			return;

		// NOUPLOAD merchants get the qualification prompt with BaseInfoRetryListener only after
		// the device checks pass; no swipe task starts for them.
		if (UploadStateManager.getStatus() == MerchantStatus.NOUPLOAD) {
			if (checkSwiperStatus(this, true)) {
				showConfirmDialog(this, getString(R.string.tip),
						getString(R.string.QualificationsPromptVOP_2), true,
						new BaseInfoRetryListener(this), null);
			}
		} else {
			lastSwipeTime = SystemClock.elapsedRealtime();
			if (prepareSwiper()) {
				new SwiperTask(this, type, extraAction).execute();
			}
		}
	}

	/**
	 * Read by checkSwiperStatus for a connected, non-idle reader: true shows the bind dialog and
	 * fails the check, false lets it pass. prepareSwiper and refreshVerify set it from the
	 * merchant status, and forceCheckSwiper clears it. volatile keeps writes visible across
	 * threads.
	 */
	private volatile boolean needsRefresh = true;

	/**
	 * Needs a card serial; without one it returns false with no checks and no dialogs.
	 */
	private boolean prepareSwiper() {
		boolean ready = false;
		if (!TextUtils.isEmpty(UploadStateManager.getCardSerial())) {

			if (MerchantStatus.NOUPLOAD != UploadStateManager.getStatus()) {
				needsRefresh = true;
			} else {
				needsRefresh = false;
			}
			ready = checkSwiperStatus(this, true);
		}
		return ready;
	}

	public void resetSwipeTimer() {
		lastSwipeTime = 0L;
	}

	/**
	 * 跳转登录界面
	 */
	public void logoutToLogin() {
		// Clears merchant state and swiper status and calls release on the application before
		// opening LoginActivity and finishing this screen.
		UploadStateManager.reset();
		SwiperUtils.setStatus("", "");
		SwiperUtils.clear();
		ZZTApplication.getInstance().release();
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Logger.info("onNewIntent", getClass().getSimpleName());
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {

		Logger.info(tag, this.getClass().getSimpleName() + " onPause");
		com.d.a.b_2.a(this);

		super.onPause();

	}

	@Override
	protected void onResume() {
		Logger.info(tag, this.getClass().getSimpleName() + " onResume");
		ZZTApplication.getAppInstance();
		ZZTApplication.appInstance.setActivityVisible(this, true);
		com.d.a.b_2.b(this);
		super.onResume();
		// ZZTConfig.running is set in onStop once no activity of the app is visible, so this
		// rechecks the version once after a return to the foreground. The flag is cleared on every
		// resume, including on the excluded screens, so the check does not repeat.
		if (ZZTConfig.running && !(this instanceof Welcome)
				&& !(this instanceof DownloadApkActivity)
				&& !(this instanceof CameraCardPhotoActivity)) {
			checkVersion(this);
			Logger.error("appdev", "ZZTConfig.isActive:" + ZZTConfig.running);
		}
		ZZTConfig.running = false;
	}

	/**
	 * Each call runs UploadPicturesRunnable on a new thread and returns before the upload
	 * finishes.
	 */
	public void startUploadThread(String frontOfCard, String negativeOfCard,
			String operatorOfPhoto, String inHandHalf,
			String inHandHeadPortrait, String inBackground, boolean isRepair,
			boolean isPart) {
		Logger.error("FDL", "-----upLoadCameraPic---------");
		Thread upThread = new Thread(new UploadPicturesRunnable(this,
				frontOfCard, negativeOfCard, operatorOfPhoto, inHandHalf,
				inHandHeadPortrait, inBackground, isRepair, isPart));
		upThread.start();
		Logger.error("FDL", "-----upLoadCameraPic-----end----");
	}

	public void uploadCameraPic(String frontOfCard, String negativeOfCard,
			String operatorOfPhoto, String inHandHalf,
			String inHandHeadPortrait, String inBackground, boolean isRepair,
			boolean isPart) {
		this.startUploadThread(frontOfCard, negativeOfCard, operatorOfPhoto,
				inHandHalf, inHandHeadPortrait, inBackground, isRepair, isPart);

	}

	public void onProvinceListLoaded(List<ProvinceInfo> list, String action) {

	}

	/**
	 * Gates a swipe through checks in a fixed order and stops at the first failure: version
	 * verified, reader on with a CSN, valid CSN, GPS on, swiper status loaded, then the merchant
	 * rules. tryget only controls the connect and incompatible-device prompts. The version
	 * request, GPS dialog, and status or location request run regardless. A status reply arrives
	 * in handleResponse, which calls this method again.
	 */
	public boolean checkSwiperStatus(final ZZTong context, boolean tryget) {
		boolean ready = true;
		// Until a zztNewVerifyVersion.do reply with responseCode 0 stores VerifyVersionOK, each
		// check only re-requests the version.
		if (false == (Boolean) ClientEngine.getInstance().getValueOrDefault(
				"VerifyVersionOK", Boolean.valueOf(false))) {
			context.checkVersion(context);
			ready = false;
		} else if (!SwiperUtils.isSwiperOn() || !SwiperUtils.hasCsn()) {
			ready = false;
			if (tryget) {
				IntPair pair = DeviceLookup.from(this).getPair();
				// With no known pair (null, or first == -1) the user is asked to connect. A known
				// pair opens ConnectSwiperActivity for request 1024, and its RESULT_OK clears the
				// swipe timer in onActivityResult.
				if (null == pair || pair.first == -1) {
					showConfirmDialog(context,
							this.getString(R.string.tip),
							this.getString(R.string.inputswiper), true,
							new ConnectSwiperForResultListener(this), null);
				} else {
					Intent intent = new Intent(this, ConnectSwiperActivity.class);
					intent.putExtra("SWIPER_STATE", 32);
					this.startActivityForResult(intent, 1024);
				}
			}
		} else if (!HexUtils.isValidCsn(SwiperUtils.getCsn())) {
			ready = false;
			if (tryget) {
				showErrorDialog(context,
						this.getString(R.string.tip),
						this.getString(R.string.device_with_incompatible));
			}
		} else if (!this.checkGpsEnabled(true)) {
			// checkGpsEnabled(true) has already shown its dialog, whatever tryget is.
			ready = false;
		} else if (SwiperUtils.isStatusEmpty()) {
			ready = false;
			// With an address on record, the server status is fetched through checkVpos, which
			// sends that address. Otherwise location is requested first.
			if (!TextUtils.isEmpty((String) ClientEngine.getInstance().getValue(
					"address"))) {
				checkVpos("zztGetSwiperStatus.do");
			} else {
				this.requestLocation();
			}
		} else {
			// NOUPLOAD merchants pass only with a connected, non-idle reader; otherwise the status
			// description is shown with UnbindSwiperListener. Other merchants pass at once when
			// the reader is idle.
			if (MerchantStatus.NOUPLOAD == UploadStateManager.getStatus()) {
				if (SwiperUtils.isIdle()
						|| !SwiperUtils.isConnected()) {
					ready = false;
					String message = SwiperUtils.getDescription();
					showDialogWithListener(context,
							context.getString(R.string.tip), message, true,
							new UnbindSwiperListener(this));
				}
			} else if (!SwiperUtils.isIdle()) {
				// If connected, the check passes when needsRefresh is false; otherwise it shows
				// the bind dialog and fails. If not connected, it passes when the band swiper flag
				// is on; otherwise it shows the description with a retry listener and fails.
				if (SwiperUtils.isConnected()) {
					if (!needsRefresh) {
						return ready;
					}
					showBindSwiperDialog(context);
				} else {
					if (SwiperUtils.isBandSwiperOn()) {
						return ready;
					}
					String message = SwiperUtils.getDescription();
					showDialogWithListener(context,
							context.getString(R.string.tip), message, true,
							new UnbindSwiperRetryListener(this));
				}
				ready = false;
			}
		}
		return ready;
	}

	/**
	 * Clearing needsRefresh first lets a connected, non-idle reader pass instead of prompting a
	 * bind.
	 */
	public boolean forceCheckSwiper(final ZZTong context, boolean tryget) {
		needsRefresh = false;
		return checkSwiperStatus(context, tryget);
	}

	/**
	 * Boolean, String, Double, Integer and Byte are tested before the Serializable fallback, so
	 * they keep their typed extras; values of any other non-Serializable type are dropped. For
	 * example, a Long is stored as a Serializable extra. setFlags replaces any flags with
	 * CLEAR_TOP.
	 */
	public Intent buildIntent(final ZZTong context, Class<?> dest,
			Hashtable<String, Object> paramsHtb) {
		Intent intent = new Intent(context, dest);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (paramsHtb != null && !paramsHtb.isEmpty()) {
			for (Map.Entry<String, Object> entry : paramsHtb.entrySet()) {
				String key = entry.getKey();
				Object value = entry.getValue();
				if (value instanceof Boolean) {
					intent.putExtra(key, (Boolean) value);
				} else if (value instanceof String) {
					intent.putExtra(key, (String) value);
				} else if (value instanceof Double) {
					intent.putExtra(key, (Double) value);
				} else if (value instanceof Integer) {
					intent.putExtra(key, (Integer) value);
				} else if (value instanceof Byte) {
					intent.putExtra(key, (Byte) value);
				} else if (value instanceof Serializable) {
					intent.putExtra(key, (Serializable) value);
				}
			}
		}
		return intent;
	}

	public void startActivityWithParams(final ZZTong context, Class<?> bizName,
			Hashtable<String, Object> paramsHtb) {
		Intent intent = buildIntent(context, bizName, paramsHtb);
		intent.putExtra("forresult", false);
		context.startActivity(intent);
	}

	/**
	 * Offers three choices: update now through ImmediateUpdateListener, dismiss, or
	 * NoRemindListener with this version. handleResponse skips the optional dialog when the
	 * VERSION preference equals the server version.
	 */
	public void showUpdateDialog(final ZZTong context, String title,
			String detail, String downloadUrl, String version) {
		showDialogWithAllButtons(
				context,
				title,
				detail,
				false,
				getResources().getString(R.string.immediately_update),
				new ImmediateUpdateListener(this, context, downloadUrl),
				getResources().getString(R.string.not_update),
				new DismissDialogListener(this),
				getResources().getString(R.string.no_longer_remind),
				new NoRemindListener(this, version));
	}

	/**
	 * Only the update button is given; the other button slots are passed as null.
	 */
	public void showForcedUpdateDialog(final ZZTong context, String title,
			String detail, String downloadUrl) {
		showDialogWithAllButtons(
				context,
				title,
				detail,
				false,
				getResources().getString(R.string.immediately_update),
				new ImmediateUpdateListener(this, context, downloadUrl), null,
				null, null, null);
	}

	/**
	 * With all set, the request also carries the encrypted reader CSN. Always returns true, even
	 * when doRequest finds no network.
	 */
	public boolean loadBankList(boolean all) {
		showMessageDialog(this, this.getString(R.string.loading));
		Hashtable<String, String> params = new Hashtable<String, String>();

		params.put("channel", ClientEngine.backupServerUrl);

		if (all) {
			params.put("csn",
					AmountFormatter.getInstance().crypt(
							SwiperUtils.getCsn(),
							1,
							null));
		}
		sendRequest(this, "zztBankList.do", params);
		return true;
	}

	public void onAreaListLoaded(List<AreaInfo> list, String action) {

	}

	/**
	 * An empty bankCode answers at once with an empty list through onProvinceListLoaded and
	 * returns false. The loading dialog is shown first in both cases.
	 */
	public boolean loadProvinceList(String bankCode) {
		boolean req = false;
		showMessageDialog(this, this.getString(R.string.loading));
		if (TextUtils.isEmpty(bankCode)) {
			this.onProvinceListLoaded(new ArrayList<ProvinceInfo>(),
					"zztBankProvinceList.do");
		} else {
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("channel", ClientEngine.backupServerUrl);
			params.put("bankCode", bankCode);
			params.put("pageSize", provincePageSize);
			doRequest(true, this, "zztBankProvinceList.do",
					params, false);

			req = true;
		}

		return req;
	}

	/**
	 * Any empty argument short-circuits to an empty onAreaListLoaded and false. Otherwise it
	 * returns true whether or not doRequest sent the request.
	 */
	public boolean searchBankArea(String bankCode, String searchText,
			String provinceId) {
		if (TextUtils.isEmpty(bankCode) || TextUtils.isEmpty(searchText)
				|| TextUtils.isEmpty(provinceId)) {
			this.onAreaListLoaded(new ArrayList<AreaInfo>(),
					"zztBankAreaList.do");
			return false;
		} else {
			Hashtable<String, String> params = new Hashtable<String, String>();

			params.put("channel", ClientEngine.backupServerUrl);
			params.put("bankCode", String.valueOf(bankCode));
			if (!TextUtils.isEmpty(provinceId)) {
				params.put("provinceId", provinceId);
			}
			params.put("searchText", searchText);
			params.put("pageSize", pageSize);
			doRequest(true, this, "zztBankAreaList.do", params,
					false);

			return true;
		}

	}

	/**
	 * 跳转并更新版本
	 * 
	 * @param updateUrl
	 */
	protected void openDownloadActivity(Activity context, String updateUrl) {
		Intent intent = new Intent(context, DownloadApkActivity.class);
		intent.putExtra("updateurl", updateUrl);
		context.startActivity(intent);
	}

	/**
	 * action is not used; a null dialog is ignored.
	 */
	public void dismissDialog(DialogInterface dialog, String action) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * bothSide opens a ConfirmDialog driven by CameraCardListener. Otherwise
	 * CameraCardPhotoActivity starts for request code 2048, which onActivityResult here does not
	 * handle.
	 */
	public void showCameraChooser(boolean bothSide) {
		if (bothSide) {
			ConfirmDialog dialog = new ConfirmDialog<>(this,
					R.layout.dialog, R.style.dialog);
			dialog.setListener(new CameraCardListener(this));
			dialog.show();
		} else {
			startActivityForResult(new Intent(this, CameraCardPhotoActivity.class),
					2048);
		}
	}

	/**
	 * Adds location as "latitude,longtitude" plus address only when must is true and all three
	 * values exist; a coordinate of exactly 0.0 counts as missing. For example, 31.2 and 121.5
	 * give "31.2,121.5". With must false, nothing is added.
	 */
	public void putLocation(Hashtable<String, String> paramTable,boolean must) {
		Double latitude = (Double) ClientEngine.getInstance()
				.getValueOrDefault("latitude", Double.valueOf(0.0));
		Double longtitude = (Double) ClientEngine.getInstance()
				.getValueOrDefault("longtitude", Double.valueOf(0.0));
		String address = (String) ClientEngine.getInstance().getValue("address");
		if (0.0 == latitude || 0.0 == longtitude
				|| TextUtils.isEmpty(address)) {
			Logger.info(tag, "no address!");
		} else {
			if(must){
				paramTable.put("location", latitude.toString() + ","
					+ longtitude.toString());
			paramTable.put("address", address);
			}
		}
	}
	/**
	 * Either input empty gives an empty onBankListLoaded and false. Otherwise it returns true
	 * whether or not the request was sent.
	 */
	public boolean searchSubBank(String bankCode, String searchText) {
		if (TextUtils.isEmpty(bankCode) || TextUtils.isEmpty(searchText)) {
			this.onBankListLoaded(new ArrayList<BankInfo>(),
					"zztSubBankList.do");
			return false;
		} else {

			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("channel", ClientEngine.backupServerUrl);
			params.put("bankCode", String.valueOf(bankCode));
			params.put("searchText", searchText);
			params.put("pageSize", pageSize);
			doRequest(true, this, "zztSubBankList.do", params,
					false);

			return true;
		}

	}

	/**
	 * Always checks the network and shows the loading dialog.
	 */
	public boolean sendRequest(BaseActivity context, String txnKey,
			Hashtable<String, String> params) {
		return sendRequestWithFlag(context, txnKey, params, true);
	}

	/**
	 * netCheck is passed as doRequest's showLoading argument, while the network check itself is
	 * always on.
	 */
	public boolean sendRequestWithFlag(BaseActivity context, String txnKey,
			Hashtable<String, String> params, boolean netCheck) {

		return doRequest(true, context, txnKey, params, netCheck);
	}

	/**
	 * Compresses the photo, stores it through CardImages, and posts it as hex with a CRC32 check
	 * value to zztPurchaseCardCollectInfo.do. Card number, serial and merchant code go through
	 * crypt, while transTime is sent as given. The reply goes to ResultCallback, not
	 * handleResponse. An empty fileUrl or a failed compression only logs.
	 */
	@SuppressLint("NewApi")
	final void uploadCardPhotos(String fileUrl, String plainAccount,
			String transTime, String transSN, String merchantCode,
			String imageCardNo, boolean isRepair, boolean showLoading) {
		Logger.error("FDL", "transTime=" + transTime + "transSN=" + transSN
				+ "merchantcode=" + merchantCode + "fileUrl=" + fileUrl);
		if (TextUtils.isEmpty(fileUrl)) {
			Logger.error("FDL", "\u6ca1\u6709\u62cd\u7167---fileUrl==null---");
		} else {
			if (showLoading) {
				showMessageDialog(this, this.getString(R.string.pleasewait));
			}
			byte[] image = BitmapCompressor.compressImage(fileUrl, 480, 800, 200);
			Log.i("result", "\u538b\u7f29\u540e\u56fe\u7247\u5927\u5c0f\uff1a"
					+ (image == null ? 0 : image.length / 1024) + "KB");
			// saveImage runs before the null check, so it also receives a null result.
			CardImages.saveImage(image);
			if (image == null) {
				Logger.error("FDL", "\u6ca1\u6709\u62cd\u7167------");
			} else {
				String imageData = HexUtils.toHexString(image);
				String imageCheck = HexUtils.crcHex(new CRC32(), image);
				Hashtable params = new Hashtable<>();
				params.put("cardImage", imageData);
				params.put("cardImageCheck", imageCheck);
				if (!TextUtils.isEmpty(imageCardNo)) {
					params.put("imageCardNo", imageCardNo);
				}
				// isRepair is always sent, as "1" or "0".
				if (isRepair) {
					Logger.error("FDL", "upLoadCameraPics----isRepair =1");
					params.put("isRepair", "1");
				} else {
					params.put("isRepair", "0");
				}
				params.put("cardNo", AmountFormatter.getInstance().crypt(
						plainAccount, 1, null));
				params.put("channel", ClientEngine.backupServerUrl);
				params.put("clientChannel", ZZTConfig.channelId);
				params.put("transTime", transTime);
				params.put("transSN", AmountFormatter.getInstance().crypt(
						transSN, 1, null));
				params.put("merchantcode", AmountFormatter.getInstance()
						.crypt(merchantCode, 1, null));
				Logger.error("FDL", "Do_ZztPurchaseCardCollectInfo------"
						+ params.keySet());
				Logger.error("FDL",
						"-----upLoadCameraPics--Do_ZztPurchaseCardCollectInfo--start--");
				NetworkSender.connectAsyncCallback(new ResultCallback(this),
						"zztPurchaseCardCollectInfo.do", params);
				Logger.error("FDL",
						"-----upLoadCameraPics--Do_ZztPurchaseCardCollectInfo--end--");
				Logger.error("FDL", "-----upLoadCameraPics----end--");
			}
		}
	}

	/**
	 * Starts a ConfigTask on every call. The dialog, whose listener is FinishActivityListener,
	 * appears only on screens whose local class name contains VPOS.
	 */
	protected void showSwiperWarning(String msg) {
		this.startConfigTask();
		try {
			dismissProgressDialog();
			Logger.info(tag, "swiperWarning:" + this.getLocalClassName());
			// only shown on VPOS screens
			if (this.getLocalClassName().contains("VPOS")) {
				showDialogWithListener(ZZTong.this,
						this.getString(R.string.tip), msg, false,
						new FinishActivityListener(this));
			}
		} catch (Exception e) {
			Logger.errorWithStack(tag, "", e);
		}
	}

	/**
	 * The exact-class test excludes subclasses of ConnectSwiperActivity from the reconnect
	 * listener.
	 */
	private void showSwiperAlert(String msg) {
		if (getClass() == ConnectSwiperActivity.class) {
			ReconnectListener listener = new ReconnectListener(this);
			showDialogWithListener(this, getString(R.string.tip), msg, true,
					listener);
		} else {
			showDialogWithListener(this, getString(R.string.tip), msg, true,
					null);
		}
	}

	/**
	 * A missing CSN shows an error and clears SwiperUtils. Location fields are added before the
	 * serial check, and without a card serial nothing is sent.
	 */
	private void checkVpos(String action) {
		String csn = SwiperUtils.getCsn();
		Logger.info("ZZTong", "checkVpos  commonRequest:csn" + csn);
		if (TextUtils.isEmpty(csn)) {
			Logger.error("ZZTong", "checkVpos  commonRequest:csn  is null");
			showErrorDialog(this, getString(R.string.tip),
					getString(R.string.no_device));
			SwiperUtils.clear();
		} else {
			Hashtable<String, String> params = new Hashtable<String, String>();
			String account = UploadStateManager.getCardSerial();
			putLocation(params, true);
			if (!TextUtils.isEmpty(account)) {
				params.put("account", AmountFormatter.getInstance().crypt(
						account, 1, null));
				params.put("csn", AmountFormatter.getInstance().crypt(csn,
						1, null));
				params.put("channel", ClientEngine.backupServerUrl);
				sendRequest(this, action, params);
			} else {
				Logger.error("ZZTong", "phone is null! action:" + action);
			}
		}
	}

	/**
	 * Unlike the other requests here, channel is ZZTConfig.channelId rather than the backup server
	 * URL. netCheck and loading become doRequest's checkNetwork and showLoading.
	 */
	public boolean requestVersionCheck(final ZZTong context, boolean netCheck,
			boolean loading) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("version", ClientEngine.appVersion);
		params.put("platform", "ANDROID");
		params.put("channel", ZZTConfig.channelId);
		return doRequest(netCheck, context,
				"zztNewVerifyVersion.do", params, loading);
	}

	/**
	 * An empty to falls back to the terminal number. When both are empty, it returns false without
	 * sending.
	 */
	public boolean sendPhoneCode(String action,String to) {
		boolean check = false;
		Hashtable<String, String> params = new Hashtable<String, String>();
		if(TextUtils.isEmpty(to))
			to=UploadStateManager.getTerminalNo();
		if (!TextUtils.isEmpty(to)) {


			params.put("account",
					AmountFormatter.getInstance().crypt(to, 1,
							null));
			params.put("action", action);
			params.put("channel", ClientEngine.backupServerUrl);
			check = doRequest(true, this, "zztSendPhoneCode.do", params,
					false);
		} else {
			Logger.error(tag, "phone is null! action:" + action);
		}
		return check;
	}


	@Override
	public void startSearch(ArrayList<String> source,
			IntCallback callback) {
	}

	/**
	 * True only for the six voice types listed.
	 */
	public boolean isVoiceSwiper(SwiperType type) {
		switch (type) {
		case KOAL_VOICE:
		case GJACK_VOICE_MAG:
		case GJACK_VOICE_IC:
		case BBPOS_VOICE:
		case CMSET_VOICE:
		case NEWLAND_VOICE_IC:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Compares dot-separated versions numerically, segment by segment; non-digits are stripped and
	 * missing or empty segments count as 0. For example, "1.10.2" vs "1.9" gives 1 because 10 > 9,
	 * and "2.0" equals "2". A null argument gives 0, and a segment too long for a long throws
	 * NumberFormatException.
	 */
	private static int compareVersions(String a, String b) {
		if (a == null || b == null) {
			return 0;
		}
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String x = i < pa.length ? pa[i].replaceAll("\\D", "") : "";
			String y = i < pb.length ? pb[i].replaceAll("\\D", "") : "";
			long nx = x.isEmpty() ? 0 : Long.parseLong(x);
			long ny = y.isEmpty() ? 0 : Long.parseLong(y);
			if (nx != ny) {
				return nx < ny ? -1 : 1;
			}
		}
		return 0;
	}

	/**
	 * Handles a reply body after the error checks, dispatching on txnKey. Version and
	 * swiper-status replies update shared state, and list replies feed the overridable callbacks.
	 * The result becomes the four-argument method's return value; keys not matched here return
	 * false.
	 */
	public boolean handleResponse(String txnKey, Hashtable<String, Object> result) {
		if (txnKey.equals("zztNewVerifyVersion.do")) {

			if (null == result) {
				return false;
			}
			try {
				byte[] data = (byte[]) result.get("respData");
				DataNode luaTable = ResponseParser.parseLuaTableMode(data, persistent);
				Logger.info(tag, "luaTable:" + luaTable);
				if (luaTable != null) {
					final Object rErrCode = luaTable.getValue("responseCode");
					// This local hides the static dgTrade field, so only ZZTConfig.ready changes:
					// "0" clears it, "1" sets it, and other values leave it as is.
					final Object dgTrade = luaTable.getValue("dgTrade");

					int resultCode = -1;

					// responseCode may be a string or a Lua number (Double). Any other type
					// throws, and the catch below returns true.
					if (null != rErrCode) {
						resultCode = (rErrCode instanceof String) ? Integer
								.parseInt((String) rErrCode) : ((Double) rErrCode)
								.intValue();
					}
					if (null != dgTrade) {
						if ("0".equals(dgTrade))
							ZZTConfig.ready = false;
						else if ("1".equals(dgTrade)) {
							ZZTConfig.ready = true;
						}
					}
					// Only code 0 marks the version verified. Any other code, or a null table,
					// falls through to return false.
					if (resultCode == 0) {
						ClientEngine.getInstance().putValue("VerifyVersionOK", Boolean.valueOf(true));
						String version = (String) luaTable.getValue("version");
						String downloadUrl = (String) luaTable.getValue("url");
						String detail = (String) luaTable.getValue("description");
						String forcedUpdate = (String) luaTable.getValue("forcedUpdate");
						ClientEngine.getInstance().putValue("version", version);
						ClientEngine.getInstance()
								.putValue("description", detail);
						ClientEngine.getInstance().putValue("updateurl",
								downloadUrl);
						ClientEngine.getInstance().putValue("forcedUpdate",
								forcedUpdate);
						Logger.info("appdev", ("version:" + version + "url:"
								+ downloadUrl + "description:" + detail
								+ "forcedUpdate:" + forcedUpdate));
						// A dialog is considered only when the reply has a URL or a description;
						// each "&" in the description becomes a line break.
						if (!TextUtils.isEmpty(downloadUrl)
								|| !TextUtils.isEmpty(detail)) {
							detail = detail == null ? "" : detail.replace("&", "\n");
							String title = this.getString(R.string.updatetitle,
									version);
							int gt = compareVersions(version, ClientEngine.appVersion);
							// forcedUpdate "0" means optional: the dialog is skipped when the
							// server version is not newer (gt <= 0) or equals the VERSION
							// preference. Any other value, including null, shows the forced
							// dialog. For example, server 2.1.0 vs app 2.0.5 with no stored
							// preference shows the optional dialog and returns false.
							if ("0".equals(forcedUpdate)) {
								String mVersion = prefs.getString("VERSION", "");
								Logger.info(tag, "mVersion:" + mVersion);
								if (gt <= 0 || (!TextUtils.isEmpty(mVersion)
										&& version.equals(mVersion))) {
									return true;
								} else {
									showUpdateDialog(this, title, detail,
											downloadUrl, version);

								}
							} else {
								showForcedUpdateDialog(this, title, detail,
										downloadUrl);
							}

							return false;
						} else {
							return true;
						}
					}
				}
			} catch (Exception e) {
				Logger.errorWithStack(tag, "", e);
				return true;
			}
		} else if ("zztGetSwiperStatus.do".equals(txnKey)) {
			try {
				byte[] data = (byte[]) result.get("respData");
				DataNode luaTable = ResponseParser.parseLuaTableMode(data, persistent);
				// status is read as a Lua number and stored as its integer string, and a missing
				// status throws and is logged. If the recheck then passes, the swipe timer is
				// cleared so the next swipe is not debounced.
				Double status = (Double) luaTable.getValue("status");
				String message = (String) luaTable.getValue("message");
				SwiperUtils.setStatus(String.valueOf(status.intValue()), message);

				if (checkSwiperStatus(this, true)) {
					resetSwipeTimer();
				}
			} catch (Exception e) {
				Logger.errorWithStack(tag, "", e);
			}
			return true;
		} else if ("zztBindSwiper.do".equals(txnKey)) {
			// After a bind, SwiperUtils is reset and the swipe timer is cleared.
			SwiperUtils.reset();
			Toast.makeText(this, R.string.toast_bindswiper_success,
					Toast.LENGTH_SHORT).show();

			resetSwipeTimer();
			return true;
		} else if ("zztSendPhoneCode.do".equals(txnKey)) {
			Logger.info(tag, "handle sendPhoneCode result: success");
		} else if ("zztBankList.do".equals(txnKey)) {
			try {
				// List replies share one shape: the list subtable holds one subtable per item.
				// Items the parser returns as null are skipped, and a missing list gives an empty
				// result. A reply with no top-level table throws and returns true.
				byte[] data = (byte[]) result.get("respData");
				DataNode luaTable = (DataNode) ResponseParser.parseLuaTableMode(data, persistent)
						.getValue("list");
				List<BankInfo> list = new ArrayList<BankInfo>();
				if (null != luaTable) {

					for (DataNode itemNode : ResponseParser
							.getSubTables(luaTable)) {
						BankInfo info = BankInfo.parseBank(itemNode);
						if (null != info) {
							list.add(info);
						}
					}
				}

				this.onBankListLoaded(list, txnKey);
				return false;
			} catch (Exception e) {
				Logger.errorWithStack(tag, "", e);
				return true;
			}
		} else if ("zztBankProvinceList.do".equals(txnKey)) {
			try {
				byte[] data = (byte[]) result.get("respData");
				DataNode luaTable = (DataNode) ResponseParser.parseLuaTableMode(data, persistent)
						.getValue("list");
				List<ProvinceInfo> list = new ArrayList<ProvinceInfo>();
				if (null != luaTable) {

					for (DataNode itemNode : ResponseParser
							.getSubTables(luaTable)) {
						ProvinceInfo info = ProvinceInfo
								.parseProvince(itemNode);
						if (null != info) {
							list.add(info);
						}
					}
				}

				this.onProvinceListLoaded(list, txnKey);
				return false;
			} catch (Exception e) {

				Logger.errorWithStack(tag, "", e);
				return true;
			}
		} else if ("zztBankAreaList.do".equals(txnKey)) {
			try {
				byte[] data = (byte[]) result.get("respData");
				// In debug mode the reply is replaced by a fixed four-area sample. persistent is
				// set false on this activity, so later parses here also use that mode.
				if (ZZTConfig.debugMode) {
					String dataString = "data={items=\"4\",list={{areaId=\"11\",areaName=\"天津\"},{areaId=\"12\",areaName=\"北京\"},{areaId=\"13\",areaName=\"上海\"},{areaId=\"14\",areaName=\"山东\"}}}";
					data = dataString.getBytes("UTF-8");
					persistent = false;
				}
				DataNode luaTable = (DataNode) ResponseParser.parseLuaTableMode(data, persistent)
						.getValue("list");
				List<AreaInfo> list = new ArrayList<AreaInfo>();
				if (null != luaTable) {

					for (DataNode itemNode : ResponseParser
							.getSubTables(luaTable)) {
						AreaInfo info = AreaInfo.parseArea(itemNode);
						if (null != info) {
							list.add(info);
						}
					}
				}

				this.onAreaListLoaded(list, txnKey);
				return false;
			} catch (Exception e) {
				Logger.errorWithStack(tag, "", e);
				return true;
			}
		} else if ("zztSubBankList.do".equals(txnKey)) {
			try {
				byte[] data = (byte[]) result.get("respData");
				DataNode luaTable = (DataNode) ResponseParser.parseLuaTableMode(data, persistent)
						.getValue("list");
				List<BankInfo> list = new ArrayList<BankInfo>();
				if (null != luaTable) {

					for (DataNode itemNode : ResponseParser
							.getSubTables(luaTable)) {
						BankInfo info = BankInfo.parseSubBank(itemNode);
						if (null != info) {
							list.add(info);
						}
					}
				}

				this.onBankListLoaded(list, txnKey);
				return false;
			} catch (Exception e) {
				Logger.errorWithStack(tag, "", e);
				return true;
			}
		}
		return false;
	}

	/**
	 * The order matters. A code-99 error has already shown its dialog and ends handling. Version
	 * replies carrying one of the two known texts show it and still reach the body handler;
	 * otherwise the superclass gets first chance, and if it handles the reply the body handler is
	 * skipped. Only after that is the progress dialog dismissed and the two-argument handler run.
	 */
	@Override
	public boolean handleResponse(String txnKey,
			Hashtable<String, Object> result, boolean authError,
			DialogInterface.OnClickListener listener) {
		boolean handled = false;
		if (hasServerError(result)) {
			handled = true;
		} else {
			if (txnKey.equals("zztNewVerifyVersion.do") || txnKey.equals("zztVersionDesc.do")) {
				byte[] data = (byte[]) result.get("respData");
				DataNode luaTable = ResponseParser.parseLuaTableMode(data, persistent);
				if (null == luaTable) {
					return true;
				}
				String errMessage = (String) luaTable.getValue("errMessage");
				if (this.getResources().getString(R.string.client_notMessage_tip).equals(errMessage) || this.getResources().getString(R.string.client_notMessage_tip2).equals(errMessage)) {
					showDialogWithListener(ZZTong.this, null, errMessage, false, new DismissDialogListener(this));
				} else {
					if (super.handleResponse(txnKey, result, authError, listener)) {
						return true;
					}
				}
			} else {
				if (super.handleResponse(txnKey, result, authError, listener)) {
					// When the superclass takes a swiper-status reply, a non-idle status held in
					// SwiperUtils is cleared.
					if ("zztGetSwiperStatus.do".equals(txnKey)) {
						if (!SwiperUtils.isIdle()) {
							SwiperUtils.clear();
						}
					}
					return true;
				}
			}
			dismissProgressDialog();
			handled = handleResponse(txnKey, result);
		}

		return handled;
	}

	/**
	 * True only when the reply has a non-empty errMessage and a responseCode of 99, either as a
	 * number or as the string "99"; the message is then shown with a dismiss listener. A reply
	 * without respData or a parsable table is not treated as an error here.
	 */
	public boolean hasServerError(Hashtable<String, Object> result) {
		boolean error = false;
		byte[] data = (byte[]) result.get("respData");
		if (null != data) {
			DataNode node = ResponseParser.parseLuaTableMode(data, persistent);
			if (null != node) {
				String errMessage = (String) node.getValue("errMessage");
				if (!TextUtils.isEmpty(errMessage)) {
					Object responseCode = node.getValue("responseCode");
					DismissDialogListener listener = new DismissDialogListener(
							this);
					if (responseCode instanceof Double) {
						if (99 == (Double) responseCode) {
							showDialogWithListener(ZZTong.this, null,
									errMessage, false, listener);
							error = true;
						}
					} else if ("99".equals(responseCode)) {
						showDialogWithListener(ZZTong.this, null, errMessage,
								false, listener);
						error = true;
					}
				}
			}
		}
		return error;
	}

	protected boolean allowsBack() {
		return true;
	}

	/**
	 * Sets the title bar to the theme's actionBarSize in pixels. If the theme does not resolve
	 * that attribute, the laid-out height is kept. titleBar must be non-null, which onCreate
	 * ensures before calling.
	 */
	public void adjustTitleBarHeight() {

		TypedValue tv = new TypedValue();
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv,
				true)) {
			int actionBarHeight = TypedValue.complexToDimensionPixelSize(
					tv.data, getResources().getDisplayMetrics());
			Log.e("TAG", "TAG actionBarHeight" + actionBarHeight);


			ViewGroup.LayoutParams params0 = titleBar.getLayoutParams();
			params0.height = actionBarHeight;
			titleBar.setLayoutParams(params0);
		}

	}

	public void openMainFragment(String fragmentFlag) {
		Intent intent = new Intent(this, MainActivity.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("fragmentFlag", fragmentFlag);
		startActivity(intent);
	}

	/**
	 * With a CSN still stored, it reports a failed device. With none, it resets the mode through
	 * enableMode(null) and reports no device.
	 */
	public void onDevicePluggedOff() {
		Logger.info("ZZTong",
				"You should override onSwiperPlugOff method to do your own work!");
		if (!TextUtils.isEmpty(SwiperUtils.getCsn())) {
			Toast.makeText(this, R.string.device_failed, Toast.LENGTH_SHORT).show();
		} else {
			SwiperFactory.getCurrent().enableMode(null);
			Toast.makeText(this, R.string.no_device, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Sends zztBindSwiper.do only when a terminal number exists; otherwise nothing is sent and no
	 * reply arrives.
	 */
	public void bindSwiper(String csn) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		String phone = UploadStateManager.getTerminalNo();
		if (!TextUtils.isEmpty(phone)) {
			params.put(
					"phone",
					AmountFormatter.getInstance().crypt(phone,
							1, null));
			params.put(
					"account",
					AmountFormatter.getInstance().crypt(
							UploadStateManager.getCardSerial(),
							1, null));
			params.put(
					"csn",
					AmountFormatter.getInstance().crypt(csn,
							1, null));
			params.put("channel", ClientEngine.backupServerUrl);
			sendRequest(this, "zztBindSwiper.do", params);
		}
	}

	@Override
	public void onIdle(){}

	public void onConnectSuccess(){	}

	@Override
	public void onSwiperReady() {
	}

	@Override
	public void onSwiperStatus(int opt, int state, String config) {
		Logger.error("onSwiperStatus", "encPwd");
	}

	/**
	 * Only opt 5 is handled. Success needs errorCode 0 and non-empty encrypted data, and resets
	 * the failure count. A failure below the limit re-encrypts the plain data with the same key
	 * index, 13 or 15; at the limit the warning is shown instead.
	 */
	@Override
	public void onSwiperStatus(final int opt, final int errorCode,
			final String lastEncryptKeyIndex, final String lastEncryptData,
			final String lastPlainData) {
		if (5 == opt) {
			if (errorCode == 0 && !TextUtils.isEmpty(lastEncryptData)) {
				decryptFailCount = 0;
			} else {
				decryptFailCount++;
				if (decryptFailCount >= maxDecryptFailCount) {
					Logger.error("onSwiperStatus", "keyIndex:"
							+ lastEncryptKeyIndex + ",encData:"
							+ lastEncryptData);
					showSwiperWarning(getResources().getString(
							R.string.warning_ency_failed));
				} else if ("13".equals(lastEncryptKeyIndex)) {
					encryptByKey13(lastPlainData);
				} else if ("15".equals(lastEncryptKeyIndex)) {
					encryptByKey15(lastPlainData);
				}
			}
		}
		Logger.error("onSwiperStatus", "status:" + opt);
	}

	/**
	 * Dismisses the progress dialog, then branches on event. Event 0 with status 0 validates and
	 * stores the CSN; 1 finishes the activity; 2 only logs. Event 3 with status 0 drops the CSN
	 * and pairing and alerts. Event 4 marks the reader on and stores the CSN or opens the reader.
	 * Event 5 clears state and runs onDevicePluggedOff. HeadsetPlugReceiver sends event 5 here.
	 */
	@Override
	public void onSwiperStatus(final int status, final int event,
			final String message, boolean mustRandom) {
		Logger.error("onSwiperStatus", "onSwiperStatus " + event);
		dismissProgressDialog();
		switch (event) {
		case 0:
			Logger.error("ZZtong", " \u68c0\u67e5\u662f\u5426\u5408\u6cd5csn");
			Logger.error("ZZtong",
					"ZZTONG_---->ISwiperListener.Swiper_OK-->status=" + status);
			if (status == 0) {
				String csn = getSwiperCsn();
				dismissProgress();
				// When the server config turns off the reader's own CSN, ZZTConfig.defaultCsn is
				// validated and stored instead.
				if (!ZZTConfig.serverConfig.useSwiperCsn) {
					csn = ZZTConfig.defaultCsn;
				}
				Logger.error("ZZTong", "use csn:" + csn);
				if (!HexUtils.isValidCsn(csn)) {
					showSwiperAlert(getString(R.string.device_with_incompatible));
					break;
				}
				SwiperUtils.setCsn(csn);
				Toast.makeText(this, R.string.device_succesed,
						Toast.LENGTH_SHORT).show();
				onConnectSuccess();
			}
			break;
		case 1:
			Logger.error("ZZTong", "  \u53d6\u6d88\u5237\u5361-------------");
			finishActivity();
			break;
		case 2:
			Logger.error("ZZTong", " \u5237\u5361\u8d85\u65f6-------------");
			break;
		case 3:
			if (status == 0) {
				dismissProgress();
				Logger.error("ZZTong", " \u5237\u5361\u9519\u8bef-------------");
				SwiperUtils.setCsn(null);
				DeviceLookup.from(this).setPair(null);
				showSwiperAlert(getString(R.string.no_device));
			}
			break;
		case 4: {
			Logger.error("ZZtong",
					" \u97f3\u9891\u53e3\u5df2\u94fe\u63a5-------------");
			SwiperUtils.setSwiperOn(true);
			String csn = getSwiperCsn();
			swiperCsn = csn;
			// An empty CSN starts openSwiper instead of being stored.
			if (TextUtils.isEmpty(csn)) {
				dismissProgress();
				Toast.makeText(this, R.string.devauthenticating,
						Toast.LENGTH_SHORT).show();
				openSwiper();
				break;
			}
			SwiperUtils.setCsn(csn);
			break;
		}
		case 5:
			Logger.error("ZZtong",
					" \u97f3\u9891\u53e3\u672a\u94fe\u63a5-------------");
			SwiperUtils.clear();
			dismissProgress();
			onDevicePluggedOff();
			// instanceof here, unlike showSwiperAlert's exact-class test, also finishes
			// subclasses.
			if (this instanceof ConnectSwiperActivity) {
				finishActivity();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBatteryLow() {
		showDialogWithListener(this, getString(R.string.tip),
				getString(R.string.battery_low_tips), true,
				new DismissDialogListener(this));
	}

	@Override
	public void onSwiperStatus(final int opt, final int errorCode,
			HashMap<String, String> map) {
		Logger.error("onSwiperStatus", "HashMap");
	}

	public void onFunctionTab(View v) {
		if (!(this instanceof MainActivity)) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("fragmentFlag", "首页");
			startActivity(intent);
		}
	}

	public void onTransferTab(View v) {
		if (!(this instanceof MainActivity)) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("fragmentFlag", "\u6536\u6b3e");
			Logger.error("FDL", "------onTransferTab-----startActivity---");
			startActivity(intent);
		}
	}

	public MenuItem getTitleBarConfig() {
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1024 is the request code checkSwiperStatus uses to start ConnectSwiperActivity.
		if (requestCode == 1024 && resultCode == RESULT_OK) {
			Log.i("result", "Activity.RESULT_OK-------------");
			resetSwipeTimer();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Logger.info(tag,
				this.getLocalClassName()
						+ ":onWindowFocusChanged:" + hasFocus);
		super.onWindowFocusChanged(hasFocus);
	}

	private void showBindSwiperDialog(ZZTong context) {
		showDialogWithListener(context, this.getString(R.string.tip),
				this.getString(R.string.message_alert_bindswiper), true,
				new BindSwiperListener(this, context));
	}

	/**
	 * Controls listener and receiver registration in onCreate/onDestroy and onStart/onStop. An
	 * override must return a constant, because unregisterReceiver throws IllegalArgumentException
	 * for a receiver that was never registered.
	 */
	public boolean isSwiperRequired() {
		return true;
	}

	/**
	 * Shows the address prompt only when GPS is on; with GPS off, checkGpsEnabled has already
	 * shown its own dialog.
	 */
	public void requestLocation() {
		if (checkGpsEnabled(true)) {
			showConfirmDialog(ZZTong.this, getString(R.string.tip),
					getString(R.string.Gets_address), true,
					new LocationSettingsRetryListener(
							this), new DismissWarningListener(
							this));
		}
	}

	/**
	 * For non-NOUPLOAD merchants, re-runs the check with needsRefresh set and tryget false, so the
	 * connect prompts stay hidden.
	 */
	public void refreshVerify() {
		if (UploadStateManager.getStatus() != MerchantStatus.NOUPLOAD) {
			needsRefresh = true;
			checkSwiperStatus(this, false);
		}
	}

	public boolean checkAddressLimit() {
		boolean pass = true;
		if (!AddressHelper.isAddressValid()){
			pass = false;
			showConfirmDialog(this, getString(R.string.tip),
					getString(R.string.text_limit_address), true, new DismissTipListener(
							this), null);
		}
		return pass;
	}

	public Intent createBaseInfoIntent() {
		Intent intent = new Intent("com.android.hpzztong.hpcomposebaseinfo");
		intent.setPackage(this.getPackageName());
		return intent;
	}

	@Override
	protected void onStart() {
		Logger.info(tag, this.getClass().getSimpleName() + " onStart");
		super.onStart();
		if (isSwiperRequired()) {
			registerHeadsetReceiver();
		}

	}

	@Override
	protected void onStop() {
		Logger.info(tag, this.getClass().getSimpleName() + " onStop");
		ZZTApplication.getAppInstance();
		ZZTApplication.appInstance.setActivityVisible(this, false);
		ZZTApplication.getAppInstance();
		boolean isExistVisible = ZZTApplication.appInstance.isAnyActivityVisible();
		Logger.error("All Activity Status", "onStop()----appdev"
				+ isExistVisible);
		// With no visible activity the app counts as backgrounded; onResume reads and clears this
		// flag.
		if (!isExistVisible) {
			ZZTConfig.running = true;
		}
		super.onStop();
		if (isSwiperRequired()) {
			unregisterHeadsetReceiver();
		}

	}

	/**
	 * Created with this activity as owner; registered only between onStart and onStop.
	 */
	private HeadsetPlugReceiver headsetReceiver = new HeadsetPlugReceiver(this);

	private void registerHeadsetReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("swiper_connect_state");
		registerReceiver(headsetReceiver, filter);
	}

	private void unregisterHeadsetReceiver() {
		unregisterReceiver(headsetReceiver);
	}

	@Override
	public void post(Runnable runnable) {

	}

	@Override
	public void stop() {
	}

	public String getSwiperCsn() {
		return SwiperFactory.getCurrent().getCsn();
	}

	public String getSwiperFactor() {
		return SwiperFactory.getCurrent().getFactor();
	}
	/**
	 * Returns the first 14 characters of the swiper factor. A non-null factor shorter than 14
	 * characters makes substring throw StringIndexOutOfBoundsException.
	 */
	public String getShortNumber(){
		String number=getSwiperFactor();
		return number!=null?number.substring(0, 14):null;
	}
	/**
	 * This wrapper and those below forward one command to the current SwiperFactory swiper,
	 * passing getStartTime along.
	 */
	public void openSwiper() {
		SwiperFactory.getCurrent().connect(getStartTime());
	}

	public void resetSwiper() {
		SwiperFactory.getCurrent().reset();
	}

	public void stopSwiper() {
		SwiperFactory.getCurrent().stop(getStartTime());
	}

	public void encryptCsn() {
		SwiperFactory.getCurrent().encryptCsn(getStartTime());
	}

	public void startSwipe() {
		SwiperFactory.getCurrent().startSwipe(getStartTime());
	}

	public void requestPwd() {
		SwiperFactory.getCurrent().requestPwd(getStartTime());
	}

	public void encryptByKey13(String plainData) {
		SwiperFactory.getCurrent().encryptByKey13(plainData, this.getStartTime());
	}

	public void setSwiperMessage(String message) {
		SwiperFactory.getCurrent().confirmAmount(message, this.getStartTime());
	}

	public void encryptByKey15(String plainData) {
		SwiperFactory.getCurrent().encryptByKey15(plainData, this.getStartTime());
	}

	private  ProgressDialog progressDialog2 = null; 
	
	private SwipeHand swipeHand = SwipeHand.LEFT;

	/**
	 * Set from the reader in event 4, even when the CSN is empty.
	 */
	String swiperCsn;

	public void showSwiperNextStep() {
	}
	
	public void startConfigTask() {
		new ConfigTask(this).execute(new Void[0]);
	}
	
	@Override
	public long getStartTime(){
		return startTime;
	}
}
