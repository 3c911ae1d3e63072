/*
 * Two card read types: magnetic stripe or IC chip.
 */
package com.landicorp.device.comm;

 public enum CardReadType {
  MAGNETIC_CARD,
  IC_CARD
}
