/*
 * Drives one Bluetooth serial-port link through a process-wide singleton. Each open method checks
 * the address, turns the adapter on if needed, registers pairing and ACL-disconnect receivers, may
 * bond, then blocks on connectCondition while SetupConnectionThread connects, starting the control
 * and unpack threads on success. Outgoing frames go through FrameCodec and exchangeThread under an
 * ack timer and an optional overall timer; incoming bytes pass the unpackFrame state machine and
 * reach dataHandler as CommData. File download chains blocking request and reply steps, each
 * waiting on downloadCondition and branching on downloadState. Where both are held, lock is taken
 * before unpackLock.
 */
package com.landicorp.bluetooth.comm.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import com.landicorp.bluetooth.*;

/**
 * Singleton reached through getInstance2, which builds it on first use. Almost all connection,
 * parser and download state sits in public or package fields, so other classes handed this
 * instance can reach it directly, and several static fields are shared by any code in the process
 * that touches this class.
 */
public class BluetoothCommManager extends com.landicorp.robert.comm.api.CommunicationManagerBase {
    /**
     * Set once by getInstance2 and never cleared in this class, so the first instance lives for
     * the rest of the process; getInstance3 only reads it.
     */
    private static BluetoothCommManager instance;

    /**
     * Static and replaced by getInstance2 whenever a different Context is passed. Every register
     * and unregister here goes through it, so a receiver registered before a swap has to be
     * removed on the old Context first, which getInstance2 does for connectStateReceiver.
     */
    public static Context context;

    /**
     * Only logged, by the constructor and by both getInstance methods.
     */
    private static String version = "1.5.17.1217";

    /**
     * Close paths wait up to 3 s for this to be opened, sleep 100 ms and then close it again,
     * re-arming it so the next close waits for a fresh signal instead of passing straight through.
     */
    public static ConditionVariable disconnectSignal = new ConditionVariable();

    /**
     * Standard Serial Port Profile UUID.
     */
    public static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Mirrors whether connectStateReceiver is registered on context: set only after a registration
     * succeeds, cleared after an unregister that did not throw, and read by the close paths and
     * getInstance2 to decide whether an unregister is due.
     */
    public static boolean connectReceiverRegistered = false;

    static boolean forcePair = false;

    /**
     * Handler of the control thread. unpackFrame posts each complete frame to it with arg1 0 and
     * the CommData as obj; while it is null, as after any close, parsed frames are dropped. Close
     * paths remove its what-0 messages, quit its looper and null both it and ctrlThread.
     */
    public static Handler dataHandler = null;

    /**
     * Set true at the start of every close path and false by the open methods, marking a teardown
     * in progress.
     */
    public static boolean closing = false;

    /**
     * Device of the current open, set from the validated address and nulled by every close path;
     * static, so it is shared with any other user of this class.
     */
    public static BluetoothDevice bluetoothDevice = null;

    public static boolean sharedFlag = false;

    public static short defaultRfCommMethod = -1;

    public static short defaultSleepTime = -1;

    public static short defaultNeedPair = -1;

    public static int sharedCount = 0;

    /**
     * Listens only for ACL_DISCONNECTED. The open methods register it on connectBroadcastThread's
     * looper and it stays registered until a close or a failed open removes it.
     */
    public static BroadcastReceiver connectStateReceiver = new DisconnectReceiver();

    /**
     * Connection attempt for the current open. Open methods start it as a daemon and wait on
     * connectCondition; every teardown cancels it, clears the field and only then interrupts the
     * saved reference, so code reading the field during the interrupt already sees null.
     */
    public SetupConnectionThread setupThread;

    /**
     * Writer used by sendCommData. Close paths cancel and null it, after which a send reaches the
     * NullPointerException branch there and is reported through SendDataErrorThread.
     */
    public ExchangeThread exchangeThread;

    /**
     * Link state as set here: 0 after a close or a failed open, 1 while the setup thread connects,
     * 2 open and idle, 3 while an exchange is outstanding, 4 when a frame arrives while idle, 5
     * while a cancel is outstanding.
     */
    private int state;

    /**
     * Copied from defaultAdapter by each open method and used during that open for enabling,
     * discovery and the remote-device lookup.
     */
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Main lock for open, close, send, cancel and parser state. It is a ReentrantLock, so
     * unpackFrame may take it again while already holding it. Every early return in the methods
     * here unlocks before leaving.
     */
    public Lock lock = null;

    /**
     * Each open creates a new ReentrantLock and every close nulls the field, so a later connection
     * never shares a lock object with an earlier one.
     */
    public Lock deviceLock = null;

    /**
     * Set true only after setup succeeded, both worker threads were started and 100 ms passed; the
     * exchange, cancel, close and download entry points check it first.
     */
    public boolean isOpen = false;

    /**
     * One-at-a-time guard for exchanges: set by each exchange and by cancelExchange, refused with
     * -1 while true, and cleared by resetTimeouts, resetState and the successful open paths.
     */
    public boolean isSending = false;

    private boolean stopRequested = false;

    /**
     * Cleared just before the setup thread is created and read once connectCondition returns,
     * choosing between the success and failure branches of an open.
     */
    public boolean setupSuccess = false;

    /**
     * Open methods block on this for up to 60 s and then close it; a failed wait that lasted over
     * 59 s turns the result from -2 into -3.
     */
    public ConditionVariable connectCondition = null;

    /**
     * Created fresh by the pairing open methods, waited on for up to 40 s after createBond returns
     * true, then closed and set to null.
     */
    ConditionVariable pairCondition = null;

    ConditionVariable spareCondition = null;

    public int retryCount = 0;

    int retryTotal = 0;

    /**
     * Per-exchange ack deadline in ms, recomputed from the payload size by each exchange and set
     * to 1000 by cancelExchange; resetTimeouts and resetState restore 1000.
     */
    public long ackTimeout = 1000L;

    /**
     * Overall deadline of an exchange: the larger of the caller's timeout and ackTimeout,
     * scheduled only while useExchangeTimerFlag is true.
     */
    private long exchangeTimeout = 5000L;

    /**
     * Set by openDeviceWithCallback and replaced by each exchangeDataWithCallback call; the plain
     * open and the download paths leave it as it is.
     */
    public com.landicorp.robert.comm.api.CommCallback callback = null;

    /**
     * Looper thread for pairingReceiver, created by each open before registration and quit once
     * the connect wait ends or an early failure unwinds.
     */
    private HandlerThread broadcastThread = null;

    private Handler broadcastHandler = null;

    /**
     * Looper thread for connectStateReceiver, created only when that receiver is not yet
     * registered and quit by the close paths or by a failed open.
     */
    public HandlerThread connectBroadcastThread = null;

    private Handler connectBroadcastHandler = null;

    /**
     * Cleared at the start of each open and set true when an open fails after its connect wait.
     */
    public boolean reconnecting = false;

    /**
     * Records whether the device was already past BOND_NONE when the pairing open methods checked
     * it.
     */
    public boolean bondedLastTime = false;

    /**
     * Set under lock when a received frame's LRC does not match, and cleared by each open method.
     */
    public boolean lrcError = false;

    boolean masterSlaveMode = false;

    /**
     * Set by unpackFrame when a frame arrives while the link is idle in state 2; cleared by the
     * pairing open methods.
     */
    public boolean expectAck = false;

    public short rfCommMethod = -1;

    public short sleepTime = -1;

    /**
     * When 0 the pairing open methods skip bonding and start the setup thread at once; any other
     * value, the initial -1 included, lets an unbonded device be bonded first.
     */
    public short needPair = -1;

    /**
     * Control-side worker started after a successful setup; close paths drop the reference after
     * quitting dataHandler's looper.
     */
    public CommControlHolder ctrlThread = null;

    /**
     * Unpack worker, started right after ctrlThread; close paths null it after quitting
     * unpackHandler's looper.
     */
    public UnpackDataThread unpackThread = null;

    /**
     * Handler of the unpack side; close paths remove its what-0 messages and quit its looper.
     */
    public Handler unpackHandler = null;

    /**
     * After a failed open, the open method starts a failure-report thread and waits up to 10 s on
     * this before dropping setupThread.
     */
    ConditionVariable failCondition = null;

    /**
     * Filled by the constructor from an XML resource inside the library, not from the file written
     * by saveParams.
     */
    public CommParams commParams = null;

    public int pendingCount = 0;

    int pendingTotal = 0;

    /**
     * Exchange methods close it after sending and then block on it with no timeout. Every close
     * path opens it first, so a caller stuck in an exchange is released when the link is torn
     * down.
     */
    public ConditionVariable frameSendCondition = null;

    /**
     * CommData of type 'D' built for the most recent exchange, stored before it is sent.
     */
    public CommData lastSentData = null;

    int maxSendSize = 75536;

    int maxRecvSize = 75536;

    String defaultPin = "0000";

    boolean connected = false;

    boolean keepAlive = false;

    public String deviceAddress = null;

    boolean resetFlag = false;

    public int reconnectCount = 0;

    public boolean closeRequested = false;

    /**
     * One-shot ack timer: any previous Timer is cancelled and a new one scheduled with
     * AckTimeoutTask for each exchange and each cancel; close paths cancel and null it.
     */
    public Timer ackTimer = null;

    /**
     * Overall exchange timer, replaced the same way as ackTimer but only while
     * useExchangeTimerFlag is true.
     */
    public Timer exchangeTimer = null;

    /**
     * Time the latest exchange began, from System.currentTimeMillis.
     */
    public long startTime = 0L;

    /**
     * 0 for master-slave, 1 for duplex, -1 once closed. openDeviceWithCallback sets it from the
     * mode, openDevice2 always picks 0 and openDeviceForReconnect2 leaves the previous value.
     */
    public int commMode = -1;

    private final int modeMasterSlave = 0;

    private final int modeDuplex = 1;

    /**
     * True from the start of exchangeDataWithCallback until a cancel or a close clears it.
     */
    public boolean exchangeActive = false;

    /**
     * Set true by openDeviceForReconnect2 and false by the other opens and by every close path.
     */
    boolean bondPending = false;

    /**
     * Device the pairing open methods work with; the reconnect open does not set it.
     */
    BluetoothDevice pairingDevice = null;

    public int attemptCount = 0;

    /**
     * Cancelled and nulled by the pairing open methods and by the full close paths.
     */
    private Timer scanTimeoutTimer = null;

    /**
     * Current parser step, guarded by unpackLock. Each open and every complete frame set it back
     * to STX, so a frame split across reads resumes at the step where the previous call stopped.
     */
    public FrameState unpackState = FrameState.STX;

    /**
     * Bytes received and not yet parsed. The parser always consumes from index 0, so bytes left
     * from one read are parsed first on the next call.
     */
    public ArrayList<Byte> rawDataList = new ArrayList<Byte>();

    /**
     * Payload bytes of the frame being parsed, filled up to the frame length and cleared once the
     * frame is handed on.
     */
    public ArrayList<Byte> frameDataList = new ArrayList<Byte>();

    /**
     * Frame under construction; a fresh Frame is made by each open and after each complete frame.
     */
    public Frame currentFrame = null;

    /**
     * XOR of every byte from the type byte through the last payload byte; STX, the LRC byte and
     * ETX are left out. Reset to 0 after a matching LRC and by each open.
     */
    public byte calcLrc = 0;

    /**
     * Guards the parser fields; held inside lock by the open methods and by unpackFrame.
     */
    public Object unpackLock = new Object();

    public Object stateLock = new Object();

    /**
     * Frame number of the last received frame, and of the last data frame taken, so a resent
     * duplicate is acknowledged but not delivered twice.
     */
    public int recvFrameNum = 0;

    public int lastRecvFrameNum = -1;

    /**
     * Opened when the reader confirms a shutdown frame (state 6); shutdownCount counts the resends.
     */
    public ConditionVariable shutdownCondition = new ConditionVariable();

    public int shutdownCount = 0;

    /**
     * Set while the exchange thread is blocked reading the socket; a cancel then closes the
     * socket without waiting for deviceLock.
     */
    public static volatile boolean readBlockFlag = false;

    /**
     * When false, an exchange arms only the ack timer. Data chunks and the old-protocol start and
     * end steps clear it; every download exit sets it back to true so later plain exchanges regain
     * their overall timer.
     */
    private boolean useExchangeTimerFlag = true;

    /**
     * Checked after a successful setup by the pairing open methods; when true they tear the new
     * link down with closeResourceInner and return -2.
     */
    public boolean breakOpen = false;

    public boolean openAborted = false;

    /**
     * Reset to -1 by each open and every close path.
     */
    public int lastResult = -1;

    com.landicorp.robert.comm.api.DeviceSearchListener searchListener = null;

    Map<String, String> paramMap = null;

    /**
     * Read after waiting for the adapter to turn on; if it is still false the open returns -2.
     */
    boolean bluetoothOn = false;

    /**
     * Open methods wait on this for up to 10 s after calling enable(), then close it.
     */
    ConditionVariable enableCondition = null;

    /**
     * Context from which stopDiscovery2 unregisters searchReceiver.
     */
    Context searchContext = null;

    /**
     * stopDiscovery2 returns at once while this is NOTSTART, and sets it back to NOTSTART after
     * stopping a search.
     */
    SearchState searchState = SearchState.NOTSTART;

    /**
     * Obtained in the constructor on the main thread; every open copies it into bluetoothAdapter.
     */
    BluetoothAdapter defaultAdapter = null;

    /**
     * Bound to the main looper; the constructor sends it message 1 when running on another thread
     * and then waits on connectLock.
     */
    private ConnectHandler connectHandler = new ConnectHandler(this, Looper.getMainLooper());

    Object connectLock = new Object();

    /**
     * Bound to the main looper; stopDiscovery2 sends it message 1 after cancelling a running
     * discovery.
     */
    private SearchHandler searchHandler = new SearchHandler(this, Looper.getMainLooper());

    Object searchLock = new Object();

    final BroadcastReceiver searchReceiver = new SearchReceiver(this);

    /**
     * Registered only for the span of an adapter enable, for STATE_CHANGED, on a short-lived
     * HandlerThread.
     */
    private final BroadcastReceiver stateReceiver = new BtStateReceiver(this);

    /**
     * Registered by each open for PAIRING_REQUEST, plus BOND_STATE_CHANGED in the two pairing
     * opens, and removed once the connect wait ends or the open unwinds.
     */
    private BroadcastReceiver pairingReceiver = new PairingReceiver(this);

    /**
     * Download frame of 4096 bytes, sent as two chunks. Frame counts round up: a 10000-byte file
     * gives (10000 + 4095) / 4096 = 3 frames.
     */
    private final int downloadFrameSize = 0x1000;

    /**
     * Chunk of 2048 bytes; each chunk travels behind a 4-byte header, so a full chunk is a
     * 2052-byte exchange.
     */
    private final int downloadChunkSize = 0x800;

    /**
     * Outgoing payload of the current download step, cleared and rebuilt before every exchange.
     */
    private List<Byte> downloadSendBuffer = new ArrayList<Byte>();

    /**
     * Each download step waits on this with a timeout and closes it afterwards; close paths open
     * it to wake a waiting step.
     */
    public ConditionVariable downloadCondition = new ConditionVariable();

    /**
     * Reply bytes of the current download step, zeroed before many steps so a step that got no
     * reply reads zeros and fails its byte checks.
     */
    public byte[] downloadRcvData = new byte[512];

    public int downloadRcvLen = 0;

    /**
     * True from the start of a download until any exit; while it is set exchangeDataWithCallback
     * returns -3, cancelExchange returns -4 and downLoad refuses a second start.
     */
    public boolean downloading = false;

    /**
     * In each download step here, true is set before steps that wait for DOWNLOAD_SEND_OK and
     * false before steps that wait for DOWNLOAD_RECEIVE.
     */
    public boolean downloadFrameFlag = false;

    DownloadListener2 downloadCallback = null;

    public DownloadListener2 downloadListener = null;

    /**
     * Sum of the frame counts of every file in an old-protocol download, worked out before any
     * data is sent.
     */
    int allFileTotalFrame = 0;

    /**
     * Frames of UNS entries already finished, added after each entry; the UNS progress report
     * passes it as totalFrameCount.
     */
    private int fileFrameCount = 0;

    /**
     * Chooses the UNS progress thread in downloadSingleFile; set for UNS containers and cleared
     * for single files.
     */
    private boolean unsFile = false;

    /**
     * Frame index just sent and the total to report, both set immediately before a progress thread
     * is started.
     */
    int finishedFrame = 0;

    int totalFrameCount = 0;

    /**
     * Checked before every chunk in downLoadNew; when set, the download sends a suspend request
     * and ends. downLoad clears it at the start.
     */
    private boolean suspendRequested = false;

    /**
     * When true downLoadNew first sends 0x30 0x43 and needs a reply starting 0x30 0x05 before its
     * handshake.
     */
    private boolean clearDeviceBuffer = false;

    /**
     * Closing request of a download; downLoadNew expects a reply starting 0x60 0x05, downLoadOld
     * only that the send was confirmed.
     */
    private byte[] endFrame = new byte[]{0x60, 0x55, 0x55, 0x55, 0x55};

    /**
     * Outcome of the current download step, read after each wait; DOWNLOAD_START before a step,
     * DOWNLOAD_END after any exit.
     */
    public DownloadState downloadState = DownloadState.DOWNLOAD_START;

    /**
     * Payload length being parsed, built from two bytes as a signed short.
     */
    private short frameLength = (short) 0;

    /**
     * Frame number being parsed; the high byte is masked so a sign-extended byte cannot leak into
     * the upper bits.
     */
    private int rcvFrameNumber = 0;

    private com.landicorp.robert.comm.api.DeviceScanCallback searchCallback = null;

    private String connectName = null;

    private double timeoutRatio = 0;

    private double timeoutBase = 0;

    private CommParams savedParams = null;

    boolean hasDisconnected = false;

    private boolean needDelay = false;

