/*
 * Reacts to link events: msg.arg1 says whether a decoded frame arrived (0), the link dropped (20)
 * or an error or timeout occurred (other codes), and the manager's state number picks the
 * response. Frames drive ACK checks, resends after a NAK or wrong ACK, duplicate filtering and
 * delivery to worker threads. Drops and repeated timeouts lead to teardown, a reconnect with
 * resend, or a reported failure. Counters, timers, flags and condition objects on the manager are
 * shared with those threads, and the manager lock taken on entry is released inside the branches.
 * Replies and resends borrow FrameCodec's frame counter for a single send and then restore it.
 */
package com.landicorp.bluetooth;

import com.landicorp.bluetooth.comm.impl.BluetoothCommManager;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;

/**
 * Runs on a Looper that it can end itself: when a link drops on an open device, it quits its own
 * looper through getLooper().quit().
 */
class CtrlThreadHandler extends Handler {

	private static final String TAG = "BluetoothCommManager";

	/**
	 * Gives access to the manager whose state, lock, counters, timers and conditions every branch
	 * below reads and changes.
	 */
	final CommControlHolder holder;
	
	/**
	 * Keeps the given holder without checking it, so a null holder fails on the first message that
	 * reaches holder.manager.
	 */
	CtrlThreadHandler(CommControlHolder holder){
        this.holder=holder;
	}
	
