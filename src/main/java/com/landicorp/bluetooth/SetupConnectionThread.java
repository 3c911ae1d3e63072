/*
 * Opens an RFCOMM connection to one Bluetooth device on its own thread and hands the connected
 * socket to a new ExchangeThread. The constructor settles the connection parameters (creation
 * method, pre-connect sleep, pairing flag) from the saved file, the manager's base table or the
 * shared test-mode values, publishes them as the static defaults and creates the first socket.
 * run() connects with that socket, retries once with a fresh socket, and then tries each of
 * methods 1 (only on SDK 10 or later), 3 and 2 that has not been tried yet. State is shared
 * through BluetoothCommManager fields: run() checks breakOpen, openAborted, reconnecting and
 * closeRequested between stages, and every exit except the reconnecting ones sets setupSuccess and
 * opens connectCondition. cancel() may be called from another thread to close the socket, under
 * deviceLock unless readBlockFlag is set.
 */
package com.landicorp.bluetooth;

import com.landicorp.bluetooth.comm.impl.BluetoothCommManager;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 蓝牙连接
 *
 */
public class SetupConnectionThread extends Thread {
    private static final String TAG = "BluetoothCommManager";
    /**
     * 蓝牙设备
     */
    private final BluetoothDevice device;
    // 蓝牙SPP连接Socket
    private BluetoothSocket socket;
    /**
     * 蓝牙连接方式参数
     */
    private int triedMethod1;// 方式1标志
    /**
     * Each triedMethodN starts at 0 and becomes 1 once socket creation by method N has been
     * attempted. The later fallback stages skip any method whose flag is already 1. After a
     * successful connect in stage 0 or its retry, the lowest-numbered flag that is set is copied
     * to BluetoothCommManager.defaultRfCommMethod.
     */
    private int triedMethod2;// 方式2标志
    private int triedMethod3;// 方式3标志
    /**
     * Manager whose fields this thread reads and writes (parameters, abort flags, setupThread,
     * exchangeThread, setupSuccess, connectCondition). No lock is taken for these fields, except
     * deviceLock in cancel().
     */
    final BluetoothCommManager commManager;

