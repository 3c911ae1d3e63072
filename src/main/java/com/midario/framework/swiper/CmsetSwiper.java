/*
 * Wraps the CMsetSwiper SDK so that its asynchronous callbacks look like blocking calls. Each
 * request (start swipe, get CSN, encrypt, MAC) is sent to sdk, then the caller waits on waiter3
 * for a command number. The matching callback stores its result and signals that number: 3 for a
 * swipe (onDecodeCompleted, onDecodeError), 1 for the CSN, 7 for encryption and 6 for a MAC.
 * stopOperation, onError and onDetectInvalidCard signal -1 instead. Decoded card data builds up in
 * cardFields, which swipeCard reads and getCardInfo hands out once.
 */
package com.midario.framework.swiper;

import android.content.Context;
import android.text.TextUtils;

import com.midario.framework.swiper.listener.SwipeListener;
import com.midario.framework.task.HexUtils;
import com.midario.zztong.hp.log.Logger;
import com.valnoren.cardswiper.CMsetSwiper;
import com.valnoren.cardswiper.CSwiperStateListener;
import com.valnoren.cardswiper.Convert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

public class CmsetSwiper extends AbstractBbposSwiper implements CSwiperStateListener
{		
	/**
	 * Static, so every instance shares it; it is reset before each MAC request and filled by
	 * onGetMACComplete.
	 */
	private static String macResult=null;	
	CMsetSwiper sdk = null;	
	/**
	 * True from construction until closeDevice; isConnected reports only this flag.
	 */
	public boolean ready = false;
	private String csn = null;
	/**
	 * Nulled before each request and by stopOperation and onError, so a wait that ends without a
	 * callback result returns null.
	 */
	private String encResult;
    private String submitTime = null;
	/**
	 * Cleared by stopOperation and set again by swipeCard; it lets swipeCard tell a cancelled
	 * swipe from a failed one.
	 */
	private boolean running=true;
	private Context context;
	/**
	 * Filled by onDecodeCompleted and emptied on errors, on stop and by getCardInfo. isICC is "1"
	 * when the SDK reports a chip card and "2" otherwise.
	 */
	private Hashtable<String, String> cardFields = new Hashtable<String, String>();
	protected SwipeListener listener;
 public CmsetSwiper(Context context,SwipeListener listener)
  {
		super();
		Logger.error("CMSETSwiper", ">>>>CMSETSwiper<<<<");	
		this.context = context;
		this.listener = listener;
		ready = true;
		waiter3 = new CommandLock();
		initSdk();
	}
 /**
  * Creates and connects the SDK only while sdk is null. A failure is logged and can leave sdk
  * null, which swipeCard then reports as SWIPE_ERROR.
  */
 private void initSdk(){
	 Logger.error("CMSETSwiper", ">>>>CMSETSwiper:initSdk<<<<");				
	try {
		if(sdk == null)
		{
		  sdk = new CMsetSwiper(context,this);
		  sdk.connectCSwiper();
		}
	} catch (Exception e) {
		Logger.error("CMSETSwiper", ">>>>CMSETSwiper:initSdk :Exception<<<<");	
		e.printStackTrace();
	}
 }
   
	/**
	 * Starts a purchase read and blocks on waiter3 for command 3, passing the caller's checkedin
	 * as the first wait argument. PlainAccountKey present gives SWIPE_OK, with cardType as
	 * extraData when isICC is "2". Otherwise the result is SWIPE_CANCEL if stopOperation ran and
	 * SWIPE_ERROR if not.
	 */
	@Override
	public SwipeResult2 swipeCard(final String timeOut, int checkedin) 
	{
		SwipeResult2 swipeResult;
		if(sdk == null){
			swipeResult = new SwipeResult2(SwipeResult.SWIPE_ERROR);
		}else{
           Logger.error("CMSETSwiper", ">>>>swipeCard<<<<");				
           Logger.error("CMSETSwiper", timeOut);	
           running = true;
           // Drops the last two characters of timeOut, so it needs at least two; a 16-character
           // value becomes a 14-character submit time.
           submitTime = timeOut.substring(0, timeOut.length() - 2);
           HashMap<String, String> dic = new HashMap<String, String>();
           dic.put("transaction_submitTime", submitTime);
           dic.put("transaction_type","Purchase.APReq");
           // *****开始刷卡*****
           sdk.startCSwiper(dic);
           try {
			waiter3.waitForCommand(checkedin, 3);
		} catch (TimeoutException e) {
			Logger.warn("CMSETSwiper", "", e);	
			return new SwipeResult2(SwipeResult.SWIPE_TIMEOUT);
		}
		   if(cardFields.get("PlainAccountKey") != null){
	           swipeResult = new SwipeResult2(SwipeResult.SWIPE_OK, cardFields.get("PlainAccountKey"));
	           if("2".equals(cardFields.get("isICC")))
	           {
	        	   swipeResult.extraData = cardFields.get("cardType");
	           }
		   }
		   else{
			   if(!running) {
				   Logger.info("CMSETSwiper", "--isStop--" + running);	
				   swipeResult =new SwipeResult2(SwipeResult.SWIPE_CANCEL);
                }
				else{
					swipeResult= new SwipeResult2(SwipeResult.SWIPE_ERROR);
				}			
		   }
		}
		return swipeResult;
	}

