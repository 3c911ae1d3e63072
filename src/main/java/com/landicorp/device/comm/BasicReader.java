/*
 * Drives a card reader through a request and reply protocol. Each public send method stores one
 * listener in a field inherited from the superclass, sets the shared commandId field, and queues a
 * frame built by CommandFactory. Replies arrive in onDataWithTime, where the builder turns them
 * into a packet. dispatchResponse combines the packet's two status bytes: any value other than
 * 0x9000 goes to reportError, and otherwise a long if-chain keyed on the command id decodes the
 * TLV payload and calls the matching listener. reportError uses the same id keys to choose which
 * listener receives onError, so a listener field and its id must be set together and must match a
 * branch in both chains.
 */
package com.landicorp.device.comm;

import android.util.Log;

import com.landicorp.device.comm.protocol.DolType;
import com.landicorp.card.protocol.AcDecision;
import com.landicorp.card.protocol.AidSelection;
import com.landicorp.card.protocol.AuthType;
import com.landicorp.card.protocol.BasicResponsePacket;
import com.landicorp.card.protocol.CardParams;
import com.landicorp.card.protocol.CardResult;
import com.landicorp.card.protocol.CredentialAuth;
import com.landicorp.card.protocol.RawCommandParams;
import com.landicorp.card.protocol.Decision;
import com.landicorp.card.protocol.DeviceCapabilities;
import com.landicorp.card.protocol.DeviceParams;
import com.landicorp.card.protocol.DisplayCommand;
import com.landicorp.card.protocol.EjectInfo;
import com.landicorp.card.protocol.ErrorInfo;
import com.landicorp.card.protocol.ErrorMessages;
import com.landicorp.card.protocol.IssuerResponse;
import com.landicorp.card.protocol.KeyConfig;
import com.landicorp.card.protocol.KeyParams;
import com.landicorp.card.protocol.OnlineResult;
import com.landicorp.card.protocol.SelectType;
import com.landicorp.card.protocol.TrackData;
import com.landicorp.card.protocol.TransactionData;
import com.landicorp.device.util.BcdUtil;
import com.landicorp.device.util.HexUtil;
import com.landicorp.device.util.TlvEndException;
import com.landicorp.device.util.TlvEntry;
import com.landicorp.device.util.TlvParser;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The queue methods enqueue and enqueueWithTimeout, the commandId field and every listener field
 * used below are inherited, not declared here. The subclass supplies the lifecycle hooks onOpen,
 * onData, onStatus, onCloseSession and onDataWithTime.
 */
public class BasicReader extends DeviceCommunicator {
    /**
     * Created lazily by getInstance. It stays null after a failed construction, so the next
     * getInstance call tries again instead of caching the failure.
     */
    private static BasicReader instance;
    /**
     * 字符集名称.
     */
    private static String charsetName = "GBK";
    /**
     * Filled during construction by calling the overridable createCommandBuilder. An override
     * therefore runs before any subclass field initializers and must not read fields of its own
     * class.
     */
    protected CommandFactory commandBuilder = createCommandBuilder();

    /**
     * 获取字符集名称.
     *
     * @return 字符集名称
     */
    public static String pollSendTime() {
        // charsetName is private and nothing in this class assigns it, so the value returned here
        // is the GBK set in its initializer.
        return charsetName;
    }

    /**
     * 获取BasicReader单例.
     *
     * @return BasicReader单例
     */
    public static synchronized BasicReader getInstance() {
        // The method is static synchronized and holds the class lock, so two threads calling at
        // once cannot both see null and build two instances.
        if (instance != null) {
            return instance;
        }
        // Any exception thrown by the constructor is swallowed and null is returned, so callers
        // must check the result before use.
        try {
            instance = new BasicReader();
        } catch (Exception e) {
            instance = null;
        }
        return instance;
    }

    /**
     * Each send method is synchronized so two threads cannot interleave their callback and
     * commandId assignments. The id must be set before sendBytes because replies and errors are
     * routed by it. A failure while building or sending is printed, and only sendReadCommand also
     * tells its listener.
     */
    public synchronized void sendReadCommand(int baudrate, PromptCallback listener, int timeout) {
        // A reply to this command carries id 1095216988416L and is handled by the promptCallback
        // branch of dispatchResponse, which builds a string from tags FF02, FF2D, FF78 and FF40.
        // The id is already stored when the build or queue step fails, so reportError(3) reaches
        // this listener's onError.
        promptCallback = listener;
        commandId = 1095216988416L;
        try {
            // The same timeout value goes both into the select frame and unscaled to
            // enqueueWithTimeout. Unlike sendCardReadCommand, it is not multiplied by 1000 here.
            enqueueWithTimeout(commandBuilder.buildSelectCommand(baudrate, timeout), timeout);
        } catch (Exception e) {
            e.printStackTrace();
            reportError(3);
        }
    }

