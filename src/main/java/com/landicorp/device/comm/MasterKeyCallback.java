/*
 * Callback delivering a MasterKeyState and a boxed Byte index, with failures through onError.
 */
package com.landicorp.device.comm;

 public interface MasterKeyCallback extends ErrorCallback {
  void onMasterKey(MasterKeyState masterkeyState, Byte idx);
}
