/*
 * Lets the user choose a card-swiper model from an audio tab or a Bluetooth tab. Each tab has a
 * single-choice list built from resource arrays of names and model numbers, filled by deferred
 * tasks that bindViews posts. Tab clicks change selectType and swap which list and which tip text
 * are visible. NextClickListener reads the checked row and reports it to the listener set through
 * setOnSelectClick.
 */
package com.midario.card.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.midario.framework.task.HexUtils;
import com.midario.pos.hp.DrawableIds;
import com.midario.pos.hp.LayoutIds;
import com.midario.pos.hp.StringResourceIds;
import com.midario.pos.hp.SwiperIds;
import com.midario.pos.hp.ViewIds2;
import com.midario.zztong.hp.adapter.IconListAdapter;

public class SwiperSelectView extends LinearLayout implements View.OnClickListener {

    /**
     * 连接刷卡器的提示信息。
     */
    private TextView tipsView;

    /**
     * 内容的滚动视图。
     */
    private ScrollView scrollView;

    /**
     * 语音设备以及蓝牙设备选项。
     */
    private LinearLayout tabLayout = null;

    /**
     * 当语音或者设备选项被选中时，需要显示的相应的设备列表的父布局。
     */
    private RelativeLayout listParent = null;
    private TextView voiceTab, bluetoothTab = null;

    /**
     * 选择的连接类型，有音频(1)和蓝牙(2)两种。
     */
    int selectType = 1;

    /**
     * 音频设备的名称。
     */
    String[] voiceTypes = null;

    /**
     * 音频设备的型号。
     */
    int[] voiceModels = null;

    /**
     * 音频设备列表。
     */
    ListView voiceListView;

    private int voiceIcon = SwiperIds.voice_swiper_icon;

    /**
     * 蓝牙设备的名称。
     */
    String[] bluetoothTypes = null;

    /**
     * 蓝牙设备的型号。
     */
    int[] bluetoothModels = null;

    /**
     * 蓝牙设备列表。
     */
    ListView bluetoothListView;

    private int bluetoothIcon = SwiperIds.bluetooth_swiper_icon;

    /**
     * 主要的内容视图。
     */
    private View rootView = null;

    /**
     * 当前视图上下文
     **/
    Context context;

    /**
     * 用户选择刷卡器控件事件监听
     **/
    OnSwiperTypeSelectListener listener;

