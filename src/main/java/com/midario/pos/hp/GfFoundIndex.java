/*
 * Shows a fund landing screen in one of two modes chosen from server data: a banner gallery with a
 * buy button when a banner list is present, or the user's income figures with purchase and
 * redemption buttons when account info parses. onCreate parses the bytes in the intent extra
 * indexData into the banners, charts and userActInfo fields, then bindViews looks up the views and
 * refreshViews lays them out. A line chart shows one of up to two series, switched by two tab
 * buttons. Purchase and redemption clicks send a request whose respData is handed to a child
 * activity started with request code 105; when that returns result 104 the index is fetched again,
 * and handleResponse re-parses it and calls refreshViews.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import script.lua.core.vm.DataNode;

import com.midario.framework.ClientEngine;
import com.midario.framework.HpLog;
import com.midario.framework.ResponseParser;
import com.midario.framework.task.HexUtils;
import com.midario.framework.util.NumberUtils;
import com.midario.zztong.hp.config.ZZTConfig;
import com.midario.zztong.hp.model.Banner;
import com.midario.zztong.hp.model.ChartData;
import com.midario.zztong.hp.model.MenuItem;
import com.midario.zztong.hp.model.UserActInfo;
import com.midario.card.ui.AdGallery;
import com.midario.card.ui.AdPopup;
import com.midario.card.ui.AlertHelper;
import com.midario.card.ui.ItemSelectListener;
import com.midario.card.ui.LineChart;

import java.util.Hashtable;
import java.util.Vector;

public class GfFoundIndex extends ZZTong implements ItemSelectListener {
    /**
     * Static screen size, filled in by bindViews before refreshViews uses it for
     * the ad popup and the chart height.
     */
    public static int screenWidth;
    public static int screenHeight;
    private ImageView recordsImage;
    private Button recentlyIncomeBtn, millionCopiesBtn, buyNowBtn, purchaseBtn, ransomBtn;
    private TextView yesterdayIncomeText, totalMoneyText, recentMillionIncomeText,
            recentWeekIncomeText, recentMonthIncomeText, recentAllIncomeText, incomeResultsText;
    // 昨日收益，累计收益,近一周收益、近一月收益、近成立以来收益，收益记录
    private RelativeLayout chartDescLayout, adLayout, boughtBtnLayout;
    private LinearLayout incomeLayout, notBoughtLayout, boughtLayout;// 未购买，购买成功两个页面背景布局
    private LineChart incomeChart;
    /**
     * Parsed banner list; onItemSelected indexes it directly with the position it receives.
     */
    private Banner[] banners;
    private ChartData[] charts;
    private UserActInfo userActInfo;
    /**
     * Selects the layout mode in refreshViews: true only after userActInfo parsed and the same
     * data held no banner list.
     */
    private boolean hasUserInfo;
    /**
     * Kept so that the next refreshViews can remove the old gallery root from adLayout before it
     * adds a new one.
     */
    private AdPopup adGalleryHelper;
    private AdGallery adGallery;

    /**
     * Starts in the not-bought mode with no data; parseIndexData fills these fields before the
     * first refreshViews.
     */
    public GfFoundIndex() {
        banners = null;
        charts = null;
        userActInfo = null;
        hasUserInfo = false;
    }

    /**
     * Throws NumberFormatException when any element fails to parse as a float, and returns null
     * on other failures. An empty list yields an empty array.
     */
    private float[] parseFloatArray(DataNode paramArrayRoot) {
        try {
            Vector<?> list = ResponseParser.toVector(paramArrayRoot);
            float[] tempFloatArray = new float[list.size()];
            for (int i = 0; i < list.size(); i++) {
                // Each element is turned into text with toString and then parsed, so a number or a
                // numeric string both work: 3.5 or "3.5" gives 3.5f.
                tempFloatArray[i] = Float.parseFloat(list.get(i).toString());
            }
            return tempFloatArray;
        } catch (NumberFormatException e) {
            throw e;
        } catch (Exception e) {
            HpLog.logError("fyang", "getFloatArrayFromTable fail");
        }
        return null;
    }

    /**
     * Returns a list node's elements as strings. If any element is not a String, the cast fails
     * and the catch block returns null. An empty list gives an empty array.
     */
    public String[] parseStringArray(DataNode paramArrayRoot) {
        try {
            Vector<?> list = ResponseParser.toVector(paramArrayRoot);
            String[] tempStringArray = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                tempStringArray[i] = ((String) list.get(i)).toString();
            }
            return tempStringArray;
        } catch (Exception e) {
            HpLog.logError("fyang", "getArrayFromTable fail");
        }
        return null;
    }

    /**
     * Builds one Banner per sub-table from its contentUrl and coverUrl values and also stores the
     * array in the banners field. On any exception it logs, shows a failure dialog with
     * GfFoundIndexCancelListener, and returns null, which callers then assign to banners.
     */
    private Banner[] parseBanners(DataNode adRoot) {
        try {
            Vector<DataNode> adList = ResponseParser.getSubTables(adRoot);
            banners = new Banner[adList.size()];
            for (int i = 0; i < adList.size(); i++) {
                DataNode node = adList.get(i);
                Banner banner = new Banner((String) node.getValue("contentUrl"),
                        (String) node.getValue("coverUrl"));
                banners[i] = banner;
            }
            return banners;
        } catch (Exception e) {
            HpLog.logError("fyang", "getBannerList fail");
            String noadtext = "数据解析错误,请稍后重新尝试";
            showDialogWithListener(GfFoundIndex.this,
                    getResources().getString(StringResourceIds.deal_fail), noadtext, false,
                    new GfFoundIndexCancelListener(this));
        }
        return null;
    }

    /**
     * Builds one ChartData per sub-table from its xdescs labels, values series, chartId and
     * chartDesc, and stores the array in charts as it goes. Only a NumberFormatException, which
     * parseFloatArray rethrows, is caught here; that case shows a failure dialog with
     * GfFoundIndexDismissListener and returns null. Other exceptions reach the caller.
     */
    private ChartData[] parseCharts(DataNode chartsRoot) {
        try {
            Vector<DataNode> dataList = ResponseParser.getSubTables(chartsRoot);
            charts = new ChartData[dataList.size()];
            for (int i = 0; i < dataList.size(); i++) {
                DataNode node = dataList.get(i);
                // A null label array from parseStringArray is stored in the chart as it is.
                ChartData data = new ChartData(0, 0, 0, 0,
                        parseStringArray((DataNode) node.getValue("xdescs")), null,
                        parseFloatArray((DataNode) node.getValue("values")),
                        (String) node.getValue("chartId"), (String) node.getValue("chartDesc"));
                charts[i] = data;
            }
            return charts;
        } catch (NumberFormatException e) {
            HpLog.logError("fyang", "getChartList fail");
            String nochartdata = "数据解析错误,请稍后重新尝试";
            showDialogWithListener(GfFoundIndex.this,
                    getResources().getString(StringResourceIds.deal_fail), nochartdata, false,
                    new GfFoundIndexDismissListener(this));

        }
        return null;
    }

    /**
     * Reads ten values from the account node: nine pass through NumberUtils.normalize and
     * Integer.parseInt, and tenTousandsIncomeing is kept as a String. A NumberFormatException is
     * logged and yields null, which callers treat as no account info. Only that exception is
     * caught, so any other exception reaches the caller.
     */
    public static UserActInfo parseUserActInfo(DataNode actInfo) {
        UserActInfo account = null;
        try {
            int activedVolume = Integer.parseInt(NumberUtils.normalize(actInfo
                    .getValue("yesterDayReturn").toString())); // 昨日收益
            int lastDayChange = Integer
                    .parseInt(NumberUtils.normalize(actInfo.getValue("newnet").toString()));

            int custVolume = Integer.parseInt(NumberUtils.normalize(actInfo
                    .getValue("avaliableRetrun").toString()));
            int lastMonthChange = Integer.parseInt(NumberUtils.normalize(actInfo.getValue(
                    "todayPaymentRequestAmount").toString()));
            int lastWeekChange = Integer.parseInt(NumberUtils.normalize(actInfo
                    .getValue("todayPaymentSuccAmount").toString()));
            int unactiveVolume = Integer.parseInt(NumberUtils.normalize(actInfo
                    .getValue("avaliableCash").toString())); // 可用余额
            int lastHalfYearChange = Integer.parseInt(NumberUtils.normalize(actInfo
                    .getValue("totalRetrunAmount").toString()));
            int lastYearChange = Integer.parseInt(NumberUtils.normalize(actInfo
                    .getValue("lastWeekRetrunAmount").toString())); // 近一周收益
            int sinceFoundingChange = Integer.parseInt(NumberUtils.normalize(actInfo.getValue(
                    "lastMonthRetrunAmount").toString())); // 近一月收益
            // Shown later as raw text; a value that is not a String makes this cast throw.
            String weekAverageIncome = (String) actInfo
                    .getValue("tenTousandsIncomeing");

            account = new UserActInfo(activedVolume, lastDayChange, custVolume, lastMonthChange,
                    lastWeekChange, unactiveVolume, lastHalfYearChange, lastYearChange,
                    sinceFoundingChange, weekAverageIncome);
        } catch (NumberFormatException e1) {
            HpLog.logError("fyang", "getUserAccount fail");
        }
        return account;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters. parseIndexData parses the intent data first, and
        // bindViews then binds the views and calls refreshViews, which reads
        // charts and banners or userActInfo.
        setContentView(LayoutIds.gffound_index);
        super.onCreate(savedInstanceState);
        parseIndexData();
        bindViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        HpLog.logError("fyang", "onResume");
    }

    @Override
    public void onHomeKey() {
        super.onHomeKey();

    }

    /**
     * Banner data takes precedence. When a banner list exists, the account node is not read and
     * the screen takes the not-bought mode. With neither key present, hasUserInfo stays false from
     * the constructor. Charts are parsed separately from the mode.
     */
    private void parseIndexData() {
        if (getIntent() != null) {
            DataNode json = ResponseParser.parseLuaTableMode(
                    getIntent().getByteArrayExtra("indexData"), persistent);
            DataNode bannerListRoot = (DataNode) json.getValue("banner");
            DataNode chartListRoot = (DataNode) json.getValue("charts");
            if (bannerListRoot != null) {
                banners = parseBanners(bannerListRoot);
                hasUserInfo = false;
            } else {
                DataNode userInfoRoot = (DataNode) json.getValue("userActInfo");
                if (userInfoRoot != null) {
                    userActInfo = parseUserActInfo(userInfoRoot);
                    hasUserInfo = userActInfo != null;
                }

            }
            if (chartListRoot != null) {
                charts = parseCharts(chartListRoot);
            }
        }

    }

    private void bindViews() {
        // Read before refreshViews runs, because the gallery and chart sizes are computed from
        // these static fields.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        adLayout = (RelativeLayout) findViewById(ViewIds2.rl_advertisement);

        incomeLayout = (LinearLayout) findViewById(ViewIds2.ll_income);

        recordsImage = (ImageView) findViewById(ViewIds2.image_records);
        recordsImage.setPadding(0, 0, 25, 0);
        yesterdayIncomeText = (TextView) findViewById(ViewIds2.guangfa_yesterday_income_money);
        totalMoneyText = (TextView) findViewById(ViewIds2.guangfa_all_money);
        recentlyIncomeBtn = (Button) findViewById(ViewIds2.btn_recently_income);
        millionCopiesBtn = (Button) findViewById(ViewIds2.btn_million_copies_of_income);
        chartDescLayout = (RelativeLayout) findViewById(ViewIds2.rl_chartDesc);

        incomeChart = (LineChart) findViewById(ViewIds2.linechart);

        notBoughtLayout = (LinearLayout) findViewById(ViewIds2.ll_user_not_buy);
        buyNowBtn = (Button) findViewById(ViewIds2.btn_buy_now);

        boughtLayout = (LinearLayout) findViewById(ViewIds2.ll_user_had_buy);
        recentMillionIncomeText = (TextView) findViewById(ViewIds2.recently_million_copies_of_income_money);
        recentWeekIncomeText = (TextView) findViewById(ViewIds2.recently_week_income_money);
        recentMonthIncomeText = (TextView) findViewById(ViewIds2.recently_month_income_money);
        recentAllIncomeText = (TextView) findViewById(ViewIds2.recently_all_income_money);

        incomeResultsText = (TextView) findViewById(ViewIds2.income_and_ransom_results);

        boughtBtnLayout = (RelativeLayout) findViewById(ViewIds2.rl_user_had_buy_btn);
        purchaseBtn = (Button) findViewById(ViewIds2.btn_purchase);
        ransomBtn = (Button) findViewById(ViewIds2.btn_ransom);

        // First layout pass; handleResponse calls refreshViews again after the index is reloaded.
        refreshViews(hasUserInfo);
    }

    /**
     * Chart parts are skipped when charts is null or empty. The second chart is optional. The
     * bought mode needs userActInfo, and the not-bought mode needs banners.
     */
    private void refreshViews(boolean hasAccountInfo) {
        // Tab labels come from each chart's chartDesc; when that chart is missing, a label keeps
        // its layout text.
        if (charts != null && charts.length > 0) {
            recentlyIncomeBtn.setText(charts[0].getChartDesc());
        }
        if (charts != null && charts.length > 1) {
            millionCopiesBtn.setText(charts[1].getChartDesc());
        }

        if (hasAccountInfo) {
            // 已购买
            adLayout.setVisibility(View.GONE);
            incomeLayout.setVisibility(View.VISIBLE);
            notBoughtLayout.setVisibility(View.GONE);
            boughtLayout.setVisibility(View.VISIBLE);
            boughtBtnLayout.setVisibility(View.VISIBLE);
            incomeResultsText.setVisibility(View.GONE);
            // Integer amounts are divided by 100 before formatting, so a stored 12345 is passed to
            // formatAmount as 123.45.
            yesterdayIncomeText
                    .setText(HexUtils.formatAmount(Double.parseDouble(userActInfo.getYesterdayIncome() + "") / 100));
            totalMoneyText
                    .setText(HexUtils.formatAmount(Double.parseDouble(userActInfo.getTotalMoney() + "") / 100));

            // This figure is shown as the raw server string, without the divide-by-100 formatting.
            recentMillionIncomeText.setText(userActInfo.getTenThousandsIncome());
            recentWeekIncomeText
                    .setText(HexUtils.formatAmount(Double.parseDouble(userActInfo.getWeekIncome() + "") / 100));
            recentMonthIncomeText
                    .setText(HexUtils.formatAmount(Double.parseDouble(userActInfo.getMonthIncome() + "") / 100));
            recentAllIncomeText
                    .setText(HexUtils.formatAmount(Double.parseDouble(userActInfo.getAllIncome() + "") / 100));
        } else {
            // 未成功或无任何信息
            incomeLayout.setVisibility(View.GONE);
            // The gallery auto-scrolls only with more than one banner. Each call replaces the
            // previous AdPopup root in adLayout.
            if (adGalleryHelper != null) {
                adLayout.removeView(adGalleryHelper.getRoot());
            }
            adGalleryHelper = new AdPopup(GfFoundIndex.this, banners, 2000L,
                    banners != null && banners.length > 1, screenWidth, screenHeight);

            adLayout.addView(adGalleryHelper.getRoot());
            adGallery = adGalleryHelper.getGallery();
            // Gallery item callbacks arrive in onItemSelected, which uses the index on banners.
            adGallery.setAdOnItemClickListener(this);
            notBoughtLayout.setVisibility(View.VISIBLE);
            boughtLayout.setVisibility(View.GONE);
            boughtBtnLayout.setVisibility(View.GONE);
        }
        // Runs in both modes. The chart fills the screen width, and its height is a third of the
        // screen minus a sixtieth using integer division: on a 1920-pixel screen, 640 - 32 = 608
        // pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth,
                screenHeight / 3 - screenHeight / 60);
        incomeChart.setLayoutParams(params);
        // The first series is the one shown by default.
        if (charts != null && charts.length > 0) {
            incomeChart.setData(charts[0].getXDescs(), charts[0].getValues());
        }

        // Listeners are set on every refresh; setOnClickListener replaces the previous listener,
        // so repeated calls do not stack.
        incomeResultsText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        recordsImage.setOnClickListener(this);
        recentlyIncomeBtn.setOnClickListener(this);
        millionCopiesBtn.setOnClickListener(this);
        buyNowBtn.setOnClickListener(this);
        incomeResultsText.setOnClickListener(this);
        purchaseBtn.setOnClickListener(this);
        ransomBtn.setOnClickListener(this);
    }

    @Override
    public void onItemSelected(int i) {
        // Precondition: banners is non-null and i is a valid position in it. The banner's
        // contentUrl opens in ShowHtml under the index title.
        openHtml(getString(StringResourceIds.guangfa_index_title),
                banners[i].getContentUrl());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 105 is the request code passed when PurchaseFundActivity or RedeemFundActivity is
        // started in handleResponse. Only that request returning 104 reloads the index, and the
        // reply is handled under zztGFFundIndex.do.
        if (requestCode == 105 && resultCode == 104) {
            Hashtable<String, String> reqData = new Hashtable<String, String>();
            reqData.put("channel", ClientEngine.backupServerUrl);
            reqData.put("clientChannel", ZZTConfig.seed);
            reqData.put("productCode", "HLC");
            sendRequestWithFlag(this, "zztGFFundIndex.do",
                reqData, true);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        Intent intent = new Intent();
        startActivity(intent);
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    /**
     * Shared by the banner pages and the help link; the title and address travel as intent extras.
     */
    void openHtml(String title, String url) {
        Intent intent = new Intent(this, ShowHtml.class);
        intent.putExtra("ShowHtml_Title_Key", title);
        intent.putExtra("ShowHtml_Html_Path_Key", url);
        startActivity(intent);
    }

    @Override
    public MenuItem getTitleBarConfig() {
        ImageView helpBtn = new ImageView(this);
        helpBtn.setBackgroundResource(DrawableIds.guangfa_help);
        helpBtn.setOnClickListener(new GfFoundHelpClickListener(this));
        // -1 by -1 is MATCH_PARENT in both directions, and the help icon gets a 15-pixel right
        // margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
        params.setMargins(0, 0, 15, 0);
        return new MenuItem(getString(StringResourceIds.guangfa_index_title), true, helpBtn,
                params);
    }

    /**
     * The redemption and payment builders send the same channel, clientChannel and product code
     * HLC. They differ only in the action name, which handleResponse uses to choose the screen to
     * open.
     */
    private void requestRedemptionInfo() {
        Hashtable<String, String> reqdata = new Hashtable<String, String>();
        reqdata.put("channel", ClientEngine.backupServerUrl);
        reqdata.put("clientChannel", ZZTConfig.seed);
        reqdata.put("productCode", "HLC");
        sendRequest(this, "zztRedemptionInfo.do", reqdata);
    }

    private void requestPaymentInfo() {
        Hashtable<String, String> reqdata = new Hashtable<String, String>();
        reqdata.put("channel", ClientEngine.backupServerUrl);
        reqdata.put("clientChannel", ZZTConfig.seed);
        reqdata.put("productCode", "HLC");
        sendRequest(this, "zztGFPaymentInfo.do", reqdata);
    }

    @Override
    public void onClick(View v) {
        // The first chart tab needs at least one chart and the second needs at least two;
        // otherwise the click changes nothing. Buy now and purchase both send the payment info
        // request.
        int i = v.getId();
        if (i == ViewIds2.image_records) {
            HpLog.logError("fyang", "跳转到交易记录页面");
            startActivity(new Intent(this, GfFoundTransactionRecords.class));
        } else if (i == ViewIds2.btn_recently_income && charts != null && charts.length > 0) {
            chartDescLayout.setBackgroundResource(DrawableIds.guangfa_taba1);
            HpLog.logError("-----------",
                    "chartArray[0].getValues():" + charts[0].getValues());
            incomeChart.setData(charts[0].getXDescs(), charts[0].getValues());
            incomeChart.invalidate();
        } else if (i == ViewIds2.btn_million_copies_of_income) {
            if (charts != null && charts.length > 1) {
                chartDescLayout
                        .setBackgroundResource(DrawableIds.tguangfa_taba2);
                incomeChart.setData(charts[1].getXDescs(), charts[1].getValues());
                incomeChart.invalidate();
            }

        } else if (i == ViewIds2.btn_buy_now) {
            requestPaymentInfo();
        } else if (i == ViewIds2.income_and_ransom_results) {
            openHtml(getString(StringResourceIds.guangfa_user_help),
                    getString(StringResourceIds.guangfa_fund_help_url));
        } else if (i == ViewIds2.btn_purchase) {
            requestPaymentInfo();
        } else if (i == ViewIds2.btn_ransom) {
            requestRedemptionInfo();
        }

    }

    @Override
    public boolean handleResponse(String actionName,
                                  Hashtable<String, Object> inparam, boolean progress,
                                  DialogInterface.OnClickListener listener) {
        // A true result from the base handler ends here with setResult(0) and true. Otherwise the
        // action name picks the follow-up, and the progress dialog is dismissed in either case.
        boolean result = super.handleResponse(actionName, inparam, progress,
                listener);
        HpLog.logError("fyang", "super netresponse result" + result);
        dismissProgressDialog();
        if (result) {
            setResult(0);
            return true;
        } else {
            if (actionName.equals("zztGFPaymentInfo.do")) {
                byte[] response = (byte[]) inparam.get("respData");
                // Without respData no screen opens; otherwise the raw bytes go to the purchase
                // screen under the extra key data.
                if (response != null) {
                    Intent intent = new Intent(this, PurchaseFundActivity.class);
                    intent.putExtra("data", response);
                    startActivityForResult(intent, 105);
                }
            } else if (actionName.equals("zztRedemptionInfo.do")) {
                byte[] response = (byte[]) inparam.get("respData");
                if (response != null) {
                    Intent intent = new Intent(this, RedeemFundActivity.class);
                    intent.putExtra("data", response);
                    startActivityForResult(intent, 105);
                }
            } else if (actionName.equals("zztGFFundIndex.do")) {

                byte[] response = (byte[]) inparam.get("respData");
                // Parses the reloaded index the same way parseIndexData does. When neither the
                // banner nor the account key is present, hasUserInfo and userActInfo keep their
                // earlier values. charts also keeps its earlier value when the charts key is
                // absent.
                DataNode json = ResponseParser.parseLuaTableMode(response, persistent);
                DataNode bannerListRoot = (DataNode) json.getValue("banner");
                DataNode chartListRoot = (DataNode) json.getValue("charts");
                String responseCode = (String) json
                        .getValue("responseCode");
                String errmsg = (String) json
                        .getValue("errMessage");

                if (bannerListRoot != null) {
                    banners = parseBanners(bannerListRoot);
                    hasUserInfo = false;
                } else {
                    DataNode userInfoRoot = (DataNode) json
                            .getValue("userActInfo");
                    if (userInfoRoot != null) {
                        userActInfo = parseUserActInfo(userInfoRoot);
                        hasUserInfo = userActInfo != null;
                    }
                }
                if (chartListRoot != null) {
                    charts = parseCharts(chartListRoot);
                }
                refreshViews(hasUserInfo);
                // The alert shows only when the server sent both a response code and a message and
                // no chart list.
                if (errmsg != null && responseCode != null
                        && chartListRoot == null) {
                    AlertHelper.showAlert(this,
                            getString(StringResourceIds.tip),
                            errmsg == null ? getString(StringResourceIds.guangfa_system_error)
                                    : errmsg, true);

                }
            }
        }
        // Every path past the base handler's false result returns false, including the ones that
        // opened a new screen.
        return false;
    }
}
