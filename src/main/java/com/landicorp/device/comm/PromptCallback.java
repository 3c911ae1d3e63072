/*
 * Callback delivering a prompt string through onPrompt, with failures reported through onError.
 */
package com.landicorp.device.comm;

 public interface PromptCallback extends ErrorCallback {
  void onPrompt(String prompt);
}
