/*
 * Service tab that shows a grid of entry keys and a banner slider. onCreate picks the keys from
 * HomeEntry.keys (indices 1 and 2, plus 13 unless the channel seed is "FASTBILL") and requests
 * banners. onCreateView builds the grid once and reuses the same view on later calls. The banner
 * answer arrives in handleResponse, which builds an AdPopup inside the banner container, and
 * banner taps come back through onItemSelected. Grid taps go through ServiceItemClickListener,
 * which passes the key at the tapped position to the inherited onItemClick.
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

import com.midario.framework.ClientEngine;
import com.midario.framework.ResponseParser;
import com.midario.pos.hp.LayoutIds;
import com.midario.pos.hp.MainActivity;
import com.midario.pos.hp.ShowHtml;
import com.midario.pos.hp.ViewIds2;
import com.midario.zztong.hp.config.ZZTConfig;
import com.midario.zztong.hp.model.BannerItem;
import com.midario.zztong.hp.model.HomeEntry;
import com.midario.zztong.hp.model.MenuItem;
import com.midario.card.ui.AdGallery;
import com.midario.card.ui.AdPopup;
import com.midario.card.ui.ItemSelectListener;
import com.midario.zztong.hp.log.Logger;

import java.util.ArrayList;
import java.util.Hashtable;

@SuppressLint("NewApi")
public class ServiceFragment extends BaseFragment implements ItemSelectListener {

    protected RelativeLayout bannerContainer;
    /**
     * Keys shown in the grid; the adapter and ServiceItemClickListener both index this list, so
     * their positions match.
     */
    ArrayList<String> serviceItems = null;
    /**
     * Starts as an empty array and is replaced by the banner response.
     */
    private BannerItem[] banners = new BannerItem[0];
    private AdPopup bannerSlider = null;
    private AdGallery adGallery = null;

    /**
     * Needs contentView inflated and serviceItems filled by onCreate. It sets bannerContainer,
     * which the banner handler later fills.
     */
    private void initViews() {


        bannerContainer = (RelativeLayout) contentView.findViewById(ViewIds2.banner_news_container);
        gridView = (GridView) contentView.findViewById(ViewIds2.serviceGridView);
        adapter = new HomeGridAdapter(this, context);
        gridView.setAdapter(adapter);
        adapter.setItems(serviceItems);
        gridView.setOnItemClickListener(new ServiceItemClickListener(this));
    }

    @Override
    public String getTitle() {
        return "微服务";
    }

    @Override
    public boolean handleResponse(String action, Hashtable<String, Object> data, boolean silent,
                                  DialogInterface.OnClickListener negativeClickListener, boolean packed) {

        // The base class handles the response first; when it returns true, this handler stops.
        boolean suspendSend = super.handleResponse(action, data, silent, negativeClickListener, packed);
        if (suspendSend) {
            return true;
        }

        if (action.equals("getBannersByChannel.do")) {
            byte[] respData = (byte[]) data.get("respData");
            script.lua.core.vm.DataNode respNode = ResponseParser.parseLuaTableMode(respData, packed);
            // With no parsed table, a single fixed banner is used instead, so the slider still has
            // one item.
            if (respNode == null) {
                BannerItem _item = new BannerItem();
                banners = new BannerItem[1];
                _item.setCoverUrl("http://www.banners.example/web/MPOSBanners/BannerResources/newversionintroduction.png");
                _item.setLinkTitle("示例金融");
                _item.setContentUrl("http://www.banners.example/web/MPOSBanners/LinkURLResources/newversionintroductiondetail.png");
                _item.setBannerLinkType("1");
                banners[0] = _item;
            } else {
                String itemsString = (String) respNode.getValue("items");
                banners = BannerItem.parseBannerList(respNode, itemsString);
            }

            // The slider is built only when there is at least one banner, and its boolean argument
            // is true only when there are several. bannerContainer must already be set by
            // initViews.
            if (banners != null && banners.length > 0) {
                bannerSlider = new AdPopup(getActivity(), banners, 5000L, banners.length > 1, screenWidth, screenHeight);
                bannerContainer.addView(bannerSlider.getRoot());
                adGallery = bannerSlider.getGallery();
                adGallery.setAdOnItemClickListener(this);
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
    public void onItemSelected(int position) {
        if (banners != null) {

            // position indexes banners directly, the same array the slider was built from.
            BannerItem item = banners[position];
            try {
                // Inner and none link types open the content URL in ShowHtml, with an empty title
                // when none is set; outer links do nothing.
                if (BannerItem.LINK_TYPE_INNER.equals(item.getBannerLinkType()) || BannerItem.LINK_TYPE_NONE.equals(item.getBannerLinkType())){
                    Intent intent = new Intent(getActivity(), ShowHtml.class);
                    intent.putExtra("ShowHtml_Title_Key", item.getLinkTitle() == null ? "" : item.getLinkTitle());
                    intent.putExtra("ShowHtml_Html_Path_Key", item.getContentUrl());
                    getActivity().startActivity(intent);
                } else if (BannerItem.LINK_TYPE_OUTER.equals(item.getBannerLinkType())){
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * 获取轮播图信息
     */
    public void requestBanners() {
        // Sent with showTab "02"; the answer is handled in handleResponse under
        // getBannersByChannel.do.
        Hashtable<String, String> toSend = new Hashtable<String, String>();
        toSend.put("clientChannel", ZZTConfig.seed);
        toSend.put("channel", ClientEngine.backupServerUrl);
        toSend.put("showTab", "02");
        activity.sendRequestWithFlag(activity, "getBannersByChannel.do", toSend, true);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        itemsByKey = HomeEntry.createEntries();
        serviceItems = new ArrayList<String>();
        serviceItems.add(HomeEntry.keys[1]);
        serviceItems.add(HomeEntry.keys[2]);
        // The entry at index 13 is left out for the FASTBILL seed.
        if (!ZZTConfig.seed.equals("FASTBILL")) {
            serviceItems.add(HomeEntry.keys[13]);
        }


        // Banners are requested here, before onCreateView, yet the handler depends on
        // bannerContainer, which initViews sets.
        requestBanners();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.error("ServiceFragment", "TAG ServiceFragment onCreateView");

        // An existing view is detached from its old parent before being returned, because Android
        // allows a view only one parent. initViews runs only on the first inflation, so the grid
        // state is kept.
        if (contentView != null) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
        } else {
            contentView = (ViewGroup) inflater.inflate(LayoutIds.fragment_service, container, false);
            initViews();
        }

        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.error("ServiceFragment", "TAG ServiceFragment onDestroy");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.error("ServiceFragment", "TAG ServiceFragment onResume");
        // Same label as getTitle.
        MainActivity.currFragTag = "微服务";
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.error("ServiceFragment", "TAG ServiceFragment onStop");
    }

}
