/*
 * Queues encoded commands and sends them one at a time through a worker HandlerThread, while a
 * DeviceEventRelay carries connection events back. enqueueWithTimeout appends a command, its
 * timeout and a send time to three parallel lists, and posts the command only if the queue was
 * empty. Each reply, error or cancel from the connection then triggers dequeue, which drops the
 * finished head and posts the next command. Subclasses implement the abstract hooks, which the
 * relay calls on the main thread. init must run first, because it creates the worker thread and
 * the handlers that connect, sendBytes and the setters depend on.
 */
package com.landicorp.device.comm;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.landicorp.robert.comm.api.CommunicationManager;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for communication with the POS hardware.
 * Commands are queued and sent one at a time on a worker thread;
 * device events are relayed back through {@link DeviceEventRelay}.
 */
public abstract class DeviceCommunicator {
  /**
   * Timeout used by enqueue when the caller gives none: 20000 ms, that is, 20 seconds.
   */
  private static int defaultTimeoutMs = 20000;
  /**
   * Runs the relay's queue checks and so drives dequeue. init binds it to the calling thread's
   * looper, or to the worker looper when the caller has none.
   */
  Handler callbackHandler = null;
  /**
   * Callback slots that subclasses fill and invoke. In this class, only connectionCallback,
   * closeCallback and statusListener are assigned, by connect, setCloseCallback and
   * setStatusListener.
   */
  protected ErrorInfoCallback errorInfoCallback;
  protected BatteryCallback batteryCallback;
  protected TradeResultCallback tradeResultCallback;
  protected CheckCallback checkCallback;
  protected FinishCallback finishCallback;
  protected CancelCallback cancelCallback;
  protected CardTypeCallback cardTypeCallback;
  protected PromptCallback promptCallback;
  protected AbortCallback abortCallback;
  protected OutputCallback outputCallback;
  protected InputCallback inputCallback;
  protected PrintCallback printCallback;
  protected SleepCallback sleepCallback;
  protected ClearCallback clearCallback;
  protected FlushCallback flushCallback;
  protected LockCallback lockCallback;
  protected UnlockCallback unlockCallback;
  protected ScreenCallback screenCallback;
  protected KeyDataCallback keyDataCallback;
  protected DismissCallback dismissCallback;
  protected KeypadCallback keypadCallback;
  protected BatteryStatusCallback batteryStatusCallback;
  protected TagMapCallback tagMapCallback;
  protected EjectInfoCallback ejectInfoCallback;
  protected EchoCallback echoCallback;
  protected AckCallback ackCallback;
  protected LedCallback ledCallback;
  protected BuzzerCallback buzzerCallback;
  protected BatteryInfoCallback batteryInfoCallback;
  protected CancelAllCallback cancelAllCallback;
  protected EjectCallback ejectCallback;
  protected PowerResetCallback powerResetCallback;
  protected StateCallback stateCallback;
  protected CloseCallback closeCallback;
  protected WaitCallback waitCallback;
  protected ReadyCardCallback cardReadyCallback;
  protected VersionCallback versionCallback;
  protected PosIdCallback posIdCallback;
  protected KeyLoadCallback keyLoadCallback;
  protected BeepCallback beepCallback;
  protected DisplayCallback displayCallback;
  protected LogCallback logCallback;
  protected RetryCallback retryCallback;
  protected ModelCallback modelCallback;
  protected PowerOffCallback powerOffCallback;
  protected SerialCallback serialCallback;
  protected ReadyCallback readyCallback;
  protected RawDataCallback rawDataCallback;
  protected MasterKeyCallback masterKeyCallback;
  protected CardInfoCallback cardInfoCallback;
  protected TimeoutCallback timeoutCallback;
  protected PinRequestCallback pinRequestCallback;
  protected PinResponseCallback pinResponseCallback;
  protected SwipeCallback swipeCallback;
  protected SwipeResponseCallback swipeResponseCallback;
  protected InsertCallback insertCallback;
  protected InsertResponseCallback insertResponseCallback;
  protected TrackDataCallback trackDataCallback;
  protected ApduCallback apduCallback;
  protected ResetCallback resetCallback;
  protected ConnectCallback connectCallback;
  protected DisconnectCallback disconnectCallback;
  protected ConnectionCallback connectionCallback;
  protected StartCallback startCallback;
  protected StopCallback stopCallback;
  protected ResponseBytesCallback responseBytesCallback;
  /**
   * Copied into pendingSendTimes by every enqueue, then handed back in the same order by
   * pollSendTime, so each reply or status can be matched to a send.
   */
  protected long commandId;
  protected FirmwareCallback firmwareCallback;
  protected SendCallback sendCallback;
  protected InputResponseCallback inputResponseCallback;
  protected PasswordInputCallback passwordInputCallback;
  protected RespCallback respCallback;
  protected VoidCallback voidListener;
  protected VoidCallback doneListener;
  protected CompleteCallback completeListener;
  protected ByteDataCallback dataListener;
  protected ByteDataCallback resultCallback;
  protected ByteDataCallback infoCallback;
  /**
   * Parallel FIFO lists: index 0 holds the command currently in flight and its timeout. dequeue
   * removes both heads together so the indexes stay aligned.
   */
  List<Command> pendingCommands = new ArrayList<Command>();
  List<Integer> pendingTimeouts = new ArrayList<Integer>();
  private Context context;
  /**
   * Set by connect from the device's channel type; while it is null, isConnected reports false.
   */
  CommunicationManager connection;
  protected StatusListener statusListener;
  private HandlerThread workerThread = null;
  /**
   * Created in init and registered nowhere in this class; its callbacks call back into this
   * object's hooks and into dequeue.
   */
  DeviceEventRelay eventRelay;
  /**
   * CommandHandler on the worker looper. It receives what=0 from connect, 1 from setCloseCallback,
   * 2 from sendBytes and 4 from setStatusListener.
   */
  private Handler workerHandler = null;
  /**
   * True when init found no looper on the calling thread and therefore used the worker looper for
   * callbackHandler.
   */
  private Boolean looperOwned = false;
  /**
   * One entry per enqueue, consumed head-first by pollSendTime when the relay reports data or
   * status. dequeue does not touch this list.
   */
  List<Long> pendingSendTimes = new ArrayList<Long>();
  /**
   * Delivers data, status, close and open events to the subclass on the main thread.
   */
  Handler mainHandler = null;

