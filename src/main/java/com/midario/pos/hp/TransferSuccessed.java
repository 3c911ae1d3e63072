/*
 * Shows the receipt of a successful transfer from the "bill" extra and drives what happens after
 * it. connectState, read from the "action" extra and defaulting to 7, selects the mode. In mode 8
 * the user must sign: SignatureActivity returns under request code 1, and uploadSignature then
 * sends the signature and a rendered image of the receipt to uploadSign.do. In mode 7 a stored
 * receipt image is loaded, or a supplementary camera photo can be uploaded under request code
 * 2048. handleResponse routes each server reply, and a successful signature upload can trigger a
 * first-purchase request whose result handlePurchaseResult shows. Printing goes through the
 * current swiper.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.midario.framework.AmountFormatter;
import com.midario.framework.ClientEngine;
import com.midario.framework.ResponseParser;
import com.midario.framework.swiper.SwiperFactory;
import com.midario.framework.task.DateUtils;
import com.midario.framework.task.HexUtils;
import com.midario.framework.task.ImageLoader;
import com.midario.zztong.hp.util.CardImages;
import com.midario.zztong.hp.util.UploadStateManager;
import com.midario.zztong.hp.config.ZZTConfig;
import com.midario.zztong.hp.log.Logger;
import com.midario.zztong.hp.model.MenuItem;
import com.midario.zztong.hp.model.PurchaseStatus;
import com.midario.zztong.hp.model.TransactionInfo;
import com.midario.zztong.hp.swiper.SwiperUtils;
import com.midario.card.ui.AlertHelper;
import com.midario.card.ui.TextViewTTF;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.zip.CRC32;

import script.lua.core.vm.DataNode;

public class TransferSuccessed extends ZZTong {

	private static final String TAG = TransferSuccessed.class.getSimpleName();

	/**
	 * Deserialized in onCreate and read by almost every later step, so it must be set before any
	 * click or result handler runs.
	 */
	TransactionInfo bill;

	private ImageView signatureView;
	private View billView;
	ScrollView scrollView;
	protected View printView;
	/**
	 * A single CRC32 instance, created in onCreate and used for both the signature and the receipt
	 * checksums in uploadSignature.
	 */
	private CRC32 crc;
	private  ImageView unionPayView;
	private  ImageView visaView;
	private  ImageView alipayView;
	private  ImageView wechatView;
	private Button supplementButton;
	/**
	 * Set once a camera photo upload has been started, so updateSupplementButton stops offering
	 * the supplement button.
	 */
	private boolean uploaded = false;
	/**
	 * Set from the signature result in onActivityResult.
	 */
	String phone;

	/**
	 * 高亮所选的支付方式图标
	 */
	private void selectPayType(int type) {
		// Types 1 to 4 each highlight one icon, and any other value changes nothing. Type 4 uses a
		// different drawable from the other three.
		if (1== type) {
			unionPayView.setBackgroundResource(DrawableIds.select_pay);
		}else if(2== type){
			visaView.setBackgroundResource(DrawableIds.select_pay);
		}else if(3== type){
			alipayView.setBackgroundResource(DrawableIds.select_pay);
		}else if(4== type){
			wechatView.setBackgroundResource(DrawableIds.select_card_bg);
		}
	}
	/**
	 * Holds the latest decoded signature. It is recycled and replaced each time a new signature
	 * comes back, and stays null until the first one does.
	 */
	protected Bitmap signatureBitmap;

	void uploadSignature(Bitmap signBitmap,String phone) {
		// The supplement button, the signature container and the resign button are all locked
		// before the wait dialog appears, so nothing can be tapped twice while the upload runs.
		supplementButton.setVisibility(View.GONE);

        findViewById(ViewIds2.signature_container).setClickable(false);
		findViewById(ViewIds2.resignButton).setVisibility(View.GONE);
		showMessageDialog(this, getResources().getString(StringResourceIds.pleasewait));
		Hashtable<String, String> data = new Hashtable<String, String>();
		data.put("channel", ClientEngine.backupServerUrl);

		byte[] signbt;
		// With no signature, a white bitmap the size of signatureView is encoded instead, so the
		// request always carries a sign image.
		if (signBitmap == null) {
			// 没有签名时上传一张空白图片
			Canvas cas = new Canvas();
			// This relies on signatureView having been laid out. A zero width or height here would
			// make createBitmap fail.
			Bitmap signbmp = Bitmap.createBitmap(signatureView.getWidth(),
					signatureView.getHeight(), Bitmap.Config.RGB_565);
			cas.setBitmap(signbmp);
			cas.save(Canvas.ALL_SAVE_FLAG);

			cas.drawColor(Color.WHITE);

			cas.restore();
			signbt = HexUtils.bitmapToBytes(signbmp);
			signbmp.recycle();
		} else {
			signbt = HexUtils.bitmapToBytes(signBitmap);
		}

		// If no bytes could be produced, the method stops before any request is built or sent.
		if (null == signbt || 0 == signbt.length) {
			Logger.error(TAG, "Cannot get signature bitmap!");
			return;
		}
		// The phone parameter shadows the field. Only a non-empty number is passed through
		// AmountFormatter.crypt and added as "phone".
		if (!TextUtils.isEmpty(phone)) {
			phone = AmountFormatter.getInstance().crypt(phone, 1, null);
			data.put("phone", phone);
		}

		// The same bytes feed both the hex payload and its CRC32 hex, which lets the receiver
		// check "sign" against "signCheck".
		String signatureHexStr = HexUtils.toHexString(signbt);
		String passwordCRC32 = HexUtils.crcHex(crc, signbt);
		String plainAccount = AmountFormatter.getInstance().crypt(
				UploadStateManager.getCardSerial(), 1, null);

		data.put("account", plainAccount);
		data.put("sign", signatureHexStr);
		data.put("signCheck", passwordCRC32);

		// When the view's drawing cache is null, the receipt is drawn into a fresh ARGB_8888
		// bitmap of the view's size and encoded from that.
		Bitmap billBitmap = billView.getDrawingCache();
		byte[] billBytes = null;
		if (billBitmap == null) {
			Logger.info(TAG, "getDrawingCache not work!");
			Bitmap billbm = Bitmap.createBitmap(billView.getWidth(), billView
					.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(billbm);
			billView.draw(c);
			billBytes = HexUtils.bitmapToBytes(billbm, 400);
			billbm.recycle();
		} else {
			billBytes = HexUtils.bitmapToBytes(billBitmap, 400);
		}
		// The request is sent only when the receipt image encodes to at least one byte. Otherwise
		// just an error is logged.
		if (null != billBytes) {
			if (billBytes.length != 0) {
				String billHex = HexUtils.toHexString(billBytes);
				String billCRC32 = HexUtils.crcHex(crc, billBytes);

				data.put("bill", billHex);
				data.put("billCheck", billCRC32);
				data.put("transTime", bill.getOrderNo());
				data.put("transSN", bill.getPayeeName());

				// In mode 7 the upload is marked with isRepair=1.
				if (7 == connectState) {
					Logger.error("FDL", "Do_UploadSig----isRepair =1");
					data.put("isRepair", "1");
				}
				// When sendRequest reports failure, the dialog is dismissed and the container
				// unlocked here. On success, handleResponse does the same for uploadSign.do.
				boolean success = sendRequest(this, "uploadSign.do", data);
				if (!success) {
					dismissProgressDialog();
          findViewById(ViewIds2.signature_container).setClickable(true);
				}
			} else {
				Logger.error(TAG, "Cannot get bill bitmap!");
			}
		} else {
			Logger.error(TAG, "Cannot get bill bitmap!");
		}

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// connectState is read before super.onCreate, so hasTitleBar, which tests it, already
		// gives the right answer during base-class setup.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.trans_successed_bill_up);
		scrollView = (ScrollView) findViewById(ViewIds2.transferScrollView);
	    connectState = getIntent().getByteExtra("action", (byte) 7);

		super.onCreate(savedInstanceState);
		TextView businessInformation = (TextView)findViewById(ViewIds2.businessInformation);//业务信息
		TextView businessNo = (TextView)findViewById(ViewIds2.business_no);//业务信息号
		TextView transferCardNo = (TextView)findViewById(ViewIds2.transfer_card_no);//转账卡号
		TextViewTTF txnType = (TextViewTTF)findViewById(ViewIds2.txn_type);//交易类型
		TextView batchNo = (TextView)findViewById(ViewIds2.batch_no);//交易流水号
		TextView dataTime = (TextView)findViewById(ViewIds2.date_time);//交易时间
		TextView amountNo = (TextView)findViewById(ViewIds2.amount_no);//交易金额

		// The same "bill" precondition applies as on the failure screen: its getters are used
		// directly.
		bill = (TransactionInfo) getIntent().getSerializableExtra("bill");
		businessInformation.setText(bill.getCreateTime());
		businessNo.setText(bill.getUpdateTime());
		String source="";
		if(!TextUtils.isEmpty(bill.getDescription())){
			source=" /"+bill.getDescription();
		}
		transferCardNo.setText(bill.getBankName()+source);
		txnType.setText(StringResourceIds.account_transfer);
		batchNo.setText(bill.getPayeeName());
		dataTime.setText(DateUtils.format(DateUtils.parseDate(bill.getOrderNo(), "yyyyMMddHHmmss"),
				"yyyy-MM-dd HH:mm:ss"));
		amountNo.setText(HexUtils.formatAmount(bill.getAmount()/100D));

		signatureView = (ImageView) findViewById(ViewIds2.iv_signature);
		View nextView = findViewById(ViewIds2.nextButton);
		supplementButton = (Button)findViewById(ViewIds2.supplementButton);
		supplementButton.setOnClickListener(this);
		// The next button's listener is wrapped in HexUtils.throttle with 1000, so rapid repeat
		// taps do not start printing again.
		nextView.setOnClickListener(HexUtils.throttle(1000,
				new PrintClickListener(this)));
		// The next button stays hidden until uploadSign.do answers with response code 0.
		nextView.setVisibility(View.GONE);
		billView = findViewById(ViewIds2.transactiondetails);
		findViewById(ViewIds2.resignButton).setVisibility(View.GONE);
		
		crc = new CRC32();
		printView = findViewById(ViewIds2.printButton);
		printView.setVisibility(View.GONE);
		// In mode 8, tapping the signature area starts signing. In mode 7, the bill's remark is
		// treated as the URI of a stored receipt image.
		if(8 ==connectState){
			findViewById(ViewIds2.signature_container).setOnClickListener(this);
        }else if(7 ==connectState){
			// A stored image replaces the rendered receipt view. Without one, the supplement entry
			// and the resign button are offered instead.
			String detailUri = bill.getRemark();
			Logger.error("detailUri","detailUri："+detailUri);
			if(!TextUtils.isEmpty(detailUri)){
				ImageView iv_detail = (ImageView) findViewById(ViewIds2.iv_detail);
				iv_detail.setVisibility(View.VISIBLE);
				ImageLoader.getInstance(this).load(detailUri, detailUri, new ImageLoadedCallback(iv_detail, this), false);
				findViewById(ViewIds2.transactiondetails).setVisibility(View.GONE);
			}else{
				updateSupplementButton();//打开补传照片入口
				findViewById(ViewIds2.resignButton).setVisibility(View.VISIBLE);
				findViewById(ViewIds2.resignButton).setOnClickListener(this);
			}
			// The bill's time field is loaded as an image URI when it is non-empty and the swiper
			// is a Bluetooth one. Printing is then wired to printView, which is left disabled.
			String time = bill.getTime();
			if (!TextUtils.isEmpty(time) && SwiperUtils.isBluetoothSwiper(this)) {
				// This local variable shadows the printView field and loads into the same
				// iv_detail view as the remark image.
				ImageView printView = (ImageView) findViewById(ViewIds2.iv_detail);
				ImageLoader.getInstance(this).load(time, time, new ImageLoadedCallback(printView, this), false);
				this.printView.setOnClickListener(this);
				this.printView.setEnabled(false);
			}
			findViewById(ViewIds2.tv_signature_hints).setVisibility(View.INVISIBLE);
        }
		//初始化支付方式图标
		unionPayView = (ImageView)findViewById(ViewIds2.img_unionpay);
		visaView = (ImageView)findViewById(ViewIds2.img_visa);
		alipayView = (ImageView)findViewById(ViewIds2.img_alipay);
		wechatView = (ImageView)findViewById(ViewIds2.img_wechat);
		selectPayType(1);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		// In mode 7 with no signature yet, a tap reloads the stored receipt image rather than
		// opening signing. Every other case starts SignatureActivity.
		if (id == ViewIds2.signature_container) {
			Logger.error("devuser", "没有拿到签购单图片");
			if(connectState == 7 && signatureBitmap == null){
				String detailUri= bill.getRemark();
				Logger.error("detailUri","detailUri："+detailUri);
				if(!TextUtils.isEmpty(detailUri)){
					ImageView iv_detail = (ImageView) findViewById(ViewIds2.iv_detail);
					iv_detail.setVisibility(View.VISIBLE);
					ImageLoader.getInstance(this).load(detailUri, detailUri, new ImageLoadedCallback(iv_detail, this), false);
					findViewById(ViewIds2.transactiondetails).setVisibility(View.GONE);
				}
			}else{
				startSignature();
			}

		} else if (id == ViewIds2.resignButton) {
			startSignature();
		} else if (id == ViewIds2.printButton) {
			printWithSwiper((Runnable)null);
		}else if (id == ViewIds2.supplementButton){
			// The camera chooser opens only when the bill has no image URL in requestId, the same
			// test updateSupplementButton uses.
			if (null!=bill && TextUtils.isEmpty(bill.getRequestId())) {
				showCameraChooser(false);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		// Camera result. fileUrl is non-null only on RESULT_OK with a "FileUrl" extra, so a cancel
		// or failure returns at the empty check below.
		case 2048:
			String fileUrl = null;
			if (resultCode==RESULT_OK){
				if(data != null && data.getStringExtra("FileUrl") != null)
				{
					fileUrl=data.getStringExtra("FileUrl");
					Logger.error("FDL","FileUrl"+data.getStringExtra("FileUrl")) ;
				}
				Logger.error("FDL","onActivityResult--保存成功 ");
			}else{
				Logger.error("FDL","onActivityResult--保存失败");
				fileUrl=null;
			}

			// This return also skips super.onActivityResult, which runs only for paths that reach
			// the break.
			if(TextUtils.isEmpty(fileUrl)){
				Logger.error("FDL","拍照取消----未返回");
				return;	
			}
			// The upload keys come from the bill: responseId as the transaction time, orderNo as
			// the account, payeeName as the serial and updateTime as the time. If any one is
			// empty, nothing is uploaded.
			String mTransTime=bill.getResponseId();
			String mTransSN=bill.getPayeeName();
			String mPlainAccount =bill.getOrderNo();
			String timeStr= bill.getUpdateTime();
			if(TextUtils.isEmpty(mTransTime)||TextUtils.isEmpty(mPlainAccount)||TextUtils.isEmpty(mTransSN)||TextUtils.isEmpty(timeStr)){
			
				Logger.error("FDL","mPlainAccount  Or transTime OrtransSN Or merchantcode isNull");
				return;
			}	
			Logger.error("FDL","开始上传");
			uploadCameraPic(fileUrl, mTransTime, mPlainAccount,mTransSN,timeStr, null, true, true);
			// Setting uploaded makes later updateSupplementButton calls keep the button hidden.
			this.uploaded = true;
			supplementButton.setVisibility(View.GONE);
			break;

		// Signature capture result, started by startSignature.
		case 1:

			// The previous signature is recycled before a new one is decoded, so at most one
			// decoded signature bitmap is held.
			if (RESULT_OK == resultCode) {
				if (signatureBitmap != null) {
					signatureBitmap.recycle();
					signatureBitmap = null;
				}
				// On RESULT_OK the result Intent is expected to carry the "signature" byte array.
				byte[] byteArray = data.getByteArrayExtra("signature");
				ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);
				signatureBitmap = BitmapFactory.decodeStream(bais);
				// 保存签名不为空
				if (null != signatureBitmap) {
					// When the view is not laid out yet, the size falls back to half the screen
					// width and a quarter of the screen height. A 1080x1920 screen gives 540x480.
					// If the screen size is unknown too, the fallback is 700x200.
					int signWidth = signatureView.getWidth(); // 签名控件宽高
					int signHeight = signatureView.getHeight();

					// 当控件宽高不可用时，取屏幕宽的二分之一、高的四分之一
					if (signWidth <= 0) {
						if (screenWidth > 0) {
							signWidth = screenWidth / 2;
						} else {
							signWidth = 700;
						}
					}
					if (signHeight <= 0) {
						if (screenHeight > 0) {
							signHeight = screenHeight / 4;
						} else {
							signHeight = 200;
						}
					}
					Logger.error("TAG", "TAG :width = " + signWidth
							+ "and height = " + signHeight);
					// 保存的签名缩放为控件的大小
					Bitmap scaledBitmap = Bitmap.createScaledBitmap(
							signatureBitmap, signWidth, signHeight, false);
					signatureView.setImageBitmap(scaledBitmap);

				} else {
					Logger.error(TAG, "signatureBitmap null");
				}

				View v = findViewById(ViewIds2.tv_signature_hints);
				v.setVisibility(View.GONE);
			} else {
				// On cancel, the hint is shown again only if no earlier signature exists. A kept
				// signature stays on screen.
				if (signatureBitmap == null) {
					View v = findViewById(ViewIds2.tv_signature_hints);
					v.setVisibility(View.VISIBLE);

				}
			}
			findViewById(ViewIds2.resignButton).setVisibility(View.GONE);
			// The phone defaults to "" when data is null, but getStringExtra can still return null
			// here.
			String phone = "";
			if (data != null) {
				phone = data.getStringExtra("phone");

			}
			this.phone = phone;

			// The scroll and refresh run 200 ms later, on the scroll view's message queue.
			scrollView.postDelayed(new ScrollAndRefreshTask(this), 200);

			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	final void requestFundIndex() {
		// Builds the fund-index request; its reply is handled in the zztGFFundIndex.do branch of
		// handleResponse.
		Hashtable<String, String> data = new Hashtable<String, String>();
		data.put("channel", ClientEngine.backupServerUrl);

		data.put("clientChannel", ZZTConfig.seed);

		String productCodes = "HLC";
		data.put("productCode", productCodes);

		sendRequestWithFlag(this, "zztGFFundIndex.do", data, true);
	}

	@Override
	public boolean handleResponse(String url, Hashtable<String, Object> data,
			boolean showError, DialogInterface.OnClickListener listener) {
		// The progress dialog is dismissed for every URL before routing.
		dismissProgressDialog();
		boolean success = true;
		byte[] respData;

		// updateSupplementButton runs first, so the supplement entry is refreshed whatever the
		// outcome.
		if ("uploadSign.do".equals(url)) {
			updateSupplementButton();
			boolean handled = super.handleResponse(url, data, showError,
					new ResponseCheckListener(this, data));
			// When the base class reports it has handled the reply, the container is unlocked for
			// a retry. Otherwise the body is parsed as a Lua table.
			if (handled) {
				findViewById(ViewIds2.signature_container).setClickable(true);
			} else {

				respData = (byte[]) data.get("respData");
				DataNode r = ResponseParser.parseLuaTableMode(respData, persistent);
				Object code = r.getValue("responseCode");

				// Success is a numeric responseCode equal to 0. The signature is then locked and
				// the next button shown. Any other code unlocks it and offers a confirm dialog.
				if (code instanceof Double
						&& 0 == Double.compare((Double) code, 0D)) {
					findViewById(ViewIds2.signature_container).setClickable(false);

					findViewById(ViewIds2.nextButton).setVisibility(View.VISIBLE);
				} else {
					findViewById(ViewIds2.signature_container).setClickable(true);
					showConfirmDialog(this, getString(StringResourceIds.tip), getString(StringResourceIds.save_fail), true, new RefreshClickListener(this), null);
				}

				// 广发：用户可购买且首笔金额大于0时，提交首笔购买
				if (ClientEngine.getInstance().getValue("guangfa_user_can_buy")!=null
					&&  ClientEngine.getInstance().getValue("guangfa_user_can_buy") instanceof Boolean
					&& (Boolean) ClientEngine.getInstance().getValue("guangfa_user_can_buy")){
					// This runs after both outcomes. It fires only when the can-buy flag in
					// ClientEngine is Boolean true. A stored first amount of 5000 gives 50.0,
					// which is above 0, so the raw 5000 is submitted.
					double ftAmount=(Double)ClientEngine.getInstance().getValue("guangfa_firstAmount")/100;
					if (ftAmount>0) {						
                            submitFirstPayment((Double)ClientEngine.getInstance().getValue("guangfa_firstAmount"));		
					}
					
				}
			}
			
		
		} else if ("zztGFPayment.do".equals(url)) {// 首次消费

			// For the payment reply, setResult(0) is called if the base class handled it.
			// Otherwise the purchase result is shown and false is returned.
			boolean isEin = super.handleResponse(url, data, showError, listener);

			if (isEin) {
				setResult(0);				
			}

			else {

				respData = (byte[]) data.get("respData");
				handlePurchaseResult(respData);
				success = false;
			}
		} else if ("zztGFFundIndex.do".equals(url)) {
			
		// Here responseCode is read as a String, unlike the Double checked for uploadSign.do.
		boolean isEin = super.handleResponse(url, data, showError, listener);

			if (isEin) {
				setResult(0);

			}

			else {

				respData = (byte[]) data.get("respData");
				DataNode d = ResponseParser.parseLuaTableMode(respData, persistent);
				String responseCode = (String) d.getValue("responseCode");
				String errMessage = (String) d.getValue("errMessage");
				DataNode chartsData = (DataNode) d.getValue("charts");

				// The fund-index screen opens only when both errMessage and responseCode are
				// absent and charts is present. It receives the raw response bytes, and this
				// activity finishes.
				if(errMessage==null&&responseCode== null && chartsData!=null){

					Intent indexIntent =new Intent();
					indexIntent= new Intent(this, GfFoundIndex.class);
					indexIntent.putExtra("indexData", respData);
					startActivity(indexIntent);
					finish();
				}else{
					// Without a server message, the generic system-error string is shown.
					if (errMessage==null){
						errMessage =getString(StringResourceIds.guangfa_system_error);

					}

					AlertHelper.showAlert(this, getString(StringResourceIds.tip), errMessage, true);
				} 
				success = false;
		}
		} else {
			// Any other URL is left to the base class, with no listener.
			success = super.handleResponse(url, data, showError, null);
		}
		// success stays true for uploadSign.do and is false whenever a payment or fund-index body
		// was parsed here.
		return success;
	}


	void runInBackgroundTask(Runnable printRunnable) {
		PrintReceiptTask printReceiptTask = new PrintReceiptTask(this,
				printRunnable);
		printReceiptTask.execute();
	}

	void printWithSwiper(Runnable afterPrinted) {
		// If the swiper status check fails, nothing prints.
		if (! checkSwiperStatus(TransferSuccessed.this, true)) {
			return;
		}
		
		// A ready swiper prints on a background PrintReceiptTask. Otherwise a dialog offers to
		// connect a swiper or to skip printing, and afterPrinted is passed to the skip path.
		if (SwiperFactory.getCurrent().isReady()) {
			runInBackgroundTask(afterPrinted);
		}
		else {
			this.showDialogWithAllButtons(this,
					getString(StringResourceIds.tip),
					getString(StringResourceIds.not_support_print_swiper), true,
					getString(StringResourceIds.dialog_choose_swiper),
					new ConnectSwiperListener(this),
					getString(StringResourceIds.cancel_printed),
					new SuccessClickListener(this, afterPrinted), null, null);
		}
	}
	
	@Override
	protected boolean hasTitleBar() {
		
		// The title bar is shown only in mode 7.
		if (connectState == 7) {
			return true;
		}
		
		return false;
	}

	@Override
	public MenuItem getTitleBarConfig() {
		String title = getString(StringResourceIds.trans_details);
		return new MenuItem(title, true);
	}

	void onBackAction() {
		// In mode 7, going back closes this screen. In every other mode it goes to the transfer
		// tab instead.
		if (connectState == 7) {
			finish();
		} else {
			onTransferTab(null);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In mode 8 the hardware back key is consumed, so the user has to leave through the
        // on-screen flow.
        if (keyCode == KeyEvent.KEYCODE_BACK && connectState == 8) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume schedules a scroll to the bottom after 200 ms.
		scrollView.postDelayed(new ScrollToBottomTask(this), 200L);
	}

	final void updateSupplementButton() {
        // The supplement button is shown only in mode 7, before any upload, when the bill status
        // is 1 and requestId is empty. A status of 1 with a non-empty requestId falls through.
        // Every fallthrough hides the button and clears CardImages.
        if (7 == connectState && !uploaded)
		{
			int isOpen = bill.getStatus();
			String ImageUrl =bill.getRequestId();
			Logger.error("FDL", "isOpen = "+ isOpen+"--ImageUrl="+ImageUrl);

			if (isOpen==1) //已开启补传且尚未上传图片时，显示补传按钮
					{
			
					if(TextUtils.isEmpty(ImageUrl)){
					
					 supplementButton.setVisibility(View.VISIBLE);
						return;
					}
				}
		} 	
		//还原原来的状态
        supplementButton.setVisibility(View.GONE);
		CardImages.clearImages();
	
	}

	private void startSignature() {
		Intent intent = new Intent(this, SignatureActivity.class);
		// The amount is passed to the signing screen, and the result returns under request code 1.
		intent.putExtra("amount", bill.getAmount());
		startActivityForResult(intent, 1);
	}

	public Bitmap scaleBitmap(Bitmap srcBitmap) {
		int bmWidth = srcBitmap.getWidth();
		int bmHeight = srcBitmap.getHeight();
		// The target size is fixed at 250x150 with separate scale factors, so aspect ratio is not
		// kept. A 500x300 source scales by 0.5 on both axes.
		int newWidth = (int) (25 * 10);
		int newHeight = (int) (15 * 10);

		float scaleWidth = (float) newWidth / bmWidth;
		float scaleHeight = (float) newHeight / bmHeight;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		// createBitmap applies the matrix to the whole source with filtering on. The source bitmap
		// is not recycled here.
		Bitmap newBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, bmWidth,
				bmHeight, matrix, true);
		return newBitmap;
	}

	/**
	 * 提交首次消费
	 */
	private void submitFirstPayment(Double firstAmount) {
		Hashtable<String, String> data = new Hashtable<String, String>();
		data.put("channel", ClientEngine.backupServerUrl);
		data.put("clientChannel", ZZTConfig.seed);

		String productCode = "HLC";
		data.put("productCode", productCode);
		
		// The amount is rounded to a whole number before crypt, so 1234.6 is sent as "1235".
		String fistAmountString=""+Math.round(firstAmount.doubleValue());
				data.put("amount", AmountFormatter.getInstance().crypt(
						fistAmountString, 1, null));									
		sendRequest(this, "zztGFPayment.do", data);
	}

	/*
	 * 处理广发购买结果
	 */
	private void handlePurchaseResult(byte[] respData) {
		// Both flags are reset before parsing, so the first purchase is not submitted again on a
		// later signature upload.
		ClientEngine.getInstance().putValue("guangfa_user_can_buy",false);
		ClientEngine.getInstance().putValue("guangfa_firstAmount",0D);
		DataNode d = ResponseParser.parseLuaTableMode(respData, persistent);
		PurchaseStatus status = PurchaseStatus.parsePurchaseStatus((DataNode) d
				.getValue("purchaseStatus"));
		if (status != null) {
			if (status.getStatus() != null) {
				// Status "WW" or "00" gives the success dialog. "W1", "01" or "02" gives the
				// failure dialog with the server message. Any other status shows no dialog. In
				// both dialogs the amount is divided by 100, so 5000 shows as 50.
				if ("WW".equals(status.getStatus())
						|| "00".equals(status.getStatus())) {
					showDialogWithAllButtons(
							this,
							getString(StringResourceIds.guangfa_auto_buy_success),
							"金额:"
									+ HexUtils
											.formatAmount((double) Double.parseDouble(status
													.getAmount()+"") / 100)
									+ "元", false, "好的知道了",
							new DismissListener(this), getString(StringResourceIds.guagnfa_goto_detail_now), 
							new ConfirmActionListener(this), null, null);
				} else if ("W1".equals(status.getStatus())
						|| "01".equals(status.getStatus())
						|| "02".equals(status.getStatus())) {
					showDialogWithAllButtons(this,
							getString(StringResourceIds.guangfa_auto_buy_fail),
							"金额:"
									+ HexUtils
											.formatAmount((double) Double.parseDouble(status
													.getAmount()+"") / 100)
									+ "元\n失败原因:" + status.getMessage(), false, "好的知道了",
							
							 new DialogDismissListener(this), getString(StringResourceIds.guagnfa_goto_detail_now), 
							 new ConfirmRepeatListener(this), null, null);
				}
			}

		} else {// get null
			// When purchaseStatus is missing, the server's errMessage is shown, or the
			// system-error string if that is absent too.
			String errmesage = (String) d.getValue("errMessage");
			if (errmesage == null) {
				errmesage = getString(StringResourceIds.guangfa_system_error);
			}
			showDialogWithListener(this,
					getResources().getString(StringResourceIds.tip),errmesage , false,
					new DialogCloseListener(this));

		}

	}
}
