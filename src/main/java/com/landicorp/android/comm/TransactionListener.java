/*
 * Receives the card's result at the end of the issuer-response chain, or any error in it.
 */
package com.landicorp.android.comm;

import com.landicorp.android.transaction.model.ResponseData;
import com.landicorp.device.comm.ErrorCallback;

public interface TransactionListener extends ErrorCallback {
	
	void onResult(ResponseData responseData);
}