	protected CommandLock waiter3;
	/**
	 * csn is nulled first so a timeout returns null rather than an earlier serial. Locale.US keeps
	 * the upper-casing independent of the device locale.
	 */
	@Override
	public String getCsn() 
	{
		Logger.error("CMSETSwiper", ">>>>getCSN<<<<");				
		csn = null;
		sdk.getCSN();
		try {
			waiter3.waitForCommand(30, 1);
		} catch (TimeoutException e) {
			Logger.warn("CMSETSwiper", "getCSN Exption",e);	
		}
		Logger.error("CMSETSwiper", ">>>>getCSN strCSN:<<<<" + csn);				
		return (csn != null)?csn.toUpperCase(Locale.US):null;
	}
	
	/**
	 * Dispatches on seed, sends one SDK request and returns what the callback stored, or null
	 * after a timeout or error. Any other seed returns null at once.
	 */
	@Override
	public String encryptData(String data, String seed, String ksn) {
		Logger.error("CMSETSwiper", "encData-data: ****** index: "+seed);
		Logger.error("CMSETSwiper", ksn);
		if("13".equals(seed))//amount, account and other fields
		{
			String formatData = buildHexData(data, 0);
			Logger.error("CMSETSwiper", "encData-data-format length: "+formatData.length());
			encResult = null;
			sdk.encryptDataEx(formatData, ksn, 13, 0);
			try {
				waiter3.waitForCommand(30, 7);
			} catch (TimeoutException e) {
				Logger.warn("CMSETSwiper", "",e);	
			}
			return encResult;
		}else if("14".equals(seed))//pin
		{
			// For a six-digit PIN such as "123456", this gives "06123456FFFFFFFF", 16 hex
			// characters.
			String formatData = String.format("06%sFFFFFFFF", data);
			encResult = null;
			sdk.encryptDataEx(formatData, ksn, 14, 0);
			try {
				waiter3.waitForCommand(30, 7);
			} catch (TimeoutException e) {
				Logger.warn("CMSETSwiper", "",e);	
			}
			return encResult;
		}else if("15".equals(seed))//mac
		{		
	       // Appends 0x80 to the data bytes, zero-fills to a multiple of 8, then adds a further
	       // block of 0x80 and seven zeros. For "ABC", 3 bytes plus 0x80 and four zeros make 8,
	       // and the extra block gives 16 bytes, or 32 hex characters. On IOException, macData
	       // stays null.
	       ByteArrayOutputStream bao = new ByteArrayOutputStream();
	       String macData = null;
	       try {
			bao.write(String.valueOf(data.toCharArray()).getBytes());
			bao.write(0x80);
			while(bao.size() % 8 != 0)
			{
				bao.write(0x00);
			}
			
			bao.write(0x80);
			for(int i = 0; i<7;i++){
				bao.write(0x00);
			}
			macData = HexUtils.toHexString(bao.toByteArray());
		} catch (IOException e) {
			Logger.infoWithStack("CMSETSwiper", "", e);	
			try {
				bao.close();
			} catch (IOException e1) {
				Logger.infoWithStack("CMSETSwiper", "", e1);	
			}
		}
	       
	       Logger.error("CMSETSwiper",  "加密前Mac:" + macData);
	       macResult = null;
	       sdk.getMAC(macData, ksn);
			try {
				waiter3.waitForCommand(30, 6);
			} catch (TimeoutException e) {
				Logger.warn("CMSETSwiper", "",e);	
			}
			return macResult;
		}
		return null;
	}
    
