/*
 * Home tab: onCreate builds the entry map and the four grid keys, then asks the server for
 * banners, and onCreateView inflates the layout once and reuses it. The banner reply arrives in
 * handleResponse. It parses the reply, or falls back to one built-in banner, and adds a banner
 * popup to the banner container. Grid taps reach the base onItemClick through
 * GridItemClickListener, and banner taps come back here through onItemSelected.
 */
package com.midario.framework.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import script.lua.core.vm.DataNode;

import com.midario.framework.ClientEngine;
import com.midario.framework.ResponseParser;
import com.midario.pos.hp.LayoutIds;
import com.midario.pos.hp.MainActivity;
import com.midario.pos.hp.ShowHtml;
import com.midario.pos.hp.ViewIds2;
import com.midario.zztong.hp.config.ZZTConfig;
import com.midario.zztong.hp.log.Logger;
import com.midario.zztong.hp.model.BannerItem;
import com.midario.zztong.hp.model.HomeEntry;
import com.midario.zztong.hp.model.MenuItem;
import com.midario.card.ui.AdGallery;
import com.midario.card.ui.AdPopup;
import com.midario.card.ui.ItemSelectListener;

import java.util.ArrayList;
import java.util.Hashtable;

@SuppressLint("NewApi")
public class HomeFragment extends BaseFragment implements ItemSelectListener{
	protected RelativeLayout bannerContainer;
	ArrayList<String> itemKeys = null;
	private BannerItem[] banners = new BannerItem[0];
	private AdPopup bannerSlider = null;
	private AdGallery adGallery = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must follow super.onCreate, which sets activity; requestBanners below also uses it.
		itemsByKey = HomeEntry.createEntries(); 
		itemKeys = new ArrayList<String>();
		
		// Grid cells follow this list's order, and map entries not listed here get no cell.
		itemKeys.add(HomeEntry.keys[0]);
		itemKeys.add(HomeEntry.keys[1]);
		itemKeys.add(HomeEntry.keys[2]);
		itemKeys.add(HomeEntry.keys[4]);

		requestBanners();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.error("HomeFragment", "TAG ContactsFragment onCreateView");
		// The view is kept across view recreation and is first detached from its old parent,
		// because Android refuses to add a view that already has a parent.
		if (contentView != null) {
			ViewGroup parent = (ViewGroup) contentView.getParent();  
	        if (parent != null) {  
	            parent.removeView(contentView);  
	        } 
		}else{
			contentView = (ViewGroup) inflater.inflate(LayoutIds.fragment_home, container, false);
			// initViews runs only on the first inflate, so the adapter and click listener are set
			// once.
			initViews();
		}
		return contentView;
	}
	
	private void initViews(){
		bannerContainer = (RelativeLayout)contentView.findViewById(ViewIds2.banner_news_container);
		gridView = (GridView) contentView.findViewById(ViewIds2.homeGridView);
		adapter = new HomeGridAdapter(this, activity);
		gridView.setAdapter(adapter);

		// The adapter keeps this same list, not a copy.
		adapter.setItems(itemKeys);
		gridView.setOnItemClickListener(new GridItemClickListener(this));
		
	}
	
	private void requestBanners() {
		Hashtable<String, String> nvPairs = new Hashtable<String, String>();
		nvPairs.put("clientChannel", ZZTConfig.seed);
		nvPairs.put("channel", ClientEngine.backupServerUrl);
		nvPairs.put("showTab", "01");
		// handleResponse matches the reply by this action name.
		String action = "getBannersByChannel.do";
		activity.sendRequestWithFlag(activity, action, nvPairs, true);
	}
	
	@Override
    public String getTitle(){
    	return "首页";
    }
	
	
	@Override
	public boolean handleResponse(String actionName, Hashtable<String, Object> ht, boolean isPost,
			DialogInterface.OnClickListener successHandler, boolean needDecode) {
		// Returns true only when the base reports a missing context; every reply handled here,
		// banner or not, returns false.
		boolean consumed = true;
		if (!super.handleResponse(actionName, ht, isPost, successHandler, needDecode)) {
			if (actionName.equals("getBannersByChannel.do")) {

				byte[] datas = (byte[]) ht.get("respData");
				DataNode nodeRoot = ResponseParser.parseLuaTableMode(datas, needDecode);
				Logger.info("lfp", "have banner datas");
				// When nothing is parsed, a single built-in banner with link type "1" is shown.
				if(nodeRoot == null){
					BannerItem bi = new BannerItem();
					banners = new BannerItem[1];
					bi.setCoverUrl("http://www.banner-host.example/web/MPOSBanners/BannerResources/newversionintroduction.png");
					bi.setLinkTitle("示例资讯");
					bi.setContentUrl("http://www.banner-host.example/web/MPOSBanners/LinkURLResources/newversionintroductiondetail.png");
					bi.setBannerLinkType("1");
					banners[0] = bi;
				}else{
					String bannerListStr = (String) nodeRoot.getValue("items");
					banners = BannerItem.parseBannerList(nodeRoot, bannerListStr);
				}
				// Uses bannerContainer from initViews, so the view must exist before this reply is
				// handled.
				if (banners != null && banners.length > 0) {

					// Sliding is on only with two or more banners; one banner gives false.
					boolean slide = banners.length <=1 ? false : true;
					bannerSlider = new AdPopup(getActivity(),
							banners, 5000, slide,screenWidth,screenHeight);
					bannerContainer.addView(bannerSlider.getRoot());
					
					adGallery = bannerSlider.getGallery();
					// Banner taps reach onItemSelected with the banner's index.
					adGallery.setAdOnItemClickListener(this);


				} else {
					Logger.info("lfp", "ads==null");
				}
			}
			consumed = false;
		}
		return consumed;
	}

	@Override
	public MenuItem ensureContext(){
		// Keeps the base fallback to the application context, then returns a menu item titled
		// after this tab.
		super.ensureContext();
		return new MenuItem(getTitle());
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.error("HomeFragment", "TAG HomeFragment onResume");
		// Marks this tab as the current one on each resume.
		MainActivity.currFragTag = "首页";
	};	
	
	@Override
	public void onStop() {
		super.onStop();
		Logger.error("HomeFragment", "TAG ContactsFragment onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.error("HomeFragment", "TAG ContactsFragment onDestroy");
	}

	@Override
	public void onItemSelected(int position) {
		// position indexes the banners array passed to the popup.
		if(banners!=null){
			BannerItem item = banners[position];
    		try {
				// Inner and none link types open the content URL in ShowHtml, with an empty title
				// when none is set; outer links do nothing, and any exception is only printed.
				if(BannerItem.LINK_TYPE_INNER.equals(item.getBannerLinkType())||BannerItem.LINK_TYPE_NONE.equals(item.getBannerLinkType())){
					Intent it = new Intent(getActivity(), ShowHtml.class);
					it.putExtra("ShowHtml_Title_Key", item.getLinkTitle()==null?"":item.getLinkTitle());
					it.putExtra("ShowHtml_Html_Path_Key", item.getContentUrl());
					this.getActivity().startActivity(it);
				}else if(BannerItem.LINK_TYPE_OUTER.equals(item.getBannerLinkType())){
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
