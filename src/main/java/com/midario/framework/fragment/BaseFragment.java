/*
 * Base tab fragment for the main activity: onCreate caches the host MainActivity and the screen
 * size, and onItemClick routes grid taps by entry key to activity launches, HTML pages, dialogs or
 * subclass hooks. Subclasses fill itemsByKey and override the empty hooks (onSpecialAction,
 * onUploadClick, onRefresh and others) and handleResponse. Launches that need a card swipe go
 * through launchItem. It checks GPS and merchant upload status, then either starts the activity
 * directly or passes an ActivityLaunchTask to the activity's swipe start.
 */
package com.midario.framework.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.midario.framework.swiper.TransType;
import com.midario.framework.task.CryptoUtil;
import com.midario.pos.hp.LayoutIds;
import com.midario.pos.hp.MainActivity;
import com.midario.pos.hp.ShowHtml;
import com.midario.pos.hp.StringResourceIds;
import com.midario.pos.hp.ZZTApplication;
import com.midario.zztong.hp.config.ZZTConfig;
import com.midario.zztong.hp.log.Logger;
import com.midario.zztong.hp.util.MerchantStatus;
import com.midario.zztong.hp.util.UploadStateManager;
import com.midario.zztong.hp.model.HomeEntry;
import com.midario.zztong.hp.model.MenuItem;

import java.util.Hashtable;
import java.util.Map;

@SuppressLint("NewApi")
public class BaseFragment extends Fragment {
    protected  FragmentManager fragmentManager = null;
    protected FragmentTransaction fragmentTransaction = null;
    
    protected MainActivity activity;
    protected Context context;
    
    /**
     * Holds 80 only until onCreate replaces it with the screen width in pixels; HomeGridAdapter
     * sizes each cell to a third of it.
     */
    protected int columnWidth = 80;
	public int screenWidth;
	/**
	 * Holds this value only until onCreate reads the real display height; HomeFragment passes both
	 * sizes to the banner popup.
	 */
	public int screenHeight = 1920;
	public int offset = 0;
    
    protected  HomeGridAdapter adapter = null;
    
    /**
     * Built with this fragment as its owner when the fragment object is constructed.
     */
    public Handler handler = new PaymentCallback(this);
    
    /**
     * Maps one of four fixed tab titles to its fragment subclass; any other title, null included,
     * gives null, so callers must check the result.
     */
    public static BaseFragment createFragment(Context __ctx, String title){
    	BaseFragment _fragment = null;
    	if(TextUtils.equals(title, "首页")){
    		_fragment = new HomeFragment();
    	}else if(TextUtils.equals(title, "收款")){
    		_fragment = new ReceivablesFragment();
    	}else if(TextUtils.equals(title, "微服务")){
    		_fragment = new ServiceFragment();
    	}else if(TextUtils.equals(title, "我的")){
    		_fragment = new MyFragment();
    	}
    	return _fragment;
    }
    

	protected ViewGroup contentView = null;
    protected GridView gridView = null;
    
    /**
     * The base never fills this map, so onItemClick and the adapter need a subclass to set it
     * first; HomeFragment does so in onCreate.
     */
    protected Map<String, HomeEntry> itemsByKey = null;
    
    public String getTitle(){
    	return "首页";
    }
    
    public void onRefresh(){
    	
    }
    
    public void onHidden(){
    	
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
		Logger.info("BaseFragment", "onActivityCreated...");
		super.onActivityCreated(savedInstanceState);
	}
    
	
	
	public void onTabSelected(int i){
		
	}
	
	/**
	 * The request code is fixed at 1024, so the result is delivered to the activity under that
	 * code.
	 */
	public void startActivityForResult(Intent i){
		activity.startActivityForResult(i, 1024);
	}
	
	
	public void onMainActivityReady(MainActivity activity){
		
	}

	/** Called when a swiper has connected while this tab is shown. */
	public void onSwiperConnected(Intent intent){
		
	}