    /**
     * The matching success branch passes the payload to dispatchDisplayInfo. That method turns
     * tags FF23, FF24 and FF25 into BCD strings and calls cardInfoCallback.onCardInfo.
     */
    public synchronized void sendOnlineRequest(KeyConfig config, CardInfoCallback listener) {
        cardInfoCallback = listener;
        commandId = 1097532178688L;
        try {
            // Queued without a timeout. A failure here is only printed: no listener hears about
            // it, and the caller gets no reply callback.
            enqueue(commandBuilder.buildQueryCommand(config));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The success branch for this id goes through dispatchOperatorId, which requires tag FF03 and
     * hands its ASCII text to modelCallback.onModel.
     */
    public synchronized void sendCardSelect(KeyParams params, ModelCallback listener) {
        modelCallback = listener;
        commandId = 1097532243968L;
        try {
            enqueue(commandBuilder.buildWriteCommand(params));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On a 0x9000 reply, pinRequestCallback.onPinRequest is called with no payload. Any data the
     * device returns for this command is ignored.
     */
    public synchronized void sendAccountCommand(DolType params, List<String> encryptTags, PinRequestCallback listener) {
        pinRequestCallback = listener;
        commandId = 1097381380096L;
        try {
            // encryptTags is handed to the builder together with the DOL parameters. This class
            // does not read or check the list itself.
            enqueue(commandBuilder.buildPinCommand(params, encryptTags));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A successful reply calls retryCallback.onRetry without reading the packet data. A status
     * other than 0x9000 goes to retryCallback.onError.
     */
    public synchronized void sendDataCommand(RawCommandParams data, RetryCallback listener) {
        retryCallback = listener;
        commandId = 1097532043520L;
        try {
            enqueue(commandBuilder.buildKeyCommand(data));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The success branch requires tag FF0E in the reply and passes its raw value to
     * rawDataCallback.onRawData. If the data or the tag is missing, code 19 is reported instead.
     */
    public synchronized void sendKeyCommand(CardParams data, RawDataCallback listener) {
        rawDataCallback = listener;
        commandId = 1097532047360L;
        try {
            enqueue(commandBuilder.buildEncryptCommand(data));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply's FF71 byte selects the outcome: 0x00 approve, 0x01 deny or 0x02 online request.
     * For approve and online request, the FF56 value without its first byte is delivered as an
     * OnlineResult to swipeResponseCallback.
     */
    public synchronized void sendPrintCommand(CredentialAuth auth, SwipeResponseCallback listener) {
        swipeResponseCallback = listener;
        commandId = 1097382166528L;
        try {
            enqueue(commandBuilder.buildCheckCommand(auth));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The queue timeout is fixed at 60 * 1000 = 60000, whatever the transaction data holds. The
     * reply becomes an AidSelection for batteryStatusCallback, based on the FF71 byte.
     */
    public synchronized void sendPinCommand(TransactionData c, BatteryStatusCallback listener) {
        batteryStatusCallback = listener;
        commandId = 1097381969920L;
        try {
            enqueueWithTimeout(commandBuilder.buildCardReadCommand(c), 60 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getOption2 is narrowed with byteValue before it is scaled. An option of 30 gives 30 * 1000 =
     * 30000, but 200 becomes the byte -56 and gives -56000, so only values 0 to 127 give a
     * non-negative timeout. The reply's FF07 value goes to apduCallback.onApdu.
     */
    public synchronized void sendTimedCommand(DeviceParams c, ApduCallback listener) {
        apduCallback = listener;
        commandId = 1097532112896L;
        try {
            enqueueWithTimeout(commandBuilder.buildUpdateCommand(c), c.getOption2().byteValue() * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply's FF71 byte picks AC_APPROVE for 0x00 and AC_DENIAL for 0x01, each with stripped
     * FF56 data. Any other byte gives IC_TRADE_FAILED, and the result is delivered to
     * pinResponseCallback.onPinResponse.
     */
    public synchronized void sendTradeCommand(IssuerResponse c, PinResponseCallback listener) {
        pinResponseCallback = listener;
        commandId = 1097382232064L;
        try {
            enqueue(commandBuilder.buildLoadCommand(c));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The frame takes no arguments. The reply is turned into an ErrorInfo by parseDeviceInfo and
     * delivered through errorInfoCallback.onErrorInfo.
     */
    public synchronized void sendListenerCommand(ErrorInfoCallback listener) {
        errorInfoCallback = listener;
        commandId = 1095216922624L;
        try {
            enqueue(commandBuilder.buildInitCommand());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * timeout is taken as a count that the queue receives multiplied by 1000, while the builder
     * gets the raw value. For example, 30 puts 30 into the frame and 30000 into
     * enqueueWithTimeout. The reply's one-byte FF4E tag is reported as IC_CARD or MAGNETIC_CARD.
     */
    public synchronized void sendCardReadCommand(CardReadMode mode, String data, int timeout, CardTypeCallback listener) {
        cardTypeCallback = listener;
        commandId = 1095233503232L;
        try {
            enqueueWithTimeout(commandBuilder.buildCardSearchCommand(mode, data, timeout), timeout * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply is decoded into TrackData, covering auth type, track 1 to 3 and expiry, and handed
     * to insertResponseCallback.onInsertResponse. Byte 0xFE in FF71 gives a fallback result
     * instead.
     */
    public synchronized void sendTlvCommand(List<TlvEntry> data, InsertResponseCallback listener) {
        insertResponseCallback = listener;
        commandId = 1097382100992L;
        try {
            enqueue(commandBuilder.buildSendCommand(data));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply is read as a flat sequence of TLV entries. It becomes a map from the first tag
     * byte to the upper-case hex of the value, delivered to tagMapCallback.onTagMap.
     */
    public synchronized void sendMapCommand(Map<Byte, byte[]> data, TagMapCallback listener) {
        tagMapCallback = listener;
        commandId = 1097532309504L;
        try {
            enqueue(commandBuilder.buildTagCommand(data));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The TransactionCallback parameter is stored in dismissCallback, so success ends in onDismiss
     * and errors in dismissCallback.onError. countdown only goes into the frame, and timeout is
     * passed to the queue unscaled.
     */
    public synchronized void sendTransactionCommand(int countdown, ArrayList<DisplayCommand> data, int timeout, TransactionCallback listener) {
        dismissCallback = listener;
        commandId = 1095401406464L;
        try {
            enqueueWithTimeout(commandBuilder.buildTlvCommand(countdown, data), timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onOpen() {
        // Only logs. Opening the channel does not send anything or touch commandId.
        Log.d("BasicReader", "Send ok");
    }

    @Override
    protected void onData(byte[] data) {
    }

    @Override
    protected synchronized void onStatus(int status, String error, long commandId) {
        // The error text is ignored. The status is routed by the commandId passed in.
        long current = this.commandId;
        this.commandId = commandId;
        reportError(status);
        // Java monitors are reentrant, so a listener called inside reportError can invoke one of
        // the synchronized send methods and overwrite commandId. The earlier id is restored only
        // when the field still holds the temporary one, which keeps a command sent from within the
        // callback routable.
        if (this.commandId == commandId) {
            this.commandId = current;
        }
    }

    @Override
    protected void onCloseSession() {
        // Code 3 goes to whichever listener matches the commandId of the last command sent. If
        // that id has no branch in reportError, the close is only logged.
        reportError(3);
    }


    @Override
    protected void onDataWithTime(byte[] data, long commandId) {
        // Frames shorter than two bytes are rejected before parseFrame is called. The code 19 is
        // routed by the commandId field, not by the id passed with the data.
        if (data.length < 2) {
            reportError(19);
        } else {
            // 解析
            BasicResponsePacket responsePacket = commandBuilder.parseFrame(data);
            // A frame the builder cannot parse gives code 19 to the current command's listener. No
            // part of the frame is delivered.
            if (responsePacket == null) {
                reportError(19);
            } else {
                // The success path is keyed on the id that came with the reply. Every reportError
                // call made while decoding it is still routed by the commandId field.
                dispatchResponse(responsePacket, commandId);
            }
        }
    }

    /**
     * 按当前命令把错误码通知给对应的回调.
     *
     * @param errorCode 错误码
     */
    private void reportError(int errorCode) {
        // Routes an error by the commandId field alone. Each branch calls onError on its listener
        // only when that listener is set. An id that matches no branch, or a branch with no
        // listener, leaves the error only in this log line.
        Log.e("BasicReader", "error mCommandId=" + commandId);
        // The message text is looked up once from the code and shared by every branch. The
        // commandId 0 branch below sends its own fixed code and text instead.
        String message = ErrorMessages.getErrorMessage(errorCode);
        if (commandId == 1095216660480L) {
            if (resetCallback != null) {
                resetCallback.onError(errorCode, message);
            }
        } else if (commandId == 1095216791552L) {
            if (tradeResultCallback != null) {
                tradeResultCallback.onError(errorCode, message);
            }
        } else if (commandId == 1095216857088L) {
            if (firmwareCallback != null) {
                firmwareCallback.onError(errorCode, message);
            }
        } else if (commandId == 1095216857344L) {
            if (voidListener != null) {
                voidListener.onError(errorCode, message);
            }
        } else if (commandId == 1095216922624L) {
            if (errorInfoCallback != null) {
                errorInfoCallback.onError(errorCode, message);
            }
        } else if (commandId == 1095216922625L) {
            if (checkCallback != null) {
                checkCallback.onError(errorCode, message);
            }
        } else if (commandId == 1095217053696L) {
            if (finishCallback != null) {
                finishCallback.onError(errorCode, message);
            }
        } else if (commandId == 1095233437696L) {
            // This listener has no error method. A failure is signalled as onStateChanged(false),
            // and the success branch for the same id sends true.
            if (stateCallback != null) {
                stateCallback.onStateChanged(false);
            }
        } else if (commandId == 1095233503232L) {
            if (cardTypeCallback != null) {
                cardTypeCallback.onError(errorCode, message);
            }
        } else if (commandId == 1095233568768L) {
            if (cancelCallback != null) {
                cancelCallback.onError(errorCode, message);
            }
        } else if (commandId == 1095250280448L) {
            if (stopCallback != null) {
                stopCallback.onError(errorCode, message);
            }
        } else if (commandId == 1095250214912L) {
            if (sleepCallback != null) {
                sleepCallback.onError(errorCode, message);
            }
        } else if (commandId == 1095267057664L) {
            if (dataListener != null) {
                dataListener.onError(errorCode, message);
            }
        } else if (commandId == 1095283769344L) {
            if (readyCallback != null) {
                readyCallback.onError(errorCode, message);
            }
        } else if (commandId == 1095283769600L) {
            if (startCallback != null) {
                startCallback.onError(errorCode, message);
            }
        } else if (commandId == 1095283769856L) {
            if (completeListener != null) {
                completeListener.onError(errorCode, message);
            }
        } else if (commandId == 1095283770112L) {
            if (screenCallback != null) {
                screenCallback.onError(errorCode, message);
            }
        } else if (commandId == 1095283770368L) {
            if (doneListener != null) {
                doneListener.onError(errorCode, message);
            }
        } else if (commandId == 1095300546560L) {
            // Ids 1095300546560L and 1095300547072L share cancelAllCallback, so an error for
            // either id reaches the same listener.
            if (cancelAllCallback != null) {
                cancelAllCallback.onError(errorCode, message);
            }
        } else if (commandId == 1095300547072L) {
            if (cancelAllCallback != null) {
                cancelAllCallback.onError(errorCode, message);
            }
        } else if (commandId == 1095384432640L) {
            if (ackCallback != null) {
                ackCallback.onError(errorCode, message);
            }
        } else if (commandId == 1095384498176L) {
            if (lockCallback != null) {
                lockCallback.onError(errorCode, message);
            }
        } else if (commandId == 1095384498177L) {
            if (powerOffCallback != null) {
                powerOffCallback.onError(errorCode, message);
            }
        } else if (commandId == 1095384563712L) {
            if (batteryCallback != null) {
                batteryCallback.onError(errorCode, message);
            }
        } else if (commandId == 1095401209856L) {
            // 无回调处理
        } else if (commandId == 1097565470720L) {
            if (powerResetCallback != null) {
                powerResetCallback.onError(errorCode, message);
            }
        } else if (commandId == 1097565536256L) {
            if (inputCallback != null) {
                inputCallback.onError(errorCode, message);
            }
        } else if (commandId == 1095401275392L || commandId == 1095401340928L) {
            // 无回调处理
        } else if (commandId == 1095401406464L) {
            if (dismissCallback != null) {
                dismissCallback.onError(errorCode, message);
            }
        } else if (commandId == 1095401472000L) {
            // 无回调处理
        } else if (commandId == 1095468384256L) {
            if (abortCallback != null) {
                abortCallback.onError(errorCode, message);
            }
        } else if (commandId == 1095468318720L) {
            if (outputCallback != null) {
                outputCallback.onError(errorCode, message);
            }
        } else if (commandId == 1095468449792L) {
            // startCallback also serves id 1095283769600L above. Whichever command set it last
            // receives errors for both ids.
            if (startCallback != null) {
                startCallback.onError(errorCode, message);
            }
        } else if (commandId == 1097380921344L) {
            if (clearCallback != null) {
                clearCallback.onError(errorCode, message);
            }
        } else if (commandId == 1097380986880L) {
            if (connectCallback != null) {
                connectCallback.onError(errorCode, message);
            }
        } else if (commandId == 1097381511168L) {
            if (swipeCallback != null) {
                swipeCallback.onError(errorCode, message);
            }
        } else if (commandId == 1097381052416L) {
            if (timeoutCallback != null) {
                timeoutCallback.onError(errorCode, message);
            }
        } else if (commandId == 1097381117952L) {
            if (insertCallback != null) {
                insertCallback.onError(errorCode, message);
            }
        } else if (commandId == 1097381183488L) {
            if (disconnectCallback != null) {
                disconnectCallback.onError(errorCode, message);
            }
        } else if (commandId == 1097381249024L) {
            if (unlockCallback != null) {
                unlockCallback.onError(errorCode, message);
            }
        } else if (commandId == 1097381380096L) {
            if (pinRequestCallback != null) {
                pinRequestCallback.onError(errorCode, message);
            }
        } else if (commandId == 1097381445632L) {
            if (keyDataCallback != null) {
                keyDataCallback.onError(errorCode, message);
            }
        } else if (commandId == 1097381969920L) {
            if (batteryStatusCallback != null) {
                batteryStatusCallback.onError(errorCode, message);
            }
        } else if (commandId == 1097382035456L) {
            if (batteryInfoCallback != null) {
                batteryInfoCallback.onError(errorCode, message);
            }
        } else if (commandId == 1097382100992L) {
            if (insertResponseCallback != null) {
                insertResponseCallback.onError(errorCode, message);
            }
        } else if (commandId == 1097382166528L) {
            if (swipeResponseCallback != null) {
                swipeResponseCallback.onError(errorCode, message);
            }
        } else if (commandId == 1097382232064L) {
            if (pinResponseCallback != null) {
                pinResponseCallback.onError(errorCode, message);
            }
        } else if (commandId == 1097382297600L) {
            if (beepCallback != null) {
                beepCallback.onError(errorCode, message);
            }
        } else if (commandId == 1097531982080L) {
            if (displayCallback != null) {
                displayCallback.onError(errorCode, message);
            }
        } else if (commandId == 1097531982336L) {
            if (keyLoadCallback != null) {
                keyLoadCallback.onError(errorCode, message);
            }
        } else if (commandId == 1097531982592L) {
            if (cardReadyCallback != null) {
                cardReadyCallback.onError(errorCode, message);
            }
        } else if (commandId == 1097531982593L) {
            if (buzzerCallback != null) {
                buzzerCallback.onError(errorCode, message);
            }
        } else if (commandId == 1097532047360L) {
            if (rawDataCallback != null) {
                rawDataCallback.onError(errorCode, message);
            }
        } else if (commandId == 1097532043520L) {
            if (retryCallback != null) {
                retryCallback.onError(errorCode, message);
            }
        } else if (commandId == 1097532309504L) {
            if (tagMapCallback != null) {
                tagMapCallback.onError(errorCode, message);
            }
        } else if (commandId == 1097532112896L) {
            if (apduCallback != null) {
                apduCallback.onError(errorCode, message);
            }
        } else if (commandId == 1097532178688L) {
            if (cardInfoCallback != null) {
                cardInfoCallback.onError(errorCode, message);
            }
        } else if (commandId == 1097532178432L) {
            if (trackDataCallback != null) {
                trackDataCallback.onError(errorCode, message);
            }
        } else if (commandId == 1097532244224L) {
            if (serialCallback != null) {
                serialCallback.onError(errorCode, message);
            }
        } else if (commandId == 1097532243968L) {
            if (modelCallback != null) {
                modelCallback.onError(errorCode, message);
            }
        } else if (commandId == 1097548693504L) {
            if (masterKeyCallback != null) {
                masterKeyCallback.onError(errorCode, message);
            }
        } else if (commandId == 1097548759040L) {
            if (resultCallback != null) {
                resultCallback.onError(errorCode, message);
            }
        } else if (commandId == 1097548824576L) {
            if (ejectCallback != null) {
                ejectCallback.onError(errorCode, message);
            }
        } else if (commandId == 1097548890112L) {
            if (infoCallback != null) {
                infoCallback.onError(errorCode, message);
            }
        } else if (commandId == 1097548955648L) {
            if (keypadCallback != null) {
                keypadCallback.onError(errorCode, message);
            }
        } else if (commandId == 1097532043008L) {
            if (responseBytesCallback != null) {
                responseBytesCallback.onError(errorCode, message);
            }
        } else if (commandId == -255L) {
            // -255 is matched like any other id. The LED listener is reached only when commandId
            // was set to exactly that negative value.
            if (ledCallback != null) {
                ledCallback.onError(errorCode, message);
            }
        } else if (commandId == 1095367655424L) {
            if (ejectInfoCallback != null) {
                ejectInfoCallback.onError(errorCode, message);
            }
        } else if (commandId == 1095367655424L) {
            if (ejectInfoCallback != null) {
                ejectInfoCallback.onError(errorCode, message);
            }
        } else if (commandId == 1095216988416L) {
            if (promptCallback != null) {
                promptCallback.onError(errorCode, message);
            }
        } else if (commandId == 1095216988160L) {
            if (flushCallback != null) {
                flushCallback.onError(errorCode, message);
            }
        } else if (commandId == 0L) {
            // With commandId 0, the incoming errorCode and its looked-up message are ignored.
            // connectionCallback always gets code 16 with a fixed text.
            if (connectionCallback != null) {
                connectionCallback.onError(16, "\u8bbe\u5907\u65ad\u5f00\u8fde\u63a5");
            }
        } else if (commandId == 1095501873152L && versionCallback != null) {
            versionCallback.onError(errorCode, message);
        }
    }

    /**
     * 响应数据分发.
     *
     * @param packet 响应数据包
     */
    protected void dispatchResponse(BasicResponsePacket packet, long commandId) {
        // Each status byte is masked with 0xFF before printing, so a byte of -112 is logged as 90
        // rather than ffffff90.
        Log.e("BasicReader", "SW1:" + Integer.toHexString(packet.getSw1() & 0xFF) + " " + "SW2:" + Integer.toHexString(packet.getSw2() & 0xFF));
        // The masked bytes are combined into one number with SW1 as the high byte. For example,
        // SW1 0x90 and SW2 0x00 give 144 * 256 + 0 = 36864, which is 0x9000. A negative byte
        // without the mask would give a wrong sum.
        int value = (((packet.getSw1() & 0xFF)) * 256) + ((packet.getSw2() & 0xFF));
        if (value != 0x9000) {
            // The combined status itself becomes the error code. For example, SW1 0x6A and SW2
            // 0x82 report 27266, which goes to the listener picked by the commandId field.
            reportError(value);
        } else {
            Log.e("BasicReader", "mCommandId=" + commandId);
            // The parameter commandId shadows the field here. Success branches are chosen by the
            // reply's id, while every reportError call below still uses the field.
            if (commandId == 1095216660480L) {
                if (resetCallback != null) {
                    resetCallback.onReset();
                }
            } else if (commandId == 1095216791552L) {
                // Decoding is handed to dispatchCardInfo, which needs tag FF2F. The helper does
                // its own null check on tradeResultCallback.
                dispatchCardInfo(packet.getData());
            } else if (commandId == 1095216857088L) {
                String message = null;
                if (firmwareCallback != null) {
                    try {
                        // The whole payload is decoded as ASCII for the firmware string, with no
                        // TLV parsing. A decoding failure gives this listener code 19 directly.
                        message = new String(packet.getData(), "US-ASCII");
                        firmwareCallback.onFirmware(message);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        firmwareCallback.onError(19, ErrorMessages.getErrorMessage(19));
                    }
                }
            } else if (commandId == 1095216857344L) {
                if (voidListener != null) {
                    voidListener.onDone();
                }
            } else if (commandId == 1095216922624L) {
                if (errorInfoCallback != null) {
                    // parseDeviceInfo never reports an error. Missing tags just leave the matching
                    // ErrorInfo fields unset, and the listener is always called.
                    ErrorInfo info = parseDeviceInfo(packet.getData());
                    errorInfoCallback.onErrorInfo(info);
                }
            } else if (commandId == 1095216922625L) {
                if (checkCallback != null) {
                    checkCallback.onCheck();
                }
            } else if (commandId == 1095217053696L) {
                if (finishCallback != null) {
                    finishCallback.onFinish();
                }
            } else if (commandId == 1095233437696L) {
                if (stateCallback != null) {
                    stateCallback.onStateChanged(true);
                }
            } else if (commandId == 1095233503232L) {
                // TLV parsing happens only when a cardTypeCallback is set. Without one, the reply
                // is discarded without any check.
                if (cardTypeCallback != null) {
                    if (packet.getData() != null) {
                        Hashtable<String, TlvEntry> tlv = TlvParser.parse(packet.getData());
                        TlvEntry entry2 = tlv.get("FF4E");
                        if (entry2 != null) {
                            byte tmp;
                            // FF4E must be exactly one byte. Value 2 maps to IC_CARD and 1 to
                            // MAGNETIC_CARD. For example, a value of {0x02} gives IC_CARD, and
                            // {0x03} or a two-byte value gives code 19.
                            if (entry2.getLength() != 1) {
                                // Errors in this branch call cardTypeCallback.onError directly
                                // rather than reportError, so they reach this listener even if the
                                // commandId field has since moved to another command.
                                cardTypeCallback.onError(19, ErrorMessages.getErrorMessage(19));
                            } else {
                                tmp = entry2.getValue()[0];
                                if (tmp == 2) {
                                    cardTypeCallback.onCardType(CardReadType.IC_CARD);
                                } else if (tmp == 1) {
                                    cardTypeCallback.onCardType(CardReadType.MAGNETIC_CARD);
                                } else {
                                    cardTypeCallback.onError(19, ErrorMessages.getErrorMessage(19));
                                }
                            }
                        } else {
                            cardTypeCallback.onError(19, ErrorMessages.getErrorMessage(19));
                        }
                    } else {
                        // A null payload is routed through reportError, so it reaches
                        // cardTypeCallback only while the field still holds this branch's id.
                        reportError(19);
                    }
                }
            } else if (commandId == 1095233568768L) {
                if (cancelCallback != null) {
                    cancelCallback.onCancel();
                }
            } else if (commandId == 1095250280448L) {
                if (stopCallback != null) {
                    stopCallback.onStopped();
                }
            } else if (commandId == 1095250214912L) {
                if (sleepCallback != null) {
                    sleepCallback.onSleep();
                }
            } else if (commandId == 1095267057664L) {
                if (dataListener != null) {
                    dataListener.onData(packet.getData());
                }
            } else if (commandId == 1095283769344L) {
                if (readyCallback != null) {
                    readyCallback.onReady();
                }
            } else if (commandId == 1095283769600L) {
                if (startCallback != null) {
                    startCallback.onStarted();
                }
            } else if (commandId == 1095283769856L) {
                if (completeListener != null) {
                    completeListener.onComplete();
                }
            } else if (commandId == 1095283770112L) {
                if (screenCallback != null) {
                    screenCallback.onScreen();
                }
            } else if (commandId == 1095283770368L) {
                if (doneListener != null) {
                    doneListener.onDone();
                }
            } else if (commandId == 1095300546560L) {
                if (cancelAllCallback != null) {
                    cancelAllCallback.onCancelAll();
                }
            } else if (commandId == 1095300547072L) {
                if (cancelAllCallback != null) {
                    cancelAllCallback.onCancelAll();
                }
            } else if (commandId == 1095384432640L) {
                if (ackCallback != null) {
                    ackCallback.onAck();
                }
            } else if (commandId == 1095367655424L) {
                if (ejectInfoCallback != null) {
                    // Only the first byte of the payload is read. 0x0d sets slot eject, 0x1b sets
                    // back eject, and any other non-empty value sets the other-eject flag, so
                    // exactly one flag is set before the callback.
                    byte[] data = packet.getData();
                    EjectInfo ejectInfo = new EjectInfo();
                    if (data != null && data.length > 0) {
                        if (data[0] == 0x0d) {
                            ejectInfo.setSlotEject(true);
                        } else if (data[0] == 0x1b) {
                            ejectInfo.setBackEject(true);
                        } else {
                            ejectInfo.setOtherEject(true);
                        }
                        ejectInfoCallback.onEjectInfo(ejectInfo);
                    } else {
                        reportError(19);
                    }
                }
            } else if (commandId == 1095216988160L) {
                if (flushCallback != null) {
                    flushCallback.onFlush();
                }
            } else if (commandId == 1095216988416L) {
                if (promptCallback != null) {
                    byte[] data = packet.getData();
                    // Any exception while parsing or decoding is reported as error 19, and
                    // onPrompt is not called.
                    try {
                        if (data != null) {
                            Hashtable<String, TlvEntry> tlv = TlvParser.parse(packet.getData());
                            // The prompt text starts empty and stays empty when the TLV set has no
                            // entries, so onPrompt("") is called for such a payload. Missing tags
                            // are simply skipped.
                            String message = "";
                            if (tlv.size() > 0) {
                                TlvEntry entry2 = tlv.get("FF02");
                                TlvEntry entry3 = tlv.get("FF2D");
                                TlvEntry entry4 = tlv.get("FF78");
                                TlvEntry entry5 = tlv.get("FF40");
                                // The parts are joined in a fixed order: FF02, then FF2D and FF78
                                // as ASCII, then FF40 as a hex string. For example, FF02 "AB" with
                                // FF78 "C" and no other tags gives "ABC".
                                if (entry2 != null) {
                                    message = new String(entry2.getValue(), "US-ASCII");
                                }
                                if (entry3 != null) {
                                    message += new String(entry3.getValue(), "US-ASCII");
                                }
                                if (entry4 != null) {
                                    message += new String(entry4.getValue(), "US-ASCII");
                                }
                                if (entry5 != null) {
                                    message += HexUtil.toHexString(entry5.getValue());
                                }
                            }
                            promptCallback.onPrompt(message);
                        } else {
                            reportError(19);
                        }
                    } catch (Exception e) {
                        reportError(19);
                    }
                }
            } else if (commandId == 1095384498176L) {
                if (lockCallback != null) {
                    lockCallback.onLock();
                }
            } else if (commandId == 1095384498177L) {
                if (powerOffCallback != null) {
                    powerOffCallback.onPowerOff();
                }
            } else if (commandId == 1095384563712L) {
                byte[] data = packet.getData();
                // BAD_BATTERY is the starting value. Bytes 0 to 5 map in turn to BAD, NEED_CHARGE,
                // LOW, NORMAL, HIGH and FULL. For example, 3 gives NORMAL_BATTERY, and an
                // out-of-range byte such as 9 keeps BAD_BATTERY.
                BatteryLevel level = BatteryLevel.BAD_BATTERY;
                if (data != null) {
                    Hashtable<String, TlvEntry> tlv = TlvParser.parse(packet.getData());
                    TlvEntry entry = tlv.get("FF54");
                    // Unlike the other branches, this one parses the payload before checking for a
                    // listener. A missing or wrong-length FF54 goes to reportError even when
                    // batteryCallback is null.
                    if (entry != null && entry.getValue() != null && entry.getValue().length == 1) {
                        byte bytes = entry.getValue()[0];
                        level = bytes == 0 ? BatteryLevel.BAD_BATTERY :
                                bytes == 1 ? BatteryLevel.NEED_CHARGE :
                                        bytes == 2 ? BatteryLevel.LOW_BATTERY :
                                                bytes == 3 ? BatteryLevel.NORMAL_BATTERY :
                                                        bytes == 4 ? BatteryLevel.HIGH_BATTERY :
                                                                bytes == 5 ? BatteryLevel.FULL_BATTERY : level;

                        if (batteryCallback != null) {
                            batteryCallback.onBatteryLevel(level);
                        }
                    } else {
                        reportError(19);
                    }
                } else {
                    reportError(19);
                }
            } else if (commandId == 1095401209856L) {
                // 无回调处理
            } else if (commandId == 1097565470720L) {
                if (powerResetCallback != null) {
                    powerResetCallback.onPowerReset();
                }
            } else if (commandId == 1097565536256L) {
                // FF48 is required. A null payload and a missing tag both become code 19, and
                // otherwise its raw value bytes are passed to onInput.
                TlvEntry confirmation = packet.getData() == null ? null : TlvParser.parse(packet.getData()).get("FF48");
                if (confirmation == null) {
                    reportError(19);
                } else if (inputCallback != null) {
                    inputCallback.onInput(confirmation.getValue());
                }
            } else if (commandId == 1095401275392L || commandId == 1095401340928L) {
                // 无回调处理
            } else if (commandId == 1095401406464L) {
                if (dismissCallback != null) {
                    dismissCallback.onDismiss();
                }
            } else if (commandId == 1095401472000L) {
                // 无回调处理
            } else if (commandId == 1095468384256L) {
                if (abortCallback != null) {
                    abortCallback.onAbort();
                }
            } else if (commandId == 1095468318720L) {
                // dispatchSignal checks outputCallback itself and needs tag FF5E.
                dispatchSignal(packet.getData());
            } else if (commandId == 1095468449792L) {
                if (startCallback != null) {
                    startCallback.onStarted();
                }
            } else if (commandId == 1097380921344L) {
                if (clearCallback != null) {
                    clearCallback.onClear();
                }
            } else if (commandId == 1097380986880L) {
                if (connectCallback != null) {
                    connectCallback.onConnected();
                }
            } else if (commandId == 1097381511168L) {
                if (swipeCallback != null) {
                    swipeCallback.onSwipe();
                }
            } else if (commandId == 1097381052416L) {
                if (timeoutCallback != null) {
                    timeoutCallback.onTimeout();
                }
            } else if (commandId == 1097381117952L) {
                if (insertCallback != null) {
                    insertCallback.onInsert();
                }
            } else if (commandId == 1097381183488L) {
                if (disconnectCallback != null) {
                    disconnectCallback.onDisconnected();
                }
            } else if (commandId == 1097381249024L) {
                if (unlockCallback != null) {
                    unlockCallback.onUnlock();
                }
            } else if (commandId == 1097381380096L) {
                if (pinRequestCallback != null) {
                    pinRequestCallback.onPinRequest();
                }
            } else if (commandId == 1097381445632L) {
                if (keyDataCallback != null) {
                    keyDataCallback.onKeyData(packet.getData());
                }
            } else if (commandId == 1097381969920L) {
                if (batteryStatusCallback != null) {
                    // This branch and the batteryInfoCallback branch below decode the same FF71
                    // rules into an AidSelection. Candidate AIDs are set to null in every outcome.
                    AidSelection aidSelection = new AidSelection();
                    if (packet.getData() == null) {
                        reportError(19);
                    } else {
                        Hashtable<String, TlvEntry> tlvCollection = TlvParser.parse(packet.getData());
                        TlvEntry tlvEntry = tlvCollection.get("FF71");
                        if (tlvEntry != null && tlvEntry.getValue() != null && tlvEntry.getValue().length == 1) {
                            if (tlvEntry.getValue()[0] == (byte) 0xA0) {
                                // Byte 0xA0 counts as a completed selection only when FF71 is the
                                // only tag in the reply. For example, tags {FF71} give
                                // SELECT_COMPLETE, while {FF71 plus any other tag} give
                                // SELECT_MANUAL.
                                if (tlvCollection.keySet().size() == 1) {
                                    aidSelection.setSelectType(SelectType.SELECT_COMPLETE);
                                    aidSelection.setCandidateAids(null);
                                } else {
                                    aidSelection.setSelectType(SelectType.SELECT_MANUAL);
                                    aidSelection.setCandidateAids(null);
                                }
                                batteryStatusCallback.onBatteryStatus(aidSelection);
                            } else if (tlvEntry.getValue()[0] == (byte) 0xFE) {//fallback交易
                                aidSelection.setSelectType(SelectType.IC_CARD_FALLBACK);
                                aidSelection.setCandidateAids(null);
                                batteryStatusCallback.onBatteryStatus(aidSelection);
                            } else if (tlvEntry.getValue()[0] == (byte) 0xFF) {
                                // FF71 byte 0xFF maps to code 20. Any other byte outside 0xA0 and
                                // 0xFE, or an FF71 that is not exactly one byte long, maps to code
                                // 19.
                                reportError(20);
                            } else {
                                reportError(19);
                            }
                        } else {
                            reportError(19);
                        }
                    }
                }
            } else if (commandId == 1097382035456L) {
                if (batteryInfoCallback != null) {
                    AidSelection aidSelection = new AidSelection();
                    if (packet.getData() == null) {
                        reportError(19);
                    } else {
                        // These rules match the batteryStatusCallback branch exactly. They differ
                        // only in the listener and method that receive the AidSelection.
                        Hashtable<String, TlvEntry> tlvCollection = TlvParser.parse(packet.getData());
                        TlvEntry tlvEntry = tlvCollection.get("FF71");
                        if (tlvEntry != null && tlvEntry.getValue() != null && tlvEntry.getValue().length == 1) {
                            if (tlvEntry.getValue()[0] == (byte) 0xA0) {
                                if (tlvCollection.keySet().size() == 1) {
                                    aidSelection.setSelectType(SelectType.SELECT_COMPLETE);
                                    aidSelection.setCandidateAids(null);
                                } else {
                                    aidSelection.setSelectType(SelectType.SELECT_MANUAL);
                                    aidSelection.setCandidateAids(null);
                                }
                                batteryInfoCallback.onBatteryInfo(aidSelection);
                            } else if (tlvEntry.getValue()[0] == (byte) 0xFE) {//fallback交易
                                aidSelection.setSelectType(SelectType.IC_CARD_FALLBACK);
                                aidSelection.setCandidateAids(null);
                                batteryInfoCallback.onBatteryInfo(aidSelection);
                            } else if (tlvEntry.getValue()[0] == (byte) 0xFF) {
                                reportError(20);
                            } else {
                                reportError(19);
                            }
                        } else {
                            reportError(19);
                        }
                    }
                }
            } else if (commandId == 1097382100992L) {
                if (insertResponseCallback != null) {
                    // The TrackData object is filled step by step. It reaches the listener only
                    // when FF71 is 0xA0 and all required tags are present, or when FF71 is 0xFE.
                    TrackData trackData = new TrackData();
                    if (packet.getData() == null) {
                        reportError(19);
                    } else {
                        Hashtable<String, TlvEntry> tlvCollection = TlvParser.parse(packet.getData());
                        TlvEntry tlvEntry = tlvCollection.get("FF71");
                        if (tlvEntry != null && tlvEntry.getValue() != null && tlvEntry.getValue().length == 1) {
                            if (tlvEntry.getValue()[0] == (byte) 0xA0) {
                                AuthType authType = null;
                                String str = null;
                                if (packet.getData() != null) {
                                    TlvEntry tlv6C = tlvCollection.get("FF6C");
                                    // FF6C must be exactly one byte: 0x01 means online PIN, 0x02
                                    // offline PIN and 0x05 credential authentication. Any other
                                    // value, length or absence returns right after reporting code
                                    // 19.
                                    if (tlv6C != null && tlv6C.getValue() != null && tlv6C.getValue().length == 1) {
                                        if (tlv6C.getValue()[0] == (byte) 0x01) {
                                            authType = AuthType.ONLINE_PIN_AUTH;
                                        } else if (tlv6C.getValue()[0] == (byte) 0x02) {
                                            authType = AuthType.OFFLINE_PIN_AUTH;
                                        } else if (tlv6C.getValue()[0] == (byte) 0x05) {
                                            authType = AuthType.CREDENTIAL_AUTH;
                                        } else {
                                            reportError(19);
                                            return;
                                        }
                                    } else {
                                        reportError(19);
                                        return;
                                    }
                                    TlvEntry tlv03 = tlvCollection.get("FF03");
                                    TlvEntry tlv5F34 = tlvCollection.get("5F34");
                                    TlvEntry tlv57 = tlvCollection.get("57");
                                    // Tag 57 is optional. When it is present, its bytes are copied
                                    // and converted with HexUtil.toTrackString into track 2. When
                                    // it is absent, track 2 stays unset.
                                    if (tlv57 != null && tlv57.getValue() != null) {
                                        byte[] track2Data = new byte[tlv57.getValue().length];
                                        System.arraycopy(tlv57.getValue(), 0, track2Data, 0, tlv57.getValue().length);
                                        trackData.setTrack2(HexUtil.toTrackString(track2Data));
                                    }
                                    // A missing 5F34 sets track 3 to the literal "000". A present
                                    // tag is decoded as ASCII in full.
                                    if (tlv5F34 == null) {
                                        trackData.setTrack3("000");
                                    } else {
                                        String track3;
                                        try {
                                            track3 = new String(tlv5F34.getValue(), "US-ASCII");
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                            reportError(19);
                                            track3 = null;
                                        }
                                        trackData.setTrack3(track3);
                                    }
                                    TlvEntry tlv5F24 = tlvCollection.get("5F24");
                                    if (tlv5F24 != null) {
                                        if (tlv5F24.getValue() != null) {
                                            try {
                                                // Only the first four characters of the GBK-decoded
                                                // 5F24 value are kept. A shorter value throws inside
                                                // substring; that exception is swallowed and the expiry
                                                // stays unset.
                                                String expiryDate = new String(tlv5F24.getValue(), "gbk");
                                                if (expiryDate != null) {
                                                    expiryDate = expiryDate.substring(0, 4);
                                                }
                                                trackData.setExpiryDate(expiryDate);
                                            } catch (Exception e) {
                                            }
                                        }
                                    }
                                    // FF03 is checked only after track 2, track 3 and expiry have
                                    // been filled. Its absence still discards that work and
                                    // reports code 19 without calling the listener.
                                    if (tlv03 == null) {
                                        reportError(19);
                                        return;
                                    }

                                    try {
                                        str = new String(tlv03.getValue(), "US-ASCII");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                        reportError(19);
                                    }
                                    // The auth type from FF6C and the ASCII text of FF03 as track
                                    // 1 are set last. The filled object is then delivered in a
                                    // single onInsertResponse call.
                                    trackData.setAuthType(authType);
                                    trackData.setTrack1(str);
                                    insertResponseCallback.onInsertResponse(trackData);
                                } else {
                                    reportError(19);
                                }
                            } else if (tlvEntry.getValue()[0] == (byte) 0xFE) {//fallback交易
                                // The fallback result carries only the auth type IC_FALL_BACK. No
                                // TLV tags beyond FF71 are read for it, so every track field stays
                                // unset.
                                trackData.setAuthType(AuthType.IC_FALL_BACK);
                                insertResponseCallback.onInsertResponse(trackData);
                            } else if (tlvEntry.getValue()[0] == (byte) 0xFF) {
                                reportError(20);
                            } else {
                                reportError(19);
                            }
                        } else {
                            reportError(19);
                        }
                    }
                }
            } else if (commandId == 1097382166528L) {
                if (swipeResponseCallback != null) {
                    OnlineResult onlineResult = new OnlineResult();
                    if (packet.getData() == null) {
                        reportError(19);
                    } else {
                        Hashtable<String, TlvEntry> tlvCollection = TlvParser.parse(packet.getData());
                        TlvEntry tlvEntry = tlvCollection.get("FF71");
                        if (tlvEntry != null && tlvEntry.getValue() != null && tlvEntry.getValue().length == 1) {
                            // FF71 must be a single byte. 0x00 and 0x02 need FF56 data, 0x01 is
                            // delivered with no data, 0xA0 and other unlisted bytes give code 19,
                            // and 0xFF gives code 20.
                            if (tlvEntry.getValue()[0] == (byte) 0x00) {//认证成功
                                //result
                                Decision result = Decision.APPROVE;
                                //data
                                TlvEntry tlv56 = tlvCollection.get("FF56");
                                if (tlv56 != null && tlv56.getValue() != null && tlv56.getValue().length > 0) {
                                    //去掉tag头，跳过1个字节
                                    byte[] data = new byte[tlv56.getValue().length - 1];
                                    System.arraycopy(tlv56.getValue(), 1, data, 0, tlv56.getValue().length - 1);
                                    onlineResult.setDecision(result);
                                    onlineResult.setData(data);
                                    swipeResponseCallback.onSwipeResponse(onlineResult);
                                } else {
                                    reportError(19);
                                }
                            } else if (tlvEntry.getValue()[0] == (byte) 0x01) {//认证失败
                                // A denial result carries no data. Any FF56 tag in this reply is
                                // ignored, and the decision alone is delivered.
                                onlineResult.setDecision(Decision.DENIAL);
                                swipeResponseCallback.onSwipeResponse(onlineResult);
                            } else if (tlvEntry.getValue()[0] == (byte) 0x02) {//需要联机处理
                                Decision result = Decision.ONLINE_REQUEST;
                                //data
                                TlvEntry tlv56 = tlvCollection.get("FF56");
                                if (tlv56 != null && tlv56.getValue() != null && tlv56.getValue().length > 0) {
                                    //去掉tag头，跳过1个字节
                                    byte[] data = new byte[tlv56.getValue().length - 1];
                                    System.arraycopy(tlv56.getValue(), 1, data, 0, tlv56.getValue().length - 1);
                                    onlineResult.setDecision(result);
                                    onlineResult.setData(data);
                                    swipeResponseCallback.onSwipeResponse(onlineResult);
                                } else {
                                    reportError(19);
                                }
                            } else if (tlvEntry.getValue()[0] == (byte) 0xA0) {
                                // 0xA0 is not a valid outcome for this command and is reported as
                                // code 19, even though other commands accept 0xA0 as success.
                                reportError(19);
                            } else if (tlvEntry.getValue()[0] == (byte) 0xFF) {
                                reportError(20);
                            } else {
                                reportError(19);
                            }
                        } else {
                            reportError(19);
                        }
                    }
                }

            } else if (commandId == 1097382232064L) {
                if (pinResponseCallback != null) {
                    CardResult cardResult = new CardResult();
                    if (packet.getData() == null) {
                        reportError(19);
                    } else {
                        Hashtable<String, TlvEntry> tlvCollection = TlvParser.parse(packet.getData());
                        TlvEntry tlvEntry = tlvCollection.get("FF71");
                        if (tlvEntry != null && tlvEntry.getValue() != null && tlvEntry.getValue().length == 1) {
                            // Only 0x00 and 0x01 need FF56 data. Here the first byte is dropped
                            // the same way as for the online result, so a 3-byte value gives 2
                            // bytes.
                            if (tlvEntry.getValue()[0] == (byte) 0x00) {
                                //result
                                AcDecision result = AcDecision.AC_APPROVE;
                                //data
                                TlvEntry tlv56 = tlvCollection.get("FF56");
                                if (tlv56 != null && tlv56.getValue() != null && tlv56.getValue().length > 0) {
                                    //去掉tag头，跳过1个字节
                                    byte[] data = new byte[tlv56.getValue().length - 1];
                                    System.arraycopy(tlv56.getValue(), 1, data, 0, tlv56.getValue().length - 1);
                                    cardResult.setResult(result);
                                    cardResult.setData(data);
                                    pinResponseCallback.onPinResponse(cardResult);
                                } else {
                                    reportError(19);
                                }
                            } else if (tlvEntry.getValue()[0] == (byte) 0x01) {
                                //result
                                AcDecision result = AcDecision.AC_DENIAL;
                                //data
                                TlvEntry tlv56 = tlvCollection.get("FF56");
                                if (tlv56 != null && tlv56.getValue() != null && tlv56.getValue().length > 0) {
                                    //去掉tag头，跳过1个字节
                                    byte[] data = new byte[tlv56.getValue().length - 1];
                                    System.arraycopy(tlv56.getValue(), 1, data, 0, tlv56.getValue().length - 1);
                                    cardResult.setResult(result);
                                    cardResult.setData(data);
                                    pinResponseCallback.onPinResponse(cardResult);
                                } else {
                                    reportError(19);
                                }
                            } else {
                                // Every other FF71 byte, 0xFF included, gives IC_TRADE_FAILED with
                                // no data. This differs from the other branches, where 0xFF
                                // becomes code 20.
                                cardResult.setResult(AcDecision.IC_TRADE_FAILED);
                                pinResponseCallback.onPinResponse(cardResult);
                            }
                        } else {
                            reportError(19);
                        }
                    }
                }
            } else if (commandId == 1097382297600L) {
                if (beepCallback != null) {
                    beepCallback.onBeep();
                }
            } else if (commandId == 1097531982080L) {
                if (displayCallback != null) {
                    displayCallback.onDisplay();
                }
            } else if (commandId == 1097531982336L) {
                if (keyLoadCallback != null) {
                    keyLoadCallback.onKeyLoaded();
                }
            } else if (commandId == 1097531982592L) {
                if (cardReadyCallback != null) {
                    cardReadyCallback.onCardReady();
                }
            } else if (commandId == 1097532039424L) {
                if (waitCallback != null) {
                    waitCallback.onWait();
                }
            } else if (commandId == 1097532043520L) {
                if (retryCallback != null) {
                    retryCallback.onRetry();
                }
            } else if (commandId == 1097531982593L) {
                if (buzzerCallback != null) {
                    buzzerCallback.onBuzzer();
                }
            } else if (commandId == 1097532047360L) {
                if (rawDataCallback != null) {
                    if (packet.getData() != null) {
                        Hashtable<String, TlvEntry> tlv = TlvParser.parse(packet.getData());
                        TlvEntry tagFF0E = tlv.get("FF0E");
                        if (tagFF0E != null) {
                            rawDataCallback.onRawData(tagFF0E.getValue());
                        } else {
                            reportError(19);
                        }
                    } else {
                        reportError(19);
                    }
                }
            } else if (commandId == 1097532309504L) {
                if (tagMapCallback != null) {
                    byte[] data = packet.getData();
                    if (data != null) {
                        // A plain HashMap keyed by the first tag byte. Two entries whose tags
                        // start with the same byte overwrite each other, and the last one wins.
                        Map<Byte, String> map = new HashMap<>();
                        ByteArrayInputStream pureData = new ByteArrayInputStream(data);
                        try {
                            // The loop ends only when parseNext throws TlvEndException. That
                            // exception is caught silently, and the map built up to that point is
                            // delivered.
                            while (true) {
                                TlvEntry p = TlvParser.parseNext(pureData);
                                // Only p.getTag()[0] forms the key, so multi-byte tags lose their
                                // trailing bytes. Values are stored as upper-case hex, so {0x0a,
                                // 0xff} becomes "0AFF".
                                map.put(p.getTag()[0], HexUtil.toHexString(p.getValue()).toUpperCase());
                            }
                        } catch (TlvEndException e) {
                        }
                        tagMapCallback.onTagMap(map);
                    } else {
                        reportError(19);
                    }
                }
            } else if (commandId == 1097532112896L) {
                if (apduCallback != null) {
                    // 确保数据不为空.
                    if (packet.getData() != null) {
                        // FF07 is required. Its raw value is passed to onApdu without being
                        // decoded.
                        Hashtable<String, TlvEntry> tlv = TlvParser.parse(packet.getData());
                        TlvEntry tagFF07 = tlv.get("FF07");
                        if (tagFF07 != null) {
                            apduCallback.onApdu(tagFF07.getValue());
                        } else {
                            reportError(19);
                        }
                    } else {
                        reportError(19);
                    }
                }
            } else if (commandId == 1097532178688L) {
                // Each helper call below checks its own listener for null. The helpers report code
                // 19 when a required tag is missing.
                dispatchDisplayInfo(packet.getData());
            } else if (commandId == 1097532178432L) {
                dispatchEmvParams(packet.getData());
            } else if (commandId == 1097532178944L) {
                dispatchPrompt(packet.getData());
            } else if (commandId == 1097532244224L) {
                dispatchAmount(packet.getData());
            } else if (commandId == 1097532243968L) {
                dispatchOperatorId(packet.getData());
            } else if (commandId == 1097532178432L) {
                dispatchEmvParams(packet.getData());
            } else if (commandId == 1097548693504L) {
                if (masterKeyCallback != null) {
                    if (packet.getData() != null && packet.getData().length > 0) {
                        // The first payload byte is compared with -1, which is 0xFF. 0xFF means no
                        // master key; any other byte, such as 0x03, is passed on boxed as the key
                        // state's value.
                        if (-1 != packet.getData()[0]) {
                            masterKeyCallback.onMasterKey(MasterKeyState.HAS_MATERKEY, Byte.valueOf(packet.getData()[0]));
                        } else {
                            masterKeyCallback.onMasterKey(MasterKeyState.NO_MASTERKEY, null);
                        }
                    } else {
                        reportError(19);
                    }
                }
            } else if (commandId == 1097548759040L) {
                if (resultCallback != null) {
                    // resultCallback and infoCallback both receive the undecoded payload, which
                    // may be null.
                    resultCallback.onData(packet.getData());
                }
            } else if (commandId == 1097548824576L) {
                if (ejectCallback != null) {
                    ejectCallback.onEject();
                }
            } else if (commandId == 1097548890112L) {
                if (infoCallback != null) {
                    infoCallback.onData(packet.getData());
                }
            } else if (commandId == 1097548955648L) {
                if (keypadCallback != null) {
                    keypadCallback.onKeypad();
                }
            } else if (commandId == 1097532043008L) {
                if (responseBytesCallback != null) {
                    // 确保数据不为空.
                    if (packet.getData() != null) {
                        // FF75 is required. Its raw value goes to onResponseBytes.
                        Hashtable<String, TlvEntry> tlv = TlvParser.parse(packet.getData());
                        TlvEntry tagFF75 = tlv.get("FF75");
                        if (tagFF75 != null) {
                            responseBytesCallback.onResponseBytes(tagFF75.getValue());
                        } else {
                            reportError(19);
                        }
                    } else {
                        reportError(19);
                    }
                }
            } else if (commandId == -255L) {
                if (ledCallback != null) {
                    ledCallback.onLed();
                }
            } else if (commandId == 1095501873152L) {
                // dispatchText looks for tag FF35 before it checks whether versionCallback is set.
                dispatchText(packet.getData());
            }
        }
    }

    /**
     * Only reached from dispatchResponse after a 0x9000 status. Nothing is parsed when
     * tradeResultCallback is null.
     */
    private void dispatchCardInfo(byte[] data) {
        if (tradeResultCallback != null) {
            Hashtable<String, TlvEntry> tlv = TlvParser.parse(data);
            TlvEntry tagFF2F = tlv.get("FF2F".toUpperCase());
            if (tagFF2F == null) {
                reportError(19);
            } else {
                DeviceCapabilities capabilities = null;
                // The raw FF2F value is handed to the DeviceCapabilities constructor. Any decoding
                // of the capability bytes happens there, not in this class.
                capabilities = new DeviceCapabilities(tagFF2F.getValue());
                tradeResultCallback.onTradeResult(capabilities);
            }
        }
    }

    /**
     * FF5E is required. Its raw value is handed to outputCallback.onOutput.
     */
    private void dispatchSignal(byte[] data) {
        if (outputCallback != null) {
            Hashtable<String, TlvEntry> tlv = TlvParser.parse(data);
            TlvEntry tagFF5E = tlv.get("FF5E".toUpperCase());
            if (tagFF5E == null) {
                reportError(19);
            } else {
                outputCallback.onOutput(tagFF5E.getValue());
            }
        }
    }

    /**
     * All three tags are required and are read in the order FF0B, FF0C, FF0D. The first missing
     * one reports code 19 and returns, so no partial result is delivered.
     */
    private void dispatchEmvParams(byte[] data) {
        if (trackDataCallback != null) {
            Hashtable<String, TlvEntry> tlv = TlvParser.parse(data);
            try {
                String tradeDate = null;
                TlvEntry entry = tlv.get("FF0B".toUpperCase());
                if (entry == null) {
                    reportError(19);
                    return;
                }
                tradeDate = new String(entry.getValue(), "US-ASCII");
                String formattedAmount = null;
                entry = tlv.get("FF0C".toUpperCase());
                if (entry == null) {
                    reportError(19);
                    return;
                }
                formattedAmount = new String(entry.getValue(), "US-ASCII");
                String createDate = null;
                entry = tlv.get("FF0D".toUpperCase());
                if (entry == null) {
                    reportError(19);
                    return;
                }
                createDate = new String(entry.getValue(), "US-ASCII");
                // The three ASCII strings are passed to onTrackData positionally: FF0B first, FF0C
                // second, FF0D third.
                trackDataCallback.onTrackData(tradeDate, formattedAmount, createDate);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                reportError(19);
            }
        }
    }

    /**
     * Each of FF23, FF24 and FF25 is optional and is decoded as a BCD string over its full length.
     * An absent tag leaves its argument null.
     */
    private void dispatchDisplayInfo(byte[] data) {
        if (cardInfoCallback != null) {
            Hashtable<String, TlvEntry> tlv = TlvParser.parse(data);
            String cardNo = null, tradeDate = null, tradeTime = null;
            try {
                TlvEntry cardNoEntry = tlv.get("FF23".toUpperCase());
                if (cardNoEntry != null) {
                    cardNo = BcdUtil.toBcdString(cardNoEntry.getValue(), cardNoEntry.getValue().length);
                }
                TlvEntry dateEntry = tlv.get("FF24".toUpperCase());
                if (dateEntry != null) {
                    tradeDate = BcdUtil.toBcdString(dateEntry.getValue(), dateEntry.getValue().length);
                }
                TlvEntry timeEntry = tlv.get("FF25".toUpperCase());
                if (timeEntry != null) {
                    tradeTime = BcdUtil.toBcdString(timeEntry.getValue(), timeEntry.getValue().length);
                }
                // Only a reply with none of the three tags counts as an error. For example, a
                // reply with just FF24 calls onCardInfo(null, date, null).
                if (cardNoEntry == null && dateEntry == null && timeEntry == null) {
                    reportError(19);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                reportError(19);
                return;
            }
            cardInfoCallback.onCardInfo(cardNo, tradeDate, tradeTime);
        }
    }

    /**
     * FF24 is required and converted as BCD. Its absence or any decoding exception reports code
     * 19, and otherwise the string goes to posIdCallback.onPosId.
     */
    private void dispatchPrompt(byte[] data) {
        if (posIdCallback != null) {
            String date = null;
            Hashtable<String, TlvEntry> tlv = TlvParser.parse(data);
            try {
                TlvEntry entry = tlv.get("FF24".toUpperCase());
                if (entry != null) {
                    date = BcdUtil.toBcdString(entry.getValue(), entry.getValue().length);
                }
                if (entry == null) {
                    reportError(19);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                reportError(19);
                return;
            }
            posIdCallback.onPosId(date);
        }
    }

    /**
     * FF0F is required. Its whole value is converted as BCD into the serial string.
     */
    private void dispatchAmount(byte[] data) {
        if (serialCallback != null) {
            Hashtable<String, TlvEntry> tlv = TlvParser.parse(data);
            TlvEntry entry = tlv.get("FF0F".toUpperCase());
            if (entry == null) {
                reportError(19);
                return;
            }
            // Unlike the other BCD helpers, this one has no try block, so an exception from
            // toBcdString propagates to the caller.
            String sn = BcdUtil.toBcdString(entry.getValue(), entry.getValue().length);
            serialCallback.onSerial(sn);
        }
    }

    /**
     * FF03 is required. Its value is decoded as ASCII and delivered through modelCallback.onModel.
     */
    private void dispatchOperatorId(byte[] data) {
        if (modelCallback != null) {
            try {
                Hashtable<String, TlvEntry> tlv = TlvParser.parse(data);
                TlvEntry entry = tlv.get("FF03".toUpperCase());
                if (entry == null) {
                    reportError(19);
                    return;
                }
                String oId = null;
                oId = new String(entry.getValue(), "US-ASCII");
                modelCallback.onModel(oId);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                reportError(19);
            }
        }
    }

    private void dispatchText(byte[] data) {
        Hashtable<String, TlvEntry> tlv = TlvParser.parse(data);
        TlvEntry entry = tlv.get("FF35".toUpperCase());
        // The tag check runs before the listener check. A missing FF35 therefore goes to
        // reportError, whose version branch also needs versionCallback to be set.
        if (entry == null) {
            reportError(19);
            return;
        }
        if (versionCallback == null) {
            return;
        }
        // A zero-length FF35 value is delivered as an empty string without calling the BCD
        // converter. Any longer value is converted over its full length.
        if (entry.getValue().length == 0) {
            versionCallback.onVersion("");
        } else {
            String cardRandom = BcdUtil.toBcdString(entry.getValue(), entry.getValue().length);
            versionCallback.onVersion(cardRandom);
        }
    }

    /**
     * Builds the ErrorInfo without reporting any error. Each ASCII tag that is absent leaves its
     * field untouched, and the object is returned either way.
     */
    private ErrorInfo parseDeviceInfo(byte[] rawBuffer) {
        ErrorInfo response = new ErrorInfo();
        Hashtable<String, TlvEntry> tlvDataObjects = TlvParser.parse(rawBuffer);
        TlvEntry tlvdo = null;
        // Nine tags are read in this order as ASCII strings: FF21, FF22, FF26, FF27, FF28, FF2A,
        // FF76, FF29, FF1E. A decoding failure on one is only printed and does not stop the
        // others.
        tlvdo = tlvDataObjects.get("FF21".toUpperCase());
        if (tlvdo != null) {
            try {
                response.tag21 = new String(tlvdo.getValue(), "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        tlvdo = tlvDataObjects.get("FF22".toUpperCase());
        if (tlvdo != null) {
            try {
                response.tag22 = new String(tlvdo.getValue(), "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        tlvdo = tlvDataObjects.get("FF26".toUpperCase());
        if (tlvdo != null) {
            try {
                response.tag26 = new String(tlvdo.getValue(), "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        tlvdo = tlvDataObjects.get("FF27".toUpperCase());
        if (tlvdo != null) {
            try {
                response.tag27 = new String(tlvdo.getValue(), "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        tlvdo = tlvDataObjects.get("FF28".toUpperCase());
        if (tlvdo != null) {
            try {
                response.tag28 = new String(tlvdo.getValue(), "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        tlvdo = tlvDataObjects.get("FF2A".toUpperCase());
        if (tlvdo != null) {
            try {
                response.tag2A = new String(tlvdo.getValue(), "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        tlvdo = tlvDataObjects.get("FF76".toUpperCase());
        if (tlvdo != null) {
            try {
                response.tag76 = new String(tlvdo.getValue(), "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        tlvdo = tlvDataObjects.get("FF29".toUpperCase());
        if (tlvdo != null) {
            try {
                response.tag29 = new String(tlvdo.getValue(), "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        tlvdo = tlvDataObjects.get("FF1E".toUpperCase());
        if (tlvdo != null) {
            try {
                response.tag1E = new String(tlvdo.getValue(), "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // FF69 and FF6A are kept as raw byte arrays with no text decoding.
        tlvdo = tlvDataObjects.get("FF69");
        if (tlvdo != null) {
            response.tag69 = tlvdo.getValue();
        }
        tlvdo = tlvDataObjects.get("FF6A");
        if (tlvdo != null) {
            response.tag6A = tlvdo.getValue();
        }
        return response;
    }

    /**
     * 创建命令构造器.
     *
     * @return 命令构造器
     */
    protected CommandFactory createCommandBuilder() {
        // The override point for subclasses that need a different frame builder. It runs from the
        // field initializer of commandBuilder, during construction.
        return new CommandFactory();
    }
}
