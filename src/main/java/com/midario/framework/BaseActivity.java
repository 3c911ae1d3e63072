/*
 * Activity base class that gives subclasses dialog helpers, request dispatch, response checking,
 * activity-stack registration and back-key handling. Dialog overloads fill in defaults and
 * delegate down to showDialogFull for progress dialogs or showDialogWithAllButtons for alert
 * dialogs, and both post their work through runOnUiThread. setRequest records request state and
 * passes it to ActivityHandler; handleResponse later reads persistent from that state, closes the
 * progress dialog and classifies the reply. The double-back exit flag and timer are static and
 * shared by every instance.
 */
package com.midario.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.midario.framework.swiper.SwiperFactory;
import com.midario.framework.swiper.SwiperType;
import com.midario.framework.task.ActivityStack;
import com.midario.pos.hp.MainActivity;
import com.midario.pos.hp.StringResourceIds;
import com.midario.pos.hp.VPOS;
import com.midario.pos.hp.ZZTApplication;
import com.midario.zztong.hp.config.ZZTConstants;
import com.midario.zztong.hp.log.Logger;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends Activity {
	ProgressDialog progressDialog;
	String apiName;
	public boolean persistent;
	boolean silent;
	Hashtable<String, Object> requestParams;
	private Handler handler = new ActivityHandler(this);
	/**
	 * Static, so a first back press in one activity arms exit for a second press in any other
	 * activity with exitOnDoubleBack set.
	 */
	static boolean exitPending = false;
	private static Timer exitTimer = new Timer();
	private static TimerTask exitTask = new DefaultExitTask();	
	protected boolean exitOnDoubleBack = false;

	/**
	 * 错误信息含M021时替换为固定提示
	 */
	private String localizeMessage(String desc) {
		// Matches M021 anywhere in the text; desc must be non-null since indexOf is called on it.
		if (desc.indexOf("M021") != -1) {
			return "账账通开通失败";
		}
		return desc;
	}

	public final void dismissProgressDialog() {		
		// Posted to the UI thread, so worker threads may call it; the dialog closes after this
		// returns, not during the call.
		runOnUiThread(new DismissProgressTask(this));
	}

	public final void showDialogForResources(Context context, int title,
			int message) {
		showDialogWithListener(context, getString(title), getString(message),
				true, null);
	}

	public void showMessageDialog(Context context, String message) {
		// Defaults added along this chain: no title, not cancelable, spinner style and a maximum
		// progress of 100.
		showTitledDialog(context, null, message);
	}

	public void showTitledDialog(Context context, String title, String message) {
		showDialogWithCancel(context, title, message, false);
	}

	public void showDialogWithCancel(Context context, String title,
			String message, boolean cancelable) {
		showDialogWithType(context, title, message, cancelable, ProgressDialog.STYLE_SPINNER);
	}

	public void showDialogWithType(Context context,
			String title, String message, boolean cancelable, int type) {
		showDialogFull(context, title, message, cancelable, type, 100);
	}

	public void showDialogFull(Context context,
			String title, String message, boolean cancelable, int type,
			int maxProgress) {
		runOnUiThread(new ShowProgressDialogRunnable(this, context, progressDialog,
				title, message, type, cancelable, maxProgress));
	}

	public final void showDialogWithListener(Context context, String title,
			String message, final boolean indicate,
			DialogInterface.OnClickListener onSure) {
		showConfirmDialog(context, title, message, indicate, onSure, null);
	}

	public final void showConfirmDialog(Context context, String title,
			String message, final boolean indicate,
			DialogInterface.OnClickListener onSure,
			DialogInterface.OnClickListener onCancel) {
		// Each shorter variant passes null for the labels and listeners it does not take.
		showDialogWithThirdButton(context, title, message, indicate, onSure, onCancel, null, null);
	}
	
	public final void showDialogWithThirdButton(Context context, String title,
			String message, final boolean indicate,
			DialogInterface.OnClickListener onSure,
			DialogInterface.OnClickListener onCancel, String thirdLabel, DialogInterface.OnClickListener onNeutral) {
		showDialogWithAllButtons(context, title, message, indicate, null, onSure, null, onCancel, thirdLabel, onNeutral);
	}
	
	public final void showDialogWithLabels(Context context, String title,
			String message, final boolean indicate,
			String sureLabel, DialogInterface.OnClickListener onSure, String cancelLabel,
			DialogInterface.OnClickListener onCancel) {
		showDialogWithAllButtons(context, title, message, indicate, sureLabel, onSure, cancelLabel, onCancel, null, null);
	}

	public final void showDialogWithAllButtons(Context context, String title,
			String message, final boolean indicate,
			String sureLabel, DialogInterface.OnClickListener onSure,
			String cancelLabel, DialogInterface.OnClickListener onCancel,
			String thirdLabel, DialogInterface.OnClickListener onNeutral) {
		runOnUiThread(new AlertDialogRunnable(this, context, title, message,
				indicate, sureLabel, onSure, cancelLabel, onCancel, thirdLabel, onNeutral));
	}

	public void setRequest(String api, Hashtable<String, Object> params,
			boolean silent, boolean persistent) {
		apiName = api;
		requestParams = params;
		this.silent = silent;
		this.persistent = persistent;
		// Fields are set before sending so handleResponse later sees this request's persistent
		// flag; the message has what 0 and carries api, params and silent as an Object array.
		handler.sendMessage(Message.obtain(handler, 0, new Object[] { api, params, silent }));
	}

	public boolean handleResponse(String api,
			Hashtable<String, Object> response, boolean indicate) {
		return handleResponse(api, response, indicate, null);
	}

	/**
	 * Returns true on failure, checked in order: negative respCode, non-empty respErrMsg, missing
	 * respData, then, unless api equals ZZTConstants.current, an unparsable body or a non-empty
	 * errMessage. Example: respCode 0, empty respErrMsg, data present and a node without
	 * errMessage gives false; respCode -1 gives true.
	 */
	public boolean handleResponse(String api,
			Hashtable<String, Object> response, final boolean indicate, DialogInterface.OnClickListener onSure) {
		boolean failure = false;
		dismissProgressDialog();
		// Unboxed directly, so the response must hold an Integer under respCode.
		int respCode = (Integer) response.get("respCode");
		String respMsg = (String) response.get("respErrMsg");		
		if (respCode < 0) {
			failure = true;
			if (indicate) {
				showDialogWithListener(this, "网络连接异常", localizeMessage(respMsg), false, onSure);
			}
		} else if (!TextUtils.isEmpty(respMsg)) {
			failure = true;
			if (indicate)
				showDialogWithListener(this, respCode + "", localizeMessage(respMsg), true, onSure);
		} else {
			byte[] data = (byte[]) response.get("respData");
			if (data == null) {
				failure = true;
				if (indicate) {
					showDialogWithListener(this, respCode + "", localizeMessage("抱歉，后台没有返回数据，请检查客户端的地址是否有误。"), true, onSure);
				}
			} else {
				// Replies for the ZZTConstants.current API skip parsing and count as success once
				// data is present.
				if (!api.equals(ZZTConstants.current)) {
					// persistent comes from the last setRequest call on this activity, not from
					// the response.
					script.lua.core.vm.DataNode xmlNode = ResponseParser.parseLuaTableMode(data, persistent);
					if (xmlNode == null) {
						failure = true;
						if (indicate) {
							showDialogWithListener(this, respCode + "", "返回数据有误，请稍后再试。", true, onSure);
						}
					} else {
						String errorMsg = (String) xmlNode.getValue("errMessage");
						if (!TextUtils.isEmpty(errorMsg)) {
							failure = true;
							if (indicate) {
								showDialogWithListener(this, null, localizeMessage(errorMsg), false, onSure);
							}
						}
					}
				}
			}

		}
		return failure;
	}

	protected void initViews() {
	};

	public void finishActivity() {
		finish();
	}

	public final void showErrorDialog(Context context, String title,
			String message) {
		showDialogWithListener(context, title, message, true, null);
	}

	public final void showDialogQuiet(Context context, String title,
			String message, final boolean finishActivity) {
		showDialogWithListener(context, title, message, finishActivity, null);
	}

	public boolean isNetworkConnected() {
		// Only mobile and Wi-Fi are checked; a connection of any other type returns false.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// 判断网络状态
		if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
				&& cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
						.getState() == NetworkInfo.State.CONNECTED) {
			// 如果是移动网络
			return true;
		} else if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
				&& cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
						.getState() == NetworkInfo.State.CONNECTED) {
			// 如果是wifi网络
			return true;
		}
		return false;
	}

	AlertDialog alertDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Added here and removed in onDestroy, so ActivityStack holds each activity between these
		// two callbacks.
		ActivityStack.getInstance().add(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.getInstance().remove(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (exitOnDoubleBack) {
				if (!exitPending) {
					// 3秒内再按一次返回键退出
					exitPending = true;
					ClientEngine.showToast(this, getString(StringResourceIds.click_again_exit));
					exitTask = null;
					// A TimerTask can be scheduled only once, so each first press creates a new
					// ExitResetTask, run on the shared timer after 3000 ms.
					exitTask = new ExitResetTask(this);
					exitTimer.schedule(exitTask, 3000);
				} else {
					if(this instanceof MainActivity){
						// Runs its onDestroy so that this class's removal from ActivityStack
						// happens before the process exits.
						this.onDestroy();
					}
					ZZTApplication.getInstance().release();
					System.exit(0);
				}
			} else {
				// For a VPOS screen using the M36 Bluetooth swiper, back is logged and otherwise
				// ignored.
				if (this instanceof VPOS
						&& SwiperFactory.getCurrent().getSwiperType() != null
						&& SwiperFactory.getCurrent().getSwiperType() == SwiperType.M36_BLUETOOTH) {
					Logger.info("Press Back","屏蔽" + SwiperFactory.getCurrent()
							.getSwiperType().toString()
							+ "用户点击取消");
				} else {
					finishActivity();
				}
			}
			// Returning true consumes the back key so the default Activity handling does not also
			// run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
