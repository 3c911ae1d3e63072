/*
 * Shows a merchant's collected registration details for confirmation and submits them to the
 * server. readIntentData fills the fields from the launching Intent. onCreate then reveals the
 * optional province, city and sub-bank rows, closes the screen when a required value or photo path
 * is missing, and gives the next button a ConfirmUploadClickListener. doUpload replaces any held
 * task with a new SwipeResult task. uploadPhoto sends one picture and uploadInfo the text fields,
 * and both judge the server reply the same way. goToSuccess records the checking status and moves
 * on to UploadSuccess, while onStop cancels any task still held.
 */
package com.midario.pos.hp;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.midario.framework.AmountFormatter;
import com.midario.framework.ClientEngine;
import com.midario.framework.NetworkSender;
import com.midario.framework.ResponseParser;
import com.midario.framework.task.HexUtils;
import com.midario.framework.task.ImageLoader;
import com.midario.framework.task.MyAsyncTask;
import com.midario.zztong.hp.entity.PhotoType;
import com.midario.zztong.hp.log.Logger;
import com.midario.zztong.hp.model.MenuItem;
import com.midario.zztong.hp.util.MerchantStatus;
import com.midario.zztong.hp.util.UploadStateManager;

import script.lua.core.vm.DataNode;

import java.util.Hashtable;
import java.util.zip.CRC32;

public class ConfirmUploadInfo extends ZZTong {

    static final String TAG = ConfirmUploadInfo.class.getSimpleName();

    /**
     * Decides in goToSuccess whether csn is put into the Intent for UploadSuccess.
     */
    boolean hasCsn = false;

    /**
     * Photo locations read from the Intent under the PhotoType constant names; uploadPhoto accepts
     * either an http URL or a local path here.
     */
    String frontPath;// 身份证正面
    String backPath;// 身份证反面
    String inHandPath;// 手持身份证
    String shopPicPath;
    String busLicPath;// 营业执照

    private String userName; // 姓名
    private String certNo; // 身份证
    private String shopName; // 商户名称
    private String cardNumber; // bank_card_number
    /**
     * Unlike the name and card fields, bankCode and subBankCode are sent as plain text in
     * uploadInfo.
     */
    private String bankCode = null; // bankRelation、
    private String subBankCode = null; // bankRelation、
    private TextView openingProvinceView;
    private TextView openingCityView;
    private TextView subBankView;
    private View openingProvinceLayout;
    private View openingCityLayout;
    private View subBankLayout;
    private ImageView openingProvinceLine;
    private ImageView openingCityLine;
    private ImageView openingSubBankLine;

    private String bankName = null; // bankRelation、
    private String subBankName = null; // bankRelation、
    private String provinceId = null;
    private String provinceName = null;
    private String areaId = null;
    private String areaName = null;
    /**
     * The task started by doUpload; null before the first doUpload and again after cancelUpload.
     */
    private MyAsyncTask<Void, PhotoType, Integer> uploadTask;

    /**
     * Declared volatile so a write on one thread is seen by others without locking.
     */
    volatile boolean isUploading = false;
    volatile boolean isChecking = false;
    volatile boolean isCancelled = false;
    volatile boolean isCompleted = false;
    volatile boolean isDestroyed = false;

    @Override
    public MenuItem getTitleBarConfig() {
        return new MenuItem(getString(StringResourceIds.comfirm_compose_base_info_title), true);
    }

