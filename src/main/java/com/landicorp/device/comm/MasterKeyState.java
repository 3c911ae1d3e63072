/*
 * Two states: a master key is present or it is absent.
 */
package com.landicorp.device.comm;

 public enum MasterKeyState {
  HAS_MATERKEY,
  NO_MASTERKEY
}