    /**
     * The type is stored before bindViews, because bindViews uses it to pick the tab background,
     * the tips and which list is built first.
     */
    public SwiperSelectView(Context context, int type) {
        super(context);
        this.selectType = type;
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(LayoutIds.swiper_select, null);
        bindViews(rootView);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Row i of this list matches voiceTypes[i] and voiceModels[i], which NextClickListener relies
     * on when it maps a checked row to a model.
     */
    final void initVoiceList() {
        voiceTypes = getStringArray(SwiperIds.voice_swiper_type);
        voiceModels = getIntArray(SwiperIds.voice_swiper_model);
        voiceIcon = SwiperIds.voice_swiper_icon;
        voiceListView = createListView();
        IconListAdapter adapter = new IconListAdapter(context, voiceTypes, voiceIcon);
        voiceListView.setAdapter(adapter);
        setListViewHeightBasedOnChildren(voiceListView);
        listParent.addView(voiceListView);
        voiceListView.setVisibility(selectType == 1 ? VISIBLE : GONE);
    }

    private void bindViews(View rootView) {

        scrollView = (ScrollView) rootView.findViewById(ViewIds2.swiper_scrollView);
        tipsView = (TextView) rootView.findViewById(ViewIds2.swiper_tips_tv);
        tabLayout = (LinearLayout) rootView.findViewById(ViewIds2.tabs_llo1);
        // tab_two is the background for the audio tab and tab_one for the Bluetooth tab, the same
        // as in onClick.
        tabLayout.setBackgroundResource(selectType == 1 ? DrawableIds.tab_two : DrawableIds.tab_one);
        listParent = (RelativeLayout) rootView.findViewById(ViewIds2.listview_parent);

        voiceTab = (TextView) rootView.findViewById(ViewIds2.tabs_voice);
        bluetoothTab = (TextView) rootView.findViewById(ViewIds2.tabs_buolth);

        voiceTab.setOnClickListener(this);
        bluetoothTab.setOnClickListener(this);
        tabLayout.setOnClickListener(this);

        // Both lists are built later on the UI thread, the one for the current type with delay 0
        // and the other after 10 ms. Until both tasks have run, the list fields are null, and
        // updateVisibility and NextClickListener read them.
        postDelayed(new VoiceListInitTask(this), selectType == 1 ? 0 : 10);
        postDelayed(new BluetoothListInitTask(this), selectType == 2 ? 0 : 10);

        tipsView.setText(selectType == 1 ? StringResourceIds.connect_swipe_tips_voice :
                StringResourceIds.connect_swipe_tips_bluetooth);

        rootView.findViewById(ViewIds2.nextButton).setOnClickListener(
                HexUtils.throttle(1000, new NextClickListener(this)));

        scrollView.smoothScrollTo(0, 0);
    }

    private String[] getStringArray(int swiperArrayId) {
        return getResources().getStringArray(swiperArrayId);
    }

    /**
     * Works like initVoiceList for the Bluetooth arrays; its rows line up with bluetoothTypes and
     * bluetoothModels.
     */
    final void initBluetoothList() {
        bluetoothTypes = getStringArray(SwiperIds.bluetooth_swiper_type);
        bluetoothModels = getIntArray(SwiperIds.bluetooth_swiper_model);
        bluetoothIcon = SwiperIds.bluetooth_swiper_icon;
        bluetoothListView = createListView();
        IconListAdapter adapter = new IconListAdapter(context, bluetoothTypes, bluetoothIcon);
        bluetoothListView.setAdapter(adapter);
        setListViewHeightBasedOnChildren(bluetoothListView);
        listParent.addView(bluetoothListView);
        bluetoothListView.setVisibility(selectType == 2 ? VISIBLE : GONE);
    }

    private int[] getIntArray(int param) {
        return getResources().getIntArray(param);
    }

    /**
     * Shows the list and tip text for selectType; a type other than 1 or 2 leaves both lists as
     * they are and shows the Bluetooth tip.
     */
    private void updateVisibility() {
        if (selectType == 1) {
            bluetoothListView.setVisibility(GONE);
            voiceListView.setVisibility(VISIBLE);
        } else if (selectType == 2) {
            voiceListView.setVisibility(GONE);
            bluetoothListView.setVisibility(VISIBLE);
        }

        tipsView.setText(selectType == 1 ? StringResourceIds.connect_swipe_tips_voice :
                StringResourceIds.connect_swipe_tips_bluetooth);
    }

    private ListView createListView() {
        ListView listView = new ListView(context);
        listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        listView.setBackgroundColor(Color.WHITE);
        listView.setCacheColorHint(Color.BLACK);
        // Single-choice mode lets getCheckedItemPosition report the tapped row, or -1 before any
        // tap.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setSelector(android.R.color.transparent);
        return listView;
    }

    public int getSelectDiviceType() {
        return selectType;
    }

    @Override
    public void onClick(View v) {
        // A click on the tab bar itself matches neither id, so selectType stays the same and only
        // the visibility is refreshed.
        if (v.getId() == ViewIds2.tabs_voice) {
            selectType = 1;
            tabLayout.setBackgroundResource(DrawableIds.tab_two);
        } else if (v.getId() == ViewIds2.tabs_buolth) {
            selectType = 2;
            tabLayout.setBackgroundResource(DrawableIds.tab_one);
        }
        updateVisibility();
    }

    /**
     * 根据列表子项的高度设置ListView的高度
     *
     * @param listView 要动态设置高度列表视图控件
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter != null) {
            int totalHeight = 0;

            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                // Each row is built fresh and measured with measure(0, 0), which leaves width and
                // height unconstrained, and the row heights are summed.
                View itemView = adapter.getView(i, null, listView);
                itemView.measure(0, 0);
                totalHeight += itemView.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Dividers sit only between rows, hence count minus one: three rows of 120 px with 2
            // px dividers give 364 px.
            params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
            listView.setLayoutParams(params);
        }
    }

    public void setOnSelectClick(OnSwiperTypeSelectListener lis) {
        listener = lis;
    }

    /**
     * Only stores the type, which NextClickListener reads at once; the tab background, visible
     * list and tips change only after the next tab click.
     */
    public void setSelectDiviceType(int type) {
        this.selectType = type;
    }
}
