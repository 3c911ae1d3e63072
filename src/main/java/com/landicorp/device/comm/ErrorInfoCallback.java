/*
 * Callback delivering an ErrorInfo object alongside the inherited onError code-and-message path.
 */
package com.landicorp.device.comm;

import com.landicorp.card.protocol.ErrorInfo;

 public interface ErrorInfoCallback extends ErrorCallback {
  void onErrorInfo(ErrorInfo errorInfo);
}