    /**
     * For SUPER_TRANS (transType comes from the parent class), the text's bytes in the default
     * charset are hex-encoded; otherwise source must already be hex and is passed through bytes.
     * Type 0 appends "00" until the length is a multiple of 16 hex characters, so 10 characters
     * become 16 and an empty result stays empty. Type 1 appends "80", pads the same way, then adds
     * a full "8000000000000000" block.
     */
    public String buildHexData(String source, int type) {
        StringBuffer sb = new StringBuffer();
        if(transType==TransType.SUPER_TRANS){
        	Logger.error("fyang", "super");
        	sb.append(Convert.bytesToHexString(source.getBytes()));
        }else{
        	Logger.error("fyang", "normal");
        	sb.append(Convert.bytesToHexString(HexUtils.hexToBytes(source)));
        }
        int len;
        if (type == 0) {
            len = sb.length();
            while ((len % 16) > 0) {
                sb.append("00");
                len = sb.length();
            }
        } else if (type == 1) {
            sb.append("80");
            len = sb.length();
            while ((len % 16) > 0) {
                sb.append("00");
                len = sb.length();
            }
            sb.append("8000000000000000");
        }
        return sb.toString();
    }

	
	@Override
	public boolean closeDevice() 
	{
		Logger.error("CMSETSwiper", ">>>>closeDevice<<<<");				
		// Stopping first signals -1 to any waiting call and stops the SDK before it is released.
		stopOperation();
		ready = false;
		context = null;
		listener = null;
        if(sdk != null)
        {
           sdk.releaseCSwiper();
           sdk = null;
         }
        
		return true;
	}
	
	@Override
	public boolean isConnected() 
	{
		Logger.info("CMSETSwiper", ">>>>isSwiperReady<<<<" + ready);				
		return ready;
	}
	
	@Override
	public boolean stopOperation() 
	{
		Logger.error("CMSETSwiper", ">>>>stopOperation<<<<");				
		running = false;
		encResult = null;
		cardFields.clear();
		waiter3.notifyCommand(-1);
		if(sdk != null)
		   sdk.stopCSwiper();
		
		return true;
	}

	@Override
	public SwiperType getType() {
		Logger.info("CMSETSwiper", ">>>>getSwiperModel<<<<");	
		return SwiperType.CMSET_VOICE;
	}
	@Override
	public Hashtable<String, String> getCardInfo() {
		Hashtable<String, String> clone = (Hashtable<String, String>) cardFields.clone();
		cardFields.clear();
		return clone;
	}
	@Override
	public void onDecodeCompleted(String formatID, HashMap<String, String> maskedData, boolean isIcc) {
    	Logger.info("CMSETSwiper", "decoded fields: " + maskedData.keySet());
       if(isIcc){
    	   	cardFields.put("PlainAccountKey", maskedData.get("pan"));
            cardFields.put("dcdata", maskedData.get("transaction_DCData"));
            cardFields.put("dynamicKeyData", maskedData.get("transaction_dynamicKeyData").toUpperCase(Locale.US));
            cardFields.put("track2", BusinessSwiper.padTo40(maskedData.get("transaction_track2Data").toUpperCase(Locale.US)));
            cardFields.put("icnumber", maskedData.get("transaction_ICNumber"));
            cardFields.put("isICC", "1");
            String expireDate = maskedData.get("expireDate");
            if(!TextUtils.isEmpty(expireDate)){
            	String plainExpireDate = expireDate.substring(0, 4);
            	Logger.info("FDL", "CMSETSwiper  -- plainExpireDate:" + plainExpireDate);
            	cardFields.put("plainExpireDate", plainExpireDate);
            }else{
            	Logger.info("CMSETSwiper", "CMSETSwiper IC card but no plainExpireDate");
            }
        }
        else {
        	cardFields.put("PlainAccountKey", maskedData.get("pan"));
            cardFields.put("dynamicKeyData", maskedData.get("transaction_dynamicKeyData").toUpperCase(Locale.US));
            cardFields.put("track2", BusinessSwiper.padTo40(maskedData.get("transaction_track2Data").toUpperCase(Locale.US)));
            String serviceCode = maskedData.get("serviceCode");
            cardFields.put("cardType", serviceCode.substring(0, 1));
            cardFields.put("isICC", "2");
            String expireDate = maskedData.get("expireDate");
            if(!TextUtils.isEmpty(expireDate)){
            	String plainExpireDate = expireDate.substring(0, 4);
            	Logger.info("FDL", "CMSETSwiper  -- plainExpireDate:" + plainExpireDate);
            	cardFields.put("plainExpireDate", plainExpireDate);
            }else{
            	Logger.info("CMSETSwiper", "CMSETSwiper IC card but no plainExpireDate");
            }
        }
        waiter3.notifyCommand(3);
	}

