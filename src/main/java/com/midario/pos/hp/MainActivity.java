/*
 * Hosts the bottom tab bar and keeps one tab fragment at a time in the content container, keyed by
 * Chinese tag strings. A tab change runs onCheckedChanged, then showTab, switchTab and
 * switchFragment, which detaches the old fragment, attaches or adds the new one and commits the
 * transaction held in a shared field; the static currFragTag records what was committed. Intent
 * extras can pick a tab or open a combined-payment screen. Network replies enter handleResponse,
 * which keeps some request types from the superclass and forwards them to the current fragment.
 * The activity also registers with CallbackRegistry so onChanged refreshes the UI on the UI
 * thread.
 */
package com.midario.pos.hp;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.midario.framework.ClientEngine;
import com.midario.framework.CoreService;
import com.midario.framework.ResponseParser;
import com.midario.framework.fragment.BaseFragment;
import com.midario.framework.observer.Callback;
import com.midario.framework.observer.CallbackRegistry;
import com.midario.zztong.hp.config.ZZTConfig;
import com.midario.zztong.hp.log.Logger;
import com.midario.card.ui.AlertHelper;

import java.util.Hashtable;

@SuppressLint("NewApi")
public class MainActivity extends ZZTong implements RadioGroup.OnCheckedChangeListener,
		Callback {
	/**
	 * Shared by ensureTransaction, attachFragment, detachFragment and commitFragment; null means
	 * no transaction is open, and commitFragment and removeMyFragment set it back to null after
	 * committing.
	 */
	private FragmentManager fragmentManager = null;
	private FragmentTransaction fragmentTransaction = null;
	/**
	 * Static, so it outlives this instance; it holds the tag of the last committed tab fragment,
	 * and the empty string means none, which lets the next switchFragment attach even the same
	 * tag.
	 */
	public static String currFragTag = "";
	View mainRound;
	private RadioGroup tabGroup;
	private RadioButton homeTab;
	private RadioButton collectTab;
	public static boolean fragmentFromIntent = false;
	BaseFragment currentFragment = null;
	/**
	 * When true, the next handleIntent with a fragmentFlag skips removing the 我的 fragment and then
	 * clears the flag, so it covers one intent only.
	 */
	public boolean pendingIntent = false;

	/**
	 * With flag 1 the 首页 fragment is committed by showTab first; checking homeTab afterwards fires
	 * onCheckedChanged only if the selection changes, and that showTab(1) then changes nothing
	 * because currFragTag is already 首页.
	 */
	private void setDefaultFirstFragment(int flag) {
		Log.i("TAG", "setDefaultFirstFragment enter... currFragTag = "
				+ currFragTag);
		showTab(flag);
		homeTab.setChecked(true);
		Log.i("TAG", "setDefaultFirstFragment exit...");
	}

	public void refreshUi() {
		runOnUiThread(new RefreshRunnable(this));
	}

	@Override
	public void onChanged() {
		refreshUi();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		setContentView(LayoutIds.activity_main);
		super.onCreate(savedInstanceState);
		Logger.error("FDL", "------onCreate--------");
		Intent intent = this.getIntent();
		exitOnDoubleBack = true;

		// Finds the tab views and registers the change listener. It must run before any tab is
		// shown, since showTab and selectTabByTitle use those views.
		setupTabs();

		// Must be assigned before setDefaultFirstFragment, whose showTab chain begins a
		// transaction on it.
		fragmentManager = getFragmentManager();
		setDefaultFirstFragment(1);

		ZZTApplication zztongApp = (ZZTApplication) getApplication();
		zztongApp.setMainActivity(this);

		startService(new Intent(this, CoreService.class));

		// A true isComposeIntent extra also opens the payment screen built by
		// createBaseInfoIntent; the tab setup above has already run.
		if (null != intent) {
			boolean isComposeIntent = intent.getBooleanExtra("isComposeIntent",
					false);
			if (isComposeIntent) {
				// 组合支付
				Intent paymentIntent = createBaseInfoIntent();
				startActivity(paymentIntent);
			}
		}

		// Its zztMerchantCollect.do reply is one of the types handleResponse keeps from the
		// superclass and hands to the current fragment.
		requestMerchantCollect();
		this.handleIntent(intent);

		// Paired with removeListener in onDestroy; from here on, registry changes reach onChanged.
		CallbackRegistry.getInstance().addListener(this);
	}

	/**
	 * Beginning a transaction here replaces any open one, and because the field is then non-null,
	 * ensureTransaction reuses it without setting the fade transition. If switchFragment finds the
	 * tag already current, this transaction stays open and uncommitted until the next switch
	 * replaces it.
	 */
	public void switchTab(String tabName) {
		fragmentTransaction = fragmentManager.beginTransaction();
		switchFragment(tabName);
	}

	@Override
	protected boolean hasTitleBar() {
		return true;
	}

	@Override
	public void resetSwipeTimer() {
		Logger.error("ConnectSwiperActivity", "--连接成功---goToVPos");
		// Needs currentFragment to be set, which the first switchFragment in onCreate does.
		currentFragment.goToVPos();
	}

	private void setupTabs() {
		this.mainRound = this.findViewById(ViewIds2.main_round);
		tabGroup = (RadioGroup) this.findViewById(ViewIds2.bottom_layout);
		homeTab = (RadioButton) this.findViewById(ViewIds2.tab_main_home);
		collectTab = (RadioButton) this.findViewById(ViewIds2.tab_main_shoukuan);

		this.tabGroup.setOnCheckedChangeListener(this);

		adjustTabHeight();
	}

	private void syncFragmentTitle() {
		if (currentFragment != null) {
			// Puts the current fragment's ensureContext result into the title bar; runs after
			// every commit.
			titleBar.setMenuItem(currentFragment.ensureContext());
		}
	}

	/**
	 * Acts only when the intent carries a non-empty fragmentFlag; the flag text is matched in
	 * selectTabByTitle.
	 */
	public void handleIntent(Intent intent) {
		// 根据intent中的fragmentFlag，显示相应的页面
		if (!TextUtils.isEmpty(intent.getStringExtra("fragmentFlag"))) {
			// Unless pendingIntent was set, the 我的 fragment is removed and fragmentFromIntent is
			// marked before the tab is chosen.
			if (!pendingIntent) {
				fragmentFromIntent = true;
				this.removeMyFragment();
			}
			this.pendingIntent = false;

			this.selectTabByTitle(intent.getStringExtra("fragmentFlag"));
		}
	}

	/**
	 * Returns 1 whatever the message. Only the texts 收款 and 首页 check a tab, and the switch itself
	 * happens through onCheckedChanged; checking a tab that is already checked leaves the group
	 * unchanged, so nothing switches then.
	 */
	public int selectTabByTitle(String message) {
		int flag = 1;

		if (!TextUtils.isEmpty(message)) {
			if ("收款".equals(message)) {
				// 设置底部组件选中和对于布局显示
				collectTab.setChecked(true);
			} else if ("首页".equals(message)) {
				// 设置底部组件选中和对于布局显示
				homeTab.setChecked(true);
			}
		}
		Logger.error("FDL", "------getDefaultFragment------flag--" + flag + "");
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		super.onActivityResult(requestCode, resultCode, result);

		Log.i("result", "mainactivity--->onActivityResult,=requestCode"
				+ requestCode);
		// Only request code 2048 is handled here; on RESULT_OK the FileUrl extra, or null when
		// absent, goes to the current fragment's onEvent, which needs currentFragment to be
		// non-null.
		if (requestCode == 2048) {
			if (resultCode == RESULT_OK) {
				String updatePath = null;
				if (result != null) {
					if (result.getStringExtra("FileUrl") != null) {
						updatePath = result.getStringExtra("FileUrl");
						Logger.error("FDL", "FileUrl" + result.getStringExtra("FileUrl"));
					}
				}
				this.currentFragment.onEvent(updatePath);
				Logger.error("FDL", "onActivityResult--保存成功 ");
			} else {
				Logger.error("FDL", "onActivityResult--保存失败");

			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps each bottom tab id to the flag showTab expects: home 1, collect 2, service 4, my 8;
		// any other id falls back to 1.
		if (checkedId == ViewIds2.tab_main_home) {
			showTab(1);
		} else if (checkedId == ViewIds2.tab_main_shoukuan) {
			showTab(2);
		} else if (checkedId == ViewIds2.tab_main_service) {
			showTab(4);
		} else if (checkedId == ViewIds2.tab_main_my) {
			showTab(8);
		}else{
			showTab(1);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (null != intent) {
			this.handleIntent(intent);
		}
	}

	/**
	 * Skipping super leaves outState empty, so no view or fragment state is saved for a
	 * re-creation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不用屏幕切换，
		return;
	}

	/**
	 * Flags other than 1, 2, 4 and 8 keep the 首页 default. Only flag 2 checks its radio button, and
	 * re-checking an already checked button does not fire onCheckedChanged again.
	 */
	public void showTab(int tab) {
		String fragTag = "首页";
		switch (tab) {
		case 2:
			fragTag = "收款";
			this.collectTab.setChecked(true);
			break;
		case 4:
			fragTag = "微服务";
			break;
		case 8:
			fragTag = "我的";
			break;
		case 1:
			fragTag = "首页";
			break;
		}
		this.switchTab(fragTag);
	}

	/**
	 * 展示业务的fragment
	 * 
	 * @param fragmentTag
	 */
	private void switchFragment(String fragmentTag) {
		// Example: on 首页, switching to 收款 detaches the 首页 fragment, adds or re-attaches 收款 and
		// commits, and commitFragment sets currFragTag to 收款; a second switch to 收款 does nothing.
		if (!TextUtils.equals(fragmentTag, MainActivity.currFragTag)) {
			if (currFragTag != null && !currFragTag.equals("")) {
				Log.e("TAG", "currFragTag is not null");
				Fragment other = this.findOrCreateFragment(currFragTag);
				this.detachFragment(other);
			} else if (currentFragment != null && !fragmentTag.equals(currentFragment.getTag())) {
				this.detachFragment(currentFragment);
			}

			Log.e("TAG", "currFragTag attachFragment");
			Fragment target = this.findOrCreateFragment(fragmentTag);
			currentFragment = (BaseFragment) target;
			this.attachFragment(ViewIds2.fragment_content, target, fragmentTag);

			this.commitFragment(fragmentTag);
		}
	}

	/**
	 * Opens a transaction with a fade transition only when none is open.
	 */
	private FragmentTransaction ensureTransaction() {
		if (fragmentTransaction == null) {
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		}
		return fragmentTransaction;
	}

	/**
	 * A detached fragment is re-attached, one never added is added under fragTag so
	 * findOrCreateFragment finds it later, and one already attached is left as it is.
	 */
	private void attachFragment(int containerId, Fragment target, String fragTag) {
		if (target != null) {
			if (target.isDetached()) {
				ensureTransaction();
				fragmentTransaction.attach(target);
			} else if (!target.isAdded()) {
				ensureTransaction();
				fragmentTransaction.add(containerId, target, fragTag);
			}
		}
	}

	private void detachFragment(Fragment target) {
		if (target != null && !target.isDetached()) {
			ensureTransaction();
			fragmentTransaction.detach(target);
		}
	}

	/**
	 * Commits only when the transaction holds operations; an empty one leaves currFragTag
	 * unchanged and stays open. The field is cleared after commit so the next change starts a new
	 * transaction.
	 */
	private void commitFragment(String fragTag) {
		if (fragmentTransaction != null && !fragmentTransaction.isEmpty()) {
			fragmentTransaction.commit();
			currFragTag = fragTag;
			fragmentTransaction = null;
			syncFragmentTitle();
		}
	}

	/**
	 * Reuses the fragment the manager knows under this tag, otherwise builds one with the
	 * application context; a new one is not added until attachFragment adds it.
	 */
	private Fragment findOrCreateFragment(String fragTag) {
		Fragment fragment = fragmentManager.findFragmentByTag(fragTag);
		if (fragment == null) {
			fragment = BaseFragment.createFragment(
					this.getApplicationContext(), fragTag);
		}
		return fragment;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// After a stop the next switch attaches a fragment even for the same tab, and it detaches
		// the fragment last shown through currentFragment.
		currFragTag = "";
	}

	// 更改Tab大小
	public void adjustTabHeight() {
		// Example: if actionBarSize resolves to 112 px, the title bar gets 112 px and the tab
		// group (int)(112 * 1.2) = 134 px; if the attribute does not resolve, both heights stay as
		// laid out.
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
					getResources().getDisplayMetrics());
			Log.e("TAG", "TAG actionBarHeight" + actionBarHeight);
			ViewGroup.LayoutParams p = titleBar.getLayoutParams();
			p.height = actionBarHeight;
			titleBar.setLayoutParams(p);

			ViewGroup.LayoutParams tabp = tabGroup.getLayoutParams();
			tabp.height = (int) (actionBarHeight * 1.2);
			tabGroup.setLayoutParams(tabp);
		}
	}

	private void requestMerchantCollect() {
		// Hashtable throws NullPointerException on a null value, so the device UDID, both config
		// values and the app version must be non-null here.
		Hashtable<String, String> payload = new Hashtable<String, String>();
		payload.put("platform", "Android");
		payload.put("tudid", ClientEngine.getInstance().getDeviceUdid());
		payload.put("channel", ZZTConfig.serverUrl);
		payload.put("clientChannel", ZZTConfig.seed);
		payload.put("clientVersion", ClientEngine.appVersion);

		sendRequest(this, "zztMerchantCollect.do", payload);
	}

	private void removeMyFragment() {
		// Removes the fragment tagged 我的 in its own committed transaction, then posts
		// HideNoticeDotRunnable.
		fragmentTransaction = fragmentManager.beginTransaction();
		if (fragmentTransaction != null) {

			Fragment other = this.findOrCreateFragment("我的");
			fragmentTransaction.remove(other);
			fragmentTransaction.commit();
			fragmentTransaction = null;
		}

		hideNoticeDot();
	}

	public void hideNoticeDot() {
		runOnUiThread(new HideNoticeDotRunnable(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.error("CoreService","onDestroy-----------MainActivity");

		// Undoes the addListener from onCreate so the registry stops calling onChanged on this
		// activity.
		CallbackRegistry.getInstance().removeListener(this);
	}

	@Override
	public void dismissDialog(DialogInterface dialog, String event) {
		super.dismissDialog(dialog, event);
		if (currentFragment != null) {
			currentFragment.onEvent(event);
		}
	}

	@Override
	public boolean handleResponse(String requestType, Hashtable<String, Object> task,
			boolean success) {
		// The progress dialog is closed for every reply before routing.
		this.dismissProgressDialog();

		boolean result;
		// The five listed request types never reach super.handleResponse; every other type goes to
		// it first, and true is returned at once when super handles it. Whatever remains falls to
		// the else branch.
		if (!requestType.equals("zztAutoPaymentFinancingProduct.do")
				&& !requestType.equals("getUserNotices.do")
				&& !requestType.equals("zztMerchantCollect.do")
				&& !requestType.equals("getPhotoSwitch.do")
				&& !requestType.equals("getMerchantSwitch.do")
				&& super.handleResponse(requestType, task, success)) {
			result = true;
		} else {
			// A fund index reply opens GfFoundIndex with the raw bytes only when it has charts and
			// neither responseCode nor errMessage; otherwise an alert shows errMessage or a
			// default system error text. Either way the reply still goes on to the current
			// fragment.
			if ("zztGFFundIndex.do".equals(requestType)) {
				byte[] respData = (byte[]) task
						.get("respData");

				script.lua.core.vm.DataNode indexData = ResponseParser.parseLuaTableMode(respData,this.persistent);
				String id = (String) indexData.getValue("responseCode");
				String msg = (String) indexData.getValue("errMessage");
				script.lua.core.vm.DataNode charts = (script.lua.core.vm.DataNode) indexData.getValue("charts");
				if (msg != null || id != null || charts == null) {
					if (msg == null) {
						msg = getString(StringResourceIds.guangfa_system_error);
					}
					AlertHelper.showAlert(this, getString(StringResourceIds.tip), msg, true);
				} else {
					Intent intent = new Intent(this, GfFoundIndex.class);
					intent.putExtra("indexData", respData);

					startActivity(intent);
				}
			}
			// With no current fragment the reply counts as handled.
			result = currentFragment == null ? true
					: currentFragment.handleResponse(requestType, task, success, null, this.persistent);
		}

		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(IdResources.main, menu);
		return true;
	}

}