	/** Called when the swiper connected for a payment started from this tab. */
	public void goToVPos(){
		
	}
	

	
	@Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        Logger.info("BaseFragment", "onAttach...");
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.info("BaseFragment", "onCreate...");
		// The host must be a MainActivity or the cast throws; context stays null until this runs,
		// which isContextMissing relies on.
		context = getActivity();
		activity = (MainActivity) context;
		columnWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
		Logger.error("TAG", "TAG ContactsFragment onCreate newWidth" + columnWidth);
		CryptoUtil.setActivity(activity);
		screenWidth = ((MainActivity) activity).getResources().getDisplayMetrics().widthPixels;
		screenHeight = ((MainActivity) activity).getResources().getDisplayMetrics().heightPixels;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		Logger.info("BaseFragment", "onCreateView...");
		// Runs the subclass hook each time this base onCreateView is invoked, before the default
		// view from Fragment is returned.
		onMainActivityReady((MainActivity) context);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * The first matching branch wins. A visible hidden entry always goes through the swipe launch,
	 * and an entry that is not visible switches to tab 2. keys[7] matches only while nothing is
	 * uploaded, and keys[15] and keys[8] only while the status is not SUCCESS; otherwise these
	 * keys fall through to the last branch, which opens the target activity directly.
	 */
	protected void onItemClick(String key) {
		// The key must be present in itemsByKey before its flags are read.
		HomeEntry entry = itemsByKey.get(key);
		if(entry.visible){
			if(entry.hidden){
				launchItem(entry, false); // 在特定的业务下，对可见项进行检查并执行activity跳转
			}else{
				// keys[1] and keys[2] start the target directly with an action extra: launchItem
				// picks 15 for keys[1] and 16 for keys[2].
				if(entry.key.equalsIgnoreCase(HomeEntry.keys[1])){
					launchItem(entry, true);
				}else if(entry.key.equalsIgnoreCase(HomeEntry.keys[2])){
					launchItem(entry, true);
				}else if(key.equalsIgnoreCase(HomeEntry.keys[4])){
					// Each charge entry opens the HTML page with its title and a config value as
					// the page path.
					openHtml(activity.getString(StringResourceIds.phone_charge), ZZTConfig.bankKey);
				}else if(key.equalsIgnoreCase(HomeEntry.keys[5])){
					openHtml(activity.getString(StringResourceIds.game_charge), ZZTConfig.channelKey);
				}else if(key.equalsIgnoreCase(HomeEntry.keys[14])){
					openHtml(activity.getString(StringResourceIds.qb_charge), ZZTConfig.channelId);
				}else if(key.equalsIgnoreCase(HomeEntry.keys[9])){
					// Without any upload the merchant sees a tip dialog; every other status
					// reaches the subclass hook.
					if(UploadStateManager.getStatus() ==MerchantStatus.NOUPLOAD){
						activity.showErrorDialog(activity, getString(StringResourceIds.tip),
								getString(StringResourceIds.toast_need_tip));
					}else{
						onSpecialAction();
					}
				}else if(key.equalsIgnoreCase(HomeEntry.keys[11])){
					onUploadClick();
				} else if (
						key.equalsIgnoreCase(HomeEntry.keys[7]) &&
						UploadStateManager.getStatus() == MerchantStatus.NOUPLOAD
				) {
					openSecondaryPage();
				}else if(key.equalsIgnoreCase(HomeEntry.keys[12])){
					Intent intent = new Intent(activity, entry.target);
					startActivityForResult(intent);
				}else if(key.equalsIgnoreCase(HomeEntry.keys[15])
						&& !UploadStateManager.getStatus().equals(MerchantStatus.SUCCESS)){
					showUploadTip();
				}else if(key.equalsIgnoreCase(HomeEntry.keys[8])
						&& !UploadStateManager.getStatus().equals(MerchantStatus.SUCCESS)){
					showUploadTip();
				}
				else {
					Intent intent = new Intent(activity, entry.target);
					activity.startActivity(intent);
				}
			}
		}else{
			activity.showTab(2);
		}
	}
	
	
	protected void openHtml(String title, String linkURL) {
		Intent i = new Intent(activity, ShowHtml.class);
		i.putExtra("ShowHtml_Title_Key", title);
		i.putExtra("ShowHtml_Html_Path_Key", linkURL);
		activity.startActivity(i);
	}
	
	/**
	 * The base only reports whether a reply must be dropped: true when the context is gone, false
	 * so subclasses go on parsing.
	 */
	public boolean handleResponse(String actionName, Hashtable<String, Object> ht, boolean isPost,
			DialogInterface.OnClickListener successHandler, boolean needDecode) {
		if (isContextMissing())
			return true;
		return false;
	}
	
	/**
	 * Falls back to the application context when none is set; the base returns no menu item, while
	 * HomeFragment returns one built from its title.
	 */
	public MenuItem ensureContext(){
		if(isContextMissing()){
			context = ZZTApplication.getAppInstance().getApplicationContext();
		}
		return null;
	}
	
	
	public void onEvent(String event){
		
	}
	public boolean isContextMissing() {
		if(context == null){
			return true;
		}
		return false;
	}
	
	public boolean canRefresh(){
		return false;
	}

	public boolean hasNotice(){
		return false;
	}

	public int getItemLayoutId(){
		return LayoutIds.fragment_home_item;
	}

	protected void onSpecialAction(){

	}

	public void openSecondaryPage() {
		startActivity(activity.createBaseInfoIntent());
	}

	public void showUploadTip(){
		activity.showErrorDialog(activity, getString(StringResourceIds.tip),
				getString(StringResourceIds.toast_need_upload));
	}
	
	protected void onUploadClick(){

	}

	/**
	 * Example: keys[1] gives action 15 and any other key gives 16. Nothing happens when the GPS
	 * check returns false, and any status other than SUCCESS shows the upload tip. useIntent true
	 * starts the target at once; false defers it to the swipe flow.
	 */
	private void launchItem(HomeEntry entry, boolean useIntent){
		// action code handed to the target activity
		byte action = (byte) 16;
		if(entry.key.equalsIgnoreCase(HomeEntry.keys[1])){
			action = (byte) 15;
		}

			if(activity.checkGpsEnabled(true)){
				if(MerchantStatus.SUCCESS == UploadStateManager.getStatus()){
					if(useIntent){
						Intent intent = new Intent(activity, entry.target);
						intent.putExtra("action", action);
						startActivity(intent);
					}else{
						launchActivity(action, entry.target);
					}
				}else{
					showUploadTip();
				}
			}

	}

	private void launchActivity(byte action, Class<?> cls){
		// Passes the launch to the activity's swipe start as a Runnable, so cls opens only when
		// that Runnable is run, with the same action extra as the direct path.
		activity.setAndStartSwipe(TransType.SUPER_TRANS, false, new ActivityLaunchTask(this, cls, action));
	}


}
