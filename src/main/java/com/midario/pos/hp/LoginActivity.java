/*
 * Runs the login screen. It validates input, sends account and password encrypted to
 * zztAccountLogin.do, and on success stores account, phone, status and merchant data through
 * UploadStateManager. It optionally saves the password encrypted with PasswordCipher, then opens
 * the function tab and finishes. The login, register and forgot-password buttons are gated on the
 * "VerifyVersionOK" value in ClientEngine. While that value is false, a click calls checkVersion
 * and parks the action in pendingAction. handleResponse runs the parked action once a
 * zztNewVerifyVersion.do reply leaves the flag true. onCreate restores the saved password and
 * checkbox state, and onStart fills in the saved account.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import script.lua.core.vm.DataNode;

import com.midario.framework.AmountFormatter;
import com.midario.framework.ClientEngine;
import com.midario.framework.CoreService;
import com.midario.framework.NetworkSender;
import com.midario.framework.ResponseParser;
import com.midario.framework.crypto.PasswordCipher;
import com.midario.zztong.hp.config.ZZTConfig;
import com.midario.zztong.hp.model.MenuItem;
import com.midario.zztong.hp.util.UploadStateManager;
import com.midario.card.ui.LoginTextItemView;

import java.util.Hashtable;

/**
 * 描述：登录页. <br/>
 */
public class LoginActivity extends ZZTong     implements View.OnClickListener{
	
	LoginTextItemView passwordInput;
	private LoginTextItemView accountInput;
	private Button loginButton;
	private Button registerButton;
	/**
	 * Holds at most one deferred action; a later click replaces an earlier one. It is run once and
	 * cleared after a passing version reply.
	 */
	private Runnable pendingAction = null;
	private CheckBox rememberPasswordBox = null;

	final void openRegister() {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
	}

	final void openFindPassword() {
		Intent intent = new Intent(this, FindPasswordActivity.class);
		startActivity(intent);
	}


	@Override
	public boolean handleResponse(String requestScenario,
			Hashtable<String, Object> netResponse, boolean caseMode) {
		// A true base result sets result code 0 and stops, and nothing is stored in that case.
		if (requestScenario.equals("zztAccountLogin.do")) {
			if (super.handleResponse(requestScenario, netResponse, caseMode,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})) {
				setResult(0);
				return true;
			} else {

				// Without a session id the login is reported as failed, even when the base handler
				// saw no error.
				if (!NetworkSender.hasSessionId()) {
					showDialogForResources(LoginActivity.this,
							StringResourceIds.tip, StringResourceIds.login_fail);
					return true;
				}
				byte[] respData = (byte[]) netResponse
						.get("respData");
				DataNode node = ResponseParser.parseLuaTableMode(respData, this.persistent);
				String account = (String) node.getValue("account");
				String phone = (String)node.getValue("phone");
				String status = (String)node.getValue("status");
				String MerNo = (String)node.getValue("shopName");

				// Stored values use crypt mode 0, while the login request uses mode 1.
				String upload = AmountFormatter.getInstance().crypt(account, 0,null);
				String  MobileNo = AmountFormatter.getInstance().crypt(phone, 0,null);
				String  IdentidiedNo = AmountFormatter.getInstance().crypt(MerNo, 0,null);
				String  errMessage = (String)node.getValue("failDescription");
				// failDescription is stored together with the parsed status.
				UploadStateManager.setUploadInfo(upload, MobileNo,UploadStateManager.parseStatus(status),
						errMessage);
				
				//保存账号信息
				UploadStateManager.saveRmsAccount(upload);
				
				//记住密码
				if(rememberPasswordBox.isChecked()){
					// An encryption exception is only printed, and nothing is saved in that case.
					// An unchecked box clears any saved password.
					try {
						UploadStateManager.saveRmsPassword(PasswordCipher.encrypt(passwordInput.getText().toString().trim(), ZZTConfig.key));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					UploadStateManager.clearRmsPassword();
				}
				UploadStateManager.setMerchantNo(IdentidiedNo);
				// finish() closes the login screen after the function tab is opened.
				onFunctionTab(null);
				finish();
			}
		}else if("zztNewVerifyVersion.do".equals(requestScenario)) {
			// Only a true flag runs and clears pendingAction. A failed check keeps the action for
			// a later reply.
			super.handleResponse(requestScenario, netResponse, caseMode);
		    boolean  versionCheckPass = (Boolean)ClientEngine.getInstance().getValueOrDefault("VerifyVersionOK", false);
		    if(true == versionCheckPass) {
		    	if(pendingAction != null)
		    	{
		    	     pendingAction.run();
		      	     pendingAction = null;
		      	 }
		    }
		}
		return false;
	}


	@Override
	public MenuItem getTitleBarConfig() {
		MenuItem mi = new MenuItem(getString(StringResourceIds.newLoginTitle));
		return mi;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.p_login);
		final Intent coreServiceIntent = new Intent(this,
				com.midario.framework.swiper.SwiperDetectService.class);
		// SwiperDetectService starts before super.onCreate; CoreService is stopped near the end of
		// onCreate.
		startService(coreServiceIntent);

