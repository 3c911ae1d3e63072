/*
 * Manages up to nine qualification photo slots: it shows photos already on the server, takes new
 * ones and uploads them. onCreate requests the server's preview list, and handleResponse copies
 * the parsed PicInfo entries into photoItems and refreshes the grid adapter. A camera result
 * arrives in onActivityResult, which writes pendingPhotoUri into the slot at selectedIndex. The
 * upload button starts UploadQualificationTask only when some slot holds a "file:" URI.
 * uploadPhoto carries out one image upload: it compresses the image, adds a CRC check string and
 * reports whether the server accepted it.
 */
package com.midario.pos.hp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.midario.framework.AmountFormatter;
import com.midario.framework.ClientEngine;
import com.midario.framework.NetworkSender;
import com.midario.framework.ResponseParser;
import com.midario.framework.ui.QuailficationPhotoView;
import com.midario.framework.task.HexUtils;
import com.midario.framework.task.MyAsyncTask;
import com.midario.zztong.hp.config.ZZTConfig;
import com.midario.zztong.hp.log.Logger;
import com.midario.zztong.hp.model.MenuItem;
import com.midario.zztong.hp.model.PicInfo;
import com.midario.card.ui.QualificationGridView;
import com.midario.zztong.hp.util.UploadStateManager;
import com.midario.zztong.hp.util.BitmapCompressor;

import script.lua.core.vm.DataNode;

import java.util.Hashtable;
import java.util.zip.CRC32;

public class T0QualificationActivity extends ZZTong {

    QuailficationPhotoView previewView;

    private QualificationGridView photoGrid;

    private QualificationPhotoAdapter photoAdapter;

    Uri pendingPhotoUri;

    /**
     * Fixed at nine slots, where null means an empty slot. handleResponse writes server entries by
     * index, so the server list must hold at most nine.
     */
    PicInfo[] photoItems = new PicInfo[9];

    /**
     * Index of the slot that the next camera result is written into.
     */
    int selectedIndex = 0;

    private MyAsyncTask<PicInfo, Integer, Integer> uploadTask; // 上传图片

    /**
     * onActivityResult compares the request code against this value to recognise the camera
     * result.
     */
    int pickRequestCode = 1;

    /**
     * 
     * @param localAbsPath
     *            图片路径
     * @param crc
     *            特征值
     * @return 是否上传成功
     */
    boolean uploadPhoto(String localAbsPath, CRC32 crc) { // 上传照片
        boolean succeed = false;
        Hashtable<String, String> params = new Hashtable<String, String>();
        // These three parameters match those in requestSubmittedPhotos, with the card serial
        // encrypted through AmountFormatter.
        params.put("account", AmountFormatter.getInstance().crypt(UploadStateManager.getCardSerial(), 1, null));
        params.put("clientChannel", ZZTConfig.seed);
        params.put("channel", ClientEngine.backupServerUrl);

        // 使用压缩方式传递图片
        byte[] data = BitmapCompressor.compressImage(localAbsPath, 480, 800, 200);

        // data.length / 1024 uses integer division, so 1500 bytes is logged as 1kb.
        Log.i("result", "压缩后大小：" + data.length / 1024 + "kb");

        // 计算特征码
        String check = HexUtils.crcHex(crc, data);
        params.put("picCheck", check);

        Hashtable<String, Object> ret = NetworkSender.uploadPic("uploadMerchantPic.do", params, data);
        // respCode is unboxed in the comparison below, so the result map must contain it.
        Integer respCode = (Integer) ret.get("respCode");
        String respErrMsg = (String) ret.get("respErrMsg");

        if (respCode >= 0 && TextUtils.isEmpty(respErrMsg)) {
            byte[] respData = (byte[]) ret.get("respData");
            if (null != respData) {
                DataNode node = ResponseParser.parseLuaTableMode(respData, false);
                if (null != node) {
                    String errMessage = (String) node.getValue("errMessage");
                    Logger.info("rsilva", "em:" + errMessage);
                    if (!TextUtils.isEmpty(errMessage)) {
                        hasServerError(ret);
                    } else {
                        succeed = true;
                    }
                }
            }
        }
        return succeed;
    }

    final void requestSubmittedPhotos() { // 从服务器获取已提交的文件
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("account", AmountFormatter.getInstance().crypt(UploadStateManager.getCardSerial(), 1, null));
        params.put("clientChannel", ZZTConfig.seed);
        params.put("channel",ClientEngine.backupServerUrl);
        // The reply comes back into handleResponse under the action "getMerchantPicPreview.do".
        this.sendRequestWithFlag(this, "getMerchantPicPreview.do", params, true);
    }

    private void initPhotoGrid() {
        this.findViewById(ViewIds2.upLoadPic).setOnClickListener(this);

        photoGrid = (QualificationGridView) this.findViewById(ViewIds2.myGridView);
        photoAdapter = new QualificationPhotoAdapter(this, this);

        photoGrid.setAdapter(photoAdapter);
    }

