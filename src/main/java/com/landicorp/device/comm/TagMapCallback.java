/*
 * Callback delivering a map from byte tags to EMV tag strings, with failures through onError.
 */
package com.landicorp.device.comm;

import java.util.Map;

 public interface TagMapCallback extends ErrorCallback {
  void onTagMap(Map<Byte, String> emvTags);
}
