/*
 * Builds the command objects sent to the card reader, and wraps response parsing in the other
 * direction. Every builder fills a fresh CommParameter with CLA 0xFF and Le 0, then chooses INS,
 * P1 and P2 for its operation. Most builders put a TLV encoding in the data field. That encoding
 * comes either from a parameter object's toPacketList or from TlvEntry items assembled here and
 * passed to TlvParser.encode. The factory holds no state, so its methods can be called in any
 * order and each result is independent. parseFrame hands raw bytes to BasicResponsePacket.
 */
package com.landicorp.device.comm;

import com.landicorp.card.protocol.BasicResponsePacket;
import com.landicorp.device.comm.Command;
import com.landicorp.card.protocol.CardParams;
import com.landicorp.card.protocol.CredentialAuth;
import com.landicorp.card.protocol.DeviceParams;
import com.landicorp.card.protocol.DisplayCommand;
import com.landicorp.card.protocol.IssuerResponse;
import com.landicorp.card.protocol.KeyConfig;
import com.landicorp.card.protocol.KeyParams;
import com.landicorp.card.protocol.PosException;
import com.landicorp.card.protocol.RawCommandParams;
import com.landicorp.card.protocol.TransactionData;
import com.landicorp.device.util.BcdUtil;
import com.landicorp.device.util.TlvEntry;
import com.landicorp.device.util.TlvParser;
import com.landicorp.device.comm.protocol.DolType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class CommandFactory
{
  /**
   * Returns a new packet filled in by parseResponse; handling of short or malformed frames is left
   * to that method.
   */
  public BasicResponsePacket parseFrame(byte[] paramArrayOfByte)
  {
    BasicResponsePacket localBasicResponsePacket = new BasicResponsePacket();
    localBasicResponsePacket.parseResponse(paramArrayOfByte);
    return localBasicResponsePacket;
  }

  /**
   * Header-only command FF 00 04 00 with null data.
   */
  public CommParameter buildInitCommand()
  {
    CommParameter localCommand = new CommParameter();
    localCommand.setCla((byte)-1);
    localCommand.setIns((byte)0);
    localCommand.setP1((byte)4);
    localCommand.setP2((byte)0);
    localCommand.setData(null);
    localCommand.setLe((byte)0);
    return localCommand;
  }

  /**
   * Header FF 00 05 01; the data depends on paramInt1, and for any value other than 0, 3 or 4 no
   * setData call is made.
   */
  public CommParameter buildSelectCommand(int paramInt1, int paramInt2)
  {
    CommParameter localCommand = new CommParameter();
    localCommand.setCla((byte)-1);
    localCommand.setIns((byte)0);
    localCommand.setP1((byte)5);
    localCommand.setP2((byte)1);
    localCommand.setLe((byte)0);
    if (paramInt1 == 0)
      localCommand.setData(BcdUtil.hexToBytes("FF2DFF02"));
    if (paramInt1 == 3)
      localCommand.setData(BcdUtil.hexToBytes("FF78"));
    if (paramInt1 == 4)
      localCommand.setData(BcdUtil.hexToBytes("FF40"));
    return localCommand;
  }

  /**
   * Concatenates the serialized display commands into one FF12 value, adds FF11 holding the low
   * byte of paramInt, and wraps the encoded TLV in header FF 0B 03 00. An empty list still yields
   * an FF12 entry with an empty value.
   */
  public CommParameter buildTlvCommand(int paramInt, ArrayList<DisplayCommand> paramArrayList)
    throws PosException
  {
    ArrayList<TlvEntry> localArrayList = new ArrayList<TlvEntry>();
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
    Iterator<DisplayCommand> localIterator = paramArrayList.iterator();
    while (localIterator.hasNext())
    {
      DisplayCommand localDisplayCommand = localIterator.next();
      try
      {
        // An IOException here is printed and rethrown as PosException(1), so callers only see the
        // checked PosException.
        localByteArrayOutputStream.write(localDisplayCommand.toBytes());
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
        throw new PosException(1);
      }
    }
    // FF12 is added before FF11, so the encoded data carries them in that order; the byte cast on
    // the next line turns paramInt 0x1FF into 0xFF.
    localArrayList.add(new TlvEntry("FF12", localByteArrayOutputStream.toByteArray()));
    localArrayList.add(new TlvEntry("FF11", new byte[] { (byte)paramInt }));
    byte[] arrayOfByte = TlvParser.encode(localArrayList);
    CommParameter localCommand = new CommParameter();
    localCommand.setCla((byte)-1);
    localCommand.setIns((byte)11);
    localCommand.setP1((byte)3);
    localCommand.setP2((byte)0);
    localCommand.setData(arrayOfByte);
    localCommand.setLe((byte)0);
    return localCommand;
  }

  /**
   * Header FF 8A 04 01 (-118 is 0x8A as a byte); the data is the TLV encoding of the key config's
   * packet list.
   */
  public CommParameter buildQueryCommand(KeyConfig paramKeyConfig)
  {
    CommParameter localCommand = new CommParameter();
    localCommand.setCla((byte)-1);
    localCommand.setIns((byte)-118);
    localCommand.setP1((byte)4);
    localCommand.setP2((byte)1);
    localCommand.setData(TlvParser.encode(paramKeyConfig.toPacketList()));
    localCommand.setLe((byte)0);
    return localCommand;
  }

  /**
   * Uses the same INS 0x8A as the query command but P1 5 and P2 0, and carries the key parameters
   * as TLV.
   */
  public CommParameter buildWriteCommand(KeyParams paramKeyParams)
  {
    CommParameter localCommand = new CommParameter();
    localCommand.setCla((byte)-1);
    localCommand.setIns((byte)-118);
    localCommand.setP1((byte)5);
    localCommand.setP2((byte)0);
    localCommand.setData(TlvParser.encode(paramKeyParams.toPacketList()));
    localCommand.setLe((byte)0);
    return localCommand;
  }

  /**
   * Builds FF 81 07 00 with two TLV entries: FF55 holds the mode byte, and FF56 holds a count byte
   * followed by the hex-decoded concatenation of the list. For example, entries "0102" and "03"
   * join to "010203", so FF56 holds 02 01 02 03.
   */
  public CommParameter buildPinCommand(DolType paramPinParams, List<String> paramList)
  {
    StringBuilder localStringBuilder = new StringBuilder();
    for (int i = 0; i < paramList.size(); i++)
      localStringBuilder.append((String)paramList.get(i));
    CommParameter localCommand = new CommParameter();
    localCommand.setCla((byte)-1);
    localCommand.setIns((byte)-127);
    localCommand.setP1((byte)7);
    localCommand.setP2((byte)0);
    ArrayList<TlvEntry> localArrayList = new ArrayList<TlvEntry>();
    localArrayList.add(new TlvEntry("FF55", new byte[] { paramPinParams.getMode() }));
    // count byte followed by the concatenated entries
    byte[] arrayOfByte1 = { (byte)(-1 & paramList.size()) };
    // The strings are joined before decoding, so FF56 carries one decoded run rather than separate
    // values. The count byte above is the size masked to 8 bits, so 256 entries would encode as 0.
    byte[] arrayOfByte2 = BcdUtil.hexToBytes(localStringBuilder.toString());
    byte[] arrayOfByte3 = new byte[arrayOfByte1.length + arrayOfByte2.length];
    System.arraycopy(arrayOfByte1, 0, arrayOfByte3, 0, arrayOfByte1.length);
    System.arraycopy(arrayOfByte2, 0, arrayOfByte3, arrayOfByte1.length, arrayOfByte2.length);
    localArrayList.add(new TlvEntry("FF56", arrayOfByte3));
    localCommand.setData(TlvParser.encode(localArrayList));
    localCommand.setLe((byte)0);
    return localCommand;
  }

  /**
   * Throws IllegalArgumentException for a null params object or a null CLA, INS or data, before
   * any array is sized. The raw CLA and INS become the first two data bytes, followed by the data.
   * For example, CLA 0x80, INS 0x20 and three data bytes give the five-byte field 80 20 xx xx xx
   * under header FF 8A 01 F1 (-15 is 0xF1).
   */
  public CommParameter buildKeyCommand(RawCommandParams paramRawCommandParams)
  {
    if ((paramRawCommandParams == null) || (paramRawCommandParams.getCla() == null) || (paramRawCommandParams.getIns() == null) || (paramRawCommandParams.getData() == null))
      throw new IllegalArgumentException();
    byte[] arrayOfByte = new byte[2 + paramRawCommandParams.getData().length];
    arrayOfByte[0] = paramRawCommandParams.getCla().byteValue();
    arrayOfByte[1] = paramRawCommandParams.getIns().byteValue();
    System.arraycopy(paramRawCommandParams.getData(), 0, arrayOfByte, 2, paramRawCommandParams.getData().length);
    CommParameter localCommand = new CommParameter();
    localCommand.setCla((byte)-1);
    localCommand.setIns((byte)-118);
    localCommand.setP1((byte)1);
    localCommand.setP2((byte)-15);
    localCommand.setData(arrayOfByte);
    localCommand.setLe((byte)0);
    return localCommand;
  }

  /**
   * Header FF 8A 02 00, with the card parameters as TLV.
   */
  public CommParameter buildEncryptCommand(CardParams paramCardParams)
  {
    CommParameter localCommand = new CommParameter();
    localCommand.setCla((byte)-1);
    localCommand.setIns((byte)-118);
    localCommand.setP1((byte)2);
    localCommand.setP2((byte)0);
    localCommand.setData(TlvParser.encode(paramCardParams.toPacketList()));
    localCommand.setLe((byte)0);
    return localCommand;
  }

  /**
   * Header FF 81 13 00 (-127 is 0x81 and 19 is 0x13), with the credential TLV.
   */
  public CommParameter buildCheckCommand(CredentialAuth paramCredentialAuth)
  {
    CommParameter localCommand = new CommParameter();
    localCommand.setCla((byte)-1);
    localCommand.setIns((byte)-127);
    localCommand.setP1((byte)19);
    localCommand.setP2((byte)0);
    localCommand.setData(TlvParser.encode(paramCredentialAuth.toPacketList()));
    localCommand.setLe((byte)0);
    return localCommand;
  }

  /**
   * Header FF 81 10, with P2 computed from the transaction flags and the transaction data as TLV.
   */
  public CommParameter buildCardReadCommand(TransactionData paramTransactionData)
  {
    CommParameter localCommand = new CommParameter();
    localCommand.setCla((byte)-1);
    localCommand.setIns((byte)-127);
    localCommand.setP1((byte)16);
    // P2 carries the transaction flags as bits
    byte i = 0;
    // Each bit is ORed in independently: force online 0x04, PIN bypass 0x02, allow fallback 0x01.
    // With force online and fallback set, P2 is 0x05; with none set, it stays 0.
    if (paramTransactionData.isForceOnline())
      i = (byte)(i | 0x4);
    if (paramTransactionData.isPinBypass())
      i = (byte)(i | 0x2);
    if (paramTransactionData.isAllowFallback())
      i = (byte)(i | 0x1);
    localCommand.setP2(i);
    localCommand.setData(TlvParser.encode(paramTransactionData.toPacketList()));
    localCommand.setLe((byte)0);
    return localCommand;
  }

  /**
   * Header FF 8A 03 00, with the device parameters as TLV.
   */
  public CommParameter buildUpdateCommand(DeviceParams paramDeviceParams)
  {
    CommParameter localCommand = new CommParameter();
    localCommand.setCla((byte)-1);
    localCommand.setIns((byte)-118);
    localCommand.setP1((byte)3);
    localCommand.setP2((byte)0);
    localCommand.setData(TlvParser.encode(paramDeviceParams.toPacketList()));
    localCommand.setLe((byte)0);
    return localCommand;
  }

  /**
   * Header FF 81 14 01, with the issuer response as TLV.
   */
  public CommParameter buildLoadCommand(IssuerResponse paramIssuerResponse)
  {
    CommParameter localCommand = new CommParameter();
    localCommand.setCla((byte)-1);
    localCommand.setIns((byte)-127);
    localCommand.setP1((byte)20);
    localCommand.setP2((byte)1);
    localCommand.setData(TlvParser.encode(paramIssuerResponse.toPacketList()));
    localCommand.setLe((byte)0);
    return localCommand;
  }

  /**
   * Encodes FF06 as the low byte of paramInt and 9F02 as the hex-decoded paramString, under header
   * FF 01 01 00. FF4E is added as 1, 2 or 3, but only for the three named read modes. For example,
   * paramInt 300 becomes 300 & 0xFF = 0x2C. Any other mode, including null, leaves FF4E out.
   */
  public CommParameter buildCardSearchCommand(CardReadMode paramCardReadMode, String paramString, int paramInt)
  {
    CommParameter localCommand = new CommParameter();
    localCommand.setCla((byte)-1);
    localCommand.setIns((byte)1);
    localCommand.setP1((byte)1);
    localCommand.setP2((byte)0);
    ArrayList<TlvEntry> localArrayList = new ArrayList<TlvEntry>();
    byte[] arrayOfByte2 = { (byte)(paramInt & 0xFF) };
    localArrayList.add(new TlvEntry("FF06", arrayOfByte2));
    localArrayList.add(new TlvEntry("9F02", BcdUtil.hexToBytes(paramString)));
    byte[] arrayOfByte3 = new byte[1];
    // Every branch that adds FF4E overwrites this -1, so the -1 never reaches the encoding.
    arrayOfByte3[0] = -1;
    if (paramCardReadMode == CardReadMode.MAGNETIC_CARD)
    {
      arrayOfByte3[0] = 1;
      localArrayList.add(new TlvEntry("FF4E", arrayOfByte3));
    }
    else if (paramCardReadMode == CardReadMode.IC_CARD)
    {
      arrayOfByte3[0] = 2;
      localArrayList.add(new TlvEntry("FF4E", arrayOfByte3));
    }
    else if (paramCardReadMode == CardReadMode.MAGNETIC_IC_CARD)
    {
      arrayOfByte3[0] = 3;
      localArrayList.add(new TlvEntry("FF4E", arrayOfByte3));
    }
    localCommand.setData(TlvParser.encode(localArrayList));
    localCommand.setLe((byte)0);
    return localCommand;
  }

  /**
   * Header FF 81 12 00 with null data, so the command carries no payload.
   */
  public CommParameter buildSendCommand(List<TlvEntry> paramList)
  {
    CommParameter localCommand = new CommParameter();
    localCommand.setCla((byte)-1);
    localCommand.setIns((byte)-127);
    localCommand.setP1((byte)18);
    localCommand.setP2((byte)0);
    localCommand.setData(null);
    localCommand.setLe((byte)0);
    return localCommand;
  }

  /**
   * Walks the map in its key iteration order, then copies out only the written prefix so the data
   * is exactly as long as the entries. P2 holds the entry count as a byte. For example, {0x01: AA
   * BB, 0x02: CC} gives P2 2 and data 01 02 AA BB 02 01 CC. The entries together must fit the
   * 1024-byte scratch buffer, and each value must be under 256 bytes for its length byte to be
   * exact.
   */
  public CommParameter buildTagCommand(Map<Byte, byte[]> paramMap)
  {
    byte[] arrayOfByte1 = new byte[1024];
    int i = 0;
    CommParameter localCommand = new CommParameter();
    localCommand.setCla((byte)-1);
    localCommand.setIns((byte)-118);
    localCommand.setP1((byte)6);
    localCommand.setP2((byte)paramMap.size());
    // each entry is written as tag byte, length byte, value
    Iterator<Byte> localIterator = paramMap.keySet().iterator();
    while (true)
    {
      Byte localByte;
      // On loop exit the buffer is trimmed to the i bytes written; an empty map yields empty data
      // and P2 0.
      if (!localIterator.hasNext())
      {
        byte[] arrayOfByte2 = new byte[i];
        System.arraycopy(arrayOfByte1, 0, arrayOfByte2, 0, i);
        localCommand.setData(arrayOfByte2);
        localCommand.setLe((byte)0);
        return localCommand;
      }
      localByte = localIterator.next();
      // j and k step past the tag and length bytes, and i then advances past the value so the next
      // entry starts right after it.
      int j = i + 1;
      arrayOfByte1[i] = localByte.byteValue();
      int k = j + 1;
      arrayOfByte1[j] = (byte)((byte[])paramMap.get(localByte)).length;
      System.arraycopy(paramMap.get(localByte), 0, arrayOfByte1, k, ((byte[])paramMap.get(localByte)).length);
      i = k + ((byte[])paramMap.get(localByte)).length;
    }
  }
}