	/**
	 * Dispatches on msg.arg1: 0 is a received frame, 20 a lost connection, and anything else an
	 * error code, with 7 (frame format) and 14 (wait-data timeout) singled out. The manager lock
	 * is taken before the switch, and the branches release it themselves, sometimes dropping and
	 * retaking it around a reconnect or a reset; a new branch must keep lock and unlock balanced.
	 */
	@Override
	public void handleMessage(Message msg) {
		// Holds FrameCodec's counter while a resend or reply borrows it for one send.
		int tempLastFrame;
		BluetoothLog.info(TAG, "CtrlThread handleMessage result:"+msg.arg1);
		this.holder.manager.lock.lock();
		BluetoothLog.info(TAG, "CtrlThread  lock 1");
		switch (msg.arg1) {
			// Received frame: the reaction depends on the manager state, read under the lock.
			case 0: {
					// The decoded frame; its command byte ('A', 'N', 'D', 'M', 'P', 'C' or 'S')
					// picks the reaction inside each state.
					CommData recvCommData = (CommData) msg.obj;
					 if (recvCommData == null) {
						BluetoothLog.info(TAG, "recvCommData==null");
					 }
					 BluetoothLog.info(TAG, "Device state:"+this.holder.manager.getState());
					 // Set only when an incoming ACK carries the expected number; it decides
					 // between success and resend below.
					 boolean ack_flag = false;
					
					 switch (this.holder.manager.getState()) {
						// States 0, 1 and 2 discard the frame and only release the lock.
						case 0 : {
							this.holder.manager.lock.unlock();
							break;
						}
						case 1 : {
							this.holder.manager.lock.unlock();
							break;
						}
						case 2 : {
							this.holder.manager.lock.unlock();
							break;
						}
						case 3 : { // sending
							// In duplex mode (commMode 1), a data frame may arrive while our own
							// frame still awaits its ACK; it is acknowledged and delivered without
							// leaving the sending state.
							if (this.holder.manager.commMode == 1
									&& recvCommData.getCommand() == 'D') {
								BluetoothLog.debug(TAG, "in state_sending--MODE_DUPLEX--receive data");
								this.holder.manager.recvFrameNum = recvCommData.getFrameNumber();
								BluetoothLog.debug(TAG, "recvData framNum=" + this.holder.manager.recvFrameNum);
								// Copies the payload list into a new array that is handed to the
								// worker thread.
								byte[] data=new byte[recvCommData.getData().size()];
								for (int _i = 0; _i < recvCommData.getData().size(); _i++) {
									data[_i]=recvCommData.getData().get(_i);
								}
								CommData sendCommData = new CommData((byte) 'A', null);
								// The ACK must carry the received frame's number plus one, so
								// FrameCodec's counter is set to that for this one send and
								// restored afterwards, leaving our own outgoing sequence
								// untouched. E.g. received frame 41 gives an ACK numbered 42, and
								// then the counter returns to its old value.
								int tempFrameNum=FrameCodec.getFrameNumber();
								FrameCodec.setFrameNumber((short) (this.holder.manager.recvFrameNum + 1));
								this.holder.manager.sendCommData(sendCommData);
								FrameCodec.setFrameNumber((short) tempFrameNum);
								// The ACK goes out before this check, so a repeat of the last
								// received frame is acknowledged again but not delivered twice.
								if (this.holder.manager.recvFrameNum == this.holder.manager.lastRecvFrameNum) {
									BluetoothLog.debug(TAG,"in state_sending--MODE_DUPLEX-received same fram,but we have received it last time,abandon it now");
								} else {
									this.holder.manager.lastRecvFrameNum = this.holder.manager.recvFrameNum;
									new ReceiveDuplexDataThread(this, data).start();
								}
								this.holder.manager.lock.unlock();
								break;
							} else if (recvCommData.getCommand() == 'A') {
								BluetoothLog.debug(TAG, "received ACK:FrameNum=" + recvCommData.getFrameNumber()+ ",last send data framNUM="+ (FrameCodec.getFrameNumber() - 8));
								// Derives the number the ACK should carry: the last sent frame's
								// number is taken as FrameCodec's counter minus 8, and the ACK
								// must be one more.
								int TempNum = 0;
								// check that the ACK's frame number follows the last sent frame,
								// taking the 16-bit wrap-around into account
								
								if (FrameCodec.getFrameNumber() >= 0 && FrameCodec.getFrameNumber() <= 7) {
									// A counter of 0..7 means the subtraction crosses zero, so
									// 65536 is added to stay in the 16-bit range: counter 3 gives
									// last sent 65531 and expected ACK 65532.
									TempNum = 65536 + FrameCodec.getFrameNumber() - 8;
									// Counter 7 gives last sent 65535, whose successor wraps to 0,
									// so only frame number 0 is accepted.
									if (recvCommData.getFrameNumber() == 0 && TempNum == 65535) {
										ack_flag = true;
									} else {
										++TempNum;
										if (recvCommData.getFrameNumber() == TempNum) {
											ack_flag = true;
										}
									}
		
								} else {
									// No wrap: counter 100 gives last sent 92 and expected ACK 93.
									TempNum = FrameCodec.getFrameNumber() - 8;
									++TempNum;
									if (recvCommData.getFrameNumber() == TempNum) {
										ack_flag = true;
									}
								}
								// A matching ACK completes the send: resend counters go to zero,
								// sending stops, the state becomes 4 (receiving), and the ack
								// timer is cancelled and dropped.
								if (ack_flag) {
									this.holder.manager.pendingCount = 0;
									this.holder.manager.attemptCount = 0;
									this.holder.manager.isSending = false;
									this.holder.manager.setState(4);
									BluetoothLog.debug(TAG, "time of from send to received ack ="+ (System.currentTimeMillis()- this.holder.manager.startTime));
									if (this.holder.manager.ackTimer != null) {
										this.holder.manager.ackTimer.cancel();
										this.holder.manager.ackTimer = null;
									}
									BluetoothLog.debug(TAG,"send open 2");
									// frameSendCondition is opened only after state 4 is set, so
									// anything gated on it sees the new state.
									this.holder.manager.frameSendCondition.open();
									
									// A confirmed frame also ends any reconnect cycle, so the
									// timeout path starts again from plain resends.
									this.holder.manager.reconnecting = false;
									this.holder.manager.pendingCount = 0;
									this.holder.manager.reconnectCount = 0;
		
									// During a download the result goes to downloadState and
									// downloadCondition, which is opened only when
									// downloadFrameFlag is set; otherwise a SendOkThread reports
									// it.
									if (this.holder.manager.downloading) {
										this.holder.manager.downloadState = DownloadState.DOWNLOAD_SEND_OK;
										if (this.holder.manager.downloadFrameFlag) {
											this.holder.manager.downloadCondition.open();
											BluetoothLog.debug(TAG, "mDownLoadCondition open--0");
										}
									} else {
										new SendOkThread(this).start();
									}
								} else {
									// Wrong ACK: up to three resends, counted in attemptCount.
									// Once attemptCount has reached 3, the next wrong ACK gives
									// up, opens frameSendCondition, drops the ack timer and
									// reports through a download or normal wrong-ACK thread.
									if (this.holder.manager.attemptCount >= 3) {
										this.holder.manager.attemptCount = 0;
										this.holder.manager.resetTimeouts();
										BluetoothLog.debug(TAG,"STATE_SEND - Recv wrong ACK SendData Times too many!- stopResolve");
										BluetoothLog.debug(TAG, "send open 9");
										this.holder.manager.frameSendCondition.open();
										if (this.holder.manager.ackTimer != null) {
											this.holder.manager.ackTimer.cancel();
											this.holder.manager.ackTimer = null;
										}
										if (this.holder.manager.downloading) {
											this.holder.manager.downloadState = DownloadState.DOWNLOAD_ERROR;
											this.holder.manager.downloadCondition.open();
											BluetoothLog.debug(TAG,"mDownLoadCondition open--1");
											new WrongAckDownloadThread(this).start();
										} else {
											// Marks the exchange as over before the failure is
											// reported.
											if (this.holder.manager.exchangeActive) {
												this.holder.manager.exchangeActive = false;
											}
											new WrongAckThread(this).start();
										}
										
									} else {
										BluetoothLog.info(TAG,"received wrong ACK, resend data");
										// Resend: the counter is wound back 8 so lastSentData goes
										// out with its original number, a fresh ack timer is armed
										// before the send, and the counter is restored so the next
										// new frame keeps its number. E.g. counter 108 gives a
										// resend as 100, and the counter then returns to 108.
										tempLastFrame = FrameCodec.getFrameNumber();
										FrameCodec.setFrameNumber((short) (tempLastFrame - 8));
										BluetoothLog.info(TAG,"resend data framNumber="+ FrameCodec.getFrameNumber());
				
										if (this.holder.manager.ackTimer != null) {
											this.holder.manager.ackTimer.cancel();
											this.holder.manager.ackTimer = null;
										}
										// A cancelled java.util.Timer accepts no more tasks, hence
										// a new Timer for each wait; AckTimeoutTask fires after
										// ackTimeout milliseconds.
										this.holder.manager.ackTimer = new Timer();
										this.holder.manager.ackTimer.schedule(new AckTimeoutTask(this.holder.manager),this.holder.manager.ackTimeout);
										this.holder.manager.sendCommData(this.holder.manager.lastSentData);
										FrameCodec.setFrameNumber((short) tempLastFrame);
										this.holder.manager.attemptCount++;
									}
								}
		
							} else if (recvCommData.getCommand() == 'N') {
								// Do NAK
								if (this.holder.manager.pendingCount >= 3) {
									// Reached once pendingCount is 3: the frame is abandoned,
									// timeouts reset, frameSendCondition opened, and both the ack
									// and exchange timers stopped before the NAK failure is
									// reported.
									this.holder.manager.pendingCount = 0;
									this.holder.manager.resetTimeouts();
									BluetoothLog.debug(TAG,"STATE_SEND - Recv NAK SendData Times too many!- stopResolve");
									BluetoothLog.debug(TAG,"send open 3");
									this.holder.manager.frameSendCondition.open();
				
									if (this.holder.manager.ackTimer != null) {
										this.holder.manager.ackTimer.cancel();
										this.holder.manager.ackTimer = null;
									}
									if (this.holder.manager.exchangeTimer != null) {
										this.holder.manager.exchangeTimer.cancel();
										this.holder.manager.exchangeTimer = null;
									}
		
									if (this.holder.manager.downloading) {
										this.holder.manager.downloadState = DownloadState.DOWNLOAD_ERROR;
										this.holder.manager.downloadCondition.open();
										BluetoothLog.debug(TAG, "mDownLoadCondition open--2");
										new NakDownloadThread(this).start();
									} else {
										if (this.holder.manager.exchangeActive) {
											this.holder.manager.exchangeActive = false;
										}
										new NakThread(this).start();
									}
									
								} else {
									// Same rewind, send and restore as for a wrong ACK.
									// pendingCount is shared with the timeout path, so NAKs and
									// timeouts together are limited to three resends.
									BluetoothLog.info(TAG, "received NAK, resend data");
									tempLastFrame = FrameCodec.getFrameNumber();
									FrameCodec.setFrameNumber((short) (tempLastFrame - 8));
									BluetoothLog.info(TAG, "resend data framNumber="+ FrameCodec.getFrameNumber());
									if (this.holder.manager.ackTimer != null) {
										this.holder.manager.ackTimer.cancel();
										this.holder.manager.ackTimer = null;
									}
									this.holder.manager.ackTimer = new Timer();
									this.holder.manager.ackTimer.schedule(new AckTimeoutTask(this.holder.manager),this.holder.manager.ackTimeout);
									this.holder.manager.sendCommData(this.holder.manager.lastSentData);
									FrameCodec.setFrameNumber((short) tempLastFrame);
									this.holder.manager.pendingCount++;
								}
							} else if ((recvCommData.getCommand() == 'D') || (recvCommData.getCommand() == 'M')) {
								BluetoothLog.debug(TAG,"received data or message in sending state");
								// While sending, new data and messages are ignored. Only a repeat
								// of the last received data frame gets its ACK again, numbered
								// from the repeated frame's own number.
								if (recvCommData.getCommand() == 'D'&& this.holder.manager.lastRecvFrameNum == recvCommData.getFrameNumber()) {
									// reply ack
									CommData sendCommData = new CommData((byte) 'A',null);
									tempLastFrame = FrameCodec.getFrameNumber();
									FrameCodec.setFrameNumber((short) (recvCommData.getFrameNumber() + 1));
									this.holder.manager.sendCommData(sendCommData);
									FrameCodec.setFrameNumber((short) tempLastFrame);
								}
							} else if (recvCommData.getCommand() == 'P') {
								BluetoothLog.debug(TAG,"receive paramater fram in sending state,abandon");
							} else {
								BluetoothLog.debug(TAG, "unknoe commond,abandon...");
							}
							// Every sending-state branch ends at this single unlock, except the
							// duplex data branch, which unlocks and breaks on its own.
							this.holder.manager.lock.unlock();
							break;
						}
						case 4 : { // receiving
							if (recvCommData == null) {
								BluetoothLog.debug(TAG,"recvCommData==null in ctrl thread");
							}
							if (recvCommData.getData() == null) {
								BluetoothLog.debug(TAG,"recvCommData.getData()==null in ctrl thread");
							}
							BluetoothLog.debug(TAG, "SUCCESS STATE_RECVING");
							// Records the frame number before the command is checked; only the 'D'
							// branch uses it for the ACK and the duplicate check.
							this.holder.manager.recvFrameNum = recvCommData.getFrameNumber();
							BluetoothLog.debug(TAG,"SUCCESS STATE_RECVING,FrameNum= "+ this.holder.manager.recvFrameNum);
				
							// ACK, NAK and parameter frames carry nothing to deliver here; if
							// expectAck was set, it is cleared and the state falls back to 2
							// (connected).
							if (recvCommData.getCommand() == 'A'|| recvCommData.getCommand() == 'N'|| recvCommData.getCommand() == 'P') {
				
								BluetoothLog.debug(TAG, "COMMAND/NAK/PARAMATER ABANDON");
								if (this.holder.manager.expectAck) {
									BluetoothLog.debug(TAG,"lastStateIsConnected=true,set it false--1");
									this.holder.manager.expectAck = false;
									this.holder.manager.setState(2);
								}
								this.holder.manager.lock.unlock();
							} else if (recvCommData.getCommand() == 'D') {
								// expectAck is cleared for any data frame, but the state stays 4
								// here.
								if (this.holder.manager.expectAck) {
									BluetoothLog.debug(TAG,"lastStateIsConnected=true,set it false--2");
									this.holder.manager.expectAck = false;
								}
				
								// During a download the payload is also copied index by index into
								// downloadRcvData, whose length must cover the frame's payload.
								byte[] data=new byte[recvCommData.getData().size()];
								for (int _i = 0; _i < recvCommData.getData().size(); _i++) {
									data[_i]=recvCommData.getData().get(_i);
									if (this.holder.manager.downloading) {
										this.holder.manager.downloadRcvData[_i] = recvCommData.getData().get(_i);
									}
								}
								// reply ack
								CommData sendCommData = new CommData((byte) 'A',null);
								// The ACK is numbered recvFrameNum + 1 and sent before the
								// duplicate check, so a repeated frame is acknowledged again.
								tempLastFrame = FrameCodec.getFrameNumber();
								FrameCodec.setFrameNumber((short) (this.holder.manager.recvFrameNum + 1));
								this.holder.manager.sendCommData(sendCommData);
								FrameCodec.setFrameNumber((short) tempLastFrame);
				
								// skip the received data if it was already received
								if (this.holder.manager.recvFrameNum == this.holder.manager.lastRecvFrameNum) {
									// A duplicate is only acknowledged: timeouts are reset and the
									// lock released, with no delivery.
									BluetoothLog.debug(TAG,"received same fram,but we have received it last time,abandon it now");
									this.holder.manager.resetTimeouts();
									this.holder.manager.lock.unlock();
									break;
								} else {
									// On first arrival, its number is remembered so the next
									// repeat is recognised.
									this.holder.manager.lastRecvFrameNum = this.holder.manager.recvFrameNum;
								}
								// Once fresh data has arrived, timeouts are reset and the exchange
								// timer is stopped.
								this.holder.manager.resetTimeouts();
								if (this.holder.manager.exchangeTimer != null) {
									this.holder.manager.exchangeTimer.cancel();
									this.holder.manager.exchangeTimer = null;
								}
								// The lock is released before delivery, so the condition opening
								// and thread starts below run without it.
								this.holder.manager.lock.unlock();
								
								BluetoothLog.debug(TAG, "downloadFlag="+ this.holder.manager.downloading + ",commMode="+ this.holder.manager.commMode);
								// For a download, the payload length and DOWNLOAD_RECEIVE are
								// stored before downloadCondition is opened.
								if (this.holder.manager.downloading) {
									this.holder.manager.downloadRcvLen = data.length;
									this.holder.manager.downloadState = DownloadState.DOWNLOAD_RECEIVE;
									this.holder.manager.downloadCondition.open();
									BluetoothLog.debug(TAG, "mDownLoadCondition open--3");
								} else {
									// Master-slave mode (0) delivers only while an exchange is
									// active and marks it finished first; duplex mode (1) always
									// delivers. Data in any other mode is dropped after the ACK.
									if (this.holder.manager.commMode == 0) {
										BluetoothLog.debug(TAG,"CtrlThead:commMode=MODE_MASTERSLAVE,isExchanging="+ this.holder.manager.exchangeActive);
										if (this.holder.manager.exchangeActive) {
											this.holder.manager.exchangeActive = false; 
											new MasterSlaveDataThread(this,data).start();
										}
									} else if (this.holder.manager.commMode == 1) {
										BluetoothLog.debug(TAG, "CtrlThead:commMode=MODE_DUPLEX");
										new DuplexDataThread(this, data).start();
									}
									
								}
							} else if (recvCommData.getCommand() == 'M') {
								// Message frames get no ACK here. During a download an 'M' frame
								// aborts it with DOWNLOAD_ERROR; otherwise it is delivered as in
								// the data case, except that master-slave mode leaves
								// exchangeActive set.
								if (this.holder.manager.expectAck) {
									BluetoothLog.debug(TAG,"lastStateIsConnected=true,set it false--3");
									this.holder.manager.expectAck = false;
								}
								byte[] mm=new byte[recvCommData.getData().size()];
								for (int _i = 0; _i < recvCommData.getData().size(); _i++) {
									mm[_i]=recvCommData.getData().get(_i);
								}
								if (this.holder.manager.downloading) {
									if (this.holder.manager.ackTimer != null) {
										this.holder.manager.ackTimer.cancel();
										this.holder.manager.ackTimer = null;
									}
									if (this.holder.manager.exchangeTimer != null) {
										this.holder.manager.exchangeTimer.cancel();
										this.holder.manager.exchangeTimer = null;
									}
				
									this.holder.manager.resetTimeouts();
				
									this.holder.manager.lock.unlock();
				
									this.holder.manager.downloadState = DownloadState.DOWNLOAD_ERROR;
									this.holder.manager.downloadCondition.open();
									BluetoothLog.debug(TAG, "mDownLoadCondition open--333");
									new CommandErrorDownloadThread(this).start();
								} else {
									this.holder.manager.lock.unlock();
									if (this.holder.manager.commMode == 0) {
										if (this.holder.manager.exchangeActive) {
											new MasterSlaveNoExchangeDataThread(this,mm).start();
										}
									} else if (this.holder.manager.commMode == 1) {
										new DuplexNoExchangeDataThread(this,mm).start();
									}
									
								}
							} else {
				
								// Any other command in the receiving state is an error: both
								// timers are stopped, timeouts reset and the lock released, then
								// the error is reported as a download error or through
								// RecvErrorThread.
								if (this.holder.manager.expectAck) {
									BluetoothLog.debug(TAG,"lastStateIsConnected=true,set it false--4");
									this.holder.manager.expectAck = false;
								}
								if (this.holder.manager.ackTimer != null) {
									this.holder.manager.ackTimer.cancel();
									this.holder.manager.ackTimer = null;
								}
								if (this.holder.manager.exchangeTimer != null) {
									this.holder.manager.exchangeTimer.cancel();
									this.holder.manager.exchangeTimer = null;
								}
				
								this.holder.manager.resetTimeouts();
								this.holder.manager.lock.unlock();
				
								if (this.holder.manager.downloading) {
									this.holder.manager.downloadState = DownloadState.DOWNLOAD_ERROR;
									this.holder.manager.downloadCondition.open();
									BluetoothLog.debug(TAG, "mDownLoadCondition open--4");
									new RecvErrorDownloadThread(this).start();
								} else {
									if (this.holder.manager.exchangeActive) {
										this.holder.manager.exchangeActive = false;
									}
									new RecvErrorThread(this).start();
								}
								
							}
				
							break;
						}
						case 5 : { // canceling
							// The peer's 'C' confirms the cancel; any other frame counts as a
							// failed cancel attempt.
							if (recvCommData.getCommand() == 'C') {
								BluetoothLog.info(TAG, "cancel success!");
								this.holder.manager.resetTimeouts();
								if (this.holder.manager.ackTimer != null) {
									this.holder.manager.ackTimer.cancel();
									this.holder.manager.ackTimer = null;
								}
								this.holder.manager.lock.unlock();
								if (this.holder.manager.downloading) {
									this.holder.manager.downloadState = DownloadState.DOWNLOAD_ERROR;
									this.holder.manager.downloadCondition.open();
									BluetoothLog.debug(TAG, "mDownLoadCondition open--5");
									new CancelSuccessDownloadThread(this).start();
								} else {
									new CancelSuccessThread(this).start();
								}
								
							} else {
								BluetoothLog.info(TAG, "cancell failed!");
				
								// retryCount is incremented before the test, so a count starting
								// at 0 gives up on the third failure; before that, the 'C' request
								// is sent again with a fresh ack timer.
								this.holder.manager.retryCount++;
								if (this.holder.manager.retryCount > 2) {
									this.holder.manager.resetTimeouts();
									if (this.holder.manager.ackTimer != null) {
										this.holder.manager.ackTimer.cancel();
										this.holder.manager.ackTimer = null;
									}
									this.holder.manager.lock.unlock();
				
									if (this.holder.manager.downloading) {
										this.holder.manager.downloadState = DownloadState.DOWNLOAD_ERROR;
										this.holder.manager.downloadCondition.open();
										BluetoothLog.debug(TAG, "mDownLoadCondition open--6");
										new CancelFailDownloadThread(this).start();
									} else {
										new CancelFailThread(this).start();
									}
									
								} else {
									// ackTimeout is overwritten with 1000 ms and keeps that value
									// for later waits that read it.
									this.holder.manager.ackTimeout = 1000;
									CommData sendCommData = new CommData((byte) 'C',null);
									if (this.holder.manager.ackTimer != null) {
										this.holder.manager.ackTimer.cancel();
										this.holder.manager.ackTimer = null;
									}
									this.holder.manager.ackTimer = new Timer();
									this.holder.manager.ackTimer.schedule(new AckTimeoutTask(this.holder.manager),this.holder.manager.ackTimeout);
									this.holder.manager.sendCommData(sendCommData);
									this.holder.manager.lock.unlock();
								}
							}
							break;
						}
						case 6 : { // shutdown
							// The peer's 'S' confirms shutdown and opens shutdownCondition; any
							// other frame is retried through shutdownCount the same way as a
							// cancel, giving up when the count passes 2.
							if (recvCommData.getCommand() == 'S') {
								BluetoothLog.info(TAG, "shutdown success!");
								if (this.holder.manager.ackTimer != null) {
									this.holder.manager.ackTimer.cancel();
									this.holder.manager.ackTimer = null;
								}
								this.holder.manager.lock.unlock();
								this.holder.manager.shutdownCondition.open();
							} else {
								BluetoothLog.info(TAG, "shutdown failed!");
								this.holder.manager.shutdownCount++;
								if (this.holder.manager.shutdownCount > 2) {
									if (this.holder.manager.ackTimer != null) {
										this.holder.manager.ackTimer.cancel();
										this.holder.manager.ackTimer = null;
									}
									this.holder.manager.lock.unlock();
									this.holder.manager.shutdownCondition.open();
								} else {
									this.holder.manager.ackTimeout = 1000;
									CommData sendCommData = new CommData((byte) 'S',null);
									if (this.holder.manager.ackTimer != null) {
										this.holder.manager.ackTimer.cancel();
										this.holder.manager.ackTimer = null;
									}
									this.holder.manager.ackTimer = new Timer();
									this.holder.manager.ackTimer.schedule(new AckTimeoutTask(this.holder.manager),this.holder.manager.ackTimeout);
									this.holder.manager.sendCommData(sendCommData);
									this.holder.manager.lock.unlock();
								}
							}
							// Whatever the shutdown outcome, a running download is marked
							// DOWNLOAD_ERROR, even when the shutdown request is only being
							// retried.
							if (this.holder.manager.downloading) {
								this.holder.manager.downloadState = DownloadState.DOWNLOAD_ERROR;
								this.holder.manager.downloadCondition.open();
								BluetoothLog.debug(TAG, "mDownLoadCondition open--7");
							}
							break;
						}
						default :
							break;
					 }
					 
					 break;
				}
			// Link lost: the state-specific cleanup below runs under stateLock, and most branches
			// record the state in lastResult before releasing the manager lock.
			case 20: // disconnected
				BluetoothLog.info(TAG, "ctrl thread--disconnect,deviceState="+ this.holder.manager.getState());
				synchronized (this.holder.manager.stateLock) {
					switch (this.holder.manager.getState()) {
						case 0:
							this.holder.manager.lastResult = 0;
							this.holder.manager.lock.unlock();
							break;
						case 1:
							// A drop during state 1 means the connection attempt failed;
							// connectCondition is opened so whatever waits on it can read
							// setupSuccess as false.
							this.holder.manager.setupSuccess = false;
				
							this.holder.manager.lock.unlock();
							this.holder.manager.connectCondition.open();
							this.holder.manager.lastResult = 1;
							break;
						case 2:
							if (!this.holder.manager.isOpen) {
								BluetoothLog.info(TAG, "already closed device");
								this.holder.manager.lastResult = 2;
								this.holder.manager.lock.unlock();
							} else {
								// Teardown order: cancel the setup and exchange threads, clear
								// dataHandler and the ctrlThread reference, flush and quit the
								// unpack looper, cancel the ack timer, then quit this handler's
								// own looper. Quitting does not stop this method, so the reconnect
								// logic after the switch still runs.
								if (this.holder.manager.setupThread != null) {
									this.holder.manager.setupThread.cancel();
									this.holder.manager.setupThread = null;
								}
								if (this.holder.manager.exchangeThread != null) {
									this.holder.manager.exchangeThread.cancel();
									this.holder.manager.exchangeThread = null;
								}
				
								// dataHandler is reached through the class, not an instance, so
								// clearing it is seen by all users of that class.
								BluetoothCommManager.dataHandler = null;
								this.holder.manager.ctrlThread = null;
								if (this.holder.manager.unpackHandler != null) {
									// removeMessages(0) drops queued messages whose what is 0
									// before the unpack looper quits.
									this.holder.manager.unpackHandler.removeMessages(0);
									this.holder.manager.unpackHandler.getLooper().quit();
									this.holder.manager.unpackHandler = null;
									this.holder.manager.unpackThread = null;
								}
								if (this.holder.manager.ackTimer != null) {
									this.holder.manager.ackTimer.cancel();
									this.holder.manager.ackTimer = null;
								}
								getLooper().quit();
								this.holder.manager.lastResult = 2;
								this.holder.manager.lock.unlock();
							}
							break;
				
						case 3:
							if (!this.holder.manager.isOpen) {
								BluetoothLog.info(TAG, "already closed device");
								this.holder.manager.lock.unlock();
							} else {
								if (this.holder.manager.setupThread != null) {
									this.holder.manager.setupThread.cancel();
									this.holder.manager.setupThread = null;
								}
								if (this.holder.manager.exchangeThread != null) {
									this.holder.manager.exchangeThread.cancel();
									this.holder.manager.exchangeThread = null;
								}
				
								BluetoothCommManager.dataHandler = null;
								this.holder.manager.ctrlThread = null;
								if (this.holder.manager.unpackHandler != null) {
									this.holder.manager.unpackHandler.removeMessages(0);
									this.holder.manager.unpackHandler.getLooper().quit();
									this.holder.manager.unpackHandler = null;
									this.holder.manager.unpackThread = null;
								}
								if (this.holder.manager.ackTimer != null) {
									this.holder.manager.ackTimer.cancel();
									this.holder.manager.ackTimer = null;
								}
								BluetoothLog.debug(TAG, "send open 7");
								// Unlike the other states, a drop while sending also opens
								// frameSendCondition.
								this.holder.manager.frameSendCondition.open();
								getLooper().quit();
								this.holder.manager.lock.unlock();
								this.holder.manager.lastResult = 3;
							}
							break;
				
						case 4:
							if (!this.holder.manager.isOpen) {
								BluetoothLog.info(TAG, "already closed device");
								this.holder.manager.lock.unlock();
							} else {
								if (this.holder.manager.setupThread != null) {
									this.holder.manager.setupThread.cancel();
									this.holder.manager.setupThread = null;
								}
								if (this.holder.manager.exchangeThread != null) {
									this.holder.manager.exchangeThread.cancel();
									this.holder.manager.exchangeThread = null;
								}
				
								BluetoothCommManager.dataHandler = null;
								this.holder.manager.ctrlThread = null;
								if (this.holder.manager.unpackHandler != null) {
									this.holder.manager.unpackHandler.removeMessages(0);
									this.holder.manager.unpackHandler.getLooper().quit();
									this.holder.manager.unpackHandler = null;
									this.holder.manager.unpackThread = null;
								}
								if (this.holder.manager.ackTimer != null) {
									this.holder.manager.ackTimer.cancel();
									this.holder.manager.ackTimer = null;
								}
								getLooper().quit();
								this.holder.manager.lock.unlock();
								this.holder.manager.lastResult = 4;
							}
							break;
						case 5:
							if (!this.holder.manager.isOpen) {
								BluetoothLog.info(TAG, "already closed device");
								this.holder.manager.lock.unlock();
							} else {
								if (this.holder.manager.setupThread != null) {
									this.holder.manager.setupThread.cancel();
									this.holder.manager.setupThread = null;
								}
								if (this.holder.manager.exchangeThread != null) {
									this.holder.manager.exchangeThread.cancel();
									this.holder.manager.exchangeThread = null;
								}
				
								BluetoothCommManager.dataHandler = null;
								this.holder.manager.ctrlThread = null;
				
								if (this.holder.manager.unpackHandler != null) {
									this.holder.manager.unpackHandler.removeMessages(0);
									this.holder.manager.unpackHandler.getLooper().quit();
									this.holder.manager.unpackHandler = null;
									this.holder.manager.unpackThread = null;
								}
								if (this.holder.manager.ackTimer != null) {
									this.holder.manager.ackTimer.cancel();
									this.holder.manager.ackTimer = null;
								}
								getLooper().quit();
								this.holder.manager.lock.unlock();
								this.holder.manager.lastResult = 5;
							}
							break;
				
						case 6:
							// A drop during shutdown is treated as its end: the ack timer is
							// cancelled, shutdownCondition is opened, and nothing else is torn
							// down.
							if (this.holder.manager.ackTimer != null) {
								this.holder.manager.ackTimer.cancel();
								this.holder.manager.ackTimer = null;
							}
				
							this.holder.manager.lock.unlock();
							this.holder.manager.shutdownCondition.open();
							this.holder.manager.lastResult = 6;
							break;
					}
					
					// Master-slave mode tries a reconnect when the link dropped while sending or
					// receiving (lastResult 3 or 4); any other state ends in a disconnect report
					// and closeResource2.
					if (this.holder.manager.commMode == 0) {
						BluetoothLog.debug(TAG, "MODE_MASTERSLAVE--mDeviceState_temp ="+ this.holder.manager.lastResult);
						if (this.holder.manager.lastResult == 3|| this.holder.manager.lastResult == 4) {
							int lastState = this.holder.manager.lastResult;
							this.holder.manager.closeResourceForReconnect();
							int openRt = this.holder.manager.openDeviceForReconnect2(this.holder.manager.deviceAddress);
							// A negative result from openDeviceForReconnect2 means the reconnect
							// failed; the timers are cancelled and the failure is reported through
							// a download, master-slave or duplex thread.
							if (openRt < 0) {
								if (this.holder.manager.ackTimer != null) {
									this.holder.manager.ackTimer.cancel();
									this.holder.manager.ackTimer = null;
								}
								if (this.holder.manager.exchangeTimer != null) {
									this.holder.manager.exchangeTimer.cancel();
									this.holder.manager.exchangeTimer = null;
								}
								if (this.holder.manager.downloading) {
									this.holder.manager.downloadState = DownloadState.DOWNLOAD_ERROR;
									this.holder.manager.downloadCondition.open();
									BluetoothLog.debug(TAG,"MODE_MASTERSLAVE--mDownLoadCondition open--8");
									new ReconnectFailDownloadThread(this).start();
								} else if (this.holder.manager.commMode == 0) {
									if (this.holder.manager.exchangeActive) {
										this.holder.manager.exchangeActive = false; 
									}
									new ReconnectFailMasterSlaveThread(this).start();
								} else if (this.holder.manager.commMode == 1) {
									new ReconnectFailDuplexThread(this).start();
								}
								
							} else {
								BluetoothLog.debug(TAG,"MODE_MASTERSLAVE--reconnect successful--not send data again--");
								BluetoothLog.debug(TAG,"MODE_MASTERSLAVE--reconnect successful-set DeviceState to before reconnect,DeviceState="+ lastState);
								// On success the saved state is restored. Only a drop during
								// sending (3) triggers a resend, with reconnecting set so the next
								// timeout follows the reconnect rules in the timeout branch.
								this.holder.manager.setState(lastState);
								// resend the last frame after reconnecting
								if (lastState == 3) {
									if (this.holder.manager.lastSentData == null) {
										BluetoothLog.info(TAG,"MODE_MASTERSLAVE--reconnect successful--commdata==null--1");
									} else {
										try {
											// The result of this call is unused; if it throws a
											// NullPointerException, the resend is skipped and only
											// logged.
											this.holder.manager.lastSentData.getFrameNumber();
											this.holder.manager.setState(3);
											BluetoothLog.info(TAG,"MODE_MASTERSLAVE--reconnect successful--timeout, resend data");
											tempLastFrame = FrameCodec.getFrameNumber();
											FrameCodec.setFrameNumber((short) (tempLastFrame - 8));
											BluetoothLog.info(TAG,"MODE_MASTERSLAVE--reconnect successful--resend data framNumber="+ FrameCodec.getFrameNumber());
											if (this.holder.manager.ackTimer != null) {
												this.holder.manager.ackTimer.cancel();
												this.holder.manager.ackTimer = null;
											}
											this.holder.manager.ackTimer = new Timer();
											this.holder.manager.ackTimer.schedule(new AckTimeoutTask(this.holder.manager), this.holder.manager.ackTimeout);
											this.holder.manager.sendCommData(this.holder.manager.lastSentData);
											FrameCodec.setFrameNumber((short) tempLastFrame);
									
											this.holder.manager.reconnecting = true;
										} catch (NullPointerException nex) {
											BluetoothLog.info(TAG,"MODE_MASTERSLAVE--reconnect successful--commdata==null--2");
										}
									}
								}
							}
						} else {
							if (this.holder.manager.commMode == 0) {
								if (this.holder.manager.exchangeActive) {
									this.holder.manager.exchangeActive = false; 
								}
								new DisconnectMasterSlaveThread(this).start();
							} else if (this.holder.manager.commMode == 1) {
								new DisconnectDuplexThread(this).start();
							}
							
							this.holder.manager.closeResource2();
						}
					} else if (this.holder.manager.commMode == 1) {
						BluetoothLog.debug(TAG, "MODE_DUPLEX--mDeviceState_temp="+ this.holder.manager.lastResult);
						// Duplex mode reconnects only after a drop while sending (lastResult 3); a
						// drop while receiving is reported as a disconnect like the other states.
						if (this.holder.manager.lastResult == 3) {
							int lastState = this.holder.manager.lastResult;
							this.holder.manager.closeResourceForReconnect();
							int openRt = this.holder.manager.openDeviceForReconnect2(this.holder.manager.deviceAddress);
							if (openRt < 0) {
								if (this.holder.manager.ackTimer != null) {
									this.holder.manager.ackTimer.cancel();
									this.holder.manager.ackTimer = null;
								}
								if (this.holder.manager.exchangeTimer != null) {
									this.holder.manager.exchangeTimer.cancel();
									this.holder.manager.exchangeTimer = null;
								}
								if (this.holder.manager.downloading) {
									this.holder.manager.downloadState = DownloadState.DOWNLOAD_ERROR;
									this.holder.manager.downloadCondition.open();
									BluetoothLog.debug(TAG,"MODE_DUPLEX--mDownLoadCondition open--8");
									new DuplexDownloadReconnectFailThread(this).start();
								} else if (this.holder.manager.commMode == 0) {
									if (this.holder.manager.exchangeActive) {
										this.holder.manager.exchangeActive = false; 
									}
									new DuplexMasterSlaveReconnectFailThread(this).start();
								} else if (this.holder.manager.commMode == 1) {
									new DuplexDuplexReconnectFailThread(this).start();
								}
								
							} else {
								BluetoothLog.debug(TAG,"MODE_DUPLEX--reconnect successful--not send data again--");
								BluetoothLog.debug(TAG,"MODE_DUPLEX--reconnect successful-set DeviceState to before reconnect,DeviceState="+ lastState);
								this.holder.manager.setState(lastState);
								// resend the last frame after reconnecting
								if (lastState == 3) {
									if (this.holder.manager.lastSentData == null) {
										BluetoothLog.info(TAG,"MODE_DUPLEX--reconnect successful--commdata==null--1");
									} else {
										try {
											this.holder.manager.lastSentData.getFrameNumber();
											this.holder.manager.setState(3);
											BluetoothLog.info(TAG,"MODE_DUPLEX--reconnect successful--timeout, resend data");
											tempLastFrame = FrameCodec.getFrameNumber();
											FrameCodec.setFrameNumber((short) (tempLastFrame - 8));
											BluetoothLog.info(TAG,"MODE_DUPLEX--reconnect successful--resend data framNumber="+ FrameCodec.getFrameNumber());
											if (this.holder.manager.ackTimer != null) {
												this.holder.manager.ackTimer.cancel();
												this.holder.manager.ackTimer = null;
											}
											this.holder.manager.ackTimer = new Timer();
											this.holder.manager.ackTimer.schedule(new AckTimeoutTask(this.holder.manager), this.holder.manager.ackTimeout);
											this.holder.manager.sendCommData(this.holder.manager.lastSentData);
											FrameCodec.setFrameNumber((short) tempLastFrame);
				
											this.holder.manager.reconnecting = true;
										} catch (NullPointerException nex) {
											BluetoothLog.info(TAG,"MODE_DUPLEX--reconnect successful--commdata==null--2");
										}
									}
								}
							}
						} else {
							if (this.holder.manager.commMode == 0) {
								if (this.holder.manager.exchangeActive) {
									this.holder.manager.exchangeActive = false; 
								}
								
								new DuplexOtherMasterSlaveThread(this).start();
							} else if (this.holder.manager.commMode == 1) {
								new DuplexOtherDuplexThread(this).start();
							}
							
							this.holder.manager.closeResource2();
							
						}
					}
			}
				break;
			default : {
					// Any other code is an error. The CommError starts with code 8 and a generic
					// message, then both code and subcode are overwritten with arg1. It is passed
					// on only in the receiving state's connection-loss path.
					CommError commError = new CommError(
							8,
							"Unknown Error, call closeResource and open device again.");
					commError.setCode(msg.arg1);
					commError.setSubCode(msg.arg1);
					int frameNum=0;
					// Frame format error (7): the unpacker state goes back to STX with empty
					// buffers, a fresh Frame and a zero LRC, after the broken frame's number is
					// saved for the NAK below. The manager lock is released while unpackLock is
					// held and retaken after, so this handler never holds both.
					if (msg.arg1 == 7) { // frame format error
						BluetoothLog.info(TAG, "ctrlThead--FRAMEFORMAT ERROR,code="+ msg.arg1);
						
						this.holder.manager.lock.unlock();
						synchronized (this.holder.manager.unpackLock) {
							this.holder.manager.unpackState = FrameState.STX;
							this.holder.manager.rawDataList.clear();
							this.holder.manager.frameDataList.clear();
							frameNum = this.holder.manager.currentFrame.getFrameNumber();
							BluetoothLog.info(TAG, "ctrlThead--FRAMEFORMAT ERROR,frameNum ="+ frameNum);
							this.holder.manager.currentFrame = new Frame();
							this.holder.manager.calcLrc = 0;
						}
						this.holder.manager.lock.lock();
				
					}
					BluetoothLog.debug(TAG, "DeviceState=" + this.holder.manager.getState());
					switch (this.holder.manager.getState()) {
						case 0 : {
				
							this.holder.manager.lock.unlock();
				
							break;
						}
						case 1 : {
				
							this.holder.manager.lock.unlock();
				
							break;
						}
						case 2 : { // connected
							// In the connected state, a format error is answered with a NAK
							// numbered frameNum + 1 only if lrcError is set, and the flag is then
							// cleared. Other errors stop the ack timer and fail any running
							// download.
							if (msg.arg1 == 7) {
								BluetoothLog.debug(TAG,"STATE_CONNECTED--lrcError=" + this.holder.manager.lrcError);
								if (this.holder.manager.lrcError) {
									BluetoothLog.debug(TAG,"STATE_CONNECTED--LRC ERROR,send NAK");
									CommData sendCommData = new CommData((byte) 'N',null);
									int tempFrameNum=FrameCodec.getFrameNumber();
									FrameCodec.setFrameNumber((short) (frameNum + 1));
									this.holder.manager.sendCommData(sendCommData);
									FrameCodec.setFrameNumber((short) tempFrameNum);
									this.holder.manager.lrcError = false;
								}
								
								this.holder.manager.lock.unlock();
							} else {
								if (this.holder.manager.ackTimer != null) {
									this.holder.manager.ackTimer.cancel();
									this.holder.manager.ackTimer = null;
								}
				
								this.holder.manager.lock.unlock();
								if (this.holder.manager.downloading) {
									this.holder.manager.downloadState = DownloadState.DOWNLOAD_ERROR;
									this.holder.manager.downloadCondition.open();
									BluetoothLog.debug(TAG, "mDownLoadCondition open--9");
								}
								
							}
							break;
						}
						case 3 : { // sending
							// A wait-data timeout while sending ends an active master-slave
							// exchange through WaitTimeoutThread, then still falls into the resend
							// logic below like any other error.
							if (msg.arg1 == 14) { // wait data timeout
								BluetoothLog.debug(TAG, "wait data timeout--state=STATE_SENDING");
								if (!this.holder.manager.downloading) {
									if (this.holder.manager.commMode == 0) {
										if (this.holder.manager.exchangeActive) {
											this.holder.manager.exchangeActive = false;
											new WaitTimeoutThread(this).start();
										}
									}
								}
								
							}
							// Escalation for unanswered sends: while pendingCount is under 3 and
							// no reconnect is in progress, the last frame is resent with the
							// rewind, send and restore pattern. From a pendingCount of 0, that
							// gives three resends before the reconnect path.
							if (this.holder.manager.pendingCount < 3 && !this.holder.manager.reconnecting) {
								BluetoothLog.info(TAG, "timeout, resend data");
								tempLastFrame = FrameCodec.getFrameNumber();
								FrameCodec.setFrameNumber((short) (tempLastFrame - 8));
								BluetoothLog.info(TAG, "resend data framNumber="+ FrameCodec.getFrameNumber());
								if (this.holder.manager.ackTimer != null) {
									this.holder.manager.ackTimer.cancel();
									this.holder.manager.ackTimer = null;
								}
								this.holder.manager.ackTimer = new Timer();
								this.holder.manager.ackTimer.schedule(new AckTimeoutTask(this.holder.manager),this.holder.manager.ackTimeout);
								this.holder.manager.sendCommData(this.holder.manager.lastSentData);
								FrameCodec.setFrameNumber((short) tempLastFrame);
								this.holder.manager.pendingCount++;
							} else {
								// reconnect the link
								if (!this.holder.manager.reconnecting) {
									// Next failure: the counters are reset, frameSendCondition is
									// opened and the lock is released, then the link is closed and
									// reopened under stateLock. The manager lock is not held
									// during the close and reopen, and it is retaken before any
									// further field changes.
									this.holder.manager.pendingCount = 0;
									this.holder.manager.resetTimeouts();
									BluetoothLog.debug(TAG,"STATE_SEND - Recv timeout SendData Times too many!- stopResolve");
									BluetoothLog.debug(TAG, "send open 7");
									this.holder.manager.frameSendCondition.open();
									this.holder.manager.lock.unlock();	
									
									int openRt;
									synchronized (this.holder.manager.stateLock) {
										this.holder.manager.closeResourceForReconnect();
										openRt = this.holder.manager.openDeviceForReconnect2(this.holder.manager.deviceAddress);
									}
				
									if (openRt < 0) {
										// Reopen failed: timers are stopped and the failure is
										// reported through TimeoutDownloadThread or TimeoutThread.
										this.holder.manager.lock.lock();
										if (this.holder.manager.ackTimer != null) {
											this.holder.manager.ackTimer.cancel();
											this.holder.manager.ackTimer = null;
										}
										if (this.holder.manager.exchangeTimer != null) {
											this.holder.manager.exchangeTimer.cancel();
											this.holder.manager.exchangeTimer = null;
										}
										if (this.holder.manager.downloading) {
											this.holder.manager.downloadState = DownloadState.DOWNLOAD_ERROR;
											this.holder.manager.downloadCondition.open();
											BluetoothLog.debug(TAG,"mDownLoadCondition open--10");
											new TimeoutDownloadThread(this).start();
										} else {
											if (this.holder.manager.exchangeActive) {
												this.holder.manager.exchangeActive = false; 
											}
											new TimeoutThread(this).start();
										}
										
									} else {
										// Reopen succeeded: if the device is open again, the state
										// is forced back to 3 and the last frame is resent with
										// reconnecting set, so the next timeout goes to the branch
										// below instead of plain resends.
										this.holder.manager.lock.lock();
										if (this.holder.manager.isOpen){
											
											this.holder.manager.setState(3);
											
											BluetoothLog.info(TAG,"reconnect successful--timeout, resend data");
											tempLastFrame = FrameCodec.getFrameNumber();
											FrameCodec.setFrameNumber((short) (tempLastFrame - 8));
											BluetoothLog
													.info(TAG,"reconnect successful--resend data framNumber="
													+ FrameCodec.getFrameNumber());
											if (this.holder.manager.ackTimer != null) {
												this.holder.manager.ackTimer.cancel();
												this.holder.manager.ackTimer = null;
											}
											this.holder.manager.ackTimer = new Timer();
											this.holder.manager.ackTimer.schedule(new AckTimeoutTask(this.holder.manager),this.holder.manager.ackTimeout);
											this.holder.manager.sendCommData(this.holder.manager.lastSentData);
											FrameCodec.setFrameNumber((short) tempLastFrame);
											BluetoothLog.debug(TAG, "set reconnected=true--1");
											this.holder.manager.reconnecting = true;
										}
				
									}
								} else {
									// reconnect failed-->quit the connection
									if (this.holder.manager.reconnectCount >= 1) {
										// Already reconnected and resent once (reconnectCount 1):
										// the send gives up, sets state 0, clears reconnecting,
										// stops the timers, quits the connect broadcast thread and
										// unregisters the connection receiver.
										this.holder.manager.reconnectCount = 0;
										this.holder.manager.resetTimeouts();
										BluetoothLog.debug(TAG,"STATE_SEND-reconnect--send reach max 2");
										this.holder.manager.frameSendCondition.open();
										
										this.holder.manager.setState(0);
										this.holder.manager.reconnecting = false;
				
										if (this.holder.manager.ackTimer != null) {
											this.holder.manager.ackTimer.cancel();
											this.holder.manager.ackTimer = null;
										}
										if (this.holder.manager.exchangeTimer != null) {
											this.holder.manager.exchangeTimer.cancel();
											this.holder.manager.exchangeTimer = null;
										}
				
										if (this.holder.manager.connectBroadcastThread != null) {
											this.holder.manager.connectBroadcastThread.quit();
											this.holder.manager.connectBroadcastThread = null;
										} else {
											BluetoothLog.debug(TAG,"broadcastThreadConnect=null");
										}
										
										BluetoothLog.debug(TAG,"ctrlThread()--ConnectStateReceiverRegistered="	+ BluetoothCommManager.connectReceiverRegistered);
										// The receiver flag is cleared only after
										// unregisterReceiver succeeds; an IllegalArgumentException
										// (receiver not registered) is logged and the flag stays
										// set.
										if (BluetoothCommManager.connectReceiverRegistered){
											try {
												BluetoothCommManager.context.unregisterReceiver(BluetoothCommManager.connectStateReceiver);
												BluetoothCommManager.connectReceiverRegistered = false;
											} catch (IllegalArgumentException e) {
												BluetoothLog.debug(TAG,"Receiver not registered--14--");
											} catch (Exception e) {
												BluetoothLog.debug(TAG,"--unknown Exception catched--60--");
											}
										}
										BluetoothLog.info(TAG,"reconnect--send reach max 2, set STATE_DISCONNECT");
										
										if (this.holder.manager.downloading) {
											this.holder.manager.downloadState = DownloadState.DOWNLOAD_ERROR;
											this.holder.manager.downloadCondition.open();
											BluetoothLog.debug(TAG, "mDownLoadCondition open--11");
											new ReachMaxDownloadThread(this).start();
										} else {
											if (this.holder.manager.exchangeActive) {
												this.holder.manager.exchangeActive = false; 
											}
											
											new ReachMaxThread(this).start();
										}
										
										// closeResource2 runs without the manager lock, then the
										// lock is retaken so the unlock after this branch stays
										// balanced.
										this.holder.manager.lock.unlock();
										this.holder.manager.closeResource2();
										this.holder.manager.lock.lock();
				
									} else {
										// First timeout after a reconnect gives one more resend,
										// counted in reconnectCount. With both counters at 0, the
										// full sequence is three resends, a reconnect with resend,
										// one more resend, then give-up.
										BluetoothLog.info(TAG,"reconnect successful--timeout, resend data");
										tempLastFrame = FrameCodec.getFrameNumber();
										FrameCodec.setFrameNumber((short) (tempLastFrame - 8));
										BluetoothLog.info(TAG,"reconnect successful--resend data framNumber="+ FrameCodec.getFrameNumber());
										if (this.holder.manager.ackTimer != null) {
											this.holder.manager.ackTimer.cancel();
											this.holder.manager.ackTimer = null;
										}
										this.holder.manager.ackTimer = new Timer();
										this.holder.manager.ackTimer.schedule(new AckTimeoutTask(this.holder.manager),this.holder.manager.ackTimeout);
										this.holder.manager.sendCommData(this.holder.manager.lastSentData);
										FrameCodec.setFrameNumber((short) tempLastFrame);
										
										this.holder.manager.reconnectCount++;
									}
								}
								
							}
							// Single unlock for the whole sending-state error branch; every path
							// above that dropped the lock has retaken it.
							this.holder.manager.lock.unlock();
				
							break;
						}
						case 4 : { // receiving
							// Receiving state: a format error is NAKed as in the connected state.
							// Other errors stop both timers; a wait-data timeout (14) then becomes
							// DOWNLOAD_TIMEOUT, or a RecvTimeoutThread in an active master-slave
							// exchange, and goes unreported in duplex mode outside a download. Any
							// other code becomes a download error or a ConnectLostThread carrying
							// commError.
							if (msg.arg1 == 7) {
								BluetoothLog.debug(TAG, "STATE_RECVING--lrcError=" + this.holder.manager.lrcError);
								if (this.holder.manager.lrcError) {
									BluetoothLog.debug(TAG, "STATE_RECVING--LRC ERROR,send NAK");
									CommData sendCommData = new CommData((byte) 'N',null);
									int tempFrameNum=FrameCodec.getFrameNumber();
									FrameCodec.setFrameNumber((short) (frameNum + 1));
									this.holder.manager.sendCommData(sendCommData);
									FrameCodec.setFrameNumber((short) tempFrameNum);
									this.holder.manager.lrcError = false;
								}
								
								this.holder.manager.lock.unlock();
							} else {
								
								this.holder.manager.resetTimeouts();
								
								if (this.holder.manager.ackTimer != null) {
									this.holder.manager.ackTimer.cancel();
									this.holder.manager.ackTimer = null;
								}
								if (this.holder.manager.exchangeTimer != null) {
									this.holder.manager.exchangeTimer.cancel();
									this.holder.manager.exchangeTimer = null;
								}
				
								this.holder.manager.lock.unlock();
								
								if (msg.arg1 == 14) {
									BluetoothLog.debug(TAG,"wait data timeout--state=STATE_RECVING");
									if (this.holder.manager.downloading) {
										this.holder.manager.downloadState = DownloadState.DOWNLOAD_TIMEOUT;
										this.holder.manager.downloadCondition.open();
										BluetoothLog.debug(TAG, "mDownLoadCondition open--12");
									} else {
										BluetoothLog
												.debug(TAG,"ctrlThead:timeout,commMode="
												+ this.holder.manager.commMode
												+ ",isExchanging="
												+ this.holder.manager.exchangeActive);
										if (this.holder.manager.commMode == 0) {
											if (this.holder.manager.exchangeActive) {
												this.holder.manager.exchangeActive = false;
												new RecvTimeoutThread(this).start();
											}
										}
									}
								} else {
									if (this.holder.manager.downloading) {
										this.holder.manager.downloadState = DownloadState.DOWNLOAD_ERROR;
										this.holder.manager.downloadCondition.open();
										BluetoothLog.debug(TAG, "mDownLoadCondition open--13");
										new DownloadRecvErrorThread(this).start();
									} else {
				
										if (this.holder.manager.exchangeActive) {
											this.holder.manager.exchangeActive = false;
										}
										
										new ConnectLostThread(this, commError).start();
										
									}
								}	
							}
							break;
						}
						case 5 : { // canceling
							// Any error while canceling counts as a failed cancel attempt. It is
							// retried like a non-'C' reply, but giving up here also cancels the
							// exchange timer and clears exchangeActive.
							BluetoothLog.info(TAG, "cancel failed!");
				
							this.holder.manager.retryCount++;
							if (this.holder.manager.retryCount > 2) {
								this.holder.manager.resetTimeouts();
								if (this.holder.manager.ackTimer != null) {
									this.holder.manager.ackTimer.cancel();
									this.holder.manager.ackTimer = null;
								}
								if (this.holder.manager.exchangeTimer != null) {
									this.holder.manager.exchangeTimer.cancel();
									this.holder.manager.exchangeTimer = null;
								}
								this.holder.manager.lock.unlock();
								if (this.holder.manager.downloading) {
									this.holder.manager.downloadState = DownloadState.DOWNLOAD_ERROR;
									this.holder.manager.downloadCondition.open();
				
									BluetoothLog.debug(TAG, "mDownLoadCondition open--14");
									new CancelFailDownloadErrorThread(this).start();
								} else {
									if (this.holder.manager.exchangeActive) {
										this.holder.manager.exchangeActive = false; 
									}
									new CancelFailErrorThread(this).start();
								}
								
							} else {
								this.holder.manager.ackTimeout = 1000;
								CommData sendCommData = new CommData((byte) 'C',null);
								if (this.holder.manager.ackTimer != null) {
									this.holder.manager.ackTimer.cancel();
									this.holder.manager.ackTimer = null;
								}
								this.holder.manager.ackTimer = new Timer();
								this.holder.manager.ackTimer.schedule(new AckTimeoutTask(this.holder.manager),this.holder.manager.ackTimeout);
								this.holder.manager.sendCommData(sendCommData);
								this.holder.manager.lock.unlock();
							}
							break;
						}
						case 6 : { // shutdown
							// Any error during shutdown is retried with a new 'S' until
							// shutdownCount passes 2; then shutdownCondition is opened, and either
							// a running download fails or exchangeActive is cleared.
							BluetoothLog.info(TAG, "shutdown failed!");
							this.holder.manager.shutdownCount++;
							if (this.holder.manager.shutdownCount > 2) {
								if (this.holder.manager.ackTimer != null) {
									this.holder.manager.ackTimer.cancel();
									this.holder.manager.ackTimer = null;
								}
								if (this.holder.manager.exchangeTimer != null) {
									this.holder.manager.exchangeTimer.cancel();
									this.holder.manager.exchangeTimer = null;
								}
								this.holder.manager.lock.unlock();
								this.holder.manager.shutdownCondition.open();
								if (this.holder.manager.downloading) {
									this.holder.manager.downloadState = DownloadState.DOWNLOAD_ERROR;
									this.holder.manager.downloadCondition.open();
									BluetoothLog.debug(TAG, "mDownLoadCondition open--15");
								} else {
									if (this.holder.manager.exchangeActive) {
										this.holder.manager.exchangeActive = false; 
									}
								}
								
							} else {
								this.holder.manager.ackTimeout = 1000;
								CommData sendCommData = new CommData((byte) 'S',null);
								if (this.holder.manager.ackTimer != null) {
									this.holder.manager.ackTimer.cancel();
									this.holder.manager.ackTimer = null;
								}
								this.holder.manager.ackTimer = new Timer();
								this.holder.manager.ackTimer.schedule(new AckTimeoutTask(this.holder.manager),this.holder.manager.ackTimeout);
								this.holder.manager.sendCommData(sendCommData);
								this.holder.manager.lock.unlock();
							}
							break;
						}
						default :
							break;
					}
					break;
				}
		}
	}

}
