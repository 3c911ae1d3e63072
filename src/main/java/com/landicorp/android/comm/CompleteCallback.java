/*
 * Forwards the message text of an ErrorInfo reply to a PromptCallback; CommManager.processCommand
 * uses it for command 1, where ArpcCallback forwards the prompt field instead. Errors are dropped.
 */
package com.landicorp.android.comm;

import com.landicorp.card.protocol.ErrorInfo;
import com.landicorp.device.comm.ErrorInfoCallback;
import com.landicorp.device.comm.PromptCallback;

class CompleteCallback implements ErrorInfoCallback {
	
	final CommManager manager;
	private final PromptCallback listener;

	CompleteCallback(CommManager manager, PromptCallback listener) {
		this.manager = manager;
		this.listener = listener;
	}

	@Override
	public void onError(int arg0, String arg1) {
	}

	@Override
	public void onErrorInfo(ErrorInfo data) {
        listener.onPrompt(data.message);
	}

	}
