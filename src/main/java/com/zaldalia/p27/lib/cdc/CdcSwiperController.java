package com.zaldalia.p27.lib.cdc;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.zaldalia.p27.lib.bluetooth4.BluetoothDevice2;
import com.zaldalia.p27.lib.manager.BlueManager;
import com.zaldalia.p27.lib.crypto.AppConstants;
import com.zaldalia.p27.lib.crypto.ByteUtils;
import com.zaldalia.p27.lib.crypto.PinBlockBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CdcSwiperController {

	private Context context = null;
	private CdcSwiperController owner = null;
	SwiperCallback callback = null;
	BluetoothDevice2 device = null;
	BlueManager blueManager = null;
	private BluetoothAdapter adapter = null;
    List<BluetoothDevice2> devices = new ArrayList<BluetoothDevice2>();
	Map<String, String> resultMap = null;
	Map<String, String>  cardInfo = null;
	int  swiperType = 0;
	String amount = new String("");
	String keyData = new String("");
	private String random = new String("");
	// 1: magnetic stripe card, 2: IC card, 3: idle
	char swipeMode = '\u0003';
	boolean busy = false;
	private ConnectionListener stateListener = new CdcConnectionListener(this);
    Handler handler = new CdcMessageHandler(this);

    public CdcSwiperController(Context context, SwiperCallback callback)
    {
    	this.context = context;
    	this.callback = callback;
    	blueManager = BlueManager.getInstance(context, stateListener);
    	adapter = BluetoothAdapter.getDefaultAdapter();
    }
	
	void dealOpenDevice(Map<String, String>  resMap){
		ByteUtils.logDebugOut("CDCSwiperController", "dealOpenDevice...");
		if (resultMap==null){
			ByteUtils.logDebugOut("CDCSwiperController", "dealOpenDevice...resMap is null");
			callback.onError(65537);
			busy = false;
			return;
		}
		String returnCode =  resMap.get("0000");
		if ("0001".equals(returnCode)) {
			callback.onError(65537);
			busy = false;
		} else if ("0002".equals(returnCode)) {
			callback.onCancelled();
			busy = false;
		} else {
			String swipeType = (String) resMap.get("01");
			if(swipeType!=null)
			{
				if(swipeType.compareTo("02")==0)// IC card
					handler.sendEmptyMessage(1025);
				else if(swipeType.compareTo("01")==0){// magnetic stripe card
					handler.sendEmptyMessage(1021);
				}
			}
			String serialNumber = (String) resMap.get("02");
			if(serialNumber!=null)
				AppConstants.defaultSerial = serialNumber;
		}
	}
	
	final Map<String, String>  getTrackInfo(Map<String, String>  resMap) {
		Map<String, String>  cardInfo = new HashMap<String, String>();
		ByteUtils.logDebugOut("CDCSwiperController","getTrackInfoTLV...");
		String returnCode =  resMap.get("0000");
		if ("0001".equals(returnCode)) {
			cardInfo = null;
			callback.onError(65537);
		} else if ("0002".equals(returnCode)) {
			cardInfo = null;
			callback.onCancelled();
		} else if ("0003".equals(returnCode)) {
			cardInfo = null;
			callback.onError(4105);
		} else if ("0005".equals(returnCode)) {
			cardInfo = null;
			callback.onCardTypeError();
		} else {
			String accountList = (String) resMap.get("0B");
			if(accountList!=null){
				cardInfo.put("ACCOUNT1", new String(ByteUtils.toCharArray(ByteUtils.hexStringToBytes(accountList))));
			}
			String track = (String) resMap.get("10");
			if(track != null){
				cardInfo.put("TRACK2", new String(ByteUtils.toCharArray(ByteUtils.hexStringToBytes(track))));
			}
			String cardSn = (String)resMap.get("12");
            if(cardSn != null){
				cardInfo.put("CARDSN", new String(ByteUtils.toCharArray(ByteUtils.hexStringToBytes(cardSn))));
			}
			String numb1 = (String) resMap.get("15");
			if(numb1 != null){
				cardInfo.put("RAMDOM", numb1);
				random = numb1;
			}
			cardInfo.put("NEEDPIN", "01");
		}
		return cardInfo;
	}

	private String dealMac(Map<String, String>  resMap){
		String mac = null;
		ByteUtils.logDebugOut("CDCSwiperController","dealMacTLV...");
		String returnCode =  resMap.get("0000");
		if ("0001".equals(returnCode)) {
			callback.onError(65537);
		} else if ("0002".equals(returnCode)) {
			callback.onCancelled();
		} else {
			mac = (String) resMap.get("01");
		}
		return mac;
	}
	
	final void refreshDevices() {
		devices.clear();
		for (BluetoothDevice2 device : blueManager.getDevices()) {
			ByteUtils.logError("CDCSwiperController", "address::" + device.getAddress());
			devices.add(device);
		}
	}

	private String dealPinBlock(Map<String , String> resMap){
		String pin = null;
		ByteUtils.logDebugOut("CDCSwiperController","dealPinBlock...");
		String returnCode =  resMap.get("0000");
		if ("0001".equals(returnCode)) {
			callback.onError(65537);
		} else if ("0002".equals(returnCode)) {
			callback.onCancelled();
		} else {
			pin = (String) resMap.get("01");
		}
		return pin;
	}

	private String dealCardPinBlock(Map<String , String> resMap){
		String pin = null;
		ByteUtils.logDebugOut("CDCSwiperController","dealPinBlock...");
		String returnCode =  resMap.get("0000");
		if ("0001".equals(returnCode)) {
			callback.onError(65537);
		} else if ("0002".equals(returnCode)) {
			callback.onCancelled();
		} else {
			pin = (String) resMap.get("01");
		}
		return pin;
	}
	
	public String encryptPin(String pin) {
		String finallyPin = null;
		ByteUtils.logDebugOut("CDCSwiperController","enter encryptPin ......");
		if(!blueManager.isConnected()){
			callback.onBluetoothDisabled();
			return finallyPin;
		}

		if(random==null || random.length() == 0){
			callback.onError(65537);
			return finallyPin;
		}

		int keyIndex = 0;
		if (swipeMode == '\u0001')
			keyIndex = 1;
		else if (swipeMode == '\u0002')
			keyIndex = 0;
		else{
			callback.onError(4105);
			return null;
		}
		if(busy){
			callback.onError(4104);
			return finallyPin;
		}
		busy = true;
		String pinBlock = PinBlockBuilder.buildPinBlock(pin, random + random);
		
		Map<String, String> resMap = blueManager.encryptPin(
				ByteUtils.hexStringToBytes(pinBlock), keyIndex);
		busy = false;
		finallyPin = dealPinBlock(resMap);

		return finallyPin;
	}

	public String calcMac(String key, String message){
		ByteUtils.logDebugOut("CDCSwiperController","enter calcMac ......");
		String macBlock = null;
		if(!blueManager.isConnected()){
			callback.onBluetoothDisabled();
			busy = false;
			return macBlock;
		}
		if(key==null || key.length()==0 || key.length()%2!=0){
			callback.onError(65537);
			busy = false;
			return macBlock;
		}

		if(message==null || "".equals(message)){
			callback.onError(65537);
			return macBlock;
		}

		String stringparam = ByteUtils.stringToHex(message);

		if(busy){
			callback.onError(4104);
			return macBlock;
		}

		busy = true;
		Map<String, String> resMap = blueManager.calcMac(
				ByteUtils.hexStringToBytes(key), ByteUtils.hexStringToBytes(stringparam), true);
		macBlock = dealMac(resMap);
		busy = false;

		return macBlock;
	}

	public Map<String, String>  dealPbocTransTlv(Map<String, String>  resMap) {
		ByteUtils.logDebugOut("CDCSwiperController","dealPBOCTransTLV...");
		Map<String, String> cardInfo = new HashMap<String, String>();
		String returnCode =  resMap.get("0000");
		if ("0001".equals(returnCode)) {
			cardInfo = null;
			callback.onError(65537);
		} else if ("0002".equals(returnCode)) {
			cardInfo = null;
			callback.onCancelled();
		} else if ("0003".equals(returnCode)) {
			cardInfo = null;
			callback.onError(4105);
		} else {

			String 	requireDisplay = resMap.get("DF75");
			if(requireDisplay != null){
				if("09".equals(requireDisplay)){
					cardInfo.put("NEEDPIN", "01");
				} else if ("03".equals(requireDisplay)){
					cardInfo.put("NEEDPIN", "00");
				}else if ("02".equals(requireDisplay)){
					callback.onError(8192);
					return null;
				} else if ("05".equals(requireDisplay)){
					callback.onError(8193);
					return null;
				} else {
					callback.onError(8194);
					return null;
				}
			}
			
			String	money =(String) resMap.get("06");
			if(money!=null)
			{
				cardInfo.put("TRANSAMOUNT", new String(ByteUtils.toCharArray(ByteUtils.hexStringToBytes(money))));
			}

			String accountList = (String) resMap.get("0B");
			if(accountList!=null){
				cardInfo.put("ACCOUNT1", new String(ByteUtils.toCharArray(ByteUtils.hexStringToBytes(accountList))));
			}
			String track = (String) resMap.get("10");
			if(track != null){
				cardInfo.put("TRACK2", new String(ByteUtils.toCharArray(ByteUtils.hexStringToBytes(track))));
			}
			String cardSn = (String)resMap.get("12");
            if(cardSn != null){
                cardInfo.put("CARDSN", new String(ByteUtils.toCharArray(ByteUtils.hexStringToBytes(cardSn))));
            }
            String terminalProfile = (String)resMap.get("14");
            if(terminalProfile!=null){
            	cardInfo.put("EXPIRED", new String(ByteUtils.toCharArray(ByteUtils.hexStringToBytes(terminalProfile))));
            }
            else{
            	// without an expiry date the transaction data is unusable
            	callback.onError(4099);
				return null;
            }
			String numb1 = (String) resMap.get("15");
			if(numb1 != null){
				cardInfo.put("RAMDOM", numb1);
				random = numb1;
			}

			String crdsqn = (String) resMap.get("16");
			if(crdsqn!=null && !"".equals(crdsqn))
				cardInfo.put("CRDSQN", new String(ByteUtils.toCharArray(ByteUtils.hexStringToBytes(crdsqn))));
			else
				cardInfo.put("CRDSQN", "00");

			String iccardPART = (String) resMap.get("17");
			if(iccardPART!=null && !"".equals(iccardPART))
				cardInfo.put("ICDATA", iccardPART);
			else
				cardInfo.put("ICDATA", "00");

			String mac = (String) resMap.get("19");
			if(mac!=null)
				cardInfo.put("MAC", new String(ByteUtils.toCharArray(ByteUtils.hexStringToBytes(mac))));
		}
		return cardInfo;
	}

	public void release()
	{
		busy = false;
		devices.clear();
		resultMap = null;
		cardInfo = null;
		amount = "";
		swipeMode = '\u0003';
		blueManager.release();
		blueManager = null;
		adapter = null;
		owner = null;
		context = null;
	}
	
    public void startSwiper(int swiperType,String amount,String keyData,long grade)
    {
		ByteUtils.logDebugOut("CDCSwiperController","enter startSwiper ......");
    	if(!blueManager.isConnected()){
			callback.onBluetoothDisabled();
    		return;
    	}
    	if(amount!=null && !"".equals(amount)){
    		this.amount = amount;
    	}else{
    		this.amount = "";
    	}
    	if(swiperType==1 || swiperType==2){
    		this.swiperType = swiperType;
    	}else{
			callback.onError(65537);
    		return;
    	}
		if (keyData == null || "".equals(keyData)) {
			callback.onError(4098);
			return;
		} else {
			this.keyData = keyData;
			callback.onScanStarted();
			new Thread(new SwipeTask(this, grade)).start();
		}
    }

    public void connectDevice(String address, long connectTimeout) {
		ByteUtils.logDebugOut("CDCSwiperController", "enter connectDevice ......");
		if (!blueManager.isConnected()) {
			if (busy) {
				callback.onError(4104);
			} else {
				busy = true;
				long enableDeadline = SystemClock.elapsedRealtime() + 1000L * connectTimeout;
				while (!adapter.isEnabled()) {
					if (SystemClock.elapsedRealtime() > enableDeadline) {
						callback.onBluetoothDisabled();
						busy = false;
						return;
					}
					ByteUtils.logError("CDCSwiperController", "connectDevice..." + adapter.isEnabled());
					adapter.enable();
					adapter.cancelDiscovery();
					SystemClock.sleep(100);
				}
				blueManager.connect(address, 1000L * connectTimeout);
				random = "";
			}
		} else {
			callback.onError(4112);
		}
	}

	public String encryptPinByCard(String encryptPin) {
		ByteUtils.logDebugOut("CDCSwiperController","enter encryptPin ......");
		String finallyPin = null;
		if(!blueManager.isConnected()){
			callback.onBluetoothDisabled();
			return finallyPin;
		}
		if(random==null || random.length() == 0){
			callback.onError(65537);
			return finallyPin;
		}
		if(busy){
			callback.onError(4104);
			return finallyPin;
		}
		busy = true;
		Map<String, String> resMap = blueManager.encryptCardPin(ByteUtils.hexStringToBytes(encryptPin));
		busy = false;
		finallyPin = dealCardPinBlock(resMap);
		return finallyPin;
	}

	public void stopScan() {
		ByteUtils.logDebugOut("CDCSwiperController","enter stopScan ......");
		if(blueManager != null){
			blueManager.stopScan();
		}
	}

	public void getDeviceInfo() {
		ByteUtils.logDebugOut("CDCSwiperController","enter getDeviceInfo ......");
		if(!blueManager.isConnected()) {
			callback.onBluetoothDisabled();
			return;
		}
		if(busy){
			callback.onError(4104);
			return;
		}
		busy = true;
		Map<String, String> tlvItems = this.blueManager.getDeviceInfo();
		busy = false;
		if (tlvItems != null && tlvItems.get("0000").equals("0000")) {
			Map<String, String> result = new HashMap();
			result.put("TERMINALSN", tlvItems.get("01"));
			result.put("KSN", tlvItems.get("02"));
			callback.onDeviceInfo(result);
		}
	}

}