	@Override
	public void onDecodeError() {
		Logger.info("CMSETSwiper", ">>>>onDecodeError<<<<");	
		cardFields.clear();
		waiter3.notifyCommand(3);
	}

	@Override
	public void onDetectIcc() {
		Logger.info("CMSETSwiper", "检测到IC卡插入,正在读取IC卡数据...");
	}

	/**多应用IC卡*/
	@Override
	public void onDetectIcc(ArrayList<String> appIds) {
		Logger.info("CMSETSwiper", "检测到多应用IC卡插入,正在读取IC卡数据...");
		listener.startSearch(appIds, new IccTransBridge(this));
	}

	@Override
	public void onDetectInvalidCard() {
		Logger.info("CMSETSwiper", ">>>>onDetectInvalidCard<<<<");	
		cardFields.clear();
		waiter3.notifyCommand(-1);
	}

	/**
	 * 电池电量偏低
	 */
	@Override
	public void onDeviceLowPower(String powerValue) {
		Logger.error("CMSETSwiper", ">>>>onDeviceLowPower : battery<<<<" + powerValue);
		if(listener != null && listener instanceof SwiperDoneCallback){
			((SwiperDoneCallback)listener).onBatteryLow();
		}
	}

	@Override
	public void onDevicePlugged() {
		Logger.info("CMSETSwiper", ">>>>onDevicePlugged<<<<");	
	}

	@Override
	public void onDeviceUnplugged() {
		Logger.info("CMSETSwiper", ">>>>onDeviceUnplugged<<<<");	
	}

	@Override
	public void onEncryptedComleted(String plainMaskedData,
			HashMap<String, String> encryptData) {
		Logger.info("CMSETSwiper", ">>>>onEncryptedComleted<<<<");	
	}

	@Override
	public void onError(int error, String armorResp) {
		Logger.info("CMSETSwiper", ">>>>onError<<<<int arg0, String arg1 ="+armorResp);	
		encResult = null;
		cardFields.clear();
		waiter3.notifyCommand(-1);
	}

	@Override
	public void onGetBalanceComplete(String balance, String resultInfo) {
		Logger.info("CMSETSwiper", ">>>>onGetBalanceComplete<<<<");	
	}

	@Override
	public void onGetCSNCompleted(String csn) 
	{
		Logger.info("CMSETSwiper", "onGetCSNCompleted: "+csn);
		this.csn = csn;
		waiter3.notifyCommand(1);
	}

	@Override
	public void onGetEncDataComplete(String result) 
	{
		Logger.info("CMSETSwiper", "result: "+result);
		encResult = result;
		waiter3.notifyCommand(7);
	}

	@Override
	public void onGetMACComplete(String result) 
	{
		Logger.info("CMSETSwiper", "mac: "+result);
		macResult = result;
		waiter3.notifyCommand(6);
	}

	@Override
	public void onGetPanComplete(String pan, String expireDate, String armorSvr2, boolean isValid) {
		Logger.info("CMSETSwiper", ">>>>onGetPanComplete<<<<");	
	}

	@Override
	public void onGetTransLogComplete(String transactionLog, int nCount, String resultInfo) {
		Logger.info("CMSETSwiper", ">>>>onGetTransLogComplete<<<<");	
	}

	@Override
	public void onICResponse(int arg0, byte[] arg1, byte[] arg2) {
		Logger.info("CMSETSwiper", ">>>>onICResponse<<<<");	
	}

	@Override
	public void onNoDeviceDetected() {
		Logger.info("CMSETSwiper", ">>>>onNoDeviceDetected<<<<");	
	}

	@Override
	public void onWaitSwipeTimeout() {
		Logger.info("CMSETSwiper", ">>>>onWaitSwipeTimeout<<<<");	
	}

	@Override
	public void onWaitingForCardSwipe() {
		Logger.error("CMSETSwiper", ">>>>onWaitingForCardSwipe<<<<");	
		
	}

	@Override
	public void onWaitingForCryptoData() {
		Logger.info("CMSETSwiper", ">>>>onWaitingForCryptoData<<<<");	
	}

	@Override
	public void onWaitingForDevice() {
		Logger.error("CMSETSwiper", ">>>>onWaitingForDevice<<<<");	
	}

	@Override
	public void onWaitingForICCard() {
		Logger.error("CMSETSwiper", ">>>>onWaitingForICCard<<<<");	
	}
}