  /**
   * Does no setup. init must run before connect, enqueue or any setter that posts, because
   * workerHandler is null until then and sendMessage on it would throw a NullPointerException.
   */
  public DeviceCommunicator() {
  }

  /**
   * Called on the main thread with bytes the connection reports as progress; no send time or queue
   * step goes with it.
   */
  protected abstract void onData(byte[] data);

  /**
   * Reached through DeviceEventRelay.postCheck after each reply, error or cancel. It removes the
   * head command and timeout that were in flight, then sends the new head. For example, with A and
   * B queued and A sent, a reply removes A and sends B. If the queue is empty, it returns without
   * change.
   */
  protected synchronized void dequeue() {
    if (pendingCommands.size() == 0 || pendingTimeouts.size() == 0) {
      return;
    }

    pendingCommands.remove(0);
    pendingTimeouts.remove(0);
    // send the next queued command, if any is left
    if (pendingCommands.size() == 0 || pendingTimeouts.size() == 0) {
      return;
    }
    this.sendBytes(pendingCommands.get(0).encode(),
        pendingTimeouts.get(0));
  }

  /**
   * Returns false before connect has created a connection; after that, the connection decides.
   */
  public boolean isConnected() {
    if (connection == null) {
      return false;
    }
    return connection.isConnected();
  }

  /**
   * Called on the main thread for connection errors other than levels 12 and 13. sendTime is the
   * oldest recorded send time, or -1 when none is left.
   */
  protected abstract void onStatus(int level, String message, long sendTime);

  /**
   * Applies the 20000 ms default timeout.
   */
  protected void enqueue(Command command) {
    enqueueWithTimeout(command, defaultTimeoutMs);
  }


  /**
   * Enqueue a Command; it is sent at once if the queue was empty.
   * @param command
   * @param timeoutMs
   */
  protected void enqueueWithTimeout(Command command, int timeoutMs) {
    pendingCommands.add(command);
    pendingTimeouts.add(timeoutMs);
    pendingSendTimes.add(commandId);
    // Only a command that lands in an empty queue is sent here; later ones wait until dequeue
    // sends them after the previous reply. Enqueuing A and then B sends A at once while B waits.
    if (pendingCommands.size() == 1) {
      this.sendBytes(pendingCommands.get(0).encode(),
          pendingTimeouts.get(0));
    }
  }

  /**
   * Message what=2 carries the byte list, with the timeout in arg1. It is handled on the worker
   * thread, not the caller's.
   */
  private void postMessage(List<Byte> data, int timeoutMs) {
    Message msg = Message.obtain();
    msg.what = 2;
    msg.obj = data;
    msg.arg1 = timeoutMs;
    this.workerHandler.sendMessage(msg);
  }

