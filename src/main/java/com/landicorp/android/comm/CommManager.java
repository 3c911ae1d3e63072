/*
 * Turns app requests into commands on one shared BasicReader session and hands each reply to a
 * callback. Most methods fill in a request object or pass straight through. requestTransactionData
 * and goOnline start chains of package-private callbacks; each callback reaches the session again
 * through its manager or parent fields and sends the next command when its reply arrives. Results
 * come only through callbacks; isConnected is the one method that returns a value.
 */
package com.landicorp.android.comm;

import android.content.Context;

import com.landicorp.card.protocol.RawCommandParams;
import com.landicorp.card.protocol.CardParams;
import com.landicorp.card.protocol.DeviceParams;
import com.landicorp.card.protocol.DisplayCommand;
import com.landicorp.device.comm.protocol.DolType;
import com.landicorp.card.protocol.IssuerResponse;
import com.landicorp.card.protocol.KeyConfig;
import com.landicorp.card.protocol.KeyParams;
import com.landicorp.card.protocol.TransactionData;
import com.landicorp.android.transaction.codec.PacketFactory;
import com.landicorp.android.transaction.model.Frame;
import com.landicorp.android.transaction.model.ReplyMessage;
import com.landicorp.android.transaction.model.TimedRecord;
import com.landicorp.device.util.BcdUtil;
import com.landicorp.device.comm.ApduCallback;
import com.landicorp.device.comm.BasicReader;
import com.landicorp.device.comm.CardReadMode;
import com.landicorp.device.comm.CardTypeCallback;
import com.landicorp.device.comm.CloseCallback;
import com.landicorp.device.comm.ConnectionCallback;
import com.landicorp.device.comm.DeviceCommunicator;
import com.landicorp.device.comm.InsertResponseCallback;
import com.landicorp.device.comm.ModelCallback;
import com.landicorp.device.comm.PromptCallback;
import com.landicorp.device.comm.RawDataCallback;
import com.landicorp.device.comm.RetryCallback;
import com.landicorp.device.comm.StatusListener;
import com.landicorp.device.comm.TagMapCallback;
import com.landicorp.device.comm.TransactionCallback;
import com.landicorp.device.comm.CardInfoCallback;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommManager {

	/**
	 * Fetches the shared BasicReader and initializes it with the context through the
	 * DeviceCommunicator cast. Any exception here, a failing cast included, is caught by
	 * getInstance.
	 */
	private CommManager(Context context) {
		super();
		this.context = context;
		session = BasicReader.getInstance();
		((DeviceCommunicator) session).init(context);
	}

	private Context context;
	private static CommManager instance;
	protected BasicReader session;

	/**
	 * Lazily creates the singleton under the class lock. The context is used only on the call that
	 * creates it; later calls return the existing instance whatever they pass. If construction
	 * throws, null is returned and the next call tries again.
	 */
	public synchronized static CommManager getInstance(Context context) {
		if (instance != null) {
			return instance;
		}
		try {
			instance = new CommManager(context);
		} catch (Exception ex) {
			instance = null;
		}
		return instance;
	}


	/**
	 * Command 1 reports ErrorInfo.message to monitor and command 2 reports ErrorInfo.prompt, and
	 * errors on those two are not reported. Any other command is read with the given card type.
	 */
	public void processCommand(int command,PromptCallback monitor,int cardtype) {
		// commands 1 and 2 are answered through a listener instead of a read
		if (command == 1) {
			session.sendListenerCommand(new CompleteCallback(this,monitor));
		} else if (command == 2) {
			session.sendListenerCommand(new  ArpcCallback(this,monitor));
		} else {
			session.sendReadCommand(command, monitor, cardtype);
		}
	}

	/**
	 * Synchronized on the manager, so concurrent calls hand their lists to the session one at a
	 * time.
	 */
	public synchronized void transmitList(int type, ArrayList<DisplayCommand> commands,int timeout,TransactionCallback callBack) {
		session.sendTransactionCommand(type,commands,timeout,callBack);
	}

	public void sendRequest(TimedRecord request,ApduCallback callBack) {
		DeviceParams deviceRequest = new DeviceParams();
		// Casting the time to byte keeps only its low 8 bits, so 300 becomes 44. The value is sent
		// in BCD and the label unchanged.
		deviceRequest= PacketFactory.buildPacket((byte) 0,(byte)0,(byte) (int) request.getTimeMillis(),BcdUtil.toBcd(request.getValue()),request.getLabel());
		session.sendTimedCommand(deviceRequest,callBack);
	}

	/**
	 * Starts the issuer-response chain. It asks the reader for the listed tags; ReadDataCallback
	 * then parses the command body, fills in the IssuerResponse and sends it, and
	 * TransactionResultCallback delivers the card's result to callBack.
	 */
	public void requestTransactionData(Frame command, TransactionListener callBack) {

		final IssuerResponse request = new IssuerResponse();
		final Frame requestFromBTD = new Frame();
		requestFromBTD.setHeader(command.getHeader());
		requestFromBTD.setBody(command.getBody());

		// EMV tags requested from the reader
		List<String> tagList = new ArrayList<String>();

		// Twenty-four tags: the same twenty as goOnline, with 9A and 9C in the other order, plus
		// 4F, 9B, 50 and 5F34.
		tagList.add("9F26");
		tagList.add("9F27");
		tagList.add("9F10");
		tagList.add("9F37");
		tagList.add("9F36");
		tagList.add("95");
		tagList.add("9A");
		tagList.add("9C");
		tagList.add("9F02");
		tagList.add("5F2A");
		tagList.add("82");
		tagList.add("9F1A");
		tagList.add("9F03");
		tagList.add("9F33");
		tagList.add("9F34");
		tagList.add("9F35");
		tagList.add("9F1E");
		tagList.add("84");
		tagList.add("9F09");
		tagList.add("9F41");
		tagList.add("4F");
		tagList.add("9B");
		tagList.add("50");
		tagList.add("5F34");

		session.sendAccountCommand(DolType.RESPONSE_DOL, tagList,new ReadDataCallback(this,requestFromBTD,request,callBack));

	}

	/**
	 * Starts the online chain. OnlineCallback sends the PIN command with the request built here,
	 * and ArqcCallback sends a TLV command. GenerateAcCallback then reports the card data to
	 * callBack and sends a timed command, PinAuthCallback sends an online PIN credential, and
	 * AuthResultCallback delivers the combined frame to monitor. Any failure along the way goes to
	 * monitor.onError.
	 */
	public void goOnline(ReplyMessage replyMessage,final InsertResponseCallback callBack,final PinListener monitor) {
		final TransactionData request = new TransactionData();
		request.setAmount(replyMessage.getAmount());
		request.setPinBypass(replyMessage.isPinBypass());
		request.setAllowFallback(replyMessage.isAllowFallback());
		request.setTransactionDate(replyMessage.getTransactionDate());
		request.setForceOnline(replyMessage.isForceOnline());

		// signatureRequired is set only when the reply holds a value; otherwise TransactionData
		// keeps its own default.
		if(replyMessage.getSignatureRequired()!=null){
			request.setSignatureRequired(replyMessage.getSignatureRequired());	
		}
		request.setOtherAmount(replyMessage.getOtherAmount());
		request.setTransactionTime(replyMessage.getTransactionTime());
		request.setCvmCode(replyMessage.getCvmCode().byteValue());

		// EMV tags requested from the reader
		List<String> tagList = new ArrayList<String>();
		
		 tagList.add("9F26");
		 tagList.add("9F27");
		 tagList.add("9F10");
		 tagList.add("9F37");
		 tagList.add("9F36");
		 tagList.add("95");
		 tagList.add("9C");
		 tagList.add("9A");
		 tagList.add("9F02");
		 tagList.add("5F2A");
		 tagList.add("82");
		 tagList.add("9F1A");
		 tagList.add("9F03");
		 tagList.add("9F33");
		 tagList.add("9F34");
		 tagList.add("9F35");
		 tagList.add("9F1E");
		 tagList.add("84");
		 tagList.add("9F09");
		 tagList.add("9F41");


		session.sendAccountCommand(DolType.ONLINE_DOL, tagList , new OnlineCallback(this,monitor,request,callBack));

	}

	/**
	 * Both setup methods here only register a callback on the session; nothing is sent to the
	 * device.
	 */
	public void sendSetupRequest(CloseCallback callback) {

		((DeviceCommunicator) session).setCloseCallback(callback);
	}

	public void sendCommand(StatusListener callback) {

		((DeviceCommunicator) session).setStatusListener(callback);
	}

	public void readCardInfo(ModelCallback callback) {

		KeyParams request= new KeyParams();
		int gid = 1;
		request.setMode((byte) gid);	
		request.setOption((byte) 0);
		request.setIndex((byte)1);
		session.sendCardSelect(request,callback);
	}

	public void readCardData(CardInfoCallback callback){

		KeyConfig request= new KeyConfig();

		int gid = 1;
		request.setKeyCheckMode((byte) gid);	
		request.setKeyUsage((byte) 96);
		request.setKeyboardType((byte) 1);
		request.setKeyIndex((byte) 0);
		session.sendOnlineRequest(request, callback);


	}
	
	public void sendCommandWithData(CardReadMode cardReadMode, String data,int timeout, CardTypeCallback callback) {
		session.sendCardReadCommand(cardReadMode, data,timeout, callback);
	}

	public void connectDevice(DeviceInfo info,ConnectionCallback callback){
		((DeviceCommunicator) session).connect(info, callback);
	}

	public void sendApdu(Byte command, byte[] data,RetryCallback callback){

		RawCommandParams apduCommand = new RawCommandParams();
		apduCommand.setCla(command);
		apduCommand.setData(data);
		apduCommand.setIns((byte)0x00);

		session.sendDataCommand(apduCommand, callback);
	}

	public void sendTlvMap(Map<Byte, byte[]> request,TagMapCallback callback){
		session.sendMapCommand(request, callback);		
	}

	public void sendRawData(byte[] param,RawDataCallback callback){
		CardParams cardparam= new CardParams();
		cardparam.setFlag((byte)0x00);
		cardparam.setSecondData(param);
		cardparam.setMode((byte)1);

		session.sendKeyCommand(cardparam, callback);
	}

	public boolean isConnected(){
		return session.isConnected();
	}

}