    private void startUpload() {

        // 跳出，上传图片数据
        Logger.info("time", "doUpload:" + SystemClock.elapsedRealtime());
        // Any running upload is cancelled first, so a second press leaves only the new task.
        this.cancelUpload();
        if (!checkNetwork(this)) {
            uploadTask = new UploadQualificationTask(this);
            uploadTask.execute(new PicInfo[0]);
        }
    }

    private void cancelUpload() {
        if (uploadTask != null) {
            uploadTask.cancel(true);
            uploadTask = null;
        }
    }

    private boolean hasPhotoSelected() {
        boolean hasPhoto = false;
        for (PicInfo pic : photoItems) {
            if (pic != null && pic.picUrl != null && pic.picUrl.length() > 0) {
                String uri = pic.picUrl;
                if (uri.contains("file:")) {
                    hasPhoto = true;
                    break;
                }
            }
        }
        return hasPhoto;
    }

    @Override
    public boolean handleResponse(String action, Hashtable<String, Object> result, boolean scrollBack,
            DialogInterface.OnClickListener close) {

        // The progress dialog is dismissed for every action before dispatching.
        dismissProgressDialog();
        if ("getMerchantPicPreview.do".equals(action)) { // 服务器端获取照片
            // 成功,刷新GridView
            Logger.info("rsilva", "Do_getMerchantPicPreview");
            byte[] respData = (byte[]) result.get("respData");

            DataNode node = ResponseParser.parseLuaTableMode(respData, persistent);
            if (null != node) {
                String items = (String) node.getValue("items");
                Logger.info("rsilva", "items=" + items);
                PicInfo[] items2 = PicInfo.parsePics(node, items);
                // When the server returns n entries, slots 0 to n-1 are overwritten and the rest
                // cleared; for example, 3 entries fill slots 0 to 2 and set 3 to 8 to null. A null
                // or empty list leaves photoItems as it was, but the grid is still refreshed.
                if (null != items2 && items2.length > 0) {
                    for (int i = 0; i < items2.length; ++i) {
                        photoItems[i] = items2[i];
                    }
                    for (int i = items2.length; i < photoItems.length; ++i) {
                        photoItems[i] = null;
                    }

                }
                photoAdapter.notifyDataSetChanged();
            }
        } else if ("deleteMerchantPicById.do".equals(action)) {
            // 删除图片
            Logger.info("rsilva", "Do_deleteMerchantPicById");
            byte[] data = (byte[]) result.get("respData");
            DataNode node = ResponseParser.parseLuaTableMode(data, persistent);
            if (null != node) {
                String emstr = (String) node.getValue("errMessage");
                if (emstr != null && emstr.length() > 0) {
                    Toast toast = Toast.makeText(this, emstr, Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(this, "删除成功！", Toast.LENGTH_SHORT);
                    toast.show();

                }
            }
        }
        // Returns false for every action.
        return false;
    }

    @Override
    public MenuItem getTitleBarConfig() {

        return new MenuItem(this.getString(StringResourceIds.tilte_qualification), true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { // 拍照成功后回调函数

        // A photo is kept only on RESULT_OK, with pickRequestCode and a pending URI. An existing
        // slot keeps its PicInfo object and only its picUrl is replaced, so its other fields stay.
        super.onActivityResult(requestCode, resultCode, data);

        if (Activity.RESULT_OK == resultCode) {
            // 照相结束回调
            if (requestCode == pickRequestCode && pendingPhotoUri != null) {
                // 将照片显示到界面
                String uri = pendingPhotoUri.toString();
                Logger.info("rsilva", "uri=" + uri);
                if (photoItems[selectedIndex] == null) {

                    photoItems[selectedIndex] = new PicInfo(uri);

                } else {
                    photoItems[selectedIndex].picUrl = uri;
                }
                previewView.setPic(uri);
            }
        }
        // These lines run for every result, so the grid refreshes, ZZTConfig.running is cleared
        // and pendingPhotoUri is dropped even after a cancelled capture.
        photoAdapter.notifyDataSetChanged();
        ZZTConfig.running = false;
        Logger.error("nberg", "ZZTConfig.isActive: " + ZZTConfig.running);
        pendingPhotoUri = null;
    }

    /**
     * 照片上传点击事件
     */
    @Override
    public void onClick(View v) {

        super.onClick(v);
        if (v.getId() == ViewIds2.upLoadPic) {

            if (hasPhotoSelected()) {

                this.startUpload();
            } else {
                Toast.makeText(this, StringResourceIds.updload_newimg, Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // photoAdapter is created in initPhotoGrid after the preview request is sent.
        // handleResponse calls notifyDataSetChanged on it, so it must be set by the time the reply
        // is handled.
        setContentView(LayoutIds.activity_qualification);
        super.onCreate(savedInstanceState);
        this.requestSubmittedPhotos();
        this.initPhotoGrid();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

}
