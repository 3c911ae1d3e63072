package com.landicorp.device.comm;

/**
 * Card reading mode
 */
 public enum CardReadMode {
  MAGNETIC_CARD, IC_CARD, MAGNETIC_IC_CARD
}