  /**
   * Copies the array value by value into a boxed list, so later changes to data do not reach the
   * posted message.
   */
  protected void sendBytes(byte[] data, int timeoutMs) {
    List<Byte> encoded = new ArrayList<Byte>();
    for (int i = 0; i < data.length; i++) {
      encoded.add(data[i]);
    }
    postMessage(encoded, timeoutMs);
  }

  /**
   * Init a DeviceCommunicator: starts the worker thread and creates the
   * handlers for the main looper and the calling thread's looper
   * (the worker thread's looper if the calling thread has none).
   *
   * @param context of SDK
   */
  public synchronized void init(Context context) {
    this.context = context;
    // Commands are processed on a separate worker thread.
    this.workerThread = new HandlerThread("CommunicationWithDeviceThread");
    this.workerThread.start();
    // The relay reads the owner's handlers only when an event arrives, so creating it before
    // mainHandler and callbackHandler are set here does not matter.
    eventRelay = new DeviceEventRelay(this);
    // The worker thread must already be started so that getLooper returns its looper.
    this.workerHandler = new CommandHandler(this, this.workerThread.getLooper());
    this.mainHandler = new Handler(Looper.getMainLooper());
    // A caller without a looper, such as a plain background thread, cannot host a Handler, so
    // queue checks run on the worker thread instead.
    if (Looper.myLooper() == null) {
      looperOwned = true;
      this.callbackHandler = new Handler(this.workerThread.getLooper());
    } else {
      looperOwned = false;
      this.callbackHandler = new Handler(Looper.myLooper());
    }
  }

  /**
   * Open a connection with POS
   * @param deviceInfo of device to connect
   * @param callback for the result of the connection
   */
  public synchronized void connect(DeviceInfo deviceInfo, ConnectionCallback callback) {
    // The callback is stored before the connect request is posted, so it is in place when the
    // worker thread handles message what=0 with the device identifier.
    this.connectionCallback = callback;
    // The manager is chosen by the device's channel type; the open itself is left to the worker
    // thread.
    connection = CommunicationManager.getInstance(deviceInfo.getChannelType(), context);
    Message msg = Message.obtain();
    msg.what = 0;
    msg.obj = deviceInfo.getIdentifier();
    this.workerHandler.sendMessage(msg);
  }

  /**
   * Set close callback and post the close request to the worker thread.
   * @param closeCallback
   */
  public synchronized void setCloseCallback(CloseCallback closeCallback) {
    // The callback is stored before message what=1 is posted, so it is already set when the worker
    // thread handles the close request.
    this.closeCallback = closeCallback;
    Message msg = Message.obtain();
    msg.what = 1;
    this.workerHandler.sendMessage(msg);
  }

  /**
   * Like setCloseCallback, stores the listener first and then posts message what=4 to the worker
   * thread.
   */
  public synchronized void setStatusListener(StatusListener statusListener) {
    this.statusListener = statusListener;
    Message msg = Message.obtain();
    msg.what = 4;
    this.workerHandler.sendMessage(msg);
  }

  /**
   * Called on the main thread when the connection reports that it has closed; the queue is not
   * advanced.
   */
  protected abstract void onCloseSession();

  /**
   * Called on the main thread after a cancel from the connection, once all three pending lists
   * have been emptied.
   */
  protected abstract void onOpen();

  /**
   * Called on the main thread with received bytes and the oldest recorded send time, or -1 when
   * none is left.
   */
  protected abstract void onDataWithTime(byte[] data, long sendTime);

  /**
   * Drops every queued command, timeout and send time, so all three lists end empty. If the
   * command list is null or empty, it returns early and leaves pendingSendTimes as it is.
   */
  public synchronized void clearPending() {
    if (pendingCommands == null || pendingCommands.size() < 1) {
      return;
    }

    if (pendingSendTimes.size() >= pendingCommands.size()) {
      pendingSendTimes.subList(pendingSendTimes.size() - pendingCommands.size() + 1,
          pendingSendTimes.size()).clear();
    } else {
      pendingSendTimes.clear();
    }

    pendingSendTimes.clear();
    pendingCommands.clear();
    pendingTimeouts.clear();
  }

  /**
   * Static bridge that lets DeviceEventRelay pop the private send-time queue.
   */
  static long nextSendTime(DeviceCommunicator communicator) {
    return communicator.pollSendTime();
  }

  /**
   * Returns and removes the oldest recorded send time, or -1 when there is none. For example,
   * after enqueues made while commandId was 7 and then 9, calls return 7, then 9, then -1.
   */
  private synchronized long pollSendTime() {
    long sendTime = -1L;
    if (pendingSendTimes != null && pendingSendTimes.size() > 0) {
      sendTime = pendingSendTimes.get(0);
      pendingSendTimes.remove(0);
    }
    return sendTime;
  }

}
