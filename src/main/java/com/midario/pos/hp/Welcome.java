/*
 * Launcher splash screen. Outside debug mode it sets up ClientEngine with the built-in server name
 * and URLs and opens the login screen through StartLoginRunnable 1.5 s later. In debug mode it
 * first shows a settings dialog: its OK listener receives the seven fields, and its cancel
 * listener is ExitDialogListener.
 */
package com.midario.pos.hp;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.midario.framework.ClientEngine;
import com.midario.zztong.hp.config.ZZTConfig;

/**
 * The launcher screen. It sets up the engine with the configured server and opens the login
 * screen after a short splash; in debug mode it first asks for the server settings.
 */
public class Welcome extends ZZTong {
	boolean splitDomain = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.welcome);
		super.onCreate(savedInstanceState);
		if (ZZTConfig.debugMode) {
			showServerConfigDialog();
		} else {
			ClientEngine.getInstance().init(getApplicationContext(), ClientEngine.serverName, ClientEngine.serverUrl,
					ClientEngine.backupServerUrl);
			enterApp(this);
		}
	}

	void enterApp(Welcome welcome) {
		// The Handler is created on the main thread in onCreate, so StartLoginRunnable runs on the
		// UI thread 1500 ms later.
		new Handler().postDelayed(new StartLoginRunnable(welcome), 1500);
	}

	/** Each field's hint is the value in use, which an empty field keeps. */
	private void showServerConfigDialog() {
		View view = LayoutInflater.from(this).inflate(LayoutIds.setting, null);
		EditText host = hint(view, ViewIds2.et_domain, ZZTConfig.serverConfig.host);
		EditText hostSuffix = hint(view, ViewIds2.et_domains, "");
		// The port hint comes from the current server URL; Uri.getPort returns -1 when the URL
		// names no port, so the hint then reads "-1".
		EditText port = hint(view, ViewIds2.et_port, String.valueOf(android.net.Uri.parse(ClientEngine.serverUrl).getPort()));
		EditText serverPath = hint(view, ViewIds2.et_csn, ZZTConfig.serverPath);
		EditText channel = hint(view, ViewIds2.et_channel, ClientEngine.backupServerUrl);
		EditText version = hint(view, ViewIds2.et_clientVersion, ClientEngine.appVersion);
		EditText seed = hint(view, ViewIds2.et_clientchannel, ZZTConfig.seed);
		// Not cancelable, so the back key cannot close the dialog without choosing OK or cancel.
		new AlertDialog.Builder(this).setTitle(StringResourceIds.welcome_hint).setView(view).setCancelable(false)
				.setPositiveButton(StringResourceIds.ok,
						new ServerConfigDialogListener(this, host, hostSuffix, port, serverPath, channel, version, seed))
				.setNegativeButton(StringResourceIds.cancel, new ExitDialogListener(this)).show();
	}

	private static EditText hint(View view, int id, String value) {
		EditText field = (EditText) view.findViewById(id);
		field.setHint(value);
		return field;
	}

	@Override
	protected boolean hasTitleBar() {
		return false;
	}

	@Override
	public boolean isSwiperRequired() {
		return false;
	}
}