    /**
     * Works out rfCommMethod, sleepTime and needPair on the manager, then creates the first socket
     * with the chosen method. A creation failure is only logged, so socket stays null and run()
     * goes straight to the fallback stages.
     */
    @SuppressLint("NewApi")
	public SetupConnectionThread(BluetoothCommManager mMager, BluetoothDevice bluetoothDevice) {
        super();
        commManager = mMager;
        BluetoothSocket tmp = null;
        device = bluetoothDevice;
        triedMethod1 = 0;
        triedMethod2 = 0;
        triedMethod3 = 0;
        // 设置默认蓝牙通讯配置参数
        CommParams parFromFS = mMager.loadParams(BluetoothCommManager.context);
        if (parFromFS == null) {
            BluetoothLog.debug(TAG, "load par from FileSystem failed, load it from base table");
            mMager.rfCommMethod = mMager.commParams.getRfCommMethod();
            mMager.needPair = mMager.commParams.getNeedPair();
            mMager.sleepTime = mMager.commParams.getSleepTime();
            BluetoothLog.debug(TAG, "phone model=" + android.os.Build.MODEL + ",RfCommMethod=" + mMager.rfCommMethod
                    + ",sleepTime=" + mMager.sleepTime + ",needPair=" + mMager.needPair);
        } else {
            BluetoothLog.debug(TAG, "load par from FileSystem successful");
            mMager.rfCommMethod = parFromFS.getRfCommMethod();
            mMager.sleepTime = parFromFS.getSleepTime();
            mMager.needPair = parFromFS.getNeedPair();
            BluetoothLog.debug(TAG, "phone model=" + android.os.Build.MODEL + ",RfCommMethod=" + mMager.rfCommMethod
                    + ",sleepTime=" + mMager.sleepTime + ",needPair=" + mMager.needPair);
        }
        // When the static sharedFlag is set, the static default* values override whatever was just
        // loaded. This lets a caller force one set of parameters for a single connection attempt.
        if (BluetoothCommManager.sharedFlag) {
            BluetoothLog.debug(TAG, "isTestMode-user parameter:needPair=" + BluetoothCommManager.defaultNeedPair + ","
                    + "rfCommMethod=" + BluetoothCommManager.defaultRfCommMethod + "," + "sleepTime="
                    + BluetoothCommManager.defaultSleepTime);
            mMager.needPair = BluetoothCommManager.defaultNeedPair;
            mMager.rfCommMethod = BluetoothCommManager.defaultRfCommMethod;
            mMager.sleepTime = BluetoothCommManager.defaultSleepTime;
        } else {
            BluetoothLog.debug(TAG, "is not in TestMode");
        }
        // sharedFlag is cleared so the override applies to this construction only. The values now
        // in effect are then copied back to the statics, so a later override reuses them unless a
        // caller changes them first.
        BluetoothCommManager.sharedFlag = false;
        BluetoothCommManager.defaultNeedPair = mMager.needPair;
        BluetoothCommManager.defaultSleepTime = mMager.sleepTime;
        BluetoothCommManager.defaultRfCommMethod = mMager.rfCommMethod;
        BluetoothLog.debug(TAG, "Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
        // Runs after the statics were written, so defaultRfCommMethod keeps the pre-forced value.
        // Only the manager's rfCommMethod is forced to 3 on these old platforms.
        if (Build.VERSION.SDK_INT < 10) {
            BluetoothLog.debug(TAG, "Build.VERSION.SDK_INT<10,use RfCommMethod 3");
            mMager.rfCommMethod = 3;
        }
        // Exactly one triedMethod flag is set here, matching the method used. Any value outside
        // 1..3 falls into the last branch, which also rewrites rfCommMethod to 1, so later code
        // only ever sees 1, 2 or 3 from this constructor.
        try {
            //通讯层返回Socket,双方可以从这个通道读写数据
            if (mMager.rfCommMethod == 1) {
                BluetoothLog.debug(TAG, "RfCommMethod=1,phone model=" + android.os.Build.MODEL);
                triedMethod1 = 1;
                tmp = ReflectUtil.createRfcommSocketByUuid(bluetoothDevice.getClass(), bluetoothDevice, BluetoothCommManager.sppUuid);
            } else if (mMager.rfCommMethod == 2) {
                BluetoothLog.debug(TAG, "RfCommMethod=2,phone model=" + android.os.Build.MODEL);
                triedMethod2 = 1;
                // Method 2 opens by a fixed RFCOMM channel number through ReflectUtil rather than
                // by the SPP UUID used by methods 1 and 3.
                tmp = ReflectUtil.createRfcommSocketByChannel(bluetoothDevice.getClass(), bluetoothDevice, 6);
            } else if (mMager.rfCommMethod == 3) {
                BluetoothLog.debug(TAG, "RfCommMethod=3,phone model=" + android.os.Build.MODEL);
                triedMethod3 = 1;
                tmp = bluetoothDevice.createRfcommSocketToServiceRecord(BluetoothCommManager.sppUuid);
            } else {
                BluetoothLog.debug(TAG, "RfCommMethod is default,phone model=" + android.os.Build.MODEL);
                triedMethod1 = 1;
                mMager.rfCommMethod = 1;
                tmp = ReflectUtil.createRfcommSocketByUuid(bluetoothDevice.getClass(), bluetoothDevice, BluetoothCommManager.sppUuid);
            }
        } catch (IOException ex) {
            // Reflection and IO failures are all logged and swallowed. tmp stays null, so the
            // socket field is null after construction.
            BluetoothLog.error(TAG, "create() failed", ex);
        } catch (IllegalArgumentException ex) {
            BluetoothLog.error(TAG, "IllegalArgumentException-", ex);
            ex.printStackTrace();
        } catch (NoSuchMethodException ex) {
            BluetoothLog.error(TAG, "NoSuchMethodException-", ex);
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            BluetoothLog.error(TAG, "IllegalAccessException-", ex);
            ex.printStackTrace();
        } catch (InvocationTargetException ex) {
            BluetoothLog.error(TAG, "InvocationTargetException-", ex);
            ex.printStackTrace();
        }
        //保存创建的Socket引用
        socket = tmp;
    }

    // 取消连接,Cancel an in-progress connection, and close the socket
    public void cancel() {
        // Closes the socket so that a blocking connect() or read on it returns with an error. The
        // field is then set to null so a repeated cancel() does nothing. run() can call this
        // through the manager's setupThread reference after a failed connect.
        try {
            BluetoothLog.debug(TAG, "SetupConnectionThread--cancel()");
            // While readBlockFlag is set, the socket is closed without taking deviceLock.
            if (BluetoothCommManager.readBlockFlag) {
                BluetoothLog.debug(TAG, "SetupConnectionThread--cancel()--readBlockFlag=" + BluetoothCommManager.readBlockFlag);
                if (socket != null) {
                    socket.close();//资源清理工作
                    socket = null;
                }
            } else {
                boolean tryLockFlag = false;
                try {
                    // Waits at most one second for deviceLock. On timeout or interruption,
                    // tryLockFlag stays false.
                    tryLockFlag = commManager.deviceLock.tryLock(1, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                BluetoothLog.debug(TAG, "SetupConnectionThread--cancel()--get socketObjectLock");
                // The socket is closed whether or not the lock was obtained, so cancel() always
                // proceeds after at most about one second.
                if (socket != null) {
                    socket.close();//资源清理工作
                    socket = null;
                }
                // Unlocks only when tryLock succeeded; unlocking a ReentrantLock the thread does
                // not hold throws IllegalMonitorStateException.
                if (tryLockFlag) {
                    commManager.deviceLock.unlock();
                }
            }
        } catch (IOException e) {
            // A close failure is only logged; if close() throws, socket keeps its old reference.
            BluetoothLog.error(TAG, "unable to close socket,socket during connection failure", e);
        }
    }

    /**
     * Connect the device through the socket. This will block until it succeeds or fails.
     * 1--connect again--Socket创建失败未NULL时,再次尝试连接
     * 2--1s连接成功--Socket创建成功并已经连接
     * 3--1s连接失败--Socket创建成功并未连接
     * 4--3s连接成功--Socket已创建,1s连接失败,3s连接成功
     * 5--3s连接失败--Socket已创建,1s连接失败,3s连接失败
     */
    @SuppressLint("NewApi")
	@Override
    public void run() {
        // Stages run in a fixed order: stage 0 with the constructor's socket and its retry, then
        // fallback to method 1, then 3, then 2. Each stage runs only while connected is false and
        // no close has been requested. Between stages the reconnecting and breakOpen/openAborted
        // flags can end the thread early.
        BluetoothLog.debug(TAG, "BEGIN ConnectThread ");
        // An open that was already broken off before the thread started reports failure at once.
        // setupThread is cleared and connectCondition is opened with setupSuccess false.
        if (commManager.breakOpen) {
            BluetoothLog.warn(TAG, "user BreakOpenProcess--1");
            if (commManager.setupThread != null) {
                commManager.setupThread = null;
            }
            commManager.setupSuccess = false;
            commManager.connectCondition.open();
            return;
        }
        boolean connected = false;
        // A null socket means creation failed in the constructor, so stage 0 is skipped.
        if (socket != null) {
            // sleepTime 1000 means the saved parameters came from a quick connect. The thread
            // waits briefly, connects, and on failure retries once with a 3-second wait before
            // moving on.
            if (commManager.sleepTime == 1000) {
                try {
                    BluetoothLog.debug(TAG, "BEGIN mmSocket.connect()--0--sleep 1s--par file indicate sleep 1s");
                    // A device that needs pairing but was not bonded last time gets 3 s instead of
                    // 1 s. For example, needPair=1 with bondedLastTime=false sleeps 3000 ms;
                    // needPair=0 sleeps 1000 ms.
                    if (commManager.needPair == 1) {
                        if (commManager.bondedLastTime) {
                            BluetoothLog.debug(TAG, "par file indicate need pair,bonded Last Time,so sleep 1s");
                            Thread.sleep(1000);
                        } else {
                            BluetoothLog.debug(TAG, "par file indicate need pair,not bonded Last Time,so sleep 3s");
                            Thread.sleep(3000);
                        }
                    } else {
                        BluetoothLog.debug(TAG, "par file indicate need not pair,so sleep 1s");
                        Thread.sleep(1000);
                    }
                    BluetoothLog.debug(TAG, "BEGIN mmSocket.connect()");
                    // connect() blocks until the link is up or fails with an IOException.
                    socket.connect();//调用Socket连接方法
                    if (triedMethod1 == 1) {
                        BluetoothCommManager.defaultRfCommMethod = 1;
                    } else if (triedMethod2 == 1) {
                        BluetoothCommManager.defaultRfCommMethod = 2;
                    } else if (triedMethod3 == 1) {
                        BluetoothCommManager.defaultRfCommMethod = 3;
                    }
                    commManager.sleepTime = 1000;
                    // The saved parameters are what a later constructor will load, so after this
                    // success the next connection again starts on the 1-second path with the same
                    // method.
                    CommParams parPassedToFS = new CommParams(commManager.rfCommMethod, commManager.sleepTime, commManager.needPair);
                    if (!commManager.saveParams(BluetoothCommManager.context, parPassedToFS)) {
                        BluetoothLog.warn(TAG, "saveBluetoothCommParameterToFileSystem() failed");
                    }
                    connected = true;

                } catch (IOException connectException) {
                    BluetoothLog.warn(TAG, "connect failed--1--IOException--message=" + connectException.getMessage());
                    // Cancels whatever setupThread the manager currently points to. If that is
                    // this thread, the failed socket is closed before a new one is created.
                    if (commManager.setupThread != null) {
                        commManager.setupThread.cancel();
                    }
                    String msg = connectException.getMessage();
                    // "Host is down" ends the attempt immediately with failure instead of trying
                    // further methods.
                    if (msg.contains("Host is down")) {
                        commManager.setupThread = null;
                        commManager.setupSuccess = false;
                        commManager.connectCondition.open();
                        return;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    BluetoothLog.warn(TAG, "connect failed--1--InterruptedException");
                    if (commManager.setupThread != null) {
                        commManager.setupThread.cancel();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    BluetoothLog.warn(TAG, "connect failed--1--NullPointerException");
                    if (commManager.setupThread != null) {
                        commManager.setupThread.cancel();
                    }
                }
                // When the manager has switched to reconnecting, the thread counts itself in the
                // static sharedCount and quits. It leaves setupSuccess and connectCondition
                // untouched.
                if (commManager.reconnecting) {
                    BluetoothLog.warn(TAG, "openFailedReturned,setup thread now return--1");
                    BluetoothCommManager.sharedCount++;
                    return;
                }
                // Retry of stage 0: a fresh socket is built with the same rfCommMethod and
                // connected after a 3-second wait.
                if (!connected) {
                    //try sleep 3s  : 1 second not enough
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The 1-second pause gives the user a chance to abort. breakOpen or
                    // openAborted then ends the thread as a failure.
                    if (commManager.breakOpen || commManager.openAborted) {
                        BluetoothLog.warn(TAG, "user BreakOpenProcess--2");
                        if (commManager.setupThread != null) {
                            commManager.setupThread = null;
                        }
                        commManager.setupSuccess = false;
                        commManager.connectCondition.open();
                        return;
                    }
                    try {
                        // The previous socket may already be closed by cancel(), so a new one is
                        // always created instead of reusing it.
                        if (commManager.rfCommMethod == 1) {
                            BluetoothLog.debug(TAG, "sleep 1s failed,try sleep 3s--RfCommMethod=1");
                            triedMethod1 = 1;
                            socket = ReflectUtil.createRfcommSocketByUuid(device.getClass(), device, BluetoothCommManager.sppUuid);
                        } else if (commManager.rfCommMethod == 2) {
                            BluetoothLog.debug(TAG, "sleep 1s failed,try sleep 3s--RfCommMethod=2");
                            triedMethod2 = 1;
                            socket = ReflectUtil.createRfcommSocketByChannel(device.getClass(), device, 6);
                        } else if (commManager.rfCommMethod == 3) {
                            BluetoothLog.debug(TAG, "sleep 1s failed,try sleep 3s--RfCommMethod=3");
                            triedMethod3 = 1;
                            socket = device.createRfcommSocketToServiceRecord(BluetoothCommManager.sppUuid);
                        } else {
                            BluetoothLog.debug(TAG, "sleep 1s failed,try sleep 3s--RfCommMethod is default");
                            triedMethod1 = 1;
                            socket = ReflectUtil.createRfcommSocketByUuid(device.getClass(), device, BluetoothCommManager.sppUuid);
                        }
                        if (socket == null) {
                            BluetoothLog.warn(TAG, "mmSocket == null--1--");
                        } else {
                            // The wait before connect rises to 3 s on this retry.
                            Thread.sleep(3000);
                            BluetoothLog.debug(TAG, "BEGIN mmSocket.connect()--0--sleep 1s failed,try sleep 3s-- ");
                            socket.connect();
                            if (triedMethod1 == 1) {
                                BluetoothCommManager.defaultRfCommMethod = 1;
                            } else if (triedMethod2 == 1) {
                                BluetoothCommManager.defaultRfCommMethod = 2;
                            } else if (triedMethod3 == 1) {
                                BluetoothCommManager.defaultRfCommMethod = 3;
                            }
                            // Success on the longer wait saves sleepTime 3000, so the next
                            // construction takes the sleepTime != 1000 branch and waits 3 s before
                            // its first connect.
                            commManager.sleepTime = 3000;
                            CommParams parPassedToFS = new CommParams(commManager.rfCommMethod, commManager.sleepTime, commManager.needPair);
                            if (!commManager.saveParams(BluetoothCommManager.context, parPassedToFS)) {
                                BluetoothLog.warn(TAG, "saveBluetoothCommParameterToFileSystem() failed");
                            }
                            connected = true;

                        }
                    } catch (IOException connectException) {
                        BluetoothLog.warn(TAG, "connect failed--1--IOException--message=" + connectException.getMessage());
                        if (commManager.setupThread != null) {
                            commManager.setupThread.cancel();
                        }
                        String msg = connectException.getMessage();
                        if (msg.contains("Host is down")) {
                            commManager.setupThread = null;
                            commManager.setupSuccess = false;
                            commManager.connectCondition.open();
                            return;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        BluetoothLog.warn(TAG, "connect failed--1--InterruptedException");
                        if (commManager.setupThread != null) {
                            commManager.setupThread.cancel();
                        }
                    } catch (IllegalArgumentException e) {
                        // Reflection failures while recreating the socket are printed and ignored.
                        // connected stays false and run() moves to the fallback stages.
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        BluetoothLog.warn(TAG, "connect failed--2--NullPointerException");
                        if (commManager.setupThread != null) {
                            commManager.setupThread.cancel();
                        }
                    }
                }
            } else {// sleepTime != 1000
                // Saved sleepTime other than 1000 (for example 3000) means a single 3-second wait
                // before connecting, with no retry in this stage.
                try {
                    Thread.sleep(3000);
                    BluetoothLog.debug(TAG, "BEGIN mmSocket.connect()--0--sleep 3s--par file indicate sleep 3s");
                    // If the constructor left the socket non-null but connect() fails, the
                    // fallback stages below still run.
                    socket.connect();
                    if (triedMethod1 == 1) {
                        BluetoothCommManager.defaultRfCommMethod = 1;
                    } else if (triedMethod2 == 1) {
                        BluetoothCommManager.defaultRfCommMethod = 2;
                    } else if (triedMethod3 == 1) {
                        BluetoothCommManager.defaultRfCommMethod = 3;
                    }
                    commManager.sleepTime = 3000;
                    CommParams parPassedToFS = new CommParams(commManager.rfCommMethod, commManager.sleepTime, commManager.needPair);
                    if (!commManager.saveParams(BluetoothCommManager.context, parPassedToFS)) {
                        BluetoothLog.warn(TAG, "saveBluetoothCommParameterToFileSystem() failed");
                    }
                    connected = true;

                } catch (IOException connectException) {
                    BluetoothLog.warn(TAG, "connect failed--1--IOException--message=" + connectException.getMessage());
                    if (commManager.setupThread != null) {
                        commManager.setupThread.cancel();
                    }
                    String msg = connectException.getMessage();
                    if (msg.contains("Host is down")) {
                        commManager.setupThread = null;
                        commManager.setupSuccess = false;
                        commManager.connectCondition.open();
                        return;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    BluetoothLog.warn(TAG, "connect failed--1--InterruptedException");
                    if (commManager.setupThread != null) {
                        commManager.setupThread.cancel();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    BluetoothLog.warn(TAG, "connect failed--3--NullPointerException");
                    if (commManager.setupThread != null) {
                        commManager.setupThread.cancel();
                    }
                }
            }
        } else {
            // create fail and mmSocket is null,try to create socket again
            BluetoothLog.debug(TAG, "mmSocket=null--0--");
        }
        // Same reconnecting exit as above, checked after stage 0 whether it succeeded or not.
        if (commManager.reconnecting) {
            BluetoothLog.warn(TAG, "openFailedReturned,setup thread now return--2");
            BluetoothCommManager.sharedCount++;
            return;
        }
        BluetoothLog.debug(TAG, "phone model=" + android.os.Build.MODEL);
        // The method-1 fallback runs only on SDK 10 or later, matching the constructor, which
        // forces method 3 below that level.
        if (!connected && !commManager.closeRequested && Build.VERSION.SDK_INT >= 10) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (commManager.breakOpen || commManager.openAborted) {
                BluetoothLog.warn(TAG, "user BreakOpenProcess--4");
                if (commManager.setupThread != null) {
                    commManager.setupThread = null;
                }
                commManager.setupSuccess = false;
                commManager.connectCondition.open();
                return;
            }
            // Skipped when method 1 was already tried in the constructor.
            if (triedMethod1 == 0) {
                BluetoothLog.debug(TAG, "try connect--RfCommMethod=1--sleep 3s ");
                try {
                    // triedMethod1 is set only after creation succeeds. A reflection failure jumps
                    // to the outer catches with the flag still 0, which no later stage checks.
                    socket = ReflectUtil.createRfcommSocketByUuid(device.getClass(), device, BluetoothCommManager.sppUuid);
                    triedMethod1 = 1;
                    try {
                        if (socket == null) {
                            BluetoothLog.warn(TAG, "mmSocket == null--2--");
                        } else {
                            Thread.sleep(3000);
                            BluetoothLog.debug(TAG, "BEGIN mmSocket.connect()---1 ");
                            socket.connect();
                            if (triedMethod1 == 1) {
                                BluetoothCommManager.defaultRfCommMethod = 1;
                            }
                            // A fallback success saves this method with sleepTime 1000, so the
                            // next construction starts directly with method 1 on the 1-second
                            // path.
                            commManager.rfCommMethod = 1;
                            commManager.sleepTime = 1000;
                            CommParams parPassedToFS = new CommParams(commManager.rfCommMethod, commManager.sleepTime, commManager.needPair);
                            if (!commManager.saveParams(BluetoothCommManager.context, parPassedToFS)) {
                                BluetoothLog.warn(TAG, "saveBluetoothCommParameterToFileSystem() failed");
                            }
                            connected = true;

                        }
                    } catch (IOException connectException) {
                        BluetoothLog.warn(TAG, "connect failed--2--IOException--message=" + connectException.getMessage());
                        if (commManager.setupThread != null) {
                            commManager.setupThread.cancel();
                        }
                        String msg = connectException.getMessage();
                        if (msg.contains("Host is down")) {
                            commManager.setupThread = null;
                            commManager.setupSuccess = false;
                            commManager.connectCondition.open();
                            return;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        BluetoothLog.warn(TAG, "connect failed--2--InterruptedException");
                        if (commManager.setupThread != null) {
                            commManager.setupThread.cancel();
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        BluetoothLog.warn(TAG, "connect failed--4--NullPointerException");
                        if (commManager.setupThread != null) {
                            commManager.setupThread.cancel();
                        }
                    }
                } catch (IOException e1) {
                    // Socket creation failures for method 1 are only reported. connected stays
                    // false and the method-3 stage is next.
                    e1.printStackTrace();
                } catch (IllegalArgumentException e) {
                    BluetoothLog.error(TAG, "IllegalArgumentException-", e);
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    BluetoothLog.error(TAG, "NoSuchMethodException-", e);
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    BluetoothLog.error(TAG, "IllegalAccessException-", e);
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    BluetoothLog.error(TAG, "InvocationTargetException-", e);
                    e.printStackTrace();
                }
            }
        }
        // Checked again because reconnecting may have been set during the multi-second method-1
        // attempt.
        if (commManager.reconnecting) {
            BluetoothLog.warn(TAG, "openFailedReturned,setup thread now return--3");
            BluetoothCommManager.sharedCount++;
            return;
        }
        // The method-3 fallback has no SDK check, so it is the first fallback tried on platforms
        // below SDK 10 whose constructor method failed.
        if (!connected && !commManager.closeRequested) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (commManager.breakOpen || commManager.openAborted) {
                BluetoothLog.warn(TAG, "user BreakOpenProcess--5");
                if (commManager.setupThread != null) {
                    commManager.setupThread = null;
                }
                commManager.setupSuccess = false;
                commManager.connectCondition.open();
                return;
            }
            if (triedMethod3 == 0) {
                BluetoothLog.debug(TAG, "try connect--RfCommMethod=3--sleep 3s ");
                try {
                    BluetoothLog.debug(TAG, "RfCommMethod=3 ");
                    // Uses the public platform call with the SPP UUID, so only IOException and
                    // IllegalArgumentException are caught around creation.
                    socket = device.createRfcommSocketToServiceRecord(BluetoothCommManager.sppUuid);
                    triedMethod3 = 1;
                    try {
                        if (socket == null) {
                            BluetoothLog.warn(TAG, "mmSocket == null--3--");
                        } else {
                            Thread.sleep(3000);
                            BluetoothLog.debug(TAG, "BEGIN mmSocket.connect()---3 ");
                            socket.connect();
                            if (triedMethod3 == 1) {
                                BluetoothCommManager.defaultRfCommMethod = 3;
                            }
                            // As with method 1, success saves method 3 with sleepTime 1000.
                            commManager.rfCommMethod = 3;
                            commManager.sleepTime = 1000;
                            CommParams parPassedToFS = new CommParams(commManager.rfCommMethod, commManager.sleepTime, commManager.needPair);
                            if (!commManager.saveParams(BluetoothCommManager.context, parPassedToFS)) {
                                BluetoothLog.warn(TAG, "saveBluetoothCommParameterToFileSystem() failed");
                            }
                            connected = true;

                        }
                    } catch (IOException connectException) {
                        BluetoothLog.warn(TAG, "connect failed--4--IOException--message=" + connectException.getMessage());
                        if (commManager.setupThread != null) {
                            commManager.setupThread.cancel();
                        }
                        String msg = connectException.getMessage();
                        if (msg.contains("Host is down")) {
                            commManager.setupThread = null;
                            commManager.setupSuccess = false;
                            commManager.connectCondition.open();
                            return;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        BluetoothLog.warn(TAG, "connect failed--1--InterruptedException");
                        if (commManager.setupThread != null) {
                            commManager.setupThread.cancel();
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        BluetoothLog.warn(TAG, "connect failed--6--NullPointerException");
                        if (commManager.setupThread != null) {
                            commManager.setupThread.cancel();
                        }
                    }
                } catch (IOException e1) {
                    // A creation failure for method 3 falls through to the method-2 stage.
                    e1.printStackTrace();
                } catch (IllegalArgumentException e) {
                    BluetoothLog.error(TAG, "IllegalArgumentException-", e);
                    e.printStackTrace();
                }
            }
        }
        // Last reconnecting check before the channel-based fallback.
        if (commManager.reconnecting) {
            BluetoothLog.warn(TAG, "openFailedReturned,setup thread now return--4");
            BluetoothCommManager.sharedCount++;
            return;
        }
        // Runs only if methods 1 and 3 both failed or were skipped and no close was requested.
        if (!connected && !commManager.closeRequested) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (commManager.breakOpen || commManager.openAborted) {
                BluetoothLog.warn(TAG, "user BreakOpenProcess--6");
                if (commManager.setupThread != null) {
                    commManager.setupThread = null;
                }
                commManager.setupSuccess = false;
                commManager.connectCondition.open();
                return;
            }
            // Like the other fallbacks, success here saves method 2 with sleepTime 1000, so the
            // parameter frame below carries those values.
            if (triedMethod2 == 0) {
                BluetoothLog.debug(TAG, "try connect--RfCommMethod=2--sleep 3s ");
                try {
                    BluetoothLog.debug(TAG, "RfCommMethod=2 ");
                    // Same fixed channel as in the constructor; reflection failures land in the
                    // outer catches below.
                    socket = ReflectUtil.createRfcommSocketByChannel(device.getClass(), device, 6);
                    triedMethod2 = 1;
                    try {
                        if (socket == null) {
                            BluetoothLog.warn(TAG, "mmSocket == null--4--");
                        } else {
                            Thread.sleep(3000);
                            BluetoothLog.debug(TAG, "BEGIN mmSocket.connect()---2 ");
                            socket.connect();
                            commManager.rfCommMethod = 2;
                            commManager.sleepTime = 1000;
                            CommParams parPassedToFS = new CommParams(commManager.rfCommMethod, commManager.sleepTime, commManager.needPair);
                            if (!commManager.saveParams(BluetoothCommManager.context, parPassedToFS)) {
                                BluetoothLog.warn(TAG, "saveBluetoothCommParameterToFileSystem() failed");
                            }
                            if (triedMethod2 == 1) {
                                BluetoothCommManager.defaultRfCommMethod = 2;
                                connected = true;
                            } else {
                                connected = true;
                            }

                        }
                    } catch (IOException connectException) {
                        BluetoothLog.warn(TAG, "connect failed--3--IOException--message=" + connectException.getMessage());
                        if (commManager.setupThread != null) {
                            commManager.setupThread.cancel();
                        }
                        String msg = connectException.getMessage();
                        // As in every stage, "Host is down" ends the attempt immediately with
                        // failure.
                        if (msg.contains("Host is down")) {
                            commManager.setupThread = null;
                            commManager.setupSuccess = false;
                            commManager.connectCondition.open();
                            return;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        BluetoothLog.warn(TAG, "connect failed--3--InterruptedException");
                        if (commManager.setupThread != null) {
                            commManager.setupThread.cancel();
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        BluetoothLog.warn(TAG, "connect failed--7--NullPointerException");
                        if (commManager.setupThread != null) {
                            commManager.setupThread.cancel();
                        }
                    }
                } catch (IOException e1) {
                    // Creation failures for method 2 are printed only; connected stays false and
                    // the final failure branch runs.
                    e1.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
        // 0 all tried failed
        if (!connected) {
            // Reached when every stage failed, was skipped, or a close was requested. The manager
            // is told of the failure the same way as on an abort.
            BluetoothLog.warn(TAG, "connect failed");
            commManager.setupThread = null;
            commManager.setupSuccess = false;
            commManager.connectCondition.open();
            return;
        }
        // connect success
        BluetoothLog.debug(TAG, "connect ok");
        // Connected: the manager no longer refers to this thread as the one in progress.
        commManager.setupThread = null;
        // Start the thread to manage the connection and perform transmissions
        if (commManager.exchangeThread != null) {
            // Any earlier ExchangeThread is cancelled before being replaced, so only one exchange
            // thread is kept per manager.
            commManager.exchangeThread.cancel();
            commManager.exchangeThread = null;
        }
        // The connected socket is handed to the ExchangeThread. From here on it handles traffic on
        // that socket.
        commManager.exchangeThread = new ExchangeThread(commManager, socket);
        commManager.exchangeThread.start();
        try {
            // Short pause so the new ExchangeThread is running before the parameter frame is sent.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        //发送参数
        if (!commManager.closeRequested) {
            // Payload is one byte of rfCommMethod, two bytes of sleepTime (high byte first), then
            // the phone model's bytes. For example, rfCommMethod=1 and sleepTime=1000 (0x03E8)
            // give 0x01, 0x03, 0xE8, followed by the model string.
            BluetoothLog.debug(TAG, "send PARAMATER");
            List<Byte> data = new ArrayList<>();
            byte rfCommMethod = (byte) commManager.rfCommMethod;
            // Only the low 16 bits of sleepTime are sent. 3000 is 0x0BB8, so the high byte is 0x0B
            // (11) and the low byte is 0xB8 (184).
            byte sleepTemeHi = (byte) (commManager.sleepTime >> 8 & 0xff);
            byte sleepTemeLow = (byte) (commManager.sleepTime & 0xff);
            String phoneModel = android.os.Build.MODEL;
            BluetoothLog.debug(TAG, "phoneModel =" + phoneModel + ",rfCommMethod = " + rfCommMethod + ",sleepTemeHi="
                    + (sleepTemeHi & 0xff) + ",sleepTemeLow=" + (sleepTemeLow & 0xff));
            data.add(rfCommMethod);
            data.add(sleepTemeHi);
            data.add(sleepTemeLow);
            // String to ascii
            for (int i = 0; i < phoneModel.getBytes().length; i++) {
                // The model is encoded with the platform default charset and appended byte by
                // byte, with no length prefix or terminator.
                data.add(phoneModel.getBytes()[i]);
            }
            // The payload is wrapped in a CommData with type byte 0x50 and handed to the manager
            // for sending.
            CommData commData = new CommData((byte) 0x50, data);
            commManager.sendCommData(commData);
        }
        // Success is reported even when closeRequested skipped the parameter frame, because
        // connectCondition is opened with setupSuccess true in both cases.
        commManager.setupSuccess = true;
        commManager.connectCondition.open();
    }
}