    /**
     * Called only from getInstance2. Logs the version, creates the locks and conditions, loads
     * default parameters, seeds the frame codec and obtains the default adapter, blocking the
     * caller until the adapter is known.
     */
    private BluetoothCommManager(Context ctx) {
        Log.w("BluetoothCommManager", "BluetoothManager version=" + version);
        context = ctx;
        this.lock = new ReentrantLock();
        this.enableCondition = new ConditionVariable();
        this.connectCondition = new ConditionVariable();
        this.failCondition = new ConditionVariable();
        this.spareCondition = new ConditionVariable();
        this.bluetoothOn = false;
        this.isOpen = false;
        this.isSending = false;
        this.unpackState = FrameState.STX;
        this.rawDataList.clear();
        this.frameDataList.clear();
        this.calcLrc = 0;
        // Defaults come from an XML resource packed with the library; the file written by
        // saveParams is read only by loadParams.
        this.commParams = (CommParams) new XmlParamLoader<>("bluetooth").load("com/landicorp/liu/comm/api/BluetoothCommParams.xml");
        BluetoothLog.debug("BluetoothCommManager", "phone model=" + Build.MODEL + ",rfCommMethod=" + (int) commParams.getRfCommMethod() + ",SleepTime=" + (int) commParams.getSleepTime() + ",needPair=" + (int) commParams.getNeedPair());

        frameSendCondition = new ConditionVariable();

        // Codec setup errors are printed and construction carries on.
        try {
            // The seed is fixed, so this yields the same number on every run; % 256 of a negative
            // int is negative, and the byte cast keeps the low 8 bits either way.
            byte frameNumTest = (byte) (new Random(256L).nextInt() % 256);
            BluetoothLog.debug("BluetoothCommManager", "creator fun--framNum =" + frameNumTest);
            FrameCodec.configure(2048, (short) frameNumTest, (short) 0, (byte) 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // On the main thread the adapter is read directly: posting to the main looper and then
        // waiting for it from that same thread would never return.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        } else {
            // the default adapter is fetched on the main looper, wait until it is done
            synchronized (connectLock) {
                connectHandler.obtainMessage(1).sendToTarget();
                try {
                    // An interrupt ends the wait; the exception is only printed and construction
                    // finishes.
                    connectLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns an open link to idle: default timeouts, state 2 and isSending cleared, with isOpen
     * left as it is.
     */
    public void resetTimeouts() {
        this.ackTimeout = 1000L;
        this.exchangeTimeout = 5000L;
        setState(2);
        this.isSending = false;
    }

    /**
     * Closed counterpart of resetTimeouts: isOpen is cleared too and state becomes 0; every close
     * path calls it.
     */
    private void resetState() {
        this.ackTimeout = 1000L;
        this.exchangeTimeout = 5000L;
        setState(0);
        this.isSending = false;
        this.isOpen = false;
    }

    /**
     * Teardown used when an open succeeds but breakOpen is set. It performs the same steps as
     * closeDevice but takes no lock and skips the isOpen check, since its callers already hold
     * lock and have not yet set isOpen.
     */
    private void closeResourceInner() {
        BluetoothLog.debug("BluetoothCommManager", "closeResourceInner");
        // Flags go up first so anything watching them sees the close before any thread is stopped.
        closing = true;
        this.closeRequested = true;
        this.resetFlag = false;
        // Releases any exchange blocked in frameSendCondition.block() before the threads it
        // depends on are stopped.
        this.frameSendCondition.open();
        if (this.exchangeTimer != null) {
            exchangeTimer.cancel();
            exchangeTimer = null;
        }
        if (this.ackTimer != null) {
            ackTimer.cancel();
            ackTimer = null;
        }
        // What-0 messages are dropped and the looper quit, which ends the control thread; the
        // reference is nulled so unpackFrame stops posting frames.
        if (dataHandler != null) {
            dataHandler.removeMessages(0);
            dataHandler.getLooper().quit();
            dataHandler = null;
            ctrlThread = null;
        }
        if (this.unpackHandler != null) {
            unpackHandler.removeMessages(0);
            unpackHandler.getLooper().quit();
            unpackHandler = null;
            unpackThread = null;
        }
        // The field is cleared before the interrupt so code checking setupThread during the
        // interrupt already sees null.
        if (this.setupThread != null) {
            this.setupThread.cancel();
            SetupConnectionThread tmpsetupThread = this.setupThread;
            this.setupThread = null;
            tmpsetupThread.interrupt();
        }
        if (this.exchangeThread != null) {
            this.exchangeThread.cancel();
            exchangeThread = null;
        }

        // Start time for the minimum-duration rule at the end of the teardown.
        long tempTime1 = System.currentTimeMillis();
        BluetoothLog.debug("BluetoothCommManager", "close--wait ACL disconnect broadcast");
        // Waits up to 3 s for the disconnect signal, then 100 ms more, and re-closes it so the
        // next close waits again.
        disconnectSignal.block(3000L);
        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        disconnectSignal.close();

        if (connectBroadcastThread != null) {
            connectBroadcastThread.quit();
            connectBroadcastThread = null;
        } else {
            BluetoothLog.debug("BluetoothCommManager", "broadcastThreadConnect=null");
        }

        BluetoothLog.debug("BluetoothCommManager", "closeResource()--ConnectStateReceiverRegistered=" + connectReceiverRegistered);
        // Unregisters only while the flag says it is registered; an IllegalArgumentException is
        // logged and leaves the flag set.
        if (connectReceiverRegistered) {
            try {
                context.unregisterReceiver(connectStateReceiver);
                connectReceiverRegistered = false;
            } catch (IllegalArgumentException e) {
                BluetoothLog.debug("BluetoothCommManager", "Receiver not registered--13--");
            } catch (Exception e) {
                BluetoothLog.debug("BluetoothCommManager", "--unknown Exception catched--58--");
            }
        }
        resetState();

        this.connected = false;
        // An unfinished download is ended and downloadCondition opened; the waiting step then
        // finds DOWNLOAD_END, not a success state, and leaves through its default error branch.
        if (this.downloading) {
            BluetoothLog.info("BluetoothCommManager", "closeResourceInner:downloadFlag=true,reset it");
            downloadSendBuffer.clear();
            downloading = false;
            downloadFrameFlag = false;
            downloadRcvLen = 0;
            useExchangeTimerFlag = true;
            downloadState = DownloadState.DOWNLOAD_END;
            downloadCondition.open();
        }
        commMode = -1;
        exchangeActive = false;
        lastResult = -1;
        bondPending = false;
        bluetoothDevice = null;
        if (scanTimeoutTimer != null) {
            BluetoothLog.debug("BluetoothCommManager", "cancel mScanTimeoutTimer--9");
            scanTimeoutTimer.cancel();
            scanTimeoutTimer = null;
        }
        long tempTime2 = System.currentTimeMillis();
        BluetoothLog.debug("BluetoothCommManager", "tempTime2=" + tempTime2 + ",tempTime1=" + tempTime1 + ",tempTime2-tempTime1=" + (tempTime2 - tempTime1));
        // Pads short teardowns: a close that took 300 ms sleeps another 1000 ms and returns after
        // about 1.3 s, while one that waited the full 3 s for the signal returns at once.
        if ((tempTime2 - tempTime1) < 2000L) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Dropped last so the next open starts with a new lock.
        deviceLock = null;
        BluetoothLog.debug("BluetoothCommManager", "closeResourceInner done");
    }

    /**
     * Teardown before a reconnect. Unlike closeDevice it cancels only the ack timer, replaces the
     * 3 s disconnect wait with a fixed 500 ms sleep, and leaves download state, commMode,
     * exchangeActive and the scan timer untouched. It does nothing when the link is not open.
     */
    public synchronized void closeResourceForReconnect() {
        this.lock.lock();
        if (!this.isOpen) {
            BluetoothLog.debug("BluetoothCommManager", "closeResourceForReconnect--not open");
            this.lock.unlock();
            return;
        }
        BluetoothLog.debug("BluetoothCommManager", "closeResourceForReconnect");
        this.closeRequested = true;
        this.resetFlag = false;
        this.frameSendCondition.open();
        if (this.ackTimer != null) {
            BluetoothLog.debug("BluetoothCommManager", "closeResourceForReconnect-cancel mWaitAckTimeoutTimer");
            ackTimer.cancel();
            ackTimer = null;
        }
        if (dataHandler != null) {
            dataHandler.removeMessages(0);
            dataHandler.getLooper().quit();
            dataHandler = null;
            ctrlThread = null;
        }
        if (this.unpackHandler != null) {
            unpackHandler.removeMessages(0);
            unpackHandler.getLooper().quit();
            unpackHandler = null;
            unpackThread = null;
        }
        if (this.setupThread != null) {
            this.setupThread.cancel();
            SetupConnectionThread tmpsetupThread = this.setupThread;
            this.setupThread = null;
            tmpsetupThread.interrupt();
        }
        if (this.exchangeThread != null) {
            this.exchangeThread.cancel();
            exchangeThread = null;
        }
        try {
            // Fixed pause after the threads are cancelled, in place of waiting for the disconnect
            // signal.
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (connectBroadcastThread != null) {
            connectBroadcastThread.quit();
            connectBroadcastThread = null;
        } else {
            BluetoothLog.debug("BluetoothCommManager", "broadcastThreadConnect=null");
        }
        BluetoothLog.debug("BluetoothCommManager", "closeResource()--ConnectStateReceiverRegistered=" + connectReceiverRegistered);
        if (connectReceiverRegistered) {
            try {
                context.unregisterReceiver(connectStateReceiver);
                connectReceiverRegistered = false;
            } catch (IllegalArgumentException e) {
                BluetoothLog.debug("BluetoothCommManager", "Receiver not registered--13--");
            } catch (Exception e) {
                BluetoothLog.debug("BluetoothCommManager", "--unknown Exception catched--59--");
            }
        }
        // Clears isOpen and isSending and sets state 0, so a following openDeviceForReconnect2
        // gets past its isOpen check.
        resetState();

        this.connected = false;
        this.lastResult = -1;
        this.bondPending = false;
        this.deviceLock = null;
        bluetoothDevice = null;
        this.lock.unlock();
        BluetoothLog.debug("BluetoothCommManager", "closeResourceForReconnect end");
    }

    /**
     * Encodes commdata with FrameCodec and writes the bytes through exchangeThread. Only a
     * NullPointerException is caught, as happens once exchangeThread has been nulled by a close;
     * it is reported by starting SendDataErrorThread. The value 0 is returned whenever the method
     * returns.
     */
    public int sendCommData(CommData commdata) {
        try {
            Frame tmpFrame = FrameCodec.encode(commdata);
            this.exchangeThread.write(tmpFrame.toBytes());
        } catch (NullPointerException e) {
            BluetoothLog.info("BluetoothCommManager", "exchangeData(CommData commdata)--NullPointerException");
            (new SendDataErrorThread(this)).start();
        }
        return 0;
    }

    /**
     * Exchange used by the download code. It matches exchangeDataWithCallback except that it does
     * not refuse while downloading and leaves callback and exchangeActive alone, so a download can
     * send its own requests. Returns -2 when not open, -1 while an exchange is in progress, 0 once
     * the frame was sent and frameSendCondition opened.
     */
    private int exchangeData2(List<Byte> Data, long timeout) {
        int status = 0;
        this.lock.lock();
        BluetoothLog.info("BluetoothCommManager", "exchange timeout:" + timeout);
        if (!this.isOpen) {
            BluetoothLog.info("BluetoothCommManager", "exhangeData Device is not open");
            this.lock.unlock();
            status = -2;
        } else if (!this.isSending) {
            // Timing begins here, after the isOpen and isSending checks passed.
            this.startTime = System.currentTimeMillis();
            BluetoothLog.debug("BluetoothCommManager", "Enter Sending!");
            this.isSending = true;
            setState(3);
            byte[] databuf = new byte[Data.size()];
            int i;
            for (i = 0; i < Data.size(); i++) {
                databuf[i] = Data.get(i).byteValue();
            }

            // Ack deadline is 1500 ms plus 1000 ms per whole 3072 bytes: a 2-byte request gets
            // 1500 ms, a 2052-byte chunk still 1500 ms, and 7000 bytes give 7000 / 3072 = 2, so
            // 3500 ms.
            this.ackTimeout = Data.size() / 3072 * 1000 + 1500;

            BluetoothLog.debug("BluetoothCommManager", "mAckTimeout = " + ackTimeout);
            // Any earlier ack timer is cancelled so only the newest exchange can time out.
            if (this.ackTimer != null) {
                this.ackTimer.cancel();
                ackTimer = null;
            }

            this.ackTimer = new Timer();
            this.ackTimer.schedule(new AckTimeoutTask(this), this.ackTimeout);

            // The overall deadline takes the larger value: timeout 1000 with ackTimeout 1500 gives
            // 1500, timeout 10000 gives 10000.
            if (timeout > ackTimeout) {
                this.exchangeTimeout = timeout;
            } else {
                this.exchangeTimeout = ackTimeout;
            }
            // With the flag cleared, as for download chunks, only the ack timer runs and the
            // caller relies on its own downloadCondition wait.
            if (useExchangeTimerFlag) {
                if (this.exchangeTimer != null) {
                    this.exchangeTimer.cancel();
                    exchangeTimer = null;
                }

                this.exchangeTimer = new Timer();
                this.exchangeTimer.schedule(new ExchangeTimeoutTask(this), this.exchangeTimeout);
            }

            // 'D' marks a data frame.
            this.lastSentData = new CommData((byte) 'D', Data);

            this.sendCommData(this.lastSentData);
            // lock is released before the unbounded block so unpackFrame, cancels and the close
            // paths can proceed while this caller waits.
            this.frameSendCondition.close();
            this.lock.unlock();
            BluetoothLog.debug("BluetoothCommManager", "mSendFrameBlockConditione block");
            this.frameSendCondition.block();
            BluetoothLog.info("BluetoothCommManager", "mSendFrameBlockConditione block and close...");
        } else {
            BluetoothLog.info("BluetoothCommManager", "exchanging data,can't enter exchanging data");
            this.lock.unlock();
            status = -1;
        }
        return status;
    }

    /**
     * Sends one file with the old protocol and returns 0 when all frames were handled, -1
     * otherwise. It requests 'P' plus a type letter and reads back the device's CRC and frame
     * count, sends 0x06, the file CRC and the 4-byte length and expects 0x06, then sends 4096-byte
     * frames as 2048-byte chunks, each waiting for DOWNLOAD_SEND_OK. Every failure resets the
     * download fields and starts its own report thread before returning.
     */
    private int downloadSingleFile(byte[] rawFileData, int fileType, int fileLen) {
        // send type 'P' as start flag, followed by the file type
        this.downloadState = DownloadState.DOWNLOAD_START;
        useExchangeTimerFlag = false;
        this.downloadFrameFlag = false;
        this.downloadRcvLen = 0;
        // Reply buffer zeroed so a short reply leaves zeros rather than bytes from an earlier
        // step.
        for (int i = 0; i < this.downloadRcvData.length; i++) {
            this.downloadRcvData[i] = 0;
        }
        this.downloadSendBuffer.clear();
        this.downloadSendBuffer.add(Byte.valueOf((byte) 'P'));
        // Maps the file type to a request letter; type 3, the UNS container, and -1 from a failed
        // decode have no letter and end in the unsupported-type branch.
        if (fileType == 0) {
            this.downloadSendBuffer.add(Byte.valueOf((byte) 'C'));
        } else if (fileType == 1) {
            this.downloadSendBuffer.add(Byte.valueOf((byte) 'U'));
        } else if (fileType == 2) {
            this.downloadSendBuffer.add(Byte.valueOf((byte) 'P'));
        } else if (fileType == 4) {
            this.downloadSendBuffer.add(Byte.valueOf((byte) 'D'));
        } else if (fileType == 5) {
            this.downloadSendBuffer.add(Byte.valueOf((byte) 'G'));
        } else if (fileType == 6) {
            this.downloadSendBuffer.add(Byte.valueOf((byte) 'H'));
        } else if (fileType == 7) {
            this.downloadSendBuffer.add(Byte.valueOf((byte) 'O'));
        } else {
            BluetoothLog.info("BluetoothCommManager", "downLoadSingleFile-1-:no surport type");
            this.downloadSendBuffer.clear();
            this.downloading = false;
            this.downloadFrameFlag = false;
            this.downloadRcvLen = 0;
            useExchangeTimerFlag = true;
            this.downloadState = DownloadState.DOWNLOAD_END;
            (new SingleFileTypeErrorThread(this)).start();
            return -1;
        }

        // The request and info steps run with the overall exchange timer armed.
        useExchangeTimerFlag = true;
        // A 5000 ms timeout gives exchangeTimeout 5000 for this 2-byte request, whose ackTimeout
        // is 1500.
        if (this.exchangeData2(this.downloadSendBuffer, 5000L) < 0) {
            BluetoothLog.info("BluetoothCommManager", "downLoadSingleFile-2-:downloadSendData failed");
            this.downloadSendBuffer.clear();
            this.downloading = false;
            this.downloadFrameFlag = false;
            this.downloadRcvLen = 0;
            useExchangeTimerFlag = true;
            this.downloadState = DownloadState.DOWNLOAD_END;
            (new SingleFileStartSendErrorThread(this)).start();
            return -1;
        }
        BluetoothLog.debug("BluetoothCommManager", "downLoadSingleFile-3-:mDownLoadCondition block");
        // Waits at most 10 s. The wait's own result is not used: if nothing changed downloadState
        // it is still DOWNLOAD_START, and the default branch reports the failure.
        this.downloadCondition.block(10000L);
        this.downloadCondition.close();
        BluetoothLog.debug("BluetoothCommManager", "downLoadSingleFile-4-:mDownLoadCondition close");
        BluetoothLog.debug("BluetoothCommManager", "downLoadSingleFile-5-:mDownloadState=" + downloadState);
        if (this.downloadState != DownloadState.DOWNLOAD_RECEIVE) {
            switch (this.downloadState) {
                case DOWNLOAD_TIMEOUT:
                    BluetoothLog.info("BluetoothCommManager", "downLoadSingleFile-6-:DOWNLOAD_TIMEOUT");
                    this.downloadSendBuffer.clear();
                    this.downloading = false;
                    this.downloadFrameFlag = false;
                    this.downloadRcvLen = 0;
                    useExchangeTimerFlag = true;
                    this.downloadState = DownloadState.DOWNLOAD_END;
                    (new SingleFileStartTimeoutThread(this)).start();
                    return -1;
                case DOWNLOAD_ERROR:
                    BluetoothLog.info("BluetoothCommManager", "downLoadSingleFile-7-:DOWNLOAD_ERROR");
                    this.downloadSendBuffer.clear();
                    this.downloading = false;
                    this.downloadFrameFlag = false;
                    this.downloadRcvLen = 0;
                    useExchangeTimerFlag = true;
                    this.downloadState = DownloadState.DOWNLOAD_END;
                    (new SingleFileStartErrorThread(this)).start();
                    return -1;
                default:
                    BluetoothLog.info("BluetoothCommManager", "downLoadSingleFile-8-:default--DOWNLOAD_ERROR");
                    this.downloadSendBuffer.clear();
                    this.downloading = false;
                    this.downloadFrameFlag = false;
                    this.downloadRcvLen = 0;
                    useExchangeTimerFlag = true;
                    this.downloadState = DownloadState.DOWNLOAD_END;
                    (new SingleFileStartDefaultErrorThread(this)).start();
                    return -1;
            }
        }
        byte tmprcv1, tmprcv2;
        int tmprcvParaFileLen;
        // Reply layout: byte 0 'P', bytes 1-2 the CRC the device holds, high first, bytes 3-4 a
        // big-endian frame count.
        if (downloadRcvData[0] != (byte) 'P') {
            BluetoothLog.debug("BluetoothCommManager", "downLoadSingleFile-9-:hand shake failed,tmprcv!=0x50");
            this.downloadSendBuffer.clear();
            this.downloading = false;
            this.downloadFrameFlag = false;
            this.downloadRcvLen = 0;
            useExchangeTimerFlag = true;
            this.downloadState = DownloadState.DOWNLOAD_END;
            (new SingleFileHandshakeErrorThread(this)).start();
            return -1;
        }
        tmprcv1 = downloadRcvData[1];//CRC hi
        tmprcv2 = downloadRcvData[2];//CRC low
        // frame number the device already holds
        tmprcvParaFileLen = (downloadRcvData[3] & 0xff) * 256 + (downloadRcvData[4] & 0xff);
        // 65535 (bytes FF FF) counts as 0, so sending starts at frame 0; bytes 00 03 give 3 and,
        // with a matching CRC, frames 0 to 2 are skipped.
        if (tmprcvParaFileLen == 65535) {
            tmprcvParaFileLen = 0;
        }
        BluetoothLog.debug("BluetoothCommManager", "downLoadSingleFile-10-: rcv_CRC16_hi = " + tmprcv1 + ",rcv_CRC16_low=" + tmprcv2 + ",rcvFrameno=" + tmprcvParaFileLen);
        this.downloadSendBuffer.clear();
        byte[] tmpbuf = new byte[20];
        // Info packet: 0x06, CRC high, CRC low, then the length in four big-endian bytes; only the
        // first 7 of the 20 bytes are sent.
        tmpbuf[0] = 0x06;//Ack
        // CRC over the whole slice passed in, compared byte by byte with the device's reply.
        short crc16 = new Crc16().compute(rawFileData);
        byte crc16_low = (byte) (crc16 & 0xff);
        byte crc16_hi = (byte) ((crc16 >> 8) & 0xff);
        BluetoothLog.debug("BluetoothCommManager", "downLoadSingleFile-11-: data_CRC16 = " + (crc16 & 0xffff) + ",data_CRC16_hi=" + (crc16_hi & 0xff) + ",data_CRC16_low=" + (crc16_low & 0xff));
        int ack00;
        // A match allows frames below the device's count to be skipped; any difference forces
        // every frame to be sent.
        if ((crc16_hi == tmprcv1) && (crc16_low == tmprcv2)) {
            ack00 = 0;//not need resend
        } else {
            ack00 = 1;//need resend
        }
        tmpbuf[1] = crc16_hi;
        tmpbuf[2] = crc16_low;
        // Rounds up: 5000 bytes give (5000 + 4095) / 4096 = 2 frames; 0 bytes give 0, so the loop
        // is skipped and the method returns 0.
        int totalFrame = (fileLen + downloadFrameSize - 1) / downloadFrameSize;
        BluetoothLog.debug("BluetoothCommManager", "downLoadSingleFile-12-: size = " + fileLen + ",totalframe=" + totalFrame + ",rcvFrameno=" + tmprcvParaFileLen);
        // Big-endian length: 5000 = 0x00001388 goes out as 00 00 13 88.
        tmpbuf[3] = (byte) ((fileLen >> 24) & 0xff);
        tmpbuf[4] = (byte) ((fileLen >> 16) & 0xff);
        tmpbuf[5] = (byte) ((fileLen >> 8) & 0xff);
        tmpbuf[6] = (byte) (fileLen & 0xff);
        for (int i = 0; i < 7; i++) {
            this.downloadSendBuffer.add(Byte.valueOf(tmpbuf[i]));
        }
        useExchangeTimerFlag = true;
        if (this.exchangeData2(this.downloadSendBuffer, 5000L) < 0) {
            this.downloadSendBuffer.clear();
            this.downloading = false;
            this.downloadFrameFlag = false;
            this.downloadRcvLen = 0;
            useExchangeTimerFlag = true;
            this.downloadState = DownloadState.DOWNLOAD_END;
            (new SingleFileInfoSendErrorThread(this)).start();
            return -1;
        }
        BluetoothLog.debug("BluetoothCommManager", "downLoadSingleFile-13-:mDownLoadCondition block");
        this.downloadCondition.block(10000L);
        this.downloadCondition.close();
        BluetoothLog.debug("BluetoothCommManager", "downLoadSingleFile-14-:mDownLoadCondition close");
        BluetoothLog.debug("BluetoothCommManager", "downLoadSingleFile-15-:mDownloadState=" + downloadState);
        if (this.downloadState != DownloadState.DOWNLOAD_RECEIVE) {
            switch (this.downloadState) {
                case DOWNLOAD_TIMEOUT:
                    BluetoothLog.info("BluetoothCommManager", "downLoadSingleFile-16-:DOWNLOAD_TIMEOUT");
                    this.downloadSendBuffer.clear();
                    this.downloading = false;
                    this.downloadFrameFlag = false;
                    this.downloadRcvLen = 0;
                    useExchangeTimerFlag = true;
                    this.downloadState = DownloadState.DOWNLOAD_END;
                    (new SingleFileInfoTimeoutThread(this)).start();
                    return -1;
                case DOWNLOAD_ERROR:
                    BluetoothLog.info("BluetoothCommManager", "downLoadSingleFile-17-:DOWNLOAD_ERROR");
                    this.downloadSendBuffer.clear();
                    this.downloading = false;
                    this.downloadFrameFlag = false;
                    this.downloadRcvLen = 0;
                    useExchangeTimerFlag = true;
                    this.downloadState = DownloadState.DOWNLOAD_END;
                    (new SingleFileInfoErrorThread(this)).start();
                    return -1;
                default:
                    BluetoothLog.info("BluetoothCommManager", "downLoadSingleFile-18-:default--DOWNLOAD_ERROR");
                    this.downloadSendBuffer.clear();
                    this.downloading = false;
                    this.downloadFrameFlag = false;
                    this.downloadRcvLen = 0;
                    useExchangeTimerFlag = true;
                    this.downloadState = DownloadState.DOWNLOAD_END;
                    (new SingleFileInfoDefaultErrorThread(this)).start();
                    return -1;
            }
        }
        // The info step must be answered with 0x06 in byte 0.
        if (downloadRcvData[0] != 0x06) {
            BluetoothLog.debug("BluetoothCommManager", "downLoadSingleFile-19-:hand shake failed,tmprcv!=0x06");
            this.downloadSendBuffer.clear();
            this.downloading = false;
            this.downloadFrameFlag = false;
            this.downloadRcvLen = 0;
            useExchangeTimerFlag = true;
            this.downloadState = DownloadState.DOWNLOAD_END;
            (new SingleFileAckErrorThread(this)).start();
            return -1;
        }

        // 100 ms pause before the first data chunk.
        try {
            Thread.sleep(100L);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
            BluetoothLog.debug("BluetoothCommManager", "downLoadSingleFile-20-:downLoad IOException");
            this.downloadSendBuffer.clear();
            this.downloading = false;
            this.downloadFrameFlag = false;
            this.downloadRcvLen = 0;
            useExchangeTimerFlag = true;
            this.downloadState = DownloadState.DOWNLOAD_END;
            (new SingleFileSleepErrorThread(this)).start();
            return -1;
        }
        byte[] downloadData = new byte[downloadChunkSize];
        byte[] sendData = new byte[downloadChunkSize + 4];
        int sendLen = 0;
        int sendLeft = fileLen;
        int i;
        int h;
        int j;
        for (i = 0; i < totalFrame; i++) {
            BluetoothLog.debug("BluetoothCommManager", "downLoadSingleFile-21-: totalFrame=" + totalFrame + ",rcvFrameno=" + tmprcvParaFileLen + ",i=" + i);
            // Two passes per frame, at h = 0 and h = 2048. The source position advances even for
            // frames that are skipped, so the chunk read for frame i always starts at i * 4096.
            for (h = 0; h < downloadFrameSize; h += downloadChunkSize) {
                this.downloadFrameFlag = true;
                // At most 2048 bytes; once the file is used up this is 0 and the pass copies
                // nothing.
                int realsize = ((sendLeft > downloadChunkSize) ? downloadChunkSize : sendLeft);
                BluetoothLog.debug("BluetoothCommManager", "downLoadSingleFile-22-: h=0,sendLen=" + sendLen + ",sendLeft=" + sendLeft);
                for (j = 0; j < realsize; j++) {
                    downloadData[j] = rawFileData[j + sendLen];
                }
                sendLen = sendLen + j;
                sendLeft = fileLen - sendLen;
                // frames the device already holds are skipped unless the CRC differs
                if ((ack00 != 0) || (i >= tmprcvParaFileLen)) {
                    // Chunk header: frame index high and low, the last-chunk marker and a zero
                    // byte; frame 300 gives 01 2C. The data follows from offset 4.
                    sendData[0] = (byte) (i / 256);
                    sendData[1] = (byte) (i % 256);
                    // 1 marks the last chunk of a frame
                    if ((h == downloadChunkSize) || (j < downloadChunkSize)) {
                        // For a 2048-byte file the first pass carries the full chunk with marker 0
                        // and the second pass sends only the 4-byte header with marker 1; for 3000
                        // bytes the second pass carries 952 bytes with marker 1.
                        sendData[2] = (byte) 1;
                    } else {
                        sendData[2] = (byte) 0;
                    }
                    sendData[3] = (byte) 0;
                    System.arraycopy(downloadData, 0, sendData, 4, j);
                    this.downloadSendBuffer.clear();
                    for (int k = 0; k < (j + 4); k++) {
                        this.downloadSendBuffer.add(Byte.valueOf(sendData[k]));
                    }
                    // Data chunks run without the overall timer; their 1000 ms timeout only feeds
                    // exchangeTimeout, which is not armed while the flag is false.
                    useExchangeTimerFlag = false;
                    if (this.exchangeData2(this.downloadSendBuffer, 1000L) < 0) {
                        BluetoothLog.debug("BluetoothCommManager", "downLoadSingleFile-23-:downloadSendData failed");
                        this.downloadSendBuffer.clear();
                        this.downloading = false;
                        this.downloadFrameFlag = false;
                        this.downloadRcvLen = 0;
                        useExchangeTimerFlag = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        (new SingleFileDataSendErrorThread(this)).start();
                        return -1;
                    }
                    BluetoothLog.debug("BluetoothCommManager", "downLoadSingleFile-24-:mDownLoadCondition block");
                    // Each chunk waits up to 10 s for its send result.
                    this.downloadCondition.block(10000L);
                    this.downloadCondition.close();
                    BluetoothLog.debug("BluetoothCommManager", "downLoadSingleFile-25-:mDownLoadCondition close");
                    BluetoothLog.debug("BluetoothCommManager", "downLoadSingleFile-26-:mDownloadState=" + downloadState);
                    // Chunks succeed on DOWNLOAD_SEND_OK rather than DOWNLOAD_RECEIVE, matching
                    // downloadFrameFlag being true.
                    if (this.downloadState != DownloadState.DOWNLOAD_SEND_OK) {
                        switch (this.downloadState) {
                            case DOWNLOAD_TIMEOUT:
                                BluetoothLog.info("BluetoothCommManager", "downLoadSingleFile-27-:DOWNLOAD_TIMEOUT");
                                this.downloadSendBuffer.clear();
                                this.downloading = false;
                                this.downloadFrameFlag = false;
                                this.downloadRcvLen = 0;
                                useExchangeTimerFlag = true;
                                this.downloadState = DownloadState.DOWNLOAD_END;
                                (new SingleFileInfoTimeoutThread(this)).start();
                                return -1;
                            case DOWNLOAD_ERROR:
                                BluetoothLog.info("BluetoothCommManager", "downLoadSingleFile-28-:DOWNLOAD_ERROR");
                                this.downloadSendBuffer.clear();
                                this.downloading = false;
                                this.downloadFrameFlag = false;
                                this.downloadRcvLen = 0;
                                useExchangeTimerFlag = true;
                                this.downloadState = DownloadState.DOWNLOAD_END;
                                (new SingleFileInfoErrorThread(this)).start();
                                return -1;
                            default:
                                BluetoothLog.info("BluetoothCommManager", "downLoadSingleFile-29-:default--DOWNLOAD_ERROR");
                                this.downloadSendBuffer.clear();
                                this.downloading = false;
                                this.downloadFrameFlag = false;
                                this.downloadRcvLen = 0;
                                useExchangeTimerFlag = true;
                                this.downloadState = DownloadState.DOWNLOAD_END;
                                (new SingleFileInfoDefaultErrorThread(this)).start();
                                return -1;
                        }
                    }
                    // 30 ms pause between chunks.
                    try {
                        Thread.sleep(30L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        BluetoothLog.debug("BluetoothCommManager", "downLoadSingleFile-30-:downLoad IOException");
                        this.downloadSendBuffer.clear();
                        this.downloading = false;
                        this.downloadFrameFlag = false;
                        this.downloadRcvLen = 0;
                        useExchangeTimerFlag = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        (new SingleFileDataSleepErrorThread(this)).start();
                        return -1;
                    }
                }
            }
            // Progress is reported only for frames actually sent. A UNS entry reports with
            // totalFrameCount set to the frames of earlier entries; a single file uses its own
            // frame count.
            if ((ack00 != 0) || (i >= tmprcvParaFileLen)) {
                if (this.unsFile) {
                    this.finishedFrame = i;
                    this.totalFrameCount = fileFrameCount;
                    (new UnsProgressThread(this)).start();
                } else {
                    this.finishedFrame = i;
                    this.totalFrameCount = totalFrame;
                    (new SingleFileProgressThread(this)).start();
                }
            }
        }
        // Every failure in the loop returns directly, so arriving here means i reached totalFrame.
        return i == totalFrame ? 0 : -1;
    }

    /**
     * Returns the existing instance, or null if getInstance2 has never run; it never creates one.
     */
    public static BluetoothCommManager getInstance3() {
        BluetoothLog.debug("BluetoothCommManager", "getInstance() begin!");
        Log.w("BluetoothCommManager", "BluetoothManager version=" + version);
        if (instance == null) {
            return null;
        }
        return instance;
    }

    /**
     * Creates the singleton on the first call. Later calls with a different Context unregister
     * connectStateReceiver from the old Context, if it is registered, and then store the new one;
     * the instance itself is kept.
     */
    public synchronized static BluetoothCommManager getInstance2(Context ctx) {
        BluetoothLog.debug("BluetoothCommManager", "getInstance(Context ctx) begin!Context=" + ctx);
        Log.w("BluetoothCommManager", "BluetoothManager version=" + version);
        if (instance == null) {
            BluetoothLog.debug("BluetoothCommManager", "mBtCommManager == null, creat a new mBtCommManager!");
            instance = new BluetoothCommManager(ctx);
        } else {
            // Compared by reference, so any different Context object, even one of the same app,
            // triggers the swap.
            if (ctx != instance.getContext()) {
                BluetoothLog.debug("BluetoothCommManager", "context is not equal last, refresh it!");
                BluetoothLog.debug("BluetoothCommManager", "getInstance()--ConnectStateReceiverRegistered=" + connectReceiverRegistered);
                // the receiver was registered on the old context, so unregister it there
                if (connectReceiverRegistered && (connectStateReceiver != null)) {
                    BluetoothLog.debug("BluetoothCommManager", "unregister bluetoothConnectStateRequest Receiver");
                    try {
                        BluetoothCommManager.context.unregisterReceiver(connectStateReceiver);
                        connectReceiverRegistered = false;
                    } catch (IllegalArgumentException e) {
                        BluetoothLog.debug("BluetoothCommManager", "Receiver not registered--1--");
                    } catch (Exception e) {
                        BluetoothLog.debug("BluetoothCommManager", "--unknown Exception catched--1--");
                    }
                }
                // Only the static context changes; threads, the other receivers and the connection
                // state stay as they are.
                instance.setContext(ctx);
            }
        }
        return instance;
    }

    /**
     * Stores param with ParamStore at filesDir/btCommParam/btCommParams.xml and returns true only
     * when ParamStore.save reports success.
     */
    public boolean saveParams(Context ctx, CommParams param) {
        boolean saveFlag = false;
        ParamStore store = new ParamStore(param);
        BluetoothLog.debug("BluetoothCommManager", "save par to filesystem,BluetoothCommParam.rfCommMethod=" + (int) param.getRfCommMethod() + ",BluetoothCommParam.sleepTime=" + (int) param.getSleepTime() + ",BluetoothCommParam.needPair=" + (int) param.getNeedPair());

        File filesPath = ctx.getFilesDir();
        File dir = new File(filesPath.getPath() + File.separator + "btCommParam");
        File btComParFile = new File(filesPath.getPath() + File.separator + "btCommParam" + File.separator + "btCommParams.xml");
        // Directory and empty file are created here only when the directory is missing; a failed
        // createNewFile returns false at once.
        if (!dir.exists()) {
            dir.mkdirs();
            try {
                btComParFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                BluetoothLog.debug("BluetoothCommManager", "save--btComParFile.createNewFile() failure!---IOException");
                return saveFlag;
            }
        }

        BluetoothLog.debug("BluetoothCommManager", "save path = " + btComParFile.getAbsolutePath());
        if (store.save(btComParFile.getAbsolutePath())) {
            BluetoothLog.debug("BluetoothCommManager", "save path success!");
            saveFlag = true;
        } else {
            BluetoothLog.debug("BluetoothCommManager", "save path failure!");
        }

        return saveFlag;
    }

    /**
     * Reconnect form of open: no pairing step, no mode or callback change and no breakOpen check.
     * Returns 0 when already open or on success, -1 for an invalid address, -2 on an adapter,
     * receiver or connect failure, and -3 when the failed connect wait lasted over 59 s.
     */
    public synchronized int openDeviceForReconnect2(String identifier) {
        int opensucc = 0;
        this.lock.lock();
        if (this.isOpen) {
            this.lock.unlock();
            return opensucc;
        }
        BluetoothLog.debug("BluetoothCommManager", "openDeviceForReconnect(String identifiers)");
        BluetoothLog.debug("BluetoothCommManager", "mac=" + identifier);

        // Parser state is reset under unpackLock while lock is held, the same nesting unpackFrame
        // uses.
        synchronized (unpackLock) {
            this.unpackState = FrameState.STX;
            this.rawDataList.clear();
            this.frameDataList.clear();
            this.currentFrame = new Frame();
            this.calcLrc = 0;
        }
        this.lastResult = -1;
        // Only this open sets bondPending true; the other opens and every close set it false.
        this.bondPending = true;
        forcePair = false;
        this.deviceLock = new ReentrantLock();
        closing = false;
        this.reconnecting = false;
        this.lrcError = false;
        // Address checked after the resets above; an invalid one returns -1 with lock released.
        if (!BluetoothAdapter.checkBluetoothAddress(identifier)) {
            BluetoothLog.info("BluetoothCommManager", "bluetooth device is not legal," + identifier);
            this.lock.unlock();
            opensucc = -1;
            return opensucc;
        }
        this.bluetoothAdapter = defaultAdapter;
        BluetoothDevice device = bluetoothDevice = this.bluetoothAdapter.getRemoteDevice(identifier);
        // Adapter off: STATE_CHANGED is registered on a temporary looper thread, enable() is
        // called, and the open waits up to 10 s on enableCondition before checking bluetoothOn.
        // Every exit from this block unregisters the receiver and quits that thread.
        if (!this.bluetoothAdapter.isEnabled()) {
            BluetoothLog.info("BluetoothCommManager", "Bluetooth is not open,opening now!");
            HandlerThread stateThread = new HandlerThread("BluetoothOPThread");
            stateThread.start();
            Handler stateHandler = new Handler(stateThread.getLooper());
            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                context.registerReceiver(stateReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"), null, stateHandler);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                BluetoothLog.info("BluetoothCommManager", "IllegalStateException--1-6-");
                stateThread.quit();
                this.lock.unlock();
                return -2;
            } catch (Exception e) {
                e.printStackTrace();
                BluetoothLog.info("BluetoothCommManager", "registerReceiver-unknow Exception catched--18--");
                stateThread.quit();
                this.lock.unlock();
                return -2;
            }
            // enable() returning false ends the open with -2 after undoing the registration.
            if (!this.bluetoothAdapter.enable()) {
                BluetoothLog.info("BluetoothCommManager", "Bluetooth is opening failed !");
                try {
                    context.unregisterReceiver(stateReceiver);
                } catch (IllegalArgumentException e) {
                    BluetoothLog.debug("BluetoothCommManager", "IllegalArgumentException");
                } catch (Exception e) {
                    BluetoothLog.debug("BluetoothCommManager", "--unknown Exception catched--49--");
                }
                stateThread.quit();
                this.lock.unlock();
                return -2;
            }
            this.enableCondition.block(10000L);
            this.enableCondition.close();
            try {
                context.unregisterReceiver(stateReceiver);
            } catch (IllegalArgumentException e) {
                BluetoothLog.debug("BluetoothCommManager", "IllegalArgumentException");
            } catch (Exception e) {
                BluetoothLog.debug("BluetoothCommManager", "--unknown Exception catched--50--");
            }
            stateThread.quit();
            if (!this.bluetoothOn) {
                this.lock.unlock();
                return -2;
            }
        }
        // Discovery is cancelled before connecting.
        if (this.bluetoothAdapter.isDiscovering()) {
            BluetoothLog.info("BluetoothCommManager", "is discovering, cancelDisCovery");
            this.bluetoothAdapter.cancelDiscovery();
        }
        // Pairing requests are handled on their own looper thread for the length of this open;
        // this variant does not listen for BOND_STATE_CHANGED.
        this.broadcastThread = new HandlerThread("examplecommbluetoothmangerbroadcastthread");
        this.broadcastThread.start();
        this.broadcastHandler = new Handler(this.broadcastThread.getLooper());
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
        // Priority set to the maximum, which for ordered broadcasts puts this receiver first.
        filter.setPriority(Integer.MAX_VALUE);

        try {
            context.registerReceiver(pairingReceiver, filter, null, this.broadcastHandler);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            BluetoothLog.info("BluetoothCommManager", "IllegalStateException--2-6-");
            this.broadcastThread.quit();
            this.lock.unlock();
            return -2;
        } catch (Exception e) {
            e.printStackTrace();
            BluetoothLog.info("BluetoothCommManager", "registerReceiver-unknow Exception catched--19--");
            this.broadcastThread.quit();
            this.lock.unlock();
            return -2;
        }

        this.closeRequested = false;
        BluetoothLog.debug("BluetoothCommManager", "opendeviceForReconnect()--ConnectStateReceiverRegistered=" + connectReceiverRegistered);
        // Registers only when not already registered: an unregister first, whose
        // IllegalArgumentException is expected and logged, then a new looper thread and the
        // ACL_DISCONNECTED registration. The flag is set only after registration succeeded.
        if (!connectReceiverRegistered) {
            try {
                context.unregisterReceiver(connectStateReceiver);
                connectReceiverRegistered = false;
            } catch (IllegalArgumentException e) {
                BluetoothLog.debug("BluetoothCommManager", "Receiver not registered--10--");
            } catch (Exception e) {
                BluetoothLog.debug("BluetoothCommManager", "--unknown Exception catched--51--");
            }

            this.connectBroadcastThread = new HandlerThread("examplebluetoothmangerbroadcastthreadconnect");
            this.connectBroadcastThread.start();
            this.connectBroadcastHandler = new Handler(this.connectBroadcastThread.getLooper());

            IntentFilter intentFilter = new IntentFilter();
            //lost connection
            intentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
            intentFilter.setPriority(Integer.MAX_VALUE);

            try {
                context.registerReceiver(connectStateReceiver, intentFilter, null, this.connectBroadcastHandler);
            } catch (IllegalStateException e) {
                // Registration failure unwinds the pairing thread and receiver, then the new
                // connect thread, and returns -2.
                e.printStackTrace();
                BluetoothLog.info("BluetoothCommManager", "IllegalStateException--3-6-");
                this.broadcastThread.quit();
                try {
                    context.unregisterReceiver(pairingReceiver);
                } catch (IllegalArgumentException e1) {
                    BluetoothLog.info("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-6");
                } catch (Exception e1) {
                    BluetoothLog.debug("BluetoothCommManager", "--unknown Exception catched--52--");
                }
                this.connectBroadcastThread.quit();
                this.lock.unlock();
                return -2;
            } catch (Exception e) {
                e.printStackTrace();
                BluetoothLog.info("BluetoothCommManager", "registerReceiver-unknow Exception catched--20--");
                this.broadcastThread.quit();
                try {
                    context.unregisterReceiver(pairingReceiver);
                } catch (IllegalArgumentException e1) {
                    BluetoothLog.info("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-6");
                } catch (Exception e1) {
                    BluetoothLog.debug("BluetoothCommManager", "--unknown Exception catched--52--");
                }
                this.connectBroadcastThread.quit();
                this.lock.unlock();
                return -2;
            }
            connectReceiverRegistered = true;
        }

        this.setupSuccess = false;
        // Daemon thread, so it cannot keep the process alive; state 1 marks connecting.
        this.setupThread = new SetupConnectionThread(this, device);
        this.setupThread.setDaemon(true);
        this.setupThread.start();
        this.setState(1);

        long tempTime1 = System.currentTimeMillis();
        // Blocks up to 60 s; the elapsed time is kept for the choice between -2 and -3.
        this.connectCondition.block(60000L);
        this.connectCondition.close();
        long timeLast = System.currentTimeMillis() - tempTime1;

        // The pairing receiver and its thread are released whatever the outcome.
        this.broadcastThread.quit();
        try {
            context.unregisterReceiver(pairingReceiver);
        } catch (IllegalArgumentException e) {
            BluetoothLog.info("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--16");
        } catch (Exception e) {
            BluetoothLog.debug("BluetoothCommManager", "--unknown Exception catched--53--");
        }

        // Success: control thread first, then unpack thread, a 100 ms pause, then isOpen and state
        // 2.
        if (this.setupSuccess) {
            BluetoothLog.info("BluetoothCommManager", "creat CtrlThread");

            this.ctrlThread = new CommControlHolder(this);
            this.ctrlThread.start();

            BluetoothLog.info("BluetoothCommManager", "creat UnpackDataThread");
            this.unpackThread = new UnpackDataThread(this);
            this.unpackThread.start();

            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // isOpen is set only after both threads have been running for 100 ms.
            this.isOpen = true;
            this.isSending = false;
            BluetoothLog.info("BluetoothCommManager", "connecting bluetooth success");
            this.setState(2);

            this.lock.unlock();
            opensucc = 0;
        } else {
            BluetoothLog.info("BluetoothCommManager", "mSetupConnectionSuccess=" + this.setupSuccess);
            // Failure: the disconnect receiver and its thread are removed so the next open
            // registers afresh.
            if (connectBroadcastThread != null) {
                connectBroadcastThread.quit();
                connectBroadcastThread = null;
            } else {
                BluetoothLog.debug("BluetoothCommManager", "broadcastThreadConnect=null");
            }

            try {
                context.unregisterReceiver(connectStateReceiver);
                connectReceiverRegistered = false;
            } catch (IllegalArgumentException e) {
                BluetoothLog.debug("BluetoothCommManager", "Receiver not registered--133--");
            } catch (Exception e) {
                BluetoothLog.debug("BluetoothCommManager", "--unknown Exception catched--54--");
            }

            this.reconnecting = true;
            this.setState(0);
            // Starts the reconnect-failure report and waits up to 10 s on failCondition, then
            // drops and interrupts the setup thread.
            if (this.setupThread != null) {
                (new ReconnectFailThread(this)).start();
                this.failCondition.block(10000L);
                this.failCondition.close();
                SetupConnectionThread tmpsetupThread = this.setupThread;
                this.setupThread = null;
                tmpsetupThread.interrupt();
            }
            BluetoothLog.info("BluetoothCommManager", "connecting bluetooth failed");
            this.lock.unlock();
            // A failed wait longer than 59 s gives -3, such as one that ran the full 60000 ms; a
            // failure reported after 5000 ms gives -2.
            if (timeLast > 59000L) {
                opensucc = -3;
            } else {
                opensucc = -2;
            }
        }
        return opensucc;
    }

    public void setState(int state) {
        this.state = state;
    }

    private void setContext(Context ctx) {
        context = ctx;
    }

    /**
     * Reads the file saveParams writes; returns null when the file is missing or ParamStore.load
     * fails, otherwise the loaded params.
     */
    public CommParams loadParams(Context ctx) {
        ParamStore store = new ParamStore();
        CommParams tpin = null;

        File filesPath = ctx.getFilesDir();
        new File(filesPath.getPath() + File.separator + "btCommParam");
        File btComParFile = new File(filesPath.getPath() + File.separator + "btCommParam" + File.separator + "btCommParams.xml");
        if (!btComParFile.exists()) {
            BluetoothLog.debug("BluetoothCommManager", "load-- " + btComParFile.toString() + ",not exist ");
        } else {
            BluetoothLog.debug("BluetoothCommManager", "Load path = " + btComParFile.getAbsolutePath());
            if (store.load(btComParFile.getAbsolutePath())) {
                BluetoothLog.debug("BluetoothCommManager", "load path success!");
                BluetoothLog.debug("BluetoothCommManager", "load--commparams = " + store.getParams().toString());
                tpin = store.getParams();
            } else {
                BluetoothLog.debug("BluetoothCommManager", "load--load path failure!");
            }
        }
        return tpin;
    }

    private Context getContext() {
        return context;
    }

    public int getState() {
        return this.state;
    }

    /**
     * Asks the device to suspend the download with FF FF FF FF 'S' and expects a reply starting
     * 0x06 'S'. Returns 0 on that reply and -1 otherwise; it starts no report thread, since
     * downLoadNew reports the result itself.
     */
    private int downloadSuspend() {
        BluetoothLog.debug("BluetoothCommManager", "downloadSuspend_internal-1-:download suspend");
        byte[] tmpbuf = new byte[20];
        tmpbuf[0] = (byte) 0xff;
        tmpbuf[1] = (byte) 0xff;
        tmpbuf[2] = (byte) 0xff;
        tmpbuf[3] = (byte) 0xff;
        tmpbuf[4] = (byte) 'S';
        this.downloadSendBuffer.clear();
        for (int i = 0; i < 5; i++) {
            this.downloadSendBuffer.add(Byte.valueOf(tmpbuf[i]));
        }
        this.downloadRcvLen = 0;
        // Reply buffer zeroed so a missing reply fails the byte check.
        for (int i = 0; i < this.downloadRcvData.length; i++) {
            this.downloadRcvData[i] = 0;
        }

        this.downloadFrameFlag = false;
        useExchangeTimerFlag = true;
        // exchangeTimeout is 10000 here, with ackTimeout 1500 for the 5-byte request.
        if (this.exchangeData2(this.downloadSendBuffer, 10000L) < 0) {
            BluetoothLog.debug("BluetoothCommManager", "downloadSuspend_internal-2-:downloadSendData failed");
            this.downloadSendBuffer.clear();
            this.downloading = false;
            this.downloadFrameFlag = false;
            this.downloadRcvLen = 0;
            useExchangeTimerFlag = true;
            this.downloadState = DownloadState.DOWNLOAD_END;
            return -1;
        }
        BluetoothLog.debug("BluetoothCommManager", "downloadSuspend_internal-3-:mDownLoadCondition block");
        this.downloadCondition.block(10000L);
        this.downloadCondition.close();
        BluetoothLog.debug("BluetoothCommManager", "downloadSuspend_internal-4-:mDownLoadCondition close");
        BluetoothLog.debug("BluetoothCommManager", "downloadSuspend_internal-5-:mDownloadState=" + downloadState);
        if (this.downloadState != DownloadState.DOWNLOAD_RECEIVE) {
            switch (this.downloadState) {
                case DOWNLOAD_TIMEOUT:
                    BluetoothLog.info("BluetoothCommManager", "downloadSuspend_internal-6-:DOWNLOAD_TIMEOUT");
                    this.downloadSendBuffer.clear();
                    this.downloading = false;
                    this.downloadFrameFlag = false;
                    this.downloadRcvLen = 0;
                    useExchangeTimerFlag = true;
                    this.downloadState = DownloadState.DOWNLOAD_END;
                    return -1;
                case DOWNLOAD_ERROR:
                    BluetoothLog.info("BluetoothCommManager", "downloadSuspend_internal-7-:DOWNLOAD_ERROR");
                    this.downloadSendBuffer.clear();
                    this.downloading = false;
                    this.downloadFrameFlag = false;
                    this.downloadRcvLen = 0;
                    useExchangeTimerFlag = true;
                    this.downloadState = DownloadState.DOWNLOAD_END;
                    return -1;
                default:
                    BluetoothLog.info("BluetoothCommManager", "downloadSuspend_internal-8-:default--DOWNLOAD_ERROR");
                    this.downloadSendBuffer.clear();
                    this.downloading = false;
                    this.downloadFrameFlag = false;
                    this.downloadRcvLen = 0;
                    useExchangeTimerFlag = true;
                    this.downloadState = DownloadState.DOWNLOAD_END;
                    return -1;
            }
        } else {
            // This exit returns -1 without resetting the download fields; downLoadNew resets them
            // after the call either way.
            if (downloadRcvData[0] != 0x06 || downloadRcvData[1] != 'S') {
                BluetoothLog.info("BluetoothCommManager", "downloadSuspend_internal-9-:downloadRcvData[0]!=0x06||downloadRcvData[1]!='S'");
                return -1;
            }
        }
        return 0;
    }

    /**
     * Master-slave open without a callback. Checks the address, enables the adapter if needed,
     * registers pairing and disconnect receivers, bonds an unbonded device unless needPair is 0,
     * then waits up to 60 s for the setup thread. Returns 0 on success or when already open, -1
     * for a bad address, -2 on failure, -3 when the failed wait lasted over 59 s.
     */
    @Override
    public synchronized int openDevice2(String identifiers) {
        int opensucc = 0;
        this.lock.lock();
        if (this.isOpen) {
            this.lock.unlock();
            return opensucc;
        }
        BluetoothLog.debug("BluetoothCommManager", "openDevice(String identifiers)");
        BluetoothLog.debug("BluetoothCommManager", "mac=" + identifiers);

        BluetoothLog.debug("BluetoothCommManager", "commMode = MODE_MASTERSLAVE");
        this.masterSlaveMode = true;
        com.landicorp.robert.comm.api.CommunicationManagerBase.resetCommunication();

        // Everything from here to the parser reset runs before the address check, so a bad address
        // still leaves these fields reset.
        this.deviceAddress = identifiers;
        this.resetFlag = false;
        this.pendingCount = 0;
        this.reconnectCount = 0;
        this.commMode = 0;
        this.lastResult = -1;
        this.bondPending = false;
        this.pairCondition = new ConditionVariable();
        this.attemptCount = 0;
        this.breakOpen = false;
        forcePair = false;
        this.openAborted = false;
        // Fresh lock for this connection; every close sets the field to null.
        this.deviceLock = new ReentrantLock();
        closing = false;
        this.reconnecting = false;
        this.lrcError = false;
        this.expectAck = false;
        // A pending scan timer is cancelled before connecting.
        if (scanTimeoutTimer != null) {
            BluetoothLog.debug("BluetoothCommManager", "cancel mScanTimeoutTimer--2");
            scanTimeoutTimer.cancel();
            scanTimeoutTimer = null;
        }
        // Parser reset under unpackLock, taken while lock is already held.
        synchronized (unpackLock) {
            this.unpackState = FrameState.STX;
            this.rawDataList.clear();
            this.frameDataList.clear();
            this.currentFrame = new Frame();
            this.calcLrc = 0;
        }
        if (!BluetoothAdapter.checkBluetoothAddress(identifiers)) {
            BluetoothLog.info("BluetoothCommManager", "bluetooth device is not legal," + identifiers);
            this.lock.unlock();
            opensucc = -1;
            return opensucc;
        }

        this.bluetoothAdapter = defaultAdapter;
        // The same device is kept in pairingDevice and in the static bluetoothDevice.
        BluetoothDevice device = this.bluetoothAdapter.getRemoteDevice(identifiers);
        this.pairingDevice = device;
        bluetoothDevice = device;
        // Same enable flow as the reconnect open: temporary looper, enable(), a wait of up to 10
        // s, then bluetoothOn decides.
        if (!this.bluetoothAdapter.isEnabled()) {
            BluetoothLog.info("BluetoothCommManager", "Bluetooth is not open,opening now!");
            HandlerThread stateThread = new HandlerThread("BluetoothOPThread");
            stateThread.start();
            Handler stateHandler = new Handler(stateThread.getLooper());
            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                context.registerReceiver(stateReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"), null, stateHandler);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                BluetoothLog.info("BluetoothCommManager", "IllegalStateException--1-1-");
                stateThread.quit();
                this.lock.unlock();
                return -2;
            } catch (Exception e) {
                e.printStackTrace();
                BluetoothLog.info("BluetoothCommManager", "registerReceiver-unknow Exception catched--3--");
                stateThread.quit();
                this.lock.unlock();
                return -2;
            }
            if (!this.bluetoothAdapter.enable()) {
                BluetoothLog.info("BluetoothCommManager", "Bluetooth is opening failed !");
                try {
                    context.unregisterReceiver(stateReceiver);
                } catch (IllegalArgumentException e) {
                    BluetoothLog.debug("BluetoothCommManager", "IllegalArgumentException");
                } catch (Exception e) {
                    BluetoothLog.debug("BluetoothCommManager", "--unknown Exception catched--9--");
                }
                stateThread.quit();
                this.lock.unlock();
                return -2;
            }
            this.enableCondition.block(10000L);
            this.enableCondition.close();
            try {
                context.unregisterReceiver(stateReceiver);
            } catch (IllegalArgumentException e) {
                BluetoothLog.debug("BluetoothCommManager", "IllegalArgumentException");
            } catch (Exception e) {
                BluetoothLog.debug("BluetoothCommManager", "--unknown Exception catched--10--");
            }
            stateThread.quit();
            if (!this.bluetoothOn) {
                this.lock.unlock();
                return -2;
            }
        }
        if (this.bluetoothAdapter.isDiscovering()) {
            BluetoothLog.info("BluetoothCommManager", "is discovering, cancelDisCovery");
            this.bluetoothAdapter.cancelDiscovery();
        }
        // The pairing receiver listens for pairing requests and bond state changes on its own
        // looper thread during this open.
        this.broadcastThread = new HandlerThread("examplecommbluetoothmangerbroadcastthread");
        this.broadcastThread.start();
        this.broadcastHandler = new Handler(this.broadcastThread.getLooper());
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
        filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        filter.setPriority(Integer.MAX_VALUE);
        try {
            context.registerReceiver(pairingReceiver, filter, null, this.broadcastHandler);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            BluetoothLog.info("BluetoothCommManager", "IllegalStateException--2-1-");
            this.broadcastThread.quit();
            this.lock.unlock();
            return -2;
        } catch (Exception e) {
            e.printStackTrace();
            BluetoothLog.info("BluetoothCommManager", "registerReceiver-unknow Exception catched--4--");
            this.broadcastThread.quit();
            this.lock.unlock();
            return -2;
        }

        this.closeRequested = false;
        BluetoothLog.debug("BluetoothCommManager", "opendevice()--ConnectStateReceiverRegistered=" + connectReceiverRegistered);
        // The disconnect receiver is set up only when not yet registered; later opens reuse an
        // existing registration.
        if (!connectReceiverRegistered) {
            try {
                context.unregisterReceiver(connectStateReceiver);
                connectReceiverRegistered = false;
            } catch (IllegalArgumentException e) {
                BluetoothLog.debug("BluetoothCommManager", "Receiver not registered--7--");
            } catch (Exception e) {
                BluetoothLog.debug("BluetoothCommManager", "--unknown Exception catched--11--");
            }

            this.connectBroadcastThread = new HandlerThread("examplebluetoothmangerbroadcastthreadconnect");
            this.connectBroadcastThread.start();
            this.connectBroadcastHandler = new Handler(this.connectBroadcastThread.getLooper());
            IntentFilter intentFilter = new IntentFilter();

            //lost connection
            intentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");

            intentFilter.setPriority(Integer.MAX_VALUE);
            try {
                context.registerReceiver(connectStateReceiver, intentFilter, null, this.connectBroadcastHandler);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                BluetoothLog.info("BluetoothCommManager", "IllegalStateException--3-1-");
                this.broadcastThread.quit();
                try {
                    context.unregisterReceiver(pairingReceiver);
                } catch (IllegalArgumentException e1) {
                    BluetoothLog.info("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
                } catch (Exception e1) {
                    BluetoothLog.debug("BluetoothCommManager", "--unknown Exception catched--12--");
                }
                this.connectBroadcastThread.quit();
                this.lock.unlock();
                return -2;
            } catch (Exception e) {
                e.printStackTrace();
                BluetoothLog.info("BluetoothCommManager", "registerReceiver-unknow Exception catched--5--");
                this.broadcastThread.quit();
                try {
                    context.unregisterReceiver(pairingReceiver);
                } catch (IllegalArgumentException e1) {
                    BluetoothLog.info("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
                } catch (Exception e1) {
                    BluetoothLog.debug("BluetoothCommManager", "--unknown Exception catched--12--");
                }
                this.connectBroadcastThread.quit();
                this.lock.unlock();
                return -2;
            }
            connectReceiverRegistered = true;
        }
        this.setupSuccess = false;
        // Created now but started only on one of the branches below; a failed bond cancels it
        // without starting it.
        this.setupThread = new SetupConnectionThread(this, device);

        BluetoothLog.debug("BluetoothCommManager", "opendevice()--cancelDiscovery");
        // Discovery cancelled again just before the bond and connect decision.
        this.bluetoothAdapter.cancelDiscovery();
        BluetoothLog.debug("BluetoothCommManager", "phone model=" + Build.MODEL);
        // needPair 0 starts connecting without any bond attempt.
        if (this.needPair == 0) {
            BluetoothLog.debug("BluetoothCommManager", "par file indicate this phone can not pair here.");
            this.setupThread.setDaemon(true);
            this.setupThread.start();
            this.setState(1);
        } else if (device.getBondState() == BluetoothDevice.BOND_NONE) {
            // Unbonded device: when ClsUtils.createBond returns true the open waits up to 40 s on
            // pairCondition and continues only if the device is then BOND_BONDED; if it returns
            // false, connecting starts anyway.
            this.bondedLastTime = false;
            try {
                if (ClsUtils.createBond(device.getClass(), device)) {
                    BluetoothLog.debug("BluetoothCommManager", "opendevice()--wait pair");
                    pairCondition.block(40000L);
                    pairCondition.close();
                    pairCondition = null;
                    if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                        this.setupThread.setDaemon(true);
                        this.setupThread.start();
                        this.setState(1);
                    } else {
                        // Bond not completed: everything registered so far is undone, the
                        // unstarted setup thread is cancelled, and -2 is returned.
                        broadcastThread.quit();
                        try {
                            context.unregisterReceiver(pairingReceiver);
                        } catch (IllegalArgumentException e) {
                            BluetoothLog.info("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
                        } catch (Exception e) {
                            BluetoothLog.debug("BluetoothCommManager", "--unknown Exception catched--13--");
                        }

                        if (connectBroadcastThread != null) {
                            connectBroadcastThread.quit();
                            connectBroadcastThread = null;
                        } else {
                            BluetoothLog.debug("BluetoothCommManager", "broadcastThreadConnect=null");
                        }

                        try {
                            context.unregisterReceiver(connectStateReceiver);
                            connectReceiverRegistered = false;
                        } catch (IllegalArgumentException e) {
                            BluetoothLog.debug("BluetoothCommManager", "Receiver not registered--133--");
                        } catch (Exception e) {
                            BluetoothLog.debug("BluetoothCommManager", "--unknown Exception catched--14--");
                        }

                        setState(0);

                        if (setupThread != null) {
                            setupThread.cancel();
                            SetupConnectionThread tmpsetupThread = setupThread;
                            setupThread = null;
                            tmpsetupThread.interrupt();
                        }

                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        BluetoothLog.info("BluetoothCommManager", "opendevice--pair timeout or pinCode wrong");
                        this.lock.unlock();
                        return -2;
                    }
                } else {
                    BluetoothLog.info("BluetoothCommManager", "ClsUtils.createBond fail.");
                    this.setupThread.setDaemon(true);
                    this.setupThread.start();
                    this.setState(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                BluetoothLog.info("BluetoothCommManager", "Exception e--ClsUtils.createBond fail.");
                // setupThread was assigned before this try, so the null check normally fails and
                // the exception path also falls through to connecting without a bond.
                if (setupThread == null) {
                    BluetoothLog.info("BluetoothCommManager", "mSetupConnectionThread=null--1--");
                    broadcastThread.quit();
                    try {
                        context.unregisterReceiver(pairingReceiver);
                    } catch (IllegalArgumentException e1) {
                        BluetoothLog.info("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
                    } catch (Exception e1) {
                        BluetoothLog.debug("BluetoothCommManager", "--unknown Exception catched--13--");
                    }

                    if (connectBroadcastThread != null) {
                        connectBroadcastThread.quit();
                        connectBroadcastThread = null;
                    } else {
                        BluetoothLog.debug("BluetoothCommManager", "broadcastThreadConnect=null");
                    }

                    try {
                        context.unregisterReceiver(connectStateReceiver);
                        connectReceiverRegistered = false;
                    } catch (IllegalArgumentException e1) {
                        BluetoothLog.debug("BluetoothCommManager", "Receiver not registered--133--");
                    } catch (Exception e1) {
                        BluetoothLog.debug("BluetoothCommManager", "--unknown Exception catched--14--");
                    }

                    setState(0);

                    if (setupThread != null) {
                        setupThread.cancel();
                        SetupConnectionThread tmpsetupThread = setupThread;
                        setupThread = null;
                        tmpsetupThread.interrupt();
                    }

                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    BluetoothLog.info("BluetoothCommManager", "opendevice--mSetupConnectionThread=null,return -2");
                    this.lock.unlock();
                    return -2;
                }
                this.setupThread.setDaemon(true);
                this.setupThread.start();
                this.setState(1);
            }
        } else {
            // Any state other than BOND_NONE, BOND_BONDING included, connects straight away.
            this.bondedLastTime = true;
            BluetoothLog.debug("BluetoothCommManager", "bonded last time, connect directly");
            this.setupThread.setDaemon(true);
            this.setupThread.start();
            this.setState(1);
        }
        long tempTime1 = System.currentTimeMillis();
        // Up to 60 s for the setup thread; the elapsed time picks -2 or -3 on failure.
        this.connectCondition.block(60000L);
        this.connectCondition.close();
        long timeLast = System.currentTimeMillis() - tempTime1;

        this.broadcastThread.quit();
        try {
            context.unregisterReceiver(pairingReceiver);
        } catch (IllegalArgumentException e) {
            BluetoothLog.info("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3");
        } catch (Exception e) {
            BluetoothLog.debug("BluetoothCommManager", "--unknown Exception catched--15--");
        }

        // A successful setup is still discarded when breakOpen was set meanwhile;
        // closeResourceInner tears it down while lock stays held.
        if (this.setupSuccess) {
            if (this.breakOpen) {
                BluetoothLog.info("BluetoothCommManager", "connecting bluetooth failed,beacuse user BreakOpenProcess--1");
                closeResourceInner();
                this.lock.unlock();
                opensucc = -2;
                return opensucc;
            }
            BluetoothLog.info("BluetoothCommManager", "creat CtrlThread");

            // Worker threads start only after setup succeeded; isOpen follows 100 ms later.
            this.ctrlThread = new CommControlHolder(this);
            this.ctrlThread.start();

            BluetoothLog.info("BluetoothCommManager", "creat UnpackDataThread");
            this.unpackThread = new UnpackDataThread(this);
            this.unpackThread.start();

            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            this.isOpen = true;
            this.isSending = false;
            this.setState(2);
            BluetoothLog.info("BluetoothCommManager", "connecting bluetooth success");
            this.lock.unlock();
            opensucc = 0;
        } else {
            BluetoothLog.info("BluetoothCommManager", "mSetupConnectionSuccess=" + this.setupSuccess);
            if (connectBroadcastThread != null) {
                connectBroadcastThread.quit();
                connectBroadcastThread = null;
            } else {
                BluetoothLog.debug("BluetoothCommManager", "broadcastThreadConnect=null");
            }

            try {
                context.unregisterReceiver(connectStateReceiver);
                connectReceiverRegistered = false;
            } catch (IllegalArgumentException e) {
                BluetoothLog.debug("BluetoothCommManager", "Receiver not registered--133--");
            } catch (Exception e) {
                BluetoothLog.debug("BluetoothCommManager", "--unknown Exception catched--16--");
            }

            this.reconnecting = true;
            this.setState(0);
            // OpenFailThread reports the failure; the open waits up to 10 s on failCondition
            // before dropping the setup thread.
            if (this.setupThread != null) {
                (new OpenFailThread(this)).start();
                this.failCondition.block(10000L);
                this.failCondition.close();
                SetupConnectionThread tmpsetupThread = this.setupThread;
                this.setupThread = null;
                tmpsetupThread.interrupt();
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            BluetoothLog.info("BluetoothCommManager", "connecting bluetooth failed");
            this.lock.unlock();
            // Same rule as the other opens: -3 for a failed wait longer than 59 s, -2 otherwise.
            if (timeLast > 59000L) {
                opensucc = -3;
            } else {
                opensucc = -2;
            }
        }
        return opensucc;
    }

    /**
     * Open with a mode and a callback, otherwise the same flow as openDevice2. MODE_DUPLEX sets
     * commMode 1 and MODE_MASTERSLAVE 0; any other mode returns -3 at once, so -3 from this method
     * means either a bad mode or a connect wait over 59 s.
     */
    @Override
    public synchronized int openDeviceWithCallback(String identifiers, com.landicorp.robert.comm.api.CommCallback cb, com.landicorp.robert.comm.api.CommMode mode) {
        int opensucc = 0;
        this.lock.lock();
        if (this.isOpen) {
            this.lock.unlock();
            return opensucc;
        }
        BluetoothLog.debug("BluetoothCommManager", "openDevice(identifiers,cb,mode)");
        BluetoothLog.debug("BluetoothCommManager", "mac=" + identifiers);
        // The mode is checked before anything is reset, so a bad mode leaves the previous state
        // intact.
        if (mode == com.landicorp.robert.comm.api.CommMode.MODE_DUPLEX) {
            this.commMode = 1;
            BluetoothLog.debug("BluetoothCommManager", "opening device--CommunicationMode=MODE_DUPLEX");
        } else if (mode == com.landicorp.robert.comm.api.CommMode.MODE_MASTERSLAVE) {
            this.commMode = 0;
            BluetoothLog.debug("BluetoothCommManager", "opening device--CommunicationMode=MODE_MASTERSLAVE");
        } else {
            BluetoothLog.debug("BluetoothCommManager", "opening device--CommunicationMode error");
            this.lock.unlock();
            opensucc = -3;
            return opensucc;
        }
        this.masterSlaveMode = true;
        com.landicorp.robert.comm.api.CommunicationManagerBase.resetCommunication();

        this.deviceAddress = identifiers;
        // The callback is stored before the address check, so even a -1 return leaves it replaced.
        this.callback = cb;
        this.resetFlag = false;
        this.pendingCount = 0;
        this.reconnectCount = 0;
        this.lastResult = -1;
        this.bondPending = false;
        this.pairCondition = new ConditionVariable();
        this.attemptCount = 0;
        this.breakOpen = false;
        forcePair = false;
        this.openAborted = false;
        this.deviceLock = new ReentrantLock();
        closing = false;
        this.reconnecting = false;
        this.lrcError = false;
        this.expectAck = false;
        if (scanTimeoutTimer != null) {
            BluetoothLog.debug("BluetoothCommManager", "cancel mScanTimeoutTimer--6");
            scanTimeoutTimer.cancel();
            scanTimeoutTimer = null;
        }
        synchronized (unpackLock) {
            this.unpackState = FrameState.STX;
            this.rawDataList.clear();
            this.frameDataList.clear();
            this.currentFrame = new Frame();
            this.calcLrc = 0;
        }
        if (!BluetoothAdapter.checkBluetoothAddress(identifiers)) {
            BluetoothLog.info("BluetoothCommManager", "bluetooth device is not legal," + identifiers);
            this.lock.unlock();
            opensucc = -1;
            return opensucc;
        }

        this.bluetoothAdapter = defaultAdapter;
        BluetoothDevice device = this.bluetoothAdapter.getRemoteDevice(identifiers);
        this.pairingDevice = device;
        bluetoothDevice = device;
        // Adapter enable with a wait of up to 10 s; any failure returns -2.
        if (!this.bluetoothAdapter.isEnabled()) {
            BluetoothLog.info("BluetoothCommManager", "Bluetooth is not open,opening now!");
            HandlerThread stateThread = new HandlerThread("BluetoothOPThread");
            stateThread.start();
            Handler stateHandler = new Handler(stateThread.getLooper());
            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                context.registerReceiver(stateReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"), null, stateHandler);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                BluetoothLog.info("BluetoothCommManager", "IllegalStateException--1-5-");
                stateThread.quit();
                this.lock.unlock();
                return -2;
            } catch (Exception e) {
                e.printStackTrace();
                BluetoothLog.info("BluetoothCommManager", "registerReceiver-unknow Exception catched--15--");
                stateThread.quit();
                this.lock.unlock();
                return -2;
            }
            if (!this.bluetoothAdapter.enable()) {
                BluetoothLog.info("BluetoothCommManager", "Bluetooth is opening failed !");
                try {
                    context.unregisterReceiver(stateReceiver);
                } catch (IllegalArgumentException e) {
                    BluetoothLog.debug("BluetoothCommManager", "IllegalArgumentException");
                } catch (Exception e) {
                    BluetoothLog.debug("BluetoothCommManager", "--unknown Exception catched--41--");
                }
                stateThread.quit();
                this.lock.unlock();
                return -2;
            }
            this.enableCondition.block(10000L);
            this.enableCondition.close();
            try {
                context.unregisterReceiver(stateReceiver);
            } catch (IllegalArgumentException e) {
                BluetoothLog.debug("BluetoothCommManager", "IllegalArgumentException");
            } catch (Exception e) {
                BluetoothLog.debug("BluetoothCommManager", "--unknown Exception catched--42--");
            }
            stateThread.quit();
            if (!this.bluetoothOn) {
                this.lock.unlock();
                return -2;
            }
        }
        if (this.bluetoothAdapter.isDiscovering()) {
            BluetoothLog.info("BluetoothCommManager", "is discovering, cancelDisCovery");
            this.bluetoothAdapter.cancelDiscovery();
        }
        // Pairing requests and bond state changes handled on a looper thread for the length of
        // this open.
        this.broadcastThread = new HandlerThread("examplecommbluetoothmangerbroadcastthread");
        this.broadcastThread.start();
        this.broadcastHandler = new Handler(this.broadcastThread.getLooper());
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
        filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        filter.setPriority(Integer.MAX_VALUE);
        try {
            context.registerReceiver(pairingReceiver, filter, null, this.broadcastHandler);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            BluetoothLog.info("BluetoothCommManager", "IllegalStateException--2-5-");
            this.broadcastThread.quit();
            this.lock.unlock();
            return -2;
        } catch (Exception e) {
            e.printStackTrace();
            BluetoothLog.info("BluetoothCommManager", "registerReceiver-unknow Exception catched--16--");
            this.broadcastThread.quit();
            this.lock.unlock();
            return -2;
        }

        this.closeRequested = false;
        BluetoothLog.debug("BluetoothCommManager", "opendevice()--ConnectStateReceiverRegistered=" + connectReceiverRegistered);
        // Disconnect receiver registered once and reused by later opens until a close removes it.
        if (!connectReceiverRegistered) {
            try {
                context.unregisterReceiver(connectStateReceiver);
                connectReceiverRegistered = false;
            } catch (IllegalArgumentException e) {
                BluetoothLog.debug("BluetoothCommManager", "Receiver not registered--8--");
            } catch (Exception e) {
                BluetoothLog.debug("BluetoothCommManager", "--unknown Exception catched--43--");
            }

            this.connectBroadcastThread = new HandlerThread("examplebluetoothmangerbroadcastthreadconnect");
            this.connectBroadcastThread.start();
            this.connectBroadcastHandler = new Handler(this.connectBroadcastThread.getLooper());
            IntentFilter intentFilter = new IntentFilter();

            //lost connection
            intentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");

            intentFilter.setPriority(Integer.MAX_VALUE);
            try {
                context.registerReceiver(connectStateReceiver, intentFilter, null, this.connectBroadcastHandler);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                BluetoothLog.info("BluetoothCommManager", "IllegalStateException--3-5-");
                this.broadcastThread.quit();
                try {
                    context.unregisterReceiver(pairingReceiver);
                } catch (IllegalArgumentException e1) {
                    BluetoothLog.info("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
                } catch (Exception e1) {
                    BluetoothLog.debug("BluetoothCommManager", "--unknown Exception catched--44--");
                }
                this.connectBroadcastThread.quit();
                this.lock.unlock();
                return -2;
            } catch (Exception e) {
                e.printStackTrace();
                BluetoothLog.info("BluetoothCommManager", "registerReceiver-unknow Exception catched--17--");
                this.broadcastThread.quit();
                try {
                    context.unregisterReceiver(pairingReceiver);
                } catch (IllegalArgumentException e1) {
                    BluetoothLog.info("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
                } catch (Exception e1) {
                    BluetoothLog.debug("BluetoothCommManager", "--unknown Exception catched--44--");
                }
                this.connectBroadcastThread.quit();
                this.lock.unlock();
                return -2;
            }
            connectReceiverRegistered = true;
        }
        this.setupSuccess = false;
        this.setupThread = new SetupConnectionThread(this, device);

        BluetoothLog.debug("BluetoothCommManager", "opendevice()--cancelDiscovery");
        this.bluetoothAdapter.cancelDiscovery();
        BluetoothLog.debug("BluetoothCommManager", "phone model=" + Build.MODEL);
        // needPair 0 skips bonding.
        if (this.needPair == 0) {
            BluetoothLog.debug("BluetoothCommManager", "par file indicate this phone can not pair here.");
            this.setupThread.setDaemon(true);
            this.setupThread.start();
            this.setState(1);
        } else if (device.getBondState() == BluetoothDevice.BOND_NONE) {
            // Unbonded: bond, wait up to 40 s on pairCondition, and continue only if the device is
            // then bonded.
            this.bondedLastTime = false;
            try {
                if (ClsUtils.createBond(device.getClass(), device)) {
                    BluetoothLog.debug("BluetoothCommManager", "opendevice()--wait pair");
                    pairCondition.block(40000L);
                    pairCondition.close();
                    pairCondition = null;
                    if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                        this.setupThread.setDaemon(true);
                        this.setupThread.start();
                        this.setState(1);
                    } else {
                        // Bonding failed or timed out: undo the receivers and threads and return
                        // -2.
                        broadcastThread.quit();
                        try {
                            context.unregisterReceiver(pairingReceiver);
                        } catch (IllegalArgumentException e) {
                            BluetoothLog.info("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
                        } catch (Exception e) {
                            BluetoothLog.debug("BluetoothCommManager", "--unknown Exception catched--45--");
                        }

                        if (connectBroadcastThread != null) {
                            connectBroadcastThread.quit();
                            connectBroadcastThread = null;
                        } else {
                            BluetoothLog.debug("BluetoothCommManager", "broadcastThreadConnect=null");
                        }

                        try {
                            context.unregisterReceiver(connectStateReceiver);
                            connectReceiverRegistered = false;
                        } catch (IllegalArgumentException e) {
                            BluetoothLog.debug("BluetoothCommManager", "Receiver not registered--133--");
                        } catch (Exception e) {
                            BluetoothLog.debug("BluetoothCommManager", "--unknown Exception catched--46--");
                        }

                        setState(0);

                        if (setupThread != null) {
                            setupThread.cancel();
                            SetupConnectionThread tmpsetupThread = setupThread;
                            setupThread = null;
                            tmpsetupThread.interrupt();
                        }

                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        BluetoothLog.info("BluetoothCommManager", "opendevice--pair timeout or pinCode wrong");
                        this.lock.unlock();
                        return -2;
                    }
                } else {
                    BluetoothLog.info("BluetoothCommManager", "ClsUtils.createBond fail.");
                    this.setupThread.setDaemon(true);
                    this.setupThread.start();
                    this.setState(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                BluetoothLog.info("BluetoothCommManager", "Exception e--ClsUtils.createBond fail.");
                // Exceptions from createBond normally fall through to connecting, since
                // setupThread is already set.
                if (setupThread == null) {
                    BluetoothLog.info("BluetoothCommManager", "mSetupConnectionThread=null--5--");
                    broadcastThread.quit();
                    try {
                        context.unregisterReceiver(pairingReceiver);
                    } catch (IllegalArgumentException e1) {
                        BluetoothLog.info("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
                    } catch (Exception e1) {
                        BluetoothLog.debug("BluetoothCommManager", "--unknown Exception catched--45--");
                    }

                    if (connectBroadcastThread != null) {
                        connectBroadcastThread.quit();
                        connectBroadcastThread = null;
                    } else {
                        BluetoothLog.debug("BluetoothCommManager", "broadcastThreadConnect=null");
                    }

                    try {
                        context.unregisterReceiver(connectStateReceiver);
                        connectReceiverRegistered = false;
                    } catch (IllegalArgumentException e1) {
                        BluetoothLog.debug("BluetoothCommManager", "Receiver not registered--133--");
                    } catch (Exception e1) {
                        BluetoothLog.debug("BluetoothCommManager", "--unknown Exception catched--46--");
                    }

                    setState(0);

                    if (setupThread != null) {
                        setupThread.cancel();
                        SetupConnectionThread tmpsetupThread = setupThread;
                        setupThread = null;
                        tmpsetupThread.interrupt();
                    }

                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    BluetoothLog.info("BluetoothCommManager", "opendevice--mSetupConnectionThread=null,return -2");
                    this.lock.unlock();
                    return -2;
                }
                this.setupThread.setDaemon(true);
                this.setupThread.start();
                this.setState(1);
            }
        } else {
            // Already bonded or bonding: connect directly.
            this.bondedLastTime = true;
            BluetoothLog.debug("BluetoothCommManager", "bonded last time, connect directly");
            this.setupThread.setDaemon(true);
            this.setupThread.start();
            this.setState(1);
        }
        long tempTime1 = System.currentTimeMillis();
        // Wait for the setup thread, at most 60 s.
        this.connectCondition.block(60000L);
        this.connectCondition.close();
        long timeLast = System.currentTimeMillis() - tempTime1;

        this.broadcastThread.quit();
        try {
            context.unregisterReceiver(pairingReceiver);
        } catch (IllegalArgumentException e) {
            BluetoothLog.info("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--15");
        } catch (Exception e) {
            BluetoothLog.debug("BluetoothCommManager", "--unknown Exception catched--47--");
        }

        if (this.setupSuccess) {
            // breakOpen set while connecting discards the new link and returns -2.
            if (this.breakOpen) {
                BluetoothLog.info("BluetoothCommManager", "connecting bluetooth failed,beacuse user BreakOpenProcess--5");
                closeResourceInner();
                this.lock.unlock();
                opensucc = -2;
                return opensucc;
            }
            BluetoothLog.info("BluetoothCommManager", "creat CtrlThread");

            this.ctrlThread = new CommControlHolder(this);
            this.ctrlThread.start();

            BluetoothLog.info("BluetoothCommManager", "creat UnpackDataThread");
            this.unpackThread = new UnpackDataThread(this);
            this.unpackThread.start();

            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // isOpen set last, after the worker threads ran for 100 ms.
            this.isOpen = true;
            this.isSending = false;
            this.setState(2);
            BluetoothLog.info("BluetoothCommManager", "connecting bluetooth success");
            this.lock.unlock();
            opensucc = 0;
        } else {
            BluetoothLog.info("BluetoothCommManager", "mSetupConnectionSuccess=" + this.setupSuccess);
            if (connectBroadcastThread != null) {
                connectBroadcastThread.quit();
                connectBroadcastThread = null;
            } else {
                BluetoothLog.debug("BluetoothCommManager", "broadcastThreadConnect=null");
            }

            try {
                context.unregisterReceiver(connectStateReceiver);
                connectReceiverRegistered = false;
            } catch (IllegalArgumentException e) {
                BluetoothLog.debug("BluetoothCommManager", "Receiver not registered--133--");
            } catch (Exception e) {
                BluetoothLog.debug("BluetoothCommManager", "--unknown Exception catched--48--");
            }

            this.reconnecting = true;
            this.setState(0);
            // OpenWithCallbackFailThread reports; the open waits up to 10 s on failCondition.
            if (this.setupThread != null) {
                (new OpenWithCallbackFailThread(this)).start();
                this.failCondition.block(10000L);
                this.failCondition.close();
                SetupConnectionThread tmpsetupThread = this.setupThread;
                this.setupThread = null;
                tmpsetupThread.interrupt();
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            BluetoothLog.info("BluetoothCommManager", "connecting bluetooth failed");
            this.lock.unlock();
            if (timeLast > 59000L) {
                opensucc = -3;
            } else {
                opensucc = -2;
            }
        }
        return opensucc;
    }

    /**
     * Sends one data frame and returns once it is handed off and frameSendCondition is opened.
     * Returns -2 when not open, -3 while downloading, -1 while an exchange or a cancel holds
     * isSending, 0 otherwise. cb replaces the stored callback for this exchange.
     */
    @Override
    public int exchangeDataWithCallback(List<Byte> Data, long timeout, com.landicorp.robert.comm.api.CommCallback cb) {
        int status = 0;
        this.lock.lock();
        BluetoothLog.info("BluetoothCommManager", "exchange timeout:" + timeout);
        if (!this.isOpen) {
            BluetoothLog.info("BluetoothCommManager", "exhangeData Device is not open");
            this.lock.unlock();
            status = -2;
        } else if (this.downloading) {
            BluetoothLog.info("BluetoothCommManager", "exchangeData\uff1a is downloading state,you cann't do anything ");
            this.lock.unlock();
            status = -3;
        } else if (!this.isSending) {
            // Marks a user exchange, which cancelExchange clears.
            this.exchangeActive = true;
            this.startTime = System.currentTimeMillis();
            this.callback = cb;
            BluetoothLog.debug("BluetoothCommManager", "Enter Sending!");
            // isSending keeps further exchanges out until it is reset; state 3 marks sending.
            this.isSending = true;
            setState(3);
            int i = 0;
            byte[] databuf = new byte[Data.size()];
            for (i = 0; i < Data.size(); i++) {
                databuf[i] = Data.get(i).byteValue();
            }

            // Same ack rule as exchangeData2: 3072 bytes give 3072 / 3072 = 1, so 2500 ms.
            this.ackTimeout = Data.size() / 3072 * 1000 + 1500;

            BluetoothLog.debug("BluetoothCommManager", "mAckTimeout = " + ackTimeout);

            if (this.ackTimer != null) {
                this.ackTimer.cancel();
                ackTimer = null;
            }
            this.ackTimer = new Timer();
            this.ackTimer.schedule(new AckTimeoutTask(this), this.ackTimeout);

            // The overall deadline is never shorter than the ack deadline.
            if (timeout > ackTimeout) {
                this.exchangeTimeout = timeout;
            } else {
                this.exchangeTimeout = ackTimeout;
            }
            // Outside a download the flag is back to true, so the overall timer is armed here.
            if (useExchangeTimerFlag) {
                if (this.exchangeTimer != null) {
                    this.exchangeTimer.cancel();
                    exchangeTimer = null;
                }

                this.exchangeTimer = new Timer();
                this.exchangeTimer.schedule(new ExchangeTimeoutTask(this), this.exchangeTimeout);
            }

            this.lastSentData = new CommData((byte) 'D', Data);

            // The frame goes out while lock is held; the wait below happens after lock is
            // released.
            this.sendCommData(this.lastSentData);
            this.frameSendCondition.close();
            this.lock.unlock();
            BluetoothLog.debug("BluetoothCommManager", "mSendFrameBlockConditione block");
            this.frameSendCondition.block();//wait for sending data success.
            BluetoothLog.info("BluetoothCommManager", "mSendFrameBlockConditione block and close...");
        } else {
            BluetoothLog.info("BluetoothCommManager", "exchanging data,can't enter exchanging data");
            this.lock.unlock();
            status = -1;
        }
        return status;
    }

    /**
     * Entry point for a download. Probes the device with a single 0x80 byte: a timeout hands the
     * file to downLoadOld, a reply that passes the check goes to downLoadNew, and any other
     * outcome ends with a report thread. A call while already downloading only starts
     * DownloadBusyThread.
     */
    @Override
    public void downLoad(String filePath, DownloadListener2 listener) {
        this.downloadListener = listener;
        // Clears a leftover suspend request from an earlier download.
        this.suspendRequested = false;
        // Not open: the fields are reset and DownloadNotOpenThread reports; downloading is not
        // set.
        if (!this.isOpen) {
            BluetoothLog.info("BluetoothCommManager", "downLoad-1-: Device is not open");
            this.downloadSendBuffer.clear();
            this.downloading = false;
            this.downloadFrameFlag = false;
            this.downloadRcvLen = 0;
            useExchangeTimerFlag = true;
            this.downloadState = DownloadState.DOWNLOAD_END;
            (new DownloadNotOpenThread(this)).start();
            return;
        }
        if (!this.downloading) {
            this.downloadCallback = listener;
            // downloading is set here so exchangeDataWithCallback and cancelExchange refuse while
            // the probe runs.
            this.downloading = true;
            this.downloadState = DownloadState.DOWNLOAD_START;
            useExchangeTimerFlag = false;
            this.downloadFrameFlag = false;
            this.downloadRcvLen = 0;
            for (int i = 0; i < this.downloadRcvData.length; i++) {
                this.downloadRcvData[i] = 0;
            }
            BluetoothLog.debug("BluetoothCommManager", "downLoad-3-: filePath=" + filePath);
            // probe which download protocol the device speaks
            this.downloadSendBuffer.clear();
            this.downloadSendBuffer.add(Byte.valueOf((byte) 0x80));
            this.downloadFrameFlag = false;
            useExchangeTimerFlag = true;

            this.downloadRcvLen = 0;
            for (int i = 0; i < this.downloadRcvData.length; i++) {
                this.downloadRcvData[i] = 0;
            }
            // 2000 ms gives an armed overall timer of 2000 ms for the probe, whose ackTimeout is
            // 1500.
            if (this.exchangeData2(this.downloadSendBuffer, 2000L) < 0) {
                BluetoothLog.debug("BluetoothCommManager", "downLoad-4-:downloadSendData failed");
                this.downloadSendBuffer.clear();
                this.downloading = false;
                this.downloadFrameFlag = false;
                this.downloadRcvLen = 0;
                useExchangeTimerFlag = true;
                this.downloadState = DownloadState.DOWNLOAD_END;
                (new DownloadStartSendErrorThread(this)).start();
                return;
            }
            BluetoothLog.debug("BluetoothCommManager", "downLoad-5-:mDownLoadCondition block");
            // Up to 10 s for the reply; DOWNLOAD_TIMEOUT leads to the old protocol below.
            this.downloadCondition.block(10000L);
            this.downloadCondition.close();
            BluetoothLog.debug("BluetoothCommManager", "downLoad-6-:mDownLoadCondition close");
            BluetoothLog.debug("BluetoothCommManager", "downLoad-7-:mDownloadState=" + this.downloadState);
            if (this.downloadState != DownloadState.DOWNLOAD_RECEIVE) {
                switch (downloadState) {
                    case DOWNLOAD_TIMEOUT:
                        // no answer to the probe: the device only knows the old protocol
                        BluetoothLog.info("BluetoothCommManager", "downLoad-8-:old protocal");
                        // downLoadOld sets downloading and the other download fields again itself.
                        downLoadOld(filePath, listener);
                        return;
                    case DOWNLOAD_ERROR:
                        BluetoothLog.info("BluetoothCommManager", "downLoad-9-:DOWNLOAD_ERROR");
                        this.downloadSendBuffer.clear();
                        this.downloading = false;
                        this.downloadFrameFlag = false;
                        this.downloadRcvLen = 0;
                        useExchangeTimerFlag = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        (new DownloadStartErrorThread(this)).start();
                        return;
                    default:
                        BluetoothLog.info("BluetoothCommManager", "downLoad-10-:default--DOWNLOAD_ERROR");
                        this.downloadSendBuffer.clear();
                        this.downloading = false;
                        this.downloadFrameFlag = false;
                        this.downloadRcvLen = 0;
                        useExchangeTimerFlag = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        (new DownloadStartDefaultErrorThread(this)).start();
                        return;
                }
            } else {
                // At least 2 reply bytes are needed before bytes 0 and 1 are read.
                if (downloadRcvLen < 2) {
                    BluetoothLog.info("BluetoothCommManager", "downLoad-11-:downloadRcvLen==0");
                    this.downloadSendBuffer.clear();
                    this.downloading = false;
                    this.downloadFrameFlag = false;
                    this.downloadRcvLen = 0;
                    useExchangeTimerFlag = true;
                    this.downloadState = DownloadState.DOWNLOAD_END;
                    (new DownloadEmptyReplyThread(this)).start();
                    return;
                }
                byte tmprcv1 = downloadRcvData[0];
                byte tmprcv2 = downloadRcvData[1];
                if ((tmprcv1 != (byte) 0x80) && (tmprcv2 != 0x01)) {
                    BluetoothLog.info("BluetoothCommManager", "downLoad-12-:(tmprcv1!=0x80)&&(tmprcv2!=0x01)");
                    this.downloadSendBuffer.clear();
                    this.downloading = false;
                    this.downloadFrameFlag = false;
                    this.downloadRcvLen = 0;
                    useExchangeTimerFlag = true;
                    this.downloadState = DownloadState.DOWNLOAD_END;
                    (new DownloadReplyErrorThread(this)).start();
                    return;
                }
            }
        } else {
            BluetoothLog.info("BluetoothCommManager", "downLoad-2-: is downloading state,you cann't download again");
            (new DownloadBusyThread(this)).start();
            return;
        }
        // Reached only when the probe reply passed; downLoadNew repeats the setup of the download
        // fields.
        downLoadNew(filePath, listener);
    }

    /**
     * Appends rawDataLen bytes to rawDataList and runs the parser until the list is empty. Each
     * state consumes one byte, except FRAMEDATA, which takes one per pass and none for an empty
     * payload. A frame cut off by the end of the data keeps its state for the next call. Complete
     * frames go to dataHandler; format errors throw FrameException with code -1 STX, -3 type, -2
     * length, -4 LRC, -5 ETX.
     */
    public void unpackFrame(byte[] rawdata, int rawDataLen) {
        // lock is taken before unpackLock, the same order the open methods use.
        this.lock.lock();
        try {
            synchronized (this.unpackLock) {
                // New bytes go to the end, after any bytes left over from an earlier call.
                for (int i = 0; i < rawDataLen; i++) {
                    rawDataList.add(Byte.valueOf(rawdata[i]));
                }
                BluetoothLog.debug("BluetoothCommManager", "UnPackBluetoothFrame, rawDataList.size=" + this.rawDataList.size() + ",curUnpackState=" + this.unpackState);
                while (this.rawDataList.size() != 0) {
                    switch (this.unpackState) {
                        case STX:
                            BluetoothLog.debug("BluetoothCommManager", "STX");
                            // A frame must start with 0x02; any other byte throws.
                            if (this.rawDataList.get(0).byteValue() != 0x02) {
                                BluetoothLog.debug("BluetoothCommManager", "STX is wrong!");
                                FrameException frameExc = new FrameException("STX is wrong!");
                                frameExc.setErrorCode(-1);
                                throw frameExc;
                            }
                            currentFrame.setStx(this.rawDataList.get(0).byteValue());
                            this.rawDataList.remove(0);
                            this.unpackState = FrameState.FRAMETYPE;
                            break;
                        case FRAMETYPE:
                            BluetoothLog.debug("BluetoothCommManager", "FRAMETYPE");
                            BluetoothLog.debug("BluetoothCommManager", "FRAMETYPE=" + rawDataList.get(0));
                            // Accepted types are the letters P, S, A, N, M, D and C.
                            if (!((this.rawDataList.get(0).byteValue() == (byte) 'P') || (this.rawDataList.get(0).byteValue() == (byte) 'S') || (this.rawDataList.get(0).byteValue() == (byte) 'A') || (this.rawDataList.get(0).byteValue() == (byte) 'N') || (this.rawDataList.get(0).byteValue() == (byte) 'M') || this.rawDataList.get(0).byteValue() == (byte) 'D' || this.rawDataList.get(0).byteValue() == (byte) 'C')) {
                                BluetoothLog.debug("BluetoothCommManager", "FrameType is wrong!");
                                FrameException frameExc = new FrameException("FrameType is wrong!");
                                frameExc.setErrorCode(-3);
                                throw frameExc;
                            }
                            // The LRC starts at the type byte: type 'D', number 00 01, length 00
                            // 01 and payload 10 give 44^00^01^00^01^10 = 54.
                            calcLrc ^= this.rawDataList.get(0);
                            currentFrame.setType(this.rawDataList.get(0).byteValue());
                            this.rawDataList.remove(0);
                            this.unpackState = FrameState.FRAMENUMBER_HI;
                            break;
                        case FRAMENUMBER_HI:
                            BluetoothLog.debug("BluetoothCommManager", "FRAMENUMBER_HI,FRAMENUMBER_HI=" + (rawDataList.get(0).byteValue() & 0xff));
                            calcLrc ^= this.rawDataList.get(0);
                            this.rcvFrameNumber = 0;
                            // Shift and mask keep only 8 bits: high byte 0x81 gives 0x8100 (33024)
                            // although the byte is negative; low byte 0x02 then makes 33026.
                            rcvFrameNumber = (this.rawDataList.get(0).byteValue() << 8) & 0xff00;
                            this.rawDataList.remove(0);
                            this.unpackState = FrameState.FRAMENUMBER_LO;
                            break;
                        case FRAMENUMBER_LO:
                            BluetoothLog.debug("BluetoothCommManager", "FRAMENUMBER_LO,FRAMENUMBER_LO=" + (rawDataList.get(0).byteValue() & 0xff));
                            rcvFrameNumber = rcvFrameNumber | (this.rawDataList.get(0).byteValue() & 0xff);
                            BluetoothLog.debug("BluetoothCommManager", "RcvFrameNumber=" + this.rcvFrameNumber);
                            calcLrc ^= this.rawDataList.get(0);
                            this.rawDataList.remove(0);
                            this.currentFrame.setFrameNumber(this.rcvFrameNumber);
                            this.unpackState = FrameState.FRAMELENGTH_HI;
                            break;
                        case FRAMELENGTH_HI:
                            BluetoothLog.debug("BluetoothCommManager", "FRAMELENGTH_HI");
                            calcLrc ^= this.rawDataList.get(0);
                            frameLength = 0;
                            // The high byte lands in a signed short: 0x01 then 0x2C gives 300, but
                            // a high byte of 0x80 or more makes the value negative and the frame
                            // is rejected with -2.
                            frameLength = (short) (this.rawDataList.get(0).byteValue() << 8);
                            this.rawDataList.remove(0);
                            this.unpackState = FrameState.FRAMELENGTH_LO;
                            break;
                        case FRAMELENGTH_LO:
                            BluetoothLog.debug("BluetoothCommManager", "FRAMELENGTH_LO");
                            // The low byte is masked so values above 0x7F cannot set the upper
                            // bits.
                            frameLength = (short) (frameLength | (this.rawDataList.get(0).byteValue() & 0xff));
                            BluetoothLog.debug("BluetoothCommManager", "frameLength=" + frameLength);
                            if ((frameLength < 0) || (frameLength > 0xfffe)) {
                                BluetoothLog.debug("BluetoothCommManager", "FrameLength is wrong!");
                                FrameException frameExc = new FrameException("FrameLength is wrong!");
                                frameExc.setErrorCode(-2);
                                throw frameExc;
                            }
                            calcLrc ^= this.rawDataList.get(0);
                            this.rawDataList.remove(0);
                            currentFrame.setLength(this.frameLength);
                            this.unpackState = FrameState.FRAMEDATA;
                            break;
                        case FRAMEDATA:
                            // One payload byte per pass while the payload is short of the frame
                            // length.
                            if (this.frameDataList.size() < this.currentFrame.getLength()) {
                                calcLrc ^= this.rawDataList.get(0);
                                frameDataList.add(this.rawDataList.get(0));
                                this.rawDataList.remove(0);
                            }
                            // Checked in the same pass, so a zero-length payload moves straight to
                            // FRAMELRC without consuming a byte.
                            if (this.frameDataList.size() == this.currentFrame.getLength()) {
                                BluetoothLog.debug("BluetoothCommManager", "FRAMEDATA--read all data=" + frameDataList.size());
                                currentFrame.setData(this.frameDataList);
                                this.unpackState = FrameState.FRAMELRC;
                            }
                            break;
                        case FRAMELRC:
                            BluetoothLog.debug("BluetoothCommManager", "FRAMELRC");
                            byte compareLRC = this.rawDataList.get(0).byteValue();
                            this.rawDataList.remove(0);
                            BluetoothLog.debug("BluetoothCommManager", " calcLRC:" + (calcLrc & 0xff) + " compareLRC:" + (compareLRC & 0xff));
                            // On a mismatch lrcError is set; lock is reentrant, so taking it again
                            // while held is allowed.
                            if (calcLrc != compareLRC) {
                                FrameException frameExc = new FrameException("FrameLRC is wrong!" + " calcLRC:" + (calcLrc & 0xff) + " compareLRC:" + (compareLRC & 0xff));
                                lock.lock();
                                this.lrcError = true;
                                lock.unlock();
                                frameExc.setErrorCode(-4);
                                throw frameExc;
                            }
                            this.currentFrame.setLrc(compareLRC);
                            // Accumulator cleared for the next frame.
                            this.calcLrc = 0;
                            this.unpackState = FrameState.FRAMEETX;
                            break;
                        case FRAMEETX:
                            BluetoothLog.debug("BluetoothCommManager", "FRAMEETX");
                            // A frame must end with 0x03.
                            if (this.rawDataList.get(0).byteValue() != 0x03) {
                                BluetoothLog.debug("BluetoothCommManager", "ETX is wrong!");
                                FrameException frameExc = new FrameException("ETX is wrong!");
                                frameExc.setErrorCode(-5);
                                throw frameExc;
                            }
                            currentFrame.setEtx(this.rawDataList.get(0).byteValue());
                            this.rawDataList.remove(0);

                            BluetoothLog.debug("BluetoothCommManager", "rawDataList size=" + rawDataList.size());

                            // Payload copied because frameDataList is cleared and reused for the
                            // next frame.
                            ArrayList<Byte> tempData = new ArrayList<Byte>();
                            for (int i = 0; i < frameDataList.size(); i++) {
                                tempData.add(frameDataList.get(i));
                            }
                            CommData cdata = new CommData(this.currentFrame.getType(), tempData);
                            // The frame number travels with the data.
                            cdata.setFrameNumber(this.currentFrame.getFrameNumber());
                            this.frameDataList.clear();
                            // Parser reset before handing the frame on, so the loop can start the
                            // next frame from leftover bytes.
                            this.unpackState = FrameState.STX;
                            this.currentFrame = new Frame();
                            this.lock.lock();
                            // Posted only while dataHandler exists; without a control thread the
                            // frame is dropped. An idle link in state 2 moves to state 4 with
                            // expectAck set.
                            if (dataHandler != null) {
                                if (this.getState() == 2) {
                                    this.setState(4);
                                    expectAck = true;
                                }
                                BluetoothLog.debug("BluetoothCommManager", "UnPackBluetoothFrame-send data handle event");
                                Message msg = dataHandler.obtainMessage();
                                msg.arg1 = 0;
                                msg.obj = cdata;
                                msg.sendToTarget();
                            }
                            lock.unlock();
                            break;
                        default:
                            break;
                    }
                }
            }
            this.lock.unlock();
        } catch (Throwable thrown) {
            // Releases lock once and rethrows the original Throwable unchanged, so a
            // FrameException reaches the caller as thrown. The normal path unlocks before the
            // catch, so only one of the two unlocks runs.
            this.lock.unlock();
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Stops a running search: cancels discovery if the adapter reports one, posts message 1 to
     * searchHandler, sets the state to NOTSTART and unregisters searchReceiver from searchContext.
     * Returns at once when no search was started.
     */
    public synchronized void stopDiscovery2() {
        BluetoothLog.debug("BluetoothCommManager", "stopDiscovery()--begin--");
        if (this.searchState == SearchState.NOTSTART) {
            return;
        }
        if (defaultAdapter != null && defaultAdapter.isDiscovering()) {
            BluetoothLog.info("BluetoothCommManager", "stopDiscovery()--is discovering, cancelDisCovery");
            defaultAdapter.cancelDiscovery();
            // Message 1 is posted only when discovery was actually running.
            searchHandler.obtainMessage(1).sendToTarget();
        }
        // State reset before unregistering, so a repeat call returns at the first check.
        this.searchState = SearchState.NOTSTART;
        if (searchContext == null) {
            BluetoothLog.info("BluetoothCommManager", "stopDiscovery()--sSearchDeviceContext==null");
        } else {
            try {
                searchContext.unregisterReceiver(searchReceiver);
            } catch (IllegalArgumentException e) {
                BluetoothLog.debug("BluetoothCommManager", "Receiver not registered--5--");
            } catch (Exception e) {
                BluetoothLog.debug("BluetoothCommManager", "--unknown Exception catched--7--");
            }
        }
    }

    /**
     * New-protocol download of a whole file. Reads it fully, requires the UNS marker in its first
     * 16 bytes, optionally clears the device buffer, sends 'p' with the CRC and size, sends 0x06
     * 'B', streams 4096-byte frames as 2048-byte chunks, and ends with endFrame, whose reply must
     * start 0x60 0x05. On success it starts NewDownloadSuccessThread and closes the link; each
     * failure resets the download fields and starts its own report thread.
     */
    public void downLoadNew(String filePath, DownloadListener2 listener) {
        this.downloadListener = listener;
        if (!this.isOpen) {
            BluetoothLog.info("BluetoothCommManager", "downLoad_new-1-: Device is not open");
            this.downloadSendBuffer.clear();
            this.downloading = false;
            this.downloadFrameFlag = false;
            this.downloadRcvLen = 0;
            useExchangeTimerFlag = true;
            this.downloadState = DownloadState.DOWNLOAD_END;
            (new NewDownloadNotOpenThread(this)).start();
            return;
        }

        // The download fields are set up again here because this public method can also be called
        // directly, not only from downLoad.
        this.downloadCallback = listener;
        this.downloading = true;
        this.downloadState = DownloadState.DOWNLOAD_START;
        useExchangeTimerFlag = false;
        this.downloadFrameFlag = false;
        this.downloadRcvLen = 0;
        for (int i = 0; i < this.downloadRcvData.length; i++) {
            this.downloadRcvData[i] = 0;
        }
        BluetoothLog.debug("BluetoothCommManager", "downLoad_new-3-:filePath=" + filePath);
        FileInputStream is;
        try {
            is = new FileInputStream(filePath);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            BluetoothLog.debug("BluetoothCommManager", "downLoad_new-4-:downLoad FileNotFoundException--1");
            this.downloadSendBuffer.clear();
            this.downloading = false;
            this.downloadFrameFlag = false;
            this.downloadRcvLen = 0;
            useExchangeTimerFlag = true;
            this.downloadState = DownloadState.DOWNLOAD_END;
            (new NewDownloadFileNotFoundThread(this)).start();
            return;
        }
        int size;
        try {
            // available() is taken as the file size; the read must return exactly that many bytes.
            size = is.available();
        } catch (IOException e1) {
            e1.printStackTrace();
            BluetoothLog.debug("BluetoothCommManager", "downLoad_new-5-:downLoad IOException--1");
            this.downloadSendBuffer.clear();
            this.downloading = false;
            this.downloadFrameFlag = false;
            this.downloadRcvLen = 0;
            useExchangeTimerFlag = true;
            this.downloadState = DownloadState.DOWNLOAD_END;
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            (new NewDownloadSizeErrorThread(this)).start();
            return;
        }
        // The whole file is held in memory.
        byte[] rawFileData = new byte[size];

        int readLen;
        try {
            readLen = is.read(rawFileData);
        } catch (IOException e1) {
            e1.printStackTrace();
            BluetoothLog.info("BluetoothCommManager", "downLoad_new-6-: is.read failed--IOException--");
            this.downloadSendBuffer.clear();
            this.downloading = false;
            this.downloadFrameFlag = false;
            this.downloadRcvLen = 0;
            useExchangeTimerFlag = true;
            this.downloadState = DownloadState.DOWNLOAD_END;
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            (new NewDownloadReadErrorThread(this)).start();
            return;
        }
        // A short read, fewer bytes than available reported, fails the download.
        if (readLen != size) {
            BluetoothLog.info("BluetoothCommManager", "downLoad_new-7-: file size!=readLen,size=" + size + ",readLen=" + readLen);
            this.downloadSendBuffer.clear();
            this.downloading = false;
            this.downloadFrameFlag = false;
            this.downloadRcvLen = 0;
            useExchangeTimerFlag = true;
            this.downloadState = DownloadState.DOWNLOAD_END;
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            (new NewDownloadLengthMismatchThread(this)).start();
            return;
        }

        // At least 16 bytes are needed for the header check.
        if (readLen < 16) {
            BluetoothLog.info("BluetoothCommManager", "downLoad_new-8-:fileLen<16, no surport this file");
            this.downloadSendBuffer.clear();
            this.downloading = false;
            this.downloadFrameFlag = false;
            this.downloadRcvLen = 0;
            useExchangeTimerFlag = true;
            this.downloadState = DownloadState.DOWNLOAD_END;
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            (new NewDownloadFileTooShortThread(this)).start();
            return;
        }

        try {
            is.close();
        } catch (IOException e1) {
            e1.printStackTrace();
            BluetoothLog.info("BluetoothCommManager", "downLoad_new-9-: is.close() failed--IOException--11--");
            this.downloadSendBuffer.clear();
            this.downloading = false;
            this.downloadFrameFlag = false;
            this.downloadRcvLen = 0;
            useExchangeTimerFlag = true;
            this.downloadState = DownloadState.DOWNLOAD_END;
            (new NewDownloadCloseErrorThread(this)).start();
            return;
        }

        byte[] fileTmp = new byte[16];
        String fileTypeString;
        // The first 16 bytes are decoded as UTF-8 and searched for the marker.
        for (int k = 0; k < 16; k++) {
            fileTmp[k] = rawFileData[k];
        }
        try {
            fileTypeString = new String(fileTmp, new String("UTF-8"));//get type
            BluetoothLog.debug("BluetoothCommManager", "downLoad_new-10-:fileTypeString=" + fileTypeString);
            if (!fileTypeString.contains("LANDI-UNS")) {
                BluetoothLog.info("BluetoothCommManager", "downLoad_new-12-:no surport type");
                this.downloadSendBuffer.clear();
                this.downloading = false;
                this.downloadFrameFlag = false;
                this.downloadRcvLen = 0;
                useExchangeTimerFlag = true;
                this.downloadState = DownloadState.DOWNLOAD_END;
                (new NewDownloadTypeErrorThread(this)).start();
                return;
            }
            BluetoothLog.debug("BluetoothCommManager", "downLoad_new-11-:file is UNS file");
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 were not available, the marker check is skipped and the download continues.
            e.printStackTrace();
            BluetoothLog.info("BluetoothCommManager", "downLoad_new-13-:UnsupportedEncodingException");
        }

        // Optional buffer clear: sends 0x30 0x43 and needs a reply starting 0x30 0x05; each
        // failure exit of this step also clears clearDeviceBuffer.
        if (clearDeviceBuffer) {
            BluetoothLog.verbose("BluetoothCommManager", "downLoad_new-16-0-clear device buffer");
            this.downloadSendBuffer.clear();
            this.downloadSendBuffer.add(Byte.valueOf((byte) 0x30));
            this.downloadSendBuffer.add(Byte.valueOf((byte) 0x43));
            this.downloadRcvLen = 0;
            for (int i = 0; i < this.downloadRcvData.length; i++) {
                this.downloadRcvData[i] = 0;
            }

            this.downloadFrameFlag = false;
            useExchangeTimerFlag = true;
            // 10000 ms timeout, so exchangeTimeout is 10000 for this step.
            if (this.exchangeData2(this.downloadSendBuffer, 10000L) < 0) {
                BluetoothLog.debug("BluetoothCommManager", "downLoad_new-16-1-:downloadSendData failed");
                this.downloadSendBuffer.clear();
                this.downloading = false;
                this.downloadFrameFlag = false;
                this.downloadRcvLen = 0;
                useExchangeTimerFlag = true;
                this.downloadState = DownloadState.DOWNLOAD_END;
                this.clearDeviceBuffer = false;
                (new ClearBufferSendErrorThread(this)).start();
                return;
            }
            BluetoothLog.debug("BluetoothCommManager", "downLoad_new-17-1-:mDownLoadCondition block");
            this.downloadCondition.block(10000L);
            this.downloadCondition.close();
            BluetoothLog.debug("BluetoothCommManager", "downLoad_new-18-1-:mDownLoadCondition close");
            BluetoothLog.debug("BluetoothCommManager", "downLoad_new-19-1-:mDownloadState=" + downloadState);
            if (this.downloadState != DownloadState.DOWNLOAD_RECEIVE) {
                switch (this.downloadState) {
                    case DOWNLOAD_TIMEOUT:
                        BluetoothLog.info("BluetoothCommManager", "downLoad_new-20-1-:DOWNLOAD_TIMEOUT");
                        this.downloadSendBuffer.clear();
                        this.downloading = false;
                        this.downloadFrameFlag = false;
                        this.downloadRcvLen = 0;
                        useExchangeTimerFlag = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        this.clearDeviceBuffer = false;
                        (new ClearBufferTimeoutThread(this)).start();
                        return;
                    case DOWNLOAD_ERROR:
                        BluetoothLog.info("BluetoothCommManager", "downLoad_new-21-1-:DOWNLOAD_ERROR");
                        this.downloadSendBuffer.clear();
                        this.downloading = false;
                        this.downloadFrameFlag = false;
                        this.downloadRcvLen = 0;
                        useExchangeTimerFlag = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        this.clearDeviceBuffer = false;
                        (new ClearBufferErrorThread(this)).start();
                        return;
                    default:
                        BluetoothLog.info("BluetoothCommManager", "downLoad_new-22-1-:default--DOWNLOAD_ERROR");
                        this.downloadSendBuffer.clear();
                        this.downloading = false;
                        this.downloadFrameFlag = false;
                        this.downloadRcvLen = 0;
                        useExchangeTimerFlag = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        this.clearDeviceBuffer = false;
                        (new ClearBufferDefaultErrorThread(this)).start();
                        return;
                }
            }
            if ((downloadRcvData[0] != 0x30) || (downloadRcvData[1] != 0x05)) {
                BluetoothLog.info("BluetoothCommManager", "downLoad_new-23-1-:clear device buf failed");
                this.downloadSendBuffer.clear();
                this.downloading = false;
                this.downloadFrameFlag = false;
                this.downloadRcvLen = 0;
                useExchangeTimerFlag = true;
                this.downloadState = DownloadState.DOWNLOAD_END;
                this.clearDeviceBuffer = false;
                (new ClearBufferFailThread(this)).start();
                return;
            }
            BluetoothLog.debug("BluetoothCommManager", "downLoad_new-23-2-:clear device buf successful");
        }

        // CRC over the whole file, sent to the device and compared with its reply.
        short crc16 = new Crc16().compute(rawFileData);
        byte crc16_low = (byte) (crc16 & 0xff);
        byte crc16_hi = (byte) ((crc16 >> 8) & 0xff);
        BluetoothLog.debug("BluetoothCommManager", "downLoad_new-14-:cac_uns_CRC16_hi=" + (crc16_hi & 0xff) + ",cac_uns_CRC16_low=" + (crc16_low & 0xff) + ",cac_uns_CRC16=" + (crc16 & 0xffff));
        // Frames rounded up, so 10000 bytes give 3.
        int totalFrame = (size + downloadFrameSize - 1) / downloadFrameSize;

        // send type 'p': start flag, crc16 and file size
        byte[] tmpbuf = new byte[20];
        tmpbuf[0] = (byte) 'p';
        tmpbuf[1] = crc16_hi;
        tmpbuf[2] = crc16_low;
        // Size in four big-endian bytes: 10000 = 0x00002710 becomes 00 00 27 10.
        tmpbuf[3] = (byte) ((size >> 24) & 0xff);
        tmpbuf[4] = (byte) ((size >> 16) & 0xff);
        tmpbuf[5] = (byte) ((size >> 8) & 0xff);
        tmpbuf[6] = (byte) (size & 0xff);
        BluetoothLog.debug("BluetoothCommManager", "downLoad_new-15-:size=" + size + ",data[3]=" + (tmpbuf[3] & 0xff) + ",data[4]=" + (tmpbuf[4] & 0xff) + ",data[5]=" + (tmpbuf[5] & 0xff) + ",data[6]=" + (tmpbuf[6] & 0xff));
        this.downloadSendBuffer.clear();
        for (int k = 0; k < 7; k++) {
            this.downloadSendBuffer.add(Byte.valueOf(tmpbuf[k]));
        }
        // Reply buffer zeroed before the request.
        this.downloadRcvLen = 0;
        for (int k = 0; k < this.downloadRcvData.length; k++) {
            this.downloadRcvData[k] = 0;
        }

        this.downloadFrameFlag = false;
        useExchangeTimerFlag = true;
        if (this.exchangeData2(this.downloadSendBuffer, 10000L) < 0) {
            BluetoothLog.debug("BluetoothCommManager", "downLoad_new-16-:downloadSendData failed");
            this.downloadSendBuffer.clear();
            this.downloading = false;
            this.downloadFrameFlag = false;
            this.downloadRcvLen = 0;
            useExchangeTimerFlag = true;
            this.downloadState = DownloadState.DOWNLOAD_END;
            (new NewDownloadInfoSendErrorThread(this)).start();
            return;
        }
        BluetoothLog.debug("BluetoothCommManager", "downLoad_new-17-:mDownLoadCondition block");
        this.downloadCondition.block(10000L);
        this.downloadCondition.close();
        BluetoothLog.debug("BluetoothCommManager", "downLoad_new-18-:mDownLoadCondition close");
        BluetoothLog.debug("BluetoothCommManager", "downLoad_new-19-:mDownloadState=" + downloadState);
        // The handshake steps succeed on DOWNLOAD_RECEIVE, as downloadFrameFlag is false.
        if (this.downloadState != DownloadState.DOWNLOAD_RECEIVE) {
            switch (this.downloadState) {
                case DOWNLOAD_TIMEOUT:
                    BluetoothLog.info("BluetoothCommManager", "downLoad_new-20-:DOWNLOAD_TIMEOUT");
                    this.downloadSendBuffer.clear();
                    this.downloading = false;
                    this.downloadFrameFlag = false;
                    this.downloadRcvLen = 0;
                    useExchangeTimerFlag = true;
                    this.downloadState = DownloadState.DOWNLOAD_END;
                    (new NewDownloadInfoTimeoutThread(this)).start();
                    return;
                case DOWNLOAD_ERROR:
                    BluetoothLog.info("BluetoothCommManager", "downLoad_new-21-:DOWNLOAD_ERROR");
                    this.downloadSendBuffer.clear();
                    this.downloading = false;
                    this.downloadFrameFlag = false;
                    this.downloadRcvLen = 0;
                    useExchangeTimerFlag = true;
                    this.downloadState = DownloadState.DOWNLOAD_END;
                    (new NewDownloadInfoErrorThread(this)).start();
                    return;
                default:
                    BluetoothLog.info("BluetoothCommManager", "downLoad_new-22-:default--DOWNLOAD_ERROR");
                    this.downloadSendBuffer.clear();
                    this.downloading = false;
                    this.downloadFrameFlag = false;
                    this.downloadRcvLen = 0;
                    useExchangeTimerFlag = true;
                    this.downloadState = DownloadState.DOWNLOAD_END;
                    (new NewDownloadInfoDefaultErrorThread(this)).start();
                    return;
            }
        }
        // Reply: 'p', the CRC the device holds, high first, and a big-endian frame count.
        if (downloadRcvData[0] != (byte) 'p') {
            BluetoothLog.debug("BluetoothCommManager", "downLoad_new-23-:hand shake failed,tmprcv!=0x70");
            this.downloadSendBuffer.clear();
            this.downloading = false;
            this.downloadFrameFlag = false;
            this.downloadRcvLen = 0;
            useExchangeTimerFlag = true;
            this.downloadState = DownloadState.DOWNLOAD_END;
            (new NewDownloadHandshakeErrorThread(this)).start();
            return;
        }
        byte tmprcv1 = downloadRcvData[1];
        byte tmprcv2 = downloadRcvData[2];
        int tmprcvUnsFileLen = (downloadRcvData[3] & 0xff) * 256 + (downloadRcvData[4] & 0xff);
        // 65535 counts as 0 frames held, so sending starts at frame 0.
        if (tmprcvUnsFileLen == 65535) {
            tmprcvUnsFileLen = 0;
        }
        BluetoothLog.debug("BluetoothCommManager", "downLoad_new-24-: rcv_CRC16_hi = " + tmprcv1 + ",rcv_CRC16_low=" + tmprcv2 + ",rcvFrameno=" + tmprcvUnsFileLen);
        int ack00;
        // With a matching CRC, frames below the device's count are skipped; otherwise all are
        // sent.
        if ((crc16_hi == tmprcv1) && (crc16_low == tmprcv2)) {
            BluetoothLog.debug("BluetoothCommManager", "downLoad_new-26-: receive crc==send crc");
            ack00 = 0;//not need resend
        } else {
            BluetoothLog.debug("BluetoothCommManager", "downLoad_new-25-: receive crc!=send crc");
            ack00 = 1;//need resend
        }

        //send ack
        this.downloadSendBuffer.clear();
        // Acknowledged with 0x06 'B'; the device must answer with the same two bytes.
        this.downloadSendBuffer.add(Byte.valueOf((byte) 0x06));
        this.downloadSendBuffer.add(Byte.valueOf((byte) 'B'));
        this.downloadRcvLen = 0;
        for (int k = 0; k < this.downloadRcvData.length; k++) {
            this.downloadRcvData[k] = 0;
        }

        this.downloadFrameFlag = false;
        useExchangeTimerFlag = true;
        if (this.exchangeData2(this.downloadSendBuffer, 10000L) < 0) {
            BluetoothLog.debug("BluetoothCommManager", "downLoad_new-27-:downloadSendData failed");
            this.downloadSendBuffer.clear();
            this.downloading = false;
            this.downloadFrameFlag = false;
            this.downloadRcvLen = 0;
            useExchangeTimerFlag = true;
            this.downloadState = DownloadState.DOWNLOAD_END;
            (new NewDownloadAckSendErrorThread(this)).start();
            return;
        }
        BluetoothLog.debug("BluetoothCommManager", "downLoad_new-28-:mDownLoadCondition block");
        this.downloadCondition.block(10000L);
        this.downloadCondition.close();
        BluetoothLog.debug("BluetoothCommManager", "downLoad_new-29-:mDownLoadCondition close");
        BluetoothLog.debug("BluetoothCommManager", "downLoad_new-30-:mDownloadState=" + downloadState);
        if (this.downloadState != DownloadState.DOWNLOAD_RECEIVE) {
            switch (this.downloadState) {
                case DOWNLOAD_TIMEOUT:
                    BluetoothLog.info("BluetoothCommManager", "downLoad_new-31-:DOWNLOAD_TIMEOUT");
                    this.downloadSendBuffer.clear();
                    this.downloading = false;
                    this.downloadFrameFlag = false;
                    this.downloadRcvLen = 0;
                    useExchangeTimerFlag = true;
                    this.downloadState = DownloadState.DOWNLOAD_END;
                    (new NewDownloadAckTimeoutThread(this)).start();
                    return;
                case DOWNLOAD_ERROR:
                    BluetoothLog.info("BluetoothCommManager", "downLoad_new-32-:DOWNLOAD_ERROR");
                    this.downloadSendBuffer.clear();
                    this.downloading = false;
                    this.downloadFrameFlag = false;
                    this.downloadRcvLen = 0;
                    useExchangeTimerFlag = true;
                    this.downloadState = DownloadState.DOWNLOAD_END;
                    (new NewDownloadAckErrorThread(this)).start();
                    return;
                default:
                    BluetoothLog.info("BluetoothCommManager", "downLoad_new-33-:default--DOWNLOAD_ERROR");
                    this.downloadSendBuffer.clear();
                    this.downloading = false;
                    this.downloadFrameFlag = false;
                    this.downloadRcvLen = 0;
                    useExchangeTimerFlag = true;
                    this.downloadState = DownloadState.DOWNLOAD_END;
                    (new NewDownloadAckDefaultErrorThread(this)).start();
                    return;
            }
        }
        if ((downloadRcvData[0] != 0x06) || (downloadRcvData[1] != 'B')) {
            BluetoothLog.debug("BluetoothCommManager", "downLoad_new-34-:hand shake failed,downloadRcvData[0]!=0x06||downloadRcvData[1]!=B");
            this.downloadSendBuffer.clear();
            this.downloading = false;
            this.downloadFrameFlag = false;
            this.downloadRcvLen = 0;
            useExchangeTimerFlag = true;
            this.downloadState = DownloadState.DOWNLOAD_END;
            (new NewDownloadAckReplyErrorThread(this)).start();
            return;
        }
        // 100 ms pause before streaming data.
        try {
            Thread.sleep(100L);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
            BluetoothLog.debug("BluetoothCommManager", "downLoad_new-35-:downLoad IOException");
            this.downloadSendBuffer.clear();
            this.downloading = false;
            this.downloadFrameFlag = false;
            this.downloadRcvLen = 0;
            useExchangeTimerFlag = true;
            this.downloadState = DownloadState.DOWNLOAD_END;
            (new NewDownloadSleepErrorThread(this)).start();
            return;
        }
        byte[] downloadData = new byte[downloadChunkSize];
        byte[] sendData = new byte[downloadChunkSize + 4];
        int sendLen = 0;
        int sendLeft = size;
        int i;
        int h;
        int j;
        for (i = 0; i < totalFrame; i++) {
            BluetoothLog.debug("BluetoothCommManager", "downLoad_new-36-: totalFrame=" + totalFrame + ",rcvFrameno=" + tmprcvUnsFileLen + ",i=" + i);
            for (h = 0; h < downloadFrameSize; h += downloadChunkSize) {
                // A suspend request is honoured before each chunk, skipped or not: the suspend
                // result is reported, the fields reset, and the method returns without the end
                // frame.
                if (suspendRequested) {
                    //send type 'S' to suspend download
                    if ((this.downloadSuspend()) == 0) {
                        BluetoothLog.debug("BluetoothCommManager", "downLoad_new-36-1-: downLoadSuspend ok");
                        (new DownloadSuspendOkThread(this)).start();
                    } else {
                        BluetoothLog.info("BluetoothCommManager", "downLoad_new-36-2-: downLoadSuspend failed");
                        (new DownloadSuspendFailThread(this)).start();
                    }
                    this.downloadSendBuffer.clear();
                    this.downloading = false;
                    this.downloadFrameFlag = false;
                    this.downloadRcvLen = 0;
                    useExchangeTimerFlag = true;
                    this.downloadState = DownloadState.DOWNLOAD_END;
                    suspendRequested = false;
                    return;
                }
                // At most 2048 bytes; 0 once the file is used up.
                int realsize = ((sendLeft > downloadChunkSize) ? downloadChunkSize : sendLeft);
                BluetoothLog.debug("BluetoothCommManager", "downLoad_new-37-: h=" + 0 + ",sendLen=" + sendLen + ",sendLeft=" + sendLeft);
                for (j = 0; j < realsize; j++) {
                    downloadData[j] = rawFileData[j + sendLen];
                }
                // The position advances even for skipped frames, keeping the data aligned with
                // frame i.
                sendLen = sendLen + j;
                sendLeft = size - sendLen;
                // Frames below the device's count are skipped only when the CRC matched.
                if ((ack00 != 0) || (i >= tmprcvUnsFileLen)) {
                    // Header: frame index in two big-endian bytes, so frame 5 gives 00 05.
                    sendData[0] = (byte) (i / 256);
                    sendData[1] = (byte) (i % 256);
                    // 0x80 marks the last chunk of a frame
                    if ((h == downloadChunkSize) || (j < downloadChunkSize)) {
                        // This protocol marks the last chunk with 0x80. For a 5000-byte file,
                        // frame 1 sends 904 bytes in its first pass marked 0x80, then a
                        // header-only pass also marked 0x80.
                        sendData[2] = (byte) 0x80;
                    } else {
                        sendData[2] = 0;
                    }
                    sendData[3] = 0;
                    BluetoothLog.debug("BluetoothCommManager", "sendData[2]=" + sendData[2] + ",sendData[3]=" + sendData[3] + ",realsize=" + j);
                    System.arraycopy(downloadData, 0, sendData, 4, j);
                    this.downloadSendBuffer.clear();
                    for (int k = 0; k < (j + 4); k++) {
                        this.downloadSendBuffer.add(Byte.valueOf(sendData[k]));
                    }
                    // Chunks wait for DOWNLOAD_SEND_OK and run without the overall timer.
                    this.downloadFrameFlag = true;
                    useExchangeTimerFlag = false;
                    if (this.exchangeData2(this.downloadSendBuffer, 1000L) < 0) {
                        BluetoothLog.debug("BluetoothCommManager", "downLoad_new-38-:downloadSendData failed");
                        this.downloadSendBuffer.clear();
                        this.downloading = false;
                        this.downloadFrameFlag = false;
                        this.downloadRcvLen = 0;
                        useExchangeTimerFlag = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        (new NewDownloadDataSendErrorThread(this)).start();
                        return;
                    }
                    BluetoothLog.debug("BluetoothCommManager", "downLoad_new-39-:mDownLoadCondition block");
                    // Up to 10 s per chunk.
                    this.downloadCondition.block(10000L);
                    this.downloadCondition.close();
                    BluetoothLog.debug("BluetoothCommManager", "downLoad_new-40-:mDownLoadCondition close");
                    BluetoothLog.debug("BluetoothCommManager", "downLoad_new-42-:mDownloadState=" + downloadState);
                    if (this.downloadState != DownloadState.DOWNLOAD_SEND_OK) {
                        switch (this.downloadState) {
                            case DOWNLOAD_TIMEOUT:
                                BluetoothLog.info("BluetoothCommManager", "downLoad_new-43-:DOWNLOAD_TIMEOUT");
                                this.downloadSendBuffer.clear();
                                this.downloading = false;
                                this.downloadFrameFlag = false;
                                this.downloadRcvLen = 0;
                                useExchangeTimerFlag = true;
                                this.downloadState = DownloadState.DOWNLOAD_END;
                                (new NewDownloadDataTimeoutThread(this)).start();
                                return;
                            case DOWNLOAD_ERROR:
                                BluetoothLog.info("BluetoothCommManager", "downLoad_new-44-:DOWNLOAD_ERROR");
                                this.downloadSendBuffer.clear();
                                this.downloading = false;
                                this.downloadFrameFlag = false;
                                this.downloadRcvLen = 0;
                                useExchangeTimerFlag = true;
                                this.downloadState = DownloadState.DOWNLOAD_END;
                                (new NewDownloadDataErrorThread(this)).start();
                                return;
                            default:
                                BluetoothLog.info("BluetoothCommManager", "downLoad_new-45-:default--DOWNLOAD_ERROR");
                                this.downloadSendBuffer.clear();
                                this.downloading = false;
                                this.downloadFrameFlag = false;
                                this.downloadRcvLen = 0;
                                useExchangeTimerFlag = true;
                                this.downloadState = DownloadState.DOWNLOAD_END;
                                (new NewDownloadDataDefaultErrorThread(this)).start();
                                return;
                        }
                    }
                    try {
                        // 30 ms gap between chunks.
                        Thread.sleep(30L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        BluetoothLog.debug("BluetoothCommManager", "downLoad_new-46-:downLoad IOException");
                        this.downloadSendBuffer.clear();
                        this.downloading = false;
                        this.downloadFrameFlag = false;
                        this.downloadRcvLen = 0;
                        useExchangeTimerFlag = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        (new NewDownloadDataSleepErrorThread(this)).start();
                        return;
                    }
                }
            }
            // Progress only for frames that were sent.
            if ((ack00 != 0) || (i >= tmprcvUnsFileLen)) {
                this.finishedFrame = i;
                this.totalFrameCount = totalFrame;
                (new NewDownloadProgressThread(this)).start();
            }
        }
        // The end step follows once every frame was handled.
        if (i == totalFrame) {
            this.downloadSendBuffer.clear();
            for (int k = 0; k < this.endFrame.length; k++) {
                this.downloadSendBuffer.add(Byte.valueOf(endFrame[k]));
            }
            this.downloadRcvLen = 0;
            for (int k = 0; k < this.downloadRcvData.length; k++) {
                this.downloadRcvData[k] = 0;
            }

            this.downloadFrameFlag = false;
            useExchangeTimerFlag = true;
            // End timeout scales with size: 100000 bytes give 6 + 4000 = 4006 ms and a 4011 ms
            // wait. A 20-byte file gives 6 ms; exchangeTimeout still rises to the 1500 ms ack
            // deadline, but the wait below lasts only 11 ms.
            long currentTimeout = 6L + (long) (0.04 * size);
            BluetoothLog.debug("BluetoothCommManager", "downLoad_new-47-1-:size=" + size + ",timeout=" + currentTimeout);
            if (this.exchangeData2(this.downloadSendBuffer, currentTimeout) < 0) {
                BluetoothLog.debug("BluetoothCommManager", "downLoad_new-47-:downloadSendData failed");
                this.downloadSendBuffer.clear();
                this.downloading = false;
                this.downloadFrameFlag = false;
                this.downloadRcvLen = 0;
                useExchangeTimerFlag = true;
                this.downloadState = DownloadState.DOWNLOAD_END;
                (new NewDownloadEndSendErrorThread(this)).start();
                return;
            }
            BluetoothLog.debug("BluetoothCommManager", "downLoad_new-48-:mDownLoadCondition block");
            this.downloadCondition.block(currentTimeout + 5L);
            this.downloadCondition.close();
            BluetoothLog.debug("BluetoothCommManager", "downLoad_new-49-:mDownLoadCondition close");
            BluetoothLog.debug("BluetoothCommManager", "downLoad_new-50-:mDownloadState=" + downloadState);
            if (this.downloadState != DownloadState.DOWNLOAD_RECEIVE) {
                switch (this.downloadState) {
                    case DOWNLOAD_TIMEOUT:
                        BluetoothLog.info("BluetoothCommManager", "downLoad_new-51-:DOWNLOAD_TIMEOUT");
                        this.downloadSendBuffer.clear();
                        this.downloading = false;
                        this.downloadFrameFlag = false;
                        this.downloadRcvLen = 0;
                        useExchangeTimerFlag = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        (new NewDownloadEndTimeoutThread(this)).start();
                        return;
                    case DOWNLOAD_ERROR:
                        BluetoothLog.info("BluetoothCommManager", "downLoad_new-52-:DOWNLOAD_ERROR");
                        this.downloadSendBuffer.clear();
                        this.downloading = false;
                        this.downloadFrameFlag = false;
                        this.downloadRcvLen = 0;
                        useExchangeTimerFlag = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        (new NewDownloadEndErrorThread(this)).start();
                        return;
                    default:
                        BluetoothLog.info("BluetoothCommManager", "downLoad_new-53-:default--DOWNLOAD_ERROR");
                        this.downloadSendBuffer.clear();
                        this.downloading = false;
                        this.downloadFrameFlag = false;
                        this.downloadRcvLen = 0;
                        useExchangeTimerFlag = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        (new NewDownloadEndDefaultErrorThread(this)).start();
                        return;
                }
            }
            // Success needs a reply starting 0x60 0x05.
            if ((downloadRcvData[0] != (byte) 0x60) || (downloadRcvData[1] != 0x05)) {
                BluetoothLog.debug("BluetoothCommManager", "downLoad_new-54-:download failed,downloadRcvData[0]!=0x60||downloadRcvData[1]!=0x05");
                this.downloadSendBuffer.clear();
                this.downloading = false;
                this.downloadFrameFlag = false;
                this.downloadRcvLen = 0;
                useExchangeTimerFlag = true;
                this.downloadState = DownloadState.DOWNLOAD_END;
                (new NewDownloadEndReplyErrorThread(this)).start();
                return;
            }
            BluetoothLog.debug("BluetoothCommManager", "downLoad_new-55-:Download successful");
            this.downloadSendBuffer.clear();
            this.downloading = false;
            this.downloadFrameFlag = false;
            this.downloadRcvLen = 0;
            useExchangeTimerFlag = true;
            this.downloadState = DownloadState.DOWNLOAD_END;
            (new NewDownloadSuccessThread(this)).start();
            this.closeResource2();//close bluetooth resource
            return;
        }
        BluetoothLog.debug("BluetoothCommManager", "downLoad_new-56-:Download failed--" + i + " files downloaded");
        this.downloadSendBuffer.clear();
        this.downloading = false;
        this.downloadFrameFlag = false;
        this.downloadRcvLen = 0;
        useExchangeTimerFlag = true;
        this.downloadState = DownloadState.DOWNLOAD_END;
        (new NewDownloadIncompleteThread(this)).start();
    }

    /**
     * Sends a 'C' frame with no payload and arms a 1 s ack timer. Returns -2 when not open, -4
     * while downloading, -3 when a cancel is already outstanding in state 5, otherwise 0.
     * isSending is set, so new exchanges get -1 until it is cleared again.
     */
    @Override
    public int cancelExchange() {
        int cancelRst = 0;
        this.lock.lock();
        if (!this.isOpen) {
            BluetoothLog.info("BluetoothCommManager", "exhangeData Device is not open");
            this.lock.unlock();
            cancelRst = -2;
        } else if (this.downloading) {
            BluetoothLog.info("BluetoothCommManager", "cancelExchange: is downloading state,you cann't do anything ");
            this.lock.unlock();
            cancelRst = -4;
        } else if (getState() != 5) {
            // Ends the current user exchange.
            if (this.exchangeActive) {
                this.exchangeActive = false;
            }
            // State 5 is what makes a second cancel return -3.
            setState(5);
            this.isSending = true;
            // Retry counter and ack deadline start afresh for the cancel frame.
            this.retryCount = 0;
            this.ackTimeout = 1000L;
            if (this.ackTimer != null) {
                this.ackTimer.cancel();
                ackTimer = null;
            }
            this.ackTimer = new Timer();
            this.ackTimer.schedule(new AckTimeoutTask(this), this.ackTimeout);
            CommData cdata = new CommData((byte) 'C', null);

            // Unlike the exchanges, the cancel does not wait on frameSendCondition; it returns
            // right after sending.
            this.sendCommData(cdata);
            this.lock.unlock();
        } else {
            BluetoothLog.info("BluetoothCommManager", "canceling ,can't cancel exchange again");
            this.lock.unlock();
            cancelRst = -3;
        }
        return cancelRst;
    }

    /**
     * Old-protocol download. The first 16 bytes pick a type by keyword. A UNS container is checked
     * by CRC, its entry table validated, announced with 'p' and the CRC, and each entry sent
     * through downloadSingleFile; any other file is announced the same way and sent as one file,
     * parameter files cut to 8192 bytes. The end frame goes out only when every file succeeded,
     * after which the link is closed.
     */
    public void downLoadOld(String filePath, DownloadListener2 listener) {
        this.downloadListener = listener;
        if (!this.isOpen) {
            BluetoothLog.info("BluetoothCommManager", "downLoad_old-1-: Device is not open");
            this.downloadSendBuffer.clear();
            this.downloading = false;
            this.downloadFrameFlag = false;
            this.downloadRcvLen = 0;
            useExchangeTimerFlag = true;
            this.downloadState = DownloadState.DOWNLOAD_END;
            (new OldDownloadNotOpenThread(this)).start();
            return;
        }

        // downloading is set again for direct calls; coming from downLoad it is already true.
        this.downloadCallback = listener;
        this.downloading = true;
        this.downloadState = DownloadState.DOWNLOAD_START;
        useExchangeTimerFlag = false;
        this.downloadFrameFlag = false;
        this.downloadRcvLen = 0;
        for (int k = 0; k < this.downloadRcvData.length; k++) {
            this.downloadRcvData[k] = 0;
        }
        BluetoothLog.debug("BluetoothCommManager", "downLoad_old-3-: filePath=" + filePath);
        FileInputStream is;
        try {
            is = new FileInputStream(filePath);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            BluetoothLog.debug("BluetoothCommManager", "downLoad_old-4-:downLoad FileNotFoundException");
            this.downloadSendBuffer.clear();
            this.downloading = false;
            this.downloadFrameFlag = false;
            this.downloadRcvLen = 0;
            useExchangeTimerFlag = true;
            this.downloadState = DownloadState.DOWNLOAD_END;
            (new OldDownloadFileNotFoundThread(this)).start();
            return;
        }
        int size;
        try {
            size = is.available();
        } catch (IOException e1) {
            e1.printStackTrace();
            BluetoothLog.debug("BluetoothCommManager", "downLoad_old-5-:downLoad IOException");
            this.downloadSendBuffer.clear();
            this.downloading = false;
            this.downloadFrameFlag = false;
            this.downloadRcvLen = 0;
            useExchangeTimerFlag = true;
            this.downloadState = DownloadState.DOWNLOAD_END;
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            (new OldDownloadSizeErrorThread(this)).start();
            return;
        }
        byte[] rawFileData = new byte[size];

        int readLen;
        try {
            readLen = is.read(rawFileData);
        } catch (IOException e1) {
            e1.printStackTrace();
            BluetoothLog.info("BluetoothCommManager", "downLoad_old-6-: is.read failed--IOException--");
            this.downloadSendBuffer.clear();
            this.downloading = false;
            this.downloadFrameFlag = false;
            this.downloadRcvLen = 0;
            useExchangeTimerFlag = true;
            this.downloadState = DownloadState.DOWNLOAD_END;
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            (new OldDownloadReadErrorThread(this)).start();
            return;
        }
        if (readLen != size) {
            BluetoothLog.info("BluetoothCommManager", "downLoad_old-7-: file size!=readLen,size=" + size + ",readLen=" + readLen);
            this.downloadSendBuffer.clear();
            this.downloading = false;
            this.downloadFrameFlag = false;
            this.downloadRcvLen = 0;
            useExchangeTimerFlag = true;
            this.downloadState = DownloadState.DOWNLOAD_END;
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            (new OldDownloadLengthMismatchThread(this)).start();
            return;
        }

        if (readLen < 16) {
            BluetoothLog.info("BluetoothCommManager", "downLoad_old-8-:fileLen<16, no surport this file");
            this.downloadSendBuffer.clear();
            this.downloading = false;
            this.downloadFrameFlag = false;
            this.downloadRcvLen = 0;
            useExchangeTimerFlag = true;
            this.downloadState = DownloadState.DOWNLOAD_END;
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            (new OldDownloadFileTooShortThread(this)).start();
            return;
        }

        try {
            is.close();
        } catch (IOException e1) {
            e1.printStackTrace();
            BluetoothLog.info("BluetoothCommManager", "downLoad_old-9-: is.close() failed--IOException--11--");
            this.downloadSendBuffer.clear();
            this.downloading = false;
            this.downloadFrameFlag = false;
            this.downloadRcvLen = 0;
            useExchangeTimerFlag = true;
            this.downloadState = DownloadState.DOWNLOAD_END;
            (new OldDownloadCloseErrorThread(this)).start();
            return;
        }

        byte[] fileTmp = new byte[16];
        String fileTypeString;
        for (int k = 0; k < 16; k++) {
            fileTmp[k] = rawFileData[k];
        }
        int fileType;
        try {
            fileTypeString = new String(fileTmp, new String("UTF-8"));//get type
            BluetoothLog.debug("BluetoothCommManager", "downLoad_old-10-:fileTypeString=" + fileTypeString);
            // Keywords are tried in this order and the first match wins, so a header containing
            // both CTRL and PAR counts as CTRL.
            if (fileTypeString.contains("CTRL")) {
                BluetoothLog.debug("BluetoothCommManager", "downLoad_old-11-:file is CTRL file");
                fileType = 0;
            } else if (fileTypeString.contains("USER")) {
                BluetoothLog.debug("BluetoothCommManager", "downLoad_old-12-:file is USER file");
                fileType = 1;
            } else if (fileTypeString.contains("PAR")) {
                BluetoothLog.debug("BluetoothCommManager", "downLoad_old-13-:file is PARA file");
                fileType = 2;
            } else if (fileTypeString.contains("LANDI-UNS")) {
                BluetoothLog.debug("BluetoothCommManager", "downLoad_old-14-:file is UNS file");
                fileType = 3;
            } else if (fileTypeString.contains("FONT")) {
                BluetoothLog.debug("BluetoothCommManager", "downLoad_old-15-:file is FONT file");
                fileType = 4;
            } else if (fileTypeString.contains("USCFG")) {
                BluetoothLog.debug("BluetoothCommManager", "downLoad_old-16-:file is USCFG file");
                fileType = 5;
            } else if (fileTypeString.contains("DBCFG")) {
                BluetoothLog.debug("BluetoothCommManager", "downLoad_old-17-:file is DBCFG file");
                fileType = 6;
            } else if (fileTypeString.contains("PMPT")) {
                BluetoothLog.debug("BluetoothCommManager", "downLoad_old-18-:file is PROMPT file");
                fileType = 7;
            } else {
                BluetoothLog.info("BluetoothCommManager", "downLoad_old-19-:no surport type");
                this.downloadSendBuffer.clear();
                this.downloading = false;
                this.downloadFrameFlag = false;
                this.downloadRcvLen = 0;
                useExchangeTimerFlag = true;
                this.downloadState = DownloadState.DOWNLOAD_END;
                (new OldDownloadTypeErrorThread(this)).start();
                return;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            BluetoothLog.info("BluetoothCommManager", "downLoad_old-20-:download:UnsupportedEncodingException");
            // After a failed decode the type is -1: the file takes the single-file path, is
            // announced with 'p', and downloadSingleFile then rejects it as unsupported.
            fileType = -1;
        }

        int i;
        int fileNum;
        if (fileType == 3) {
            // UNS file: a container of several files described by a table at offset 128
            this.unsFile = true;
            // 20 bytes are needed to read the CRC and the file count at offsets 16 to 19.
            if (readLen < 20) {
                BluetoothLog.info("BluetoothCommManager", "downLoad_old-21-0-:uns header too short,readLen=" + readLen);
                this.downloadSendBuffer.clear();
                this.downloading = false;
                this.downloadFrameFlag = false;
                this.downloadRcvLen = 0;
                useExchangeTimerFlag = true;
                this.downloadState = DownloadState.DOWNLOAD_END;
                (new UnsCrcErrorThread(this)).start();
                return;
            }
            // Header fields: CRC low at 16, CRC high at 17, file count little-endian at 18-19;
            // bytes 03 00 give 3 files.
            byte uns_crc16_low = rawFileData[16];
            byte uns_crc16_hi = rawFileData[17];
            fileNum = (rawFileData[19] * 256) & 0xff00;
            fileNum = (rawFileData[18] & 0xff) + fileNum;
            BluetoothLog.debug("BluetoothCommManager", "downLoad_old-21-:rawFileData[16]=" + rawFileData[16] + ",rawFileData[17]=" + rawFileData[17] + ",rawFileData[18]=" + rawFileData[18] + ",rawFileData[19]=" + rawFileData[19]);
            BluetoothLog.debug("BluetoothCommManager", "downLoad_old-22-:((int)rawFileData[18])&0xff=" + (rawFileData[18] & 0xff));
            BluetoothLog.debug("BluetoothCommManager", "downLoad_old-23-:fileNum=" + fileNum);
            BluetoothLog.debug("BluetoothCommManager", "downLoad_old-24-:uns_CRC16_hi=" + uns_crc16_hi + ",uns_CRC16_low=" + uns_crc16_low);
            // The stored CRC covers everything from offset 18 on: the count, the entry table and
            // the file data.
            byte[] uns_CRC_data = new byte[readLen - 18];
            for (int k = 18; k < readLen; k++) {
                uns_CRC_data[k - 18] = rawFileData[k];
            }
            short crc16 = new Crc16().compute(uns_CRC_data);
            byte crc16_low = (byte) (crc16 & 0xff);
            byte crc16_hi = (byte) ((crc16 >> 8) & 0xff);
            BluetoothLog.debug("BluetoothCommManager", "downLoad_old-25-:cac_uns_CRC16_hi=" + (crc16_hi & 0xff) + ",cac_uns_CRC16_low=" + (crc16_low & 0xff) + ",cac_uns_CRC16=" + (crc16 & 0xffff));
            if ((crc16_low != uns_crc16_low) || (crc16_hi != uns_crc16_hi)) {
                BluetoothLog.info("BluetoothCommManager", "downLoad_old-26-:uns CRC wrong");
                this.downloadSendBuffer.clear();
                this.downloading = false;
                this.downloadFrameFlag = false;
                this.downloadRcvLen = 0;
                useExchangeTimerFlag = true;
                this.downloadState = DownloadState.DOWNLOAD_END;
                (new UnsCrcErrorThread(this)).start();
                return;
            }
            this.allFileTotalFrame = 0;
            this.fileFrameCount = 0;
            // First pass: validates each entry and adds up the frame counts before anything is
            // sent.
            for (int k = 0; k < fileNum; k++) {
                // unsEntryInRange guarantees the 8 table bytes, at least 16 bytes of file and an
                // offset plus length within the data, so the reads below stay in bounds.
                if (!unsEntryInRange(rawFileData, k)) {
                    BluetoothLog.info("BluetoothCommManager", "downLoad_old-27-0-:k=" + k + ",uns table entry out of range");
                    this.downloadSendBuffer.clear();
                    this.downloading = false;
                    this.downloadFrameFlag = false;
                    this.downloadRcvLen = 0;
                    useExchangeTimerFlag = true;
                    this.downloadState = DownloadState.DOWNLOAD_END;
                    (new UnsEntryTypeErrorThread(this)).start();
                    return;
                }
                // Entry k begins at 128 + 32 * k with a little-endian offset, then a little-endian
                // length; for k = 1 they are bytes 160-163 and 164-167.
                int fileOffSet = ((rawFileData[(k * 32) + 131] * 256 * 256 * 256) & 0xff000000) + ((rawFileData[(k * 32) + 130] * 256 * 256) & 0xff0000) + ((rawFileData[(k * 32) + 129] * 256) & 0xff00) + (rawFileData[(k * 32) + 128] & 0xff);
                int fileLen = ((rawFileData[(k * 32) + 135] * 256 * 256 * 256) & 0xff000000) + ((rawFileData[(k * 32) + 134] * 256 * 256) & 0xff0000) + ((rawFileData[(k * 32) + 133] * 256) & 0xff00) + (rawFileData[(k * 32) + 132] & 0xff);
                BluetoothLog.debug("BluetoothCommManager", "downLoad_old-27-:k=" + k + ",fileOffSet=" + fileOffSet + ",fileLen=" + fileLen);
                for (int ww = 0; ww < 16; ww++) {
                    fileTmp[ww] = rawFileData[ww + fileOffSet];
                }
                try {
                    fileTypeString = new String(fileTmp, new String("UTF-8"));//get type
                    BluetoothLog.debug("BluetoothCommManager", "downLoad_old-28-:k=" + k + ",fileTypeString=" + fileTypeString);
                    if (fileTypeString.contains("CTRL")) {
                        BluetoothLog.debug("BluetoothCommManager", "downLoad_old-29-:k=" + k + ",file is CTRL file");
                    } else if (fileTypeString.contains("USER")) {
                        BluetoothLog.debug("BluetoothCommManager", "downLoad_old-30-:k=" + k + ",file is USER file");
                    } else if (fileTypeString.contains("PAR")) {
                        BluetoothLog.debug("BluetoothCommManager", "downLoad_old-31-:k=" + k + ",file is PARA file");
                        // Parameter entries are counted at no more than 8192 bytes, matching the
                        // cut made when they are sent.
                        if (fileLen > 8192) {
                            BluetoothLog.debug("BluetoothCommManager", "downLoad_old-32-:k=" + k + ",PARA file--fileLen=" + fileLen + ",set it to 8192");
                            fileLen = 8192;
                        } else {
                            BluetoothLog.debug("BluetoothCommManager", "downLoad_old-33-:k=" + k + ",PARA file--fileLen=" + fileLen);
                        }
                    } else if (fileTypeString.contains("FONT")) {
                        BluetoothLog.debug("BluetoothCommManager", "downLoad_old-34-:k=" + k + ",file is FONT file");
                    } else if (fileTypeString.contains("USCFG")) {
                        BluetoothLog.debug("BluetoothCommManager", "downLoad_old-35-:k=" + k + ",file is USCFG file");
                    } else if (fileTypeString.contains("DBCFG")) {
                        BluetoothLog.debug("BluetoothCommManager", "downLoad_old-36-:k=" + k + ",file is DBCFG file");
                    } else if (fileTypeString.contains("PMPT")) {
                        BluetoothLog.debug("BluetoothCommManager", "downLoad_old-37-:k=" + k + ",file is PROMPT file");
                    } else {
                        BluetoothLog.info("BluetoothCommManager", "downLoad_old-38-:k=" + k + ",no surport type--0");
                        this.downloadSendBuffer.clear();
                        this.downloading = false;
                        this.downloadFrameFlag = false;
                        this.downloadRcvLen = 0;
                        useExchangeTimerFlag = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        (new UnsEntryTypeErrorThread(this)).start();
                        return;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    BluetoothLog.info("BluetoothCommManager", "downLoad_old-39-:i=" + 0 + ",UnsupportedEncodingException--11");
                }

                // Frame count rounded up: 9000 bytes give 3.
                int singleFileTotalFrame = (fileLen + downloadFrameSize - 1) / downloadFrameSize;
                allFileTotalFrame = allFileTotalFrame + singleFileTotalFrame;
                BluetoothLog.debug("BluetoothCommManager", "downLoad_old-40-:k=" + k + ",fileLen=" + fileLen + ",singleFileTotalFrame=" + singleFileTotalFrame);
            }
            BluetoothLog.debug("BluetoothCommManager", "downLoad_old-41-:AllFileTotalFrame=" + allFileTotalFrame);
            // send type 'p': start flag and crc16
            this.downloadSendBuffer.clear();
            // Container announced with 'p' and the stored CRC, high byte first.
            this.downloadSendBuffer.add(Byte.valueOf((byte) 'p'));
            this.downloadSendBuffer.add(Byte.valueOf(uns_crc16_hi));
            this.downloadSendBuffer.add(Byte.valueOf(uns_crc16_low));
            this.downloadFrameFlag = true;
            useExchangeTimerFlag = false;
            // 1000 ms request; with downloadFrameFlag true it waits for DOWNLOAD_SEND_OK.
            if (this.exchangeData2(this.downloadSendBuffer, 1000L) < 0) {
                BluetoothLog.debug("BluetoothCommManager", "downLoad_old-42-:downloadSendData failed");
                this.downloadSendBuffer.clear();
                this.downloading = false;
                this.downloadFrameFlag = false;
                this.downloadRcvLen = 0;
                useExchangeTimerFlag = true;
                this.downloadState = DownloadState.DOWNLOAD_END;
                (new UnsStartSendErrorThread(this)).start();
                return;
            }
            BluetoothLog.debug("BluetoothCommManager", "downLoad_old-43-:mDownLoadCondition block");
            this.downloadCondition.block(10000L);
            this.downloadCondition.close();
            BluetoothLog.debug("BluetoothCommManager", "downLoad_old-44-:mDownLoadCondition close");
            BluetoothLog.debug("BluetoothCommManager", "downLoad_old-45-:mDownloadState=" + downloadState);
            // These exits reset the download fields and return without starting a report thread.
            if (this.downloadState != DownloadState.DOWNLOAD_SEND_OK) {
                switch (this.downloadState) {
                    case DOWNLOAD_TIMEOUT:
                        BluetoothLog.info("BluetoothCommManager", "downLoad_old-46-:DOWNLOAD_TIMEOUT");
                        this.downloadSendBuffer.clear();
                        this.downloading = false;
                        this.downloadFrameFlag = false;
                        this.downloadRcvLen = 0;
                        useExchangeTimerFlag = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        return;
                    case DOWNLOAD_ERROR:
                        BluetoothLog.info("BluetoothCommManager", "downLoad_old-47-:DOWNLOAD_ERROR");
                        this.downloadSendBuffer.clear();
                        this.downloading = false;
                        this.downloadFrameFlag = false;
                        this.downloadRcvLen = 0;
                        useExchangeTimerFlag = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        return;
                    default:
                        BluetoothLog.info("BluetoothCommManager", "downLoad_old-48-:default--DOWNLOAD_ERROR");
                        this.downloadSendBuffer.clear();
                        this.downloading = false;
                        this.downloadFrameFlag = false;
                        this.downloadRcvLen = 0;
                        useExchangeTimerFlag = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        return;
                }
            }
            // Second pass sends the entries in table order, stopping at the first failure.
            for (i = 0; i < fileNum; i++) {
                int offsetHigh = ((rawFileData[(i * 32) + 131] * 256 * 256 * 256) & 0xff000000) + ((rawFileData[(i * 32) + 130] * 256 * 256) & 0xff0000) + ((rawFileData[(i * 32) + 129] * 256) & 0xff00);
                int fileOffSet = (rawFileData[(i * 32) + 128] & 0xff) + offsetHigh;
                int lenHigh = ((rawFileData[(i * 32) + 135] * 256 * 256 * 256) & 0xff000000) + ((rawFileData[(i * 32) + 134] * 256 * 256) & 0xff0000) + ((rawFileData[(i * 32) + 133] * 256) & 0xff00);
                int fileLen = (rawFileData[(i * 32) + 132] & 0xff) + lenHigh;
                BluetoothLog.debug("BluetoothCommManager", "downLoad_old-49-:i=" + i + ",fileOffSet=" + fileOffSet + ",fileLen=" + fileLen);
                // Entry bytes copied out of the container.
                byte[] fileData = new byte[fileLen];
                for (int ww = fileOffSet; ww < (fileOffSet + fileLen); ww++) {
                    fileData[ww - fileOffSet] = rawFileData[ww];
                }
                for (int ww = 0; ww < 16; ww++) {
                    fileTmp[ww] = fileData[ww];
                }
                // Type -1 remains only if the decode failed; downloadSingleFile then rejects the
                // entry.
                int singleType = -1;
                try {
                    fileTypeString = new String(fileTmp, new String("UTF-8"));//get type
                    BluetoothLog.debug("BluetoothCommManager", "downLoad_old-50-:i=" + i + ",fileTypeString=" + fileTypeString);
                    if (fileTypeString.contains("CTRL")) {
                        BluetoothLog.debug("BluetoothCommManager", "downLoad_old-51-:i=" + i + ",file is CTRL file");
                        singleType = 0;
                    } else if (fileTypeString.contains("USER")) {
                        BluetoothLog.debug("BluetoothCommManager", "downLoad_old-52-:i=" + i + ",file is USER file");
                        singleType = 1;
                    } else if (fileTypeString.contains("PAR")) {
                        BluetoothLog.debug("BluetoothCommManager", "downLoad_old-53-:i=" + i + ",file is PARA file");
                        singleType = 2;
                        if (fileLen > 8192) {
                            BluetoothLog.debug("BluetoothCommManager", "downLoad_old-54-:i=" + i + ",PARA file--fileLen=" + fileLen + ",set it to 8192");
                            fileLen = 8192;
                        } else {
                            BluetoothLog.debug("BluetoothCommManager", "downLoad_old-55-:i=" + i + ",PARA file--fileLen=" + fileLen);
                        }
                    } else if (fileTypeString.contains("FONT")) {
                        BluetoothLog.debug("BluetoothCommManager", "downLoad_old-56-:i=" + i + ",file is FONT file");
                        singleType = 4;
                    } else if (fileTypeString.contains("USCFG")) {
                        BluetoothLog.debug("BluetoothCommManager", "downLoad_old-57-:i=" + i + ",file is USCFG file");
                        singleType = 5;
                    } else if (fileTypeString.contains("DBCFG")) {
                        BluetoothLog.debug("BluetoothCommManager", "downLoad_old-58-:i=" + i + ",file is DBCFG file");
                        singleType = 6;
                    } else if (fileTypeString.contains("PMPT")) {
                        BluetoothLog.debug("BluetoothCommManager", "downLoad_old-59-:i=" + i + ",file is PROMPT file");
                        singleType = 7;
                    } else {
                        BluetoothLog.info("BluetoothCommManager", "downLoad_old-60-:i=" + i + ",no surport type--0");
                        this.downloadSendBuffer.clear();
                        this.downloading = false;
                        this.downloadFrameFlag = false;
                        this.downloadRcvLen = 0;
                        useExchangeTimerFlag = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        (new UnsFileTypeErrorThread(this)).start();
                        return;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    BluetoothLog.info("BluetoothCommManager", "downLoad_old-61-:i=" + i + ",UnsupportedEncodingException--11");
                }

                // Parameter entries are sent from a copy cut to at most 8192 bytes.
                if (singleType == 2) {
                    byte[] fileBuf = new byte[fileLen];
                    for (int ww = 0; ww < fileLen; ww++) {
                        fileBuf[ww] = fileData[ww];
                    }
                    // A failure breaks out with i below fileNum, so no end frame is sent;
                    // downloadSingleFile has already reported it.
                    if (this.downloadSingleFile(fileBuf, singleType, fileLen) != 0) {
                        break;
                    }
                } else if (this.downloadSingleFile(fileData, singleType, fileLen) != 0) {
                    break;
                }
                // Running total of frames for finished entries, used as the UNS progress total.
                fileFrameCount += (fileLen + downloadFrameSize - 1) / downloadFrameSize;
            }
        } else {
            BluetoothLog.debug("BluetoothCommManager", "downLoad_old-62-: not uns file");
            // Single file: CRC over the whole file.
            short crc16 = new Crc16().compute(rawFileData);
            byte crc16_low = (byte) (crc16 & 0xff);
            byte crc16_hi = (byte) ((crc16 >> 8) & 0xff);
            BluetoothLog.debug("BluetoothCommManager", "downLoad_old-63-:0x70+crc-- data_CRC16 = " + (crc16 & 0xffff) + ",data_CRC16_hi=" + (crc16_hi & 0xff) + ",data_CRC16_low=" + (crc16_low & 0xff));

            // send type 'p': start flag and crc16
            this.downloadSendBuffer.clear();
            this.downloadSendBuffer.add(Byte.valueOf((byte) 'p'));
            this.downloadSendBuffer.add(Byte.valueOf(crc16_hi));
            this.downloadSendBuffer.add(Byte.valueOf(crc16_low));
            this.downloadFrameFlag = true;
            useExchangeTimerFlag = false;
            if (this.exchangeData2(this.downloadSendBuffer, 1000L) < 0) {
                BluetoothLog.debug("BluetoothCommManager", "downLoad_old-64-:downloadSendData failed-");
                this.downloadSendBuffer.clear();
                this.downloading = false;
                this.downloadFrameFlag = false;
                this.downloadRcvLen = 0;
                useExchangeTimerFlag = true;
                this.downloadState = DownloadState.DOWNLOAD_END;
                (new OldDownloadStartSendErrorThread(this)).start();
                return;
            }
            BluetoothLog.debug("BluetoothCommManager", "downLoad_old-65-:mDownLoadCondition block");
            this.downloadCondition.block(10000L);
            this.downloadCondition.close();
            BluetoothLog.debug("BluetoothCommManager", "downLoad_old-66-:mDownLoadCondition close");
            BluetoothLog.debug("BluetoothCommManager", "downLoad_old-67-:mDownloadState=" + downloadState);

            if (this.downloadState != DownloadState.DOWNLOAD_SEND_OK) {
                switch (this.downloadState) {
                    case DOWNLOAD_TIMEOUT:
                        BluetoothLog.info("BluetoothCommManager", "downLoad_old-68-:DOWNLOAD_TIMEOUT");
                        this.downloadSendBuffer.clear();
                        this.downloading = false;
                        this.downloadFrameFlag = false;
                        this.downloadRcvLen = 0;
                        useExchangeTimerFlag = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        return;
                    case DOWNLOAD_ERROR:
                        BluetoothLog.info("BluetoothCommManager", "downLoad_old-69-:DOWNLOAD_ERROR");
                        this.downloadSendBuffer.clear();
                        this.downloading = false;
                        this.downloadFrameFlag = false;
                        this.downloadRcvLen = 0;
                        useExchangeTimerFlag = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        return;
                    default:
                        BluetoothLog.info("BluetoothCommManager", "downLoad_old-70-:default--DOWNLOAD_ERROR");
                        this.downloadSendBuffer.clear();
                        this.downloading = false;
                        this.downloadFrameFlag = false;
                        this.downloadRcvLen = 0;
                        useExchangeTimerFlag = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        return;
                }
            }

            this.fileFrameCount = 0;
            this.unsFile = false;
            // A 10000-byte parameter file goes out as its first 8192 bytes in 2 frames.
            if (fileType == 2) {
                // parameter files are limited to 8192 bytes
                if (size > 8192) {
                    BluetoothLog.debug("BluetoothCommManager", "downLoad_old-71-:PARA file--size=" + size + ",set it to 8192");
                    size = 8192;
                } else {
                    BluetoothLog.debug("BluetoothCommManager", "downLoad_old-72-:PARA file--fileLen=" + size);
                }
                allFileTotalFrame = (size + downloadFrameSize - 1) / downloadFrameSize;
                BluetoothLog.debug("BluetoothCommManager", "downLoad_old-73-:AllFileTotalFrame=" + allFileTotalFrame);

                byte[] fileBuf = new byte[size];
                for (int k = 0; k < size; k++) {
                    fileBuf[k] = rawFileData[k];
                }
                // i and fileNum are set so that i == fileNum means the single file succeeded.
                if (this.downloadSingleFile(fileBuf, fileType, size) == 0) {
                    i = 1;
                    fileNum = 1;
                } else {
                    i = 0;
                    fileNum = 1;
                }
            } else {
                allFileTotalFrame = (size + downloadFrameSize - 1) / downloadFrameSize;
                BluetoothLog.debug("BluetoothCommManager", "downLoad_old-74-:AllFileTotalFrame=" + allFileTotalFrame);
                if (this.downloadSingleFile(rawFileData, fileType, size) == 0) {
                    i = 1;
                    fileNum = 1;
                } else {
                    i = 0;
                    fileNum = 1;
                }
            }
        }
        BluetoothLog.debug("BluetoothCommManager", "downLoad_old-75-:fileNum=" + fileNum + ",i=" + i);
        // End frame only after every file succeeded.
        if (i == fileNum) {
            // send the end frame
            this.downloadSendBuffer.clear();
            for (int k = 0; k < this.endFrame.length; k++) {
                this.downloadSendBuffer.add(Byte.valueOf(endFrame[k]));
            }
            // The end step waits for DOWNLOAD_SEND_OK with a 1000 ms request.
            this.downloadFrameFlag = true;
            useExchangeTimerFlag = false;
            if (this.exchangeData2(this.downloadSendBuffer, 1000L) < 0) {
                BluetoothLog.debug("BluetoothCommManager", "downLoad_old-76-:downloadSendData failed");
                this.downloadSendBuffer.clear();
                this.downloading = false;
                this.downloadFrameFlag = false;
                this.downloadRcvLen = 0;
                useExchangeTimerFlag = true;
                this.downloadState = DownloadState.DOWNLOAD_END;
                (new OldDownloadEndSendErrorThread(this)).start();
                return;
            }
            BluetoothLog.debug("BluetoothCommManager", "downLoad_old-77-:mDownLoadCondition block");
            this.downloadCondition.block(10000L);
            this.downloadCondition.close();
            BluetoothLog.debug("BluetoothCommManager", "downLoad_old-78-:mDownLoadCondition close");
            BluetoothLog.debug("BluetoothCommManager", "downLoad_old-79-:mDownloadState=" + downloadState);

            if (this.downloadState != DownloadState.DOWNLOAD_SEND_OK) {
                switch (this.downloadState) {
                    case DOWNLOAD_TIMEOUT:
                        BluetoothLog.info("BluetoothCommManager", "downLoad_old-80-:DOWNLOAD_TIMEOUT");
                        this.downloadSendBuffer.clear();
                        this.downloading = false;
                        this.downloadFrameFlag = false;
                        this.downloadRcvLen = 0;
                        useExchangeTimerFlag = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        (new SingleFileInfoTimeoutThread(this)).start();
                        return;
                    case DOWNLOAD_ERROR:
                        BluetoothLog.info("BluetoothCommManager", "downLoad_old-81-:DOWNLOAD_ERROR");
                        this.downloadSendBuffer.clear();
                        this.downloading = false;
                        this.downloadFrameFlag = false;
                        this.downloadRcvLen = 0;
                        useExchangeTimerFlag = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        (new SingleFileInfoErrorThread(this)).start();
                        return;
                    default:
                        BluetoothLog.info("BluetoothCommManager", "downLoad_old-82-:default--DOWNLOAD_ERROR");
                        this.downloadSendBuffer.clear();
                        this.downloading = false;
                        this.downloadFrameFlag = false;
                        this.downloadRcvLen = 0;
                        useExchangeTimerFlag = true;
                        this.downloadState = DownloadState.DOWNLOAD_END;
                        (new SingleFileInfoDefaultErrorThread(this)).start();
                        return;
                }
            }

            BluetoothLog.debug("BluetoothCommManager", "downLoad_old-83-:Download successful");
            this.downloadSendBuffer.clear();
            this.downloading = false;
            this.downloadFrameFlag = false;
            this.downloadRcvLen = 0;
            useExchangeTimerFlag = true;
            this.downloadState = DownloadState.DOWNLOAD_END;
            (new OldDownloadSuccessThread(this)).start();
            this.closeResource2();//close bluetooth resource
            return;
        }
        // Failure end: downloadSingleFile already started a report thread, so only the fields are
        // reset here.
        BluetoothLog.debug("BluetoothCommManager", "downLoad_old-84-:Download failed--" + i + " files downloaded");
        this.downloadSendBuffer.clear();
        this.downloading = false;
        this.downloadFrameFlag = false;
        this.downloadRcvLen = 0;
        useExchangeTimerFlag = true;
        this.downloadState = DownloadState.DOWNLOAD_END;
    }

    /**
     * Public close. Under lock it releases any blocked exchange, stops the timers, both handler
     * loopers and both threads, waits up to 3 s for the disconnect signal, unregisters the
     * disconnect receiver, resets link and download state and pads short closes by 1 s. Returns at
     * once when not open; because lock is held throughout, other lock users wait for the whole
     * close.
     */
    @Override
    public synchronized void closeDevice() {
        this.lock.lock();
        if (!this.isOpen) {
            BluetoothLog.debug("BluetoothCommManager", "closeDevice--not open");
            this.lock.unlock();
            return;
        }
        BluetoothLog.debug("BluetoothCommManager", "closing device");
        closing = true;
        this.closeRequested = true;
        this.resetFlag = false;
        // A caller blocked in an exchange is released before anything else is stopped.
        this.frameSendCondition.open();
        if (this.exchangeTimer != null) {
            exchangeTimer.cancel();
            exchangeTimer = null;
        }
        if (this.ackTimer != null) {
            ackTimer.cancel();
            ackTimer = null;
        }
        if (dataHandler != null) {
            dataHandler.removeMessages(0);
            dataHandler.getLooper().quit();
            dataHandler = null;
            ctrlThread = null;
        }
        if (this.unpackHandler != null) {
            unpackHandler.removeMessages(0);
            unpackHandler.getLooper().quit();
            unpackHandler = null;
            unpackThread = null;
        }
        if (this.setupThread != null) {
            this.setupThread.cancel();
            SetupConnectionThread tmpsetupThread = this.setupThread;
            this.setupThread = null;
            tmpsetupThread.interrupt();
        }
        if (this.exchangeThread != null) {
            this.exchangeThread.cancel();
            exchangeThread = null;
        }

        long tempTime1 = System.currentTimeMillis();
        BluetoothLog.debug("BluetoothCommManager", "close--wait ACL disconnect broadcast");
        // Up to 3 s for the disconnect signal, then re-closed for the next close.
        disconnectSignal.block(3000L);
        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        disconnectSignal.close();

        if (connectBroadcastThread != null) {
            connectBroadcastThread.quit();
            connectBroadcastThread = null;
        } else {
            BluetoothLog.debug("BluetoothCommManager", "broadcastThreadConnect=null");
        }

        BluetoothLog.debug("BluetoothCommManager", "closeResource()--ConnectStateReceiverRegistered=" + connectReceiverRegistered);
        if (connectReceiverRegistered) {
            try {
                context.unregisterReceiver(connectStateReceiver);
                connectReceiverRegistered = false;
            } catch (IllegalArgumentException e) {
                BluetoothLog.debug("BluetoothCommManager", "Receiver not registered--13--");
            } catch (Exception e) {
                BluetoothLog.debug("BluetoothCommManager", "--unknown Exception catched--55--");
            }
        }

        this.connected = false;
        resetState();
        // An unfinished download is ended and its waiting step woken to find DOWNLOAD_END.
        if (downloading) {
            BluetoothLog.info("BluetoothCommManager", "closeDevice:downloadFlag=true,reset it");
            this.downloadSendBuffer.clear();
            this.downloading = false;
            this.downloadFrameFlag = false;
            this.downloadRcvLen = 0;
            useExchangeTimerFlag = true;
            this.downloadState = DownloadState.DOWNLOAD_END;
            this.downloadCondition.open();
        }
        this.commMode = -1;
        this.exchangeActive = false;
        this.lastResult = -1;
        this.bondPending = false;
        bluetoothDevice = null;
        if (scanTimeoutTimer != null) {
            BluetoothLog.debug("BluetoothCommManager", "cancel mScanTimeoutTimer--7");
            scanTimeoutTimer.cancel();
            scanTimeoutTimer = null;
        }
        long tempTime2 = System.currentTimeMillis();
        BluetoothLog.debug("BluetoothCommManager", "tempTime2=" + tempTime2 + ",tempTime1=" + tempTime1 + ",tempTime2-tempTime1=" + (tempTime2 - tempTime1));
        // Short closes are padded with a 1 s sleep, as in closeResourceInner.
        if ((tempTime2 - tempTime1) < 2000L) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // deviceLock dropped before lock is released.
        this.deviceLock = null;
        this.lock.unlock();
        BluetoothLog.debug("BluetoothCommManager", "closing device end");
    }

    /**
     * Same teardown as closeDevice; both download methods call it after a successful download to
     * close the link.
     */
    public synchronized void closeResource2() {
        this.lock.lock();
        if (!this.isOpen) {
            BluetoothLog.debug("BluetoothCommManager", "closeResource--not open");
            this.lock.unlock();
            return;
        }
        BluetoothLog.debug("BluetoothCommManager", "closing Resource");
        closing = true;
        this.closeRequested = true;
        this.resetFlag = false;
        this.frameSendCondition.open();
        if (this.exchangeTimer != null) {
            exchangeTimer.cancel();
            exchangeTimer = null;
        }
        if (this.ackTimer != null) {
            ackTimer.cancel();
            ackTimer = null;
        }
        if (dataHandler != null) {
            dataHandler.removeMessages(0);
            dataHandler.getLooper().quit();
            dataHandler = null;
            ctrlThread = null;
        }
        if (this.unpackHandler != null) {
            unpackHandler.removeMessages(0);
            unpackHandler.getLooper().quit();
            unpackHandler = null;
            unpackThread = null;
        }
        if (this.setupThread != null) {
            this.setupThread.cancel();
            SetupConnectionThread tmpsetupThread = this.setupThread;
            this.setupThread = null;
            tmpsetupThread.interrupt();
        }
        if (this.exchangeThread != null) {
            this.exchangeThread.cancel();
            exchangeThread = null;
        }

        long tempTime1 = System.currentTimeMillis();
        BluetoothLog.debug("BluetoothCommManager", "close--wait ACL disconnect broadcast");
        disconnectSignal.block(3000L);
        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        disconnectSignal.close();

        if (connectBroadcastThread != null) {
            connectBroadcastThread.quit();
            connectBroadcastThread = null;
        } else {
            BluetoothLog.debug("BluetoothCommManager", "broadcastThreadConnect=null");
        }

        BluetoothLog.debug("BluetoothCommManager", "closeResource()--ConnectStateReceiverRegistered=" + connectReceiverRegistered);
        if (connectReceiverRegistered) {
            try {
                context.unregisterReceiver(connectStateReceiver);
                connectReceiverRegistered = false;
            } catch (IllegalArgumentException e) {
                BluetoothLog.debug("BluetoothCommManager", "Receiver not registered--13--");
            } catch (Exception e) {
                BluetoothLog.debug("BluetoothCommManager", "--unknown Exception catched--57--");
            }
        }

        resetState();
        this.connected = false;
        if (downloading) {
            BluetoothLog.info("BluetoothCommManager", "closeDevice:downloadFlag=true,reset it");
            this.downloadSendBuffer.clear();
            this.downloading = false;
            this.downloadFrameFlag = false;
            this.downloadRcvLen = 0;
            useExchangeTimerFlag = true;
            this.downloadState = DownloadState.DOWNLOAD_END;
            this.downloadCondition.open();
        }
        this.commMode = -1;
        this.exchangeActive = false;
        this.lastResult = -1;
        this.bondPending = false;
        bluetoothDevice = null;
        if (scanTimeoutTimer != null) {
            BluetoothLog.debug("BluetoothCommManager", "cancel mScanTimeoutTimer--9");
            scanTimeoutTimer.cancel();
            scanTimeoutTimer = null;
        }
        long tempTime2 = System.currentTimeMillis();
        BluetoothLog.debug("BluetoothCommManager", "tempTime2=" + tempTime2 + ",tempTime1=" + tempTime1 + ",tempTime2-tempTime1=" + (tempTime2 - tempTime1));
        if ((tempTime2 - tempTime1) < 2000L) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        this.deviceLock = null;
        this.lock.unlock();
        BluetoothLog.debug("BluetoothCommManager", "closing Resource end");
    }

    @Override
    public boolean isOpen() {
        return this.isOpen;
    }

    /**
     * The bytes of a data list, for logging what goes out.
     */
    public static byte[] mergePackets(List<Byte> packets) {
        byte[] data = new byte[packets.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = packets.get(i).byteValue();
        }
        return data;
    }

    /**
     * 16-bit samples as little-endian bytes.
     */
    public static byte[] shortsToBytes(short[] values) {
        byte[] data = new byte[values.length * 2];
        for (int i = 0; i < values.length; i++) {
            // Low byte first: 0x1234 becomes 34 12, and -2 (0xFFFE) becomes FE FF.
            data[2 * i] = (byte) values[i];
            data[2 * i + 1] = (byte) (values[i] >> 8);
        }
        return data;
    }

    // checks that a UNS table entry and the file it describes lie within the data
    private static boolean unsEntryInRange(byte[] data, int index) {
        // Long arithmetic keeps index * 32 and offset plus length from overflowing; index 2 gives
        // base 192, so 200 bytes are needed for the entry itself.
        long base = ((long) index * 32L) + 128L;
        if (base + 8L > data.length) {
            return false;
        }
        int b = (int) base;
        // Offset and length are read little-endian, as downLoadOld reads them.
        long offset = ((data[b + 3] & 0xffL) << 24) | ((data[b + 2] & 0xffL) << 16) | ((data[b + 1] & 0xffL) << 8) | (data[b] & 0xffL);
        long len = ((data[b + 7] & 0xffL) << 24) | ((data[b + 6] & 0xffL) << 16) | ((data[b + 5] & 0xffL) << 8) | (data[b + 4] & 0xffL);
        // Length must be at least 16 for the type read, and the file must end within the data:
        // offset 1000 with length 500 needs 1500 bytes.
        return len >= 16L && offset + len <= data.length;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the throwable passes through as it is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(x).
        throw (T) thrown;
    }
}