    /**
     * Sent through AmountFormatter.crypt in uploadInfo, and passed on to UploadSuccess only when
     * hasCsn is true.
     */
    String csn;
    /**
     * The reference is dropped after cancel, so a second call, or a call with no task, does
     * nothing; doUpload and onStop both call this.
     */
    private void cancelUpload() {
        if (uploadTask != null) {
            Logger.info("ssss", "cancel task");
            uploadTask.cancel(true);
            uploadTask = null;
        }
    }
    /**
     * 上传图片信息到指定的服务器
     */
    boolean uploadPhoto(String uri, PhotoType photoType, CRC32 crc) {
        // Returns true only when the server accepted the picture. A negative respCode, a non-empty
        // respErrMsg, missing respData, an unparsable body or a non-empty errMessage each give
        // false.
        Logger.info(TAG, "upload url:" + uri);
        byte[] data;
        Hashtable<String, String> params = new Hashtable<String, String>();

        String userId = UploadStateManager.getCardSerial();
        String channel = ClientEngine.backupServerUrl;
        // picType is the enum ordinal, so reordering the PhotoType constants changes the number
        // the server receives for every photo.
        int picType = photoType.ordinal();

        // Remote images are fetched as raw bytes; local ones are decoded to a bitmap and
        // re-encoded by HexUtils.bitmapToBytes with the argument 200.
        if (ImageLoader.isHttpUrl(uri)) {
            Logger.info(TAG, "uploadPhoto isHttpUrl(uri)");
            data = ImageLoader.getInstance(this).loadBytes(uri);
        } else {
            Logger.info(TAG, "uploadPhoto isNotHttpUrl(uri)");
            data = HexUtils.bitmapToBytes(ImageLoader.getInstance(this).loadBitmap(uri, uri), 200);
        }

        Logger.info(TAG,
                "  CommonUtils.getBitmapBytes after" + photoType + " size: " + data.length / 1024);
        // The checksum is taken over the same bytes that go into the request, using the caller's
        // CRC32, so it matches what is sent rather than the source file.
        String picCheck = HexUtils.crcHex(crc, data);
        // copy to param. pic's not included
        params.put("picCheck", picCheck);
        // The card serial is passed through AmountFormatter.crypt; channel and picType go as they
        // are.
        params.put("account", AmountFormatter.getInstance().crypt(userId, 1, null));
        params.put("channel", channel);
        params.put("picType", String.valueOf(picType));
        Logger.info("time", "uploadPhoto: after prepare data" + SystemClock.elapsedRealtime()
                + " " + photoType.toString());
        // 添加一张图片
        Hashtable<String, Object> response = NetworkSender.uploadPic("zztUploadPicInfo.do", params, data);
        Logger.info("time",
                "uploadPhoto: after response data" + SystemClock.elapsedRealtime() + " "
                        + photoType.toString());

        int respCode = (Integer) response.get("respCode");
        String errMsg = (String) response.get("respErrMsg");

        if (respCode < 0 || !TextUtils.isEmpty(errMsg)) {
            return false;
        }

        byte[] respData = (byte[]) response.get("respData");
        if (respData == null) {
            return false;
        }
        DataNode nodes = ResponseParser.parseLuaTableMode(respData, false);
        if (nodes == null) {
            return false;
        } else {
            // Only a parsed reply with an empty errMessage counts as success; a server message is
            // first handed to hasServerError together with the raw response.
            String errorDesc = (String) nodes.getValue("errMessage");
            if (!TextUtils.isEmpty(errorDesc)) {
                hasServerError(response);
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Sends the text profile and returns true only when the reply passes the same checks as
     * uploadPhoto. Phone, name, certificate number, shop name, card number and csn pass through
     * AmountFormatter.crypt, while channel and the fixed type "1" go as plain text.
     */
    final boolean uploadInfo(boolean isTestCard) {
        Logger.info("time", "uploadInfo: before prepare data" + SystemClock.elapsedRealtime());
        Hashtable<String, String> params = new Hashtable<String, String>();
        String phoneNo = UploadStateManager.getTerminalNo();
        String name = userName;
        String certno = certNo;
        String shop_name = shopName;
        String card_num = cardNumber;
        String bankCodeString = bankCode;
        String subBankCodeString = subBankCode;
        String channel = ClientEngine.backupServerUrl;

        params.put("phone", AmountFormatter.getInstance().crypt(phoneNo, 1, null));
        params.put("name", AmountFormatter.getInstance().crypt(name, 1, null));
        params.put("certNo", AmountFormatter.getInstance().crypt(certno, 1, null));
        params.put("shopName", AmountFormatter.getInstance().crypt(shop_name, 1, null));
        params.put("cardNum", AmountFormatter.getInstance().crypt(card_num, 1, null));
        // bankCode can be added without a check because hasRequiredInfo demands it; Hashtable.put
        // throws on a null value.
        params.put("bankCode", bankCodeString);

        params.put("channel", channel);
        params.put("type", "1");
        // Province, area and sub-bank are optional, so their keys are left out entirely when
        // empty, which also keeps null values out of the Hashtable.
        if (!TextUtils.isEmpty(provinceId)) {
            params.put("provinceId", String.valueOf(provinceId));
        }
        if (!TextUtils.isEmpty(areaId)) {
            params.put("areaId", String.valueOf(areaId));
        }
        if (!TextUtils.isEmpty(subBankCodeString)) {
            params.put("subBankCode", subBankCodeString);
        }
        // A test card sends an empty imageType; otherwise the business-licence ordinal is sent,
        // again tied to the order of the PhotoType constants.
        if (isTestCard) {
            params.put("imageType", "");
        } else {
            params.put("imageType", String.valueOf(PhotoType.BUS_LIC.ordinal()));
        }
        Logger.info("ComfirmUploadInfo", "mCsn:" + csn);
        params.put("csn", AmountFormatter.getInstance().crypt(csn, 1, null));
        putLocation(params, true);
        Logger.info("time", "uploadInfo: before after data" + SystemClock.elapsedRealtime());
        params.put("newBankFlag", defaultPage);
        Hashtable<String, Object> response = NetworkSender.connect("zztUCInfo.do", params);
        Logger.info("time", "uploadInfo: after getData" + SystemClock.elapsedRealtime());
        int respCode = (Integer) response.get("respCode");
        String errMsg = (String) response.get("respErrMsg");

        if (respCode < 0 || !TextUtils.isEmpty(errMsg)) {
            return false;
        }

        byte[] respData = (byte[]) response.get("respData");
        if (respData == null) {
            return false;
        }
        DataNode nodes = ResponseParser.parseLuaTableMode(respData, false);
        if (nodes == null) {
            return false;
        } else {
            String errorDesc = (String) nodes.getValue("errMessage");
            if (!TextUtils.isEmpty(errorDesc)) {
                // Only this review-in-progress message is shown to the user in a dialog; any other
                // errMessage makes the call fail without a dialog.
                if (errorDesc.contains("资料已审核中")) {
                    showDialogWithListener(ConfirmUploadInfo.this, null, errorDesc, false, null);
                }
                return false;
            } else {
                return true;
            }
        }

    }

    /**
     * A missing extra leaves its field null. The photo extras are keyed by the PhotoType constant
     * names, so the launching screen must use those same keys.
     */
    private void readIntentData() {
        Intent intent = getIntent();
        userName = intent.getStringExtra("name");
        certNo = intent.getStringExtra("certNo");
        shopName = intent.getStringExtra("shopName");
        cardNumber = intent.getStringExtra("cardNum");
        bankCode = intent.getStringExtra("bankCode");
        bankName = intent.getStringExtra("bankName");
        subBankCode = intent.getStringExtra("subBankCode");
        subBankName = intent.getStringExtra("subBankName");
        frontPath = intent.getStringExtra(PhotoType.FRONT.toString());
        backPath = intent.getStringExtra(PhotoType.BACK.toString());
        inHandPath = intent.getStringExtra(PhotoType.INHAND.toString());
        shopPicPath = intent.getStringExtra(PhotoType.SHOPPIC.toString());
        busLicPath = intent.getStringExtra(PhotoType.BUS_LIC.toString());
        provinceId = intent.getStringExtra("provinceId");
        provinceName = intent.getStringExtra("provinceName");
        areaId = intent.getStringExtra("areaId");
        areaName = intent.getStringExtra("areaName");
    }

    /**
     * Fills the rows that are always shown; the optional location and sub-bank rows are handled in
     * onCreate.
     */
    private void showUserInfo() {
        TextView textView = (TextView) findViewById(ViewIds2.tb_user_name);
        textView.setText(userName);
        textView = (TextView) findViewById(ViewIds2.tb_certno);
        textView.setText(certNo);
        textView = (TextView) findViewById(ViewIds2.tb_shop_name);
        textView.setText(shopName);
        textView = (TextView) findViewById(ViewIds2.tb_card_no);
        textView.setText(cardNumber);
        textView = (TextView) findViewById(ViewIds2.tb_main_bank_name);
        textView.setText(bankName);

    }

    // 营业执照图片不在必填项之内
    private boolean hasRequiredInfo() {
        // All five text values, bankCode and the front, back, in-hand and shop photo paths must be
        // non-empty; location and sub-bank values may be absent.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(certNo)
                || TextUtils.isEmpty(shopName) || TextUtils.isEmpty(cardNumber)
                || TextUtils.isEmpty(bankName) || TextUtils.isEmpty(bankCode)
                || TextUtils.isEmpty(frontPath) || TextUtils.isEmpty(backPath)
                || TextUtils.isEmpty(inHandPath) || TextUtils.isEmpty(shopPicPath)) {
            return false;
        }
        return true;
    }

    /**
     * Any earlier task is cancelled first, so at most one task is held in uploadTask. A new
     * SwipeResult task is started only when checkNetwork returns false; otherwise nothing is
     * started.
     */
    final void doUpload() {
        Logger.info("time", "doUpload:" + SystemClock.elapsedRealtime());

        cancelUpload();
        if (!checkNetwork(this)) {
            uploadTask = new SwipeResult(this);
            uploadTask.execute();
        }// end of if
    }

    /**
     * Saves shopName as the merchant number and sets the status to CHECKING before leaving.
     * finish() removes this screen, so back from UploadSuccess does not return here.
     */
    final void goToSuccess() {
        UploadStateManager.setMerchantNo(shopName);
        UploadStateManager.setStatus(MerchantStatus.CHECKING);
        Intent intent = new Intent(this, UploadSuccess.class);
        if (hasCsn) {
            intent.putExtra("csn", csn);
        }
        ZZTong.dgTrade = true;
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place when the base
        // onCreate runs.
        setContentView(LayoutIds.confirm_upload);
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this window is visible, so the device does not sleep during an
        // upload.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        readIntentData();
        openingProvinceView = (TextView) findViewById(ViewIds2.tb_opening_province);
        openingCityView = (TextView) findViewById(ViewIds2.tb_opening_city);
        subBankView = (TextView) findViewById(ViewIds2.tb_sub_bank_name);
        openingProvinceLayout = findViewById(ViewIds2.opening_province);
        openingCityLayout = findViewById(ViewIds2.opening_city);
        subBankLayout = findViewById(ViewIds2.open_sub_bank);
        openingProvinceLine = (ImageView) findViewById(ViewIds2.opening_province_line);
        openingCityLine = (ImageView) findViewById(ViewIds2.opening_city_line);
        openingSubBankLine = (ImageView) findViewById(ViewIds2.opening_sub_bank_line);
        // Each optional row is shown only when both its id and its display name arrived; otherwise
        // it keeps the visibility given in the layout.
        if (!TextUtils.isEmpty(provinceId) && !TextUtils.isEmpty(provinceName)) {
            openingProvinceLayout.setVisibility(View.VISIBLE);
            openingProvinceView.setText(provinceName);
            openingProvinceLine.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(areaId) && !TextUtils.isEmpty(areaName)) {
            openingCityLayout.setVisibility(View.VISIBLE);
            openingCityView.setText(areaName);
            openingCityLine.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(subBankCode) && !TextUtils.isEmpty(subBankName)) {
            subBankLayout.setVisibility(View.VISIBLE);
            subBankView.setText(subBankName);
            openingSubBankLine.setVisibility(View.VISIBLE);
        }
        // finish() only schedules closing, so the rest of onCreate still runs and fills the views
        // with whatever values arrived.
        if (!hasRequiredInfo()) {
            Logger.error(TAG, "miss upload data!");
            finish();
        }
        showUserInfo();
        findViewById(ViewIds2.nextButton).setOnClickListener(new ConfirmUploadClickListener(this));
    }

    @Override
    protected void onStart() {
        // GPS is checked on every start, before the base onStart runs.
        checkGpsEnabled(true);
        super.onStart();
    }

    @Override
    protected void onStop() {
        Logger.info("ssss", "onStop");
        // A task started by doUpload is cancelled when the screen is hidden; coming back requires
        // another doUpload.
        cancelUpload();
        super.onStop();
    }


}