		super.onCreate(savedInstanceState);
		accountInput = (LoginTextItemView) findViewById(ViewIds2.textview_account);
		passwordInput = (LoginTextItemView) findViewById(ViewIds2.textview_pwd);
		
		try {
			//默认现实用户保存的密码
			passwordInput.setText(UploadStateManager.getRmsPassword()!=null && UploadStateManager.getRmsPassword().length() > 0?PasswordCipher.decrypt(UploadStateManager.getRmsPassword(), ZZTConfig.key):null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		TextView versionView = (TextView)findViewById(ViewIds2.tv_login_version);
		versionView.setText(getString(StringResourceIds.tv_version)
				+ ClientEngine.appVersion);
		rememberPasswordBox = (CheckBox)findViewById(ViewIds2.remenberpwd);
		
		rememberPasswordBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Unchecking writes false only when a stored value already exists;
						// checking always writes true.
						if (!isChecked) {// 保存密码
							if (UploadStateManager.getRmsCheck() != null)
								UploadStateManager.setRmsCheck(false);
						} else {
							UploadStateManager.setRmsCheck(true);
						}
					}
				});

		// With no stored value the box defaults to checked. The listener is attached first, so a
		// change made here is written back through it.
		rememberPasswordBox
				.setChecked((UploadStateManager.getRmsCheck() != null ? Boolean
						.parseBoolean(UploadStateManager.getRmsCheck()
								.toString()) : true));

		// controller
		loginButton = (Button) findViewById(ViewIds2.button_login);
		registerButton = (Button) findViewById(ViewIds2.button_register);
		findViewById(ViewIds2.button_forgetpwd).setOnClickListener(this);
		loginButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		exitOnDoubleBack = true;
		stopService(new Intent(this, CoreService.class));
		
		//连打测试
        loginButton.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
			    passwordInput.setText("PASSWORD_PLACEHOLDER");
				accountInput.setText("ACCOUNT_PLACEHOLDER");
				attemptLogin();
				return true;
			}
		});
        // Returning true consumes the long press, so it does nothing further.
        registerButton.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
	}

	// 登陆操作.
	public void attemptLogin() {
		// Checks run in order: empty account, empty password, then isValidCredential. The first
		// failure shows a toast and nothing is sent.
		String account = accountInput.getText().toString();
		String password = passwordInput.getText().toString();
		if (TextUtils.isEmpty(account)) {
			Toast.makeText(this,
					StringResourceIds.no_input_account,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(this,
					StringResourceIds.no_input_password,
					Toast.LENGTH_SHORT).show();
		} else if (!UploadStateManager.isValidCredential(password)) {
			Toast.makeText(this,
					StringResourceIds.illegal_input_password,
					Toast.LENGTH_SHORT).show();
		} else {
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("account", AmountFormatter.getInstance().crypt(account, 1, null));
			params.put("pwd", AmountFormatter.getInstance().crypt(password, 1, null));
			params.put("channel", ClientEngine.backupServerUrl);
			sendRequest(this, "zztAccountLogin.do",
					params);
		}
	}

	@Override
	public void onClick(View view) {
		// Read on every click; an absent value counts as false.
		boolean versionCheckPass = (Boolean)ClientEngine.getInstance().getValueOrDefault("VerifyVersionOK", false);
		int id = view.getId();
		if (id == ViewIds2.button_login) {
			if(versionCheckPass)
			{
			   attemptLogin();
			}else
			{
				// The action is parked only when checkVersion returns true; otherwise the click is
				// dropped.
				if(checkVersion(this))
				{
					pendingAction = new Runnable() {
						
						@Override
						public void run() {
							attemptLogin();
						}
					};
				}
			}

		}else if(id == ViewIds2.button_register) {
			if(versionCheckPass)
			{
				openRegister();
			}else
			{
				if(checkVersion(this))
				{
					pendingAction = new Runnable() {
						
						@Override
						public void run() {
							openRegister();
						}
					};
				}
			}
		}else if(id == ViewIds2.button_forgetpwd) {
			if(versionCheckPass)
			{
				openFindPassword();
			}else
			{
				if(checkVersion(this))
				{
					pendingAction = new Runnable() {
						
						@Override
						public void run() {
							openFindPassword();
						}
					};
				}
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The version check repeats on each start until it passes. The stored account fills the
		// field only when it is empty, so typed text is kept.
		boolean  versionCheckPass = (Boolean)ClientEngine.getInstance().getValueOrDefault("VerifyVersionOK", false);
		if(!versionCheckPass)
		{
	        checkVersion(this);
	    }
		if (TextUtils.isEmpty(accountInput.getText())) {
			String userName = UploadStateManager.getRmsAccount();
			if (!TextUtils.isEmpty(userName)) {
				accountInput.setText(userName);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
