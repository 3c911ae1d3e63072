/*
 * Main-thread handler for a server reply stored in the message bundle under "result". It closes
 * the progress dialog first. A missing or "error" reply shows a failure dialog. A responseCode
 * element of "00" opens ShowHtml and finishes VPOS. Any other code is shown with its error
 * message.
 */
package com.midario.pos.hp;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.midario.zztong.hp.error.ErrorCodes;

class ResponseHandler extends Handler {
	final VPOS vpos;

	ResponseHandler(VPOS vpos) {
		super();
		this.vpos = vpos;
	}

	@Override
	public void handleMessage(Message msg) {
		vpos.dismissProgressDialog();
		String result = msg.getData().getString("result");
		if (result == null || result.equals("error")) {
			vpos.showDialogWithListener(vpos,
					vpos.getResources().getString(StringResourceIds.deal_fail),
					vpos.getResources().getString(StringResourceIds.system_error),
					false,
							new ErrorDialogListener(this));
		} else {
			String sign = "<responseCode>";
			// For a reply holding <responseCode>00</responseCode>, begin lands just past the
			// opening tag and end at the closing tag, giving 00; with no closing tag end is -1 and
			// no dialog or page is shown.
			int begin = result.indexOf(sign) + sign.length();
			int end = result.indexOf("</responseCode>");
			if (begin >= 0 && end > begin) {
				String responseCode = result.substring(begin, end);
				if (responseCode != null && responseCode.equals("00")) {
					Intent intent = new Intent();
					intent.setClass(vpos, ShowHtml.class);
					intent.putExtra("ShowHtml_Title_Key", vpos.getString(StringResourceIds.phone_charge));
					intent.putExtra("ShowHtml_Html_Path_Key", vpos.buildNotifyUrl(responseCode));
					vpos.startActivity(intent);
					vpos.finish();
				} else {
					vpos.showDialogWithListener(vpos, vpos.getResources().getString(StringResourceIds.deal_fail), "[" + responseCode
									+ "]:" + ErrorCodes.getErrorMessage(responseCode), false,
									new SuccessDialogListener(this));
				}
			}
		}
	}
}
