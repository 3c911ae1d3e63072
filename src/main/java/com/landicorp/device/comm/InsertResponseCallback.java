/*
 * Callback delivering TrackData after an insert, with failures reported through onError.
 */
package com.landicorp.device.comm;

import com.landicorp.card.protocol.TrackData;

 public interface InsertResponseCallback extends ErrorCallback {
  void onInsertResponse(TrackData trackData);
}
