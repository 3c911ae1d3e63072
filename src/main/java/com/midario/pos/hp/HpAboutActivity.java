/*
 * Shows the app name and local version, and runs checkVersion on each resume. handleResponse then
 * reads the server version, description, update URL and forced flag from ClientEngine and compares
 * that version with ClientEngine.appVersion. A newer server version sets a new-version tip with a
 * red dot and makes the update row clickable. Otherwise the current-version tip is set and the
 * row's listener is removed. Clicking the update row opens an optional or forced update dialog,
 * and the instruction row opens VersionInstruction.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midario.framework.ClientEngine;
import com.midario.zztong.hp.log.Logger;
import com.midario.zztong.hp.model.MenuItem;

import java.util.Hashtable;

/**
 * 描述：新菜单 版本信息. <br/>
 */
public class HpAboutActivity extends ZZTong {


	private LinearLayout updateLayout;
	private LinearLayout instructionLayout;
	private TextView currentVersionView;
	private TextView appNameView;
	private TextView updateTipView;
	private ImageView arrowTip;
	private String version;
	private String description;
	private String updateUrl;
	/**
	 * "0" selects the optional dialog; any other value, including null, selects the forced one.
	 */
	private String forcedUpdate;

	private void toBrowser(String url) {
		// Hands the URL to whatever app handles ACTION_VIEW.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Splits on dots, pads the shorter version with "0" segments and compares segment by segment
	 * as numbers after trimming. If either segment is not numeric, it falls back to string order
	 * for that segment. For example, "1.10" vs "1.9.5" gives 10 > 9, so the result is positive,
	 * and "2.0" vs "2" returns 0.
	 */
	private static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		int n = Math.max(pa.length, pb.length);
		for (int i = 0; i < n; i++) {
			String sa = i < pa.length ? pa[i].trim() : "0";
			String sb = i < pb.length ? pb[i].trim() : "0";
			int c;
			try {
				c = Long.valueOf(sa).compareTo(Long.valueOf(sb));
			} catch (NumberFormatException e) {
				c = sa.compareTo(sb);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	protected void showOptionalUpdateDialog(ZZTong activity, String title,
			String description, final String url) {
		// The immediately_update button dismisses and opens the URL. The not_update button only
		// dismisses.
		showDialogWithAllButtons(
				activity,
				title,
				description,
				false,
				getResources().getString(StringResourceIds.immediately_update),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						toBrowser(url);
					}
				}, getResources().getString(StringResourceIds.not_update),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, null, null);
	}

	@Override
	public boolean handleResponse(String requestScenario,
			Hashtable<String, Object> netResponse, boolean caseMode,
			DialogInterface.OnClickListener listener) {
		// The caller's listener is replaced by one that only dismisses. The base result is
		// ignored, and this method returns false on every path.
		super.handleResponse(requestScenario, netResponse,
				caseMode, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		version = (String) ClientEngine.getInstance().getValue("version");
		description = (String) ClientEngine.getInstance().getValue(
				"description");
		updateUrl = (String) ClientEngine.getInstance().getValue("updateurl");
		forcedUpdate = (String) ClientEngine.getInstance().getValue(
				"forcedUpdate");
		// The description arrives with '&' as a line separator and is turned into newlines for the
		// dialog.
		description = description.replace("&", "\n");
		Logger.info("HpAboutActivity", "version:" + version + "url:"
				+ updateUrl + "description:" + description);
		// 判断是否是有新的版本
		int resuslt = compareVersions(version, ClientEngine.appVersion);
		Logger.info("HpAboutActivity----------------------","result:" + resuslt);
		// Only a positive comparison counts as new. For example, "1.3" vs local "1.2.9" gives 1;
		// equal or older versions take the else branch.
		if (resuslt >= 0 && resuslt != 0) {
			updateTipView.setText(getResources().getString(
					StringResourceIds.find_version_new));
			arrowTip.setVisibility(View.VISIBLE);
			arrowTip.setBackgroundResource(DrawableIds.smallreddot);
			// Clicks on the update row are routed to this activity's onClick.
			updateLayout.setOnClickListener(this);
		} else {
			updateTipView.setText(getResources().getString(
					StringResourceIds.current_version_new));
			updateLayout.setOnClickListener(null);
		}
		return false;
	}

	@Override
	public MenuItem getTitleBarConfig() {
		return new MenuItem(getString(StringResourceIds.Version_center), true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case ViewIds2.ll_version_update:

			String desc = description;
			String title = getString(StringResourceIds.updatetitle, version);
			if ("0".equals(forcedUpdate)) {
				showOptionalUpdateDialog(this, title, desc, updateUrl);
			} else {
				showForcedUpdateDialog(this, title, desc, updateUrl);
			}
			break;

		case ViewIds2.ll_Version_instruction:
			Intent mIntent = new Intent(this, VersionInstruction.class);
			startActivity(mIntent);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.hp_about);
		super.onCreate(savedInstanceState);

		appNameView = (TextView) findViewById(ViewIds2.app_client_name);
		appNameView.setText(getResources().getString(StringResourceIds.app_name)
				+ getResources().getString(StringResourceIds.vpos_client));
		currentVersionView = (TextView) findViewById(ViewIds2.current_version_number);
		updateTipView = (TextView) findViewById(ViewIds2.tv_version_update_tip);
		updateLayout = (LinearLayout) findViewById(ViewIds2.ll_version_update);
		instructionLayout = (LinearLayout) findViewById(ViewIds2.ll_Version_instruction);
		arrowTip = (ImageView) findViewById(ViewIds2.arrow_tip);

		instructionLayout.setOnClickListener(this);
		// Uses the local appVersion, so this label does not depend on the server reply.
		currentVersionView.setText(getResources().getString(
				StringResourceIds.current_version_number)
				+ ClientEngine.appVersion);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repeated on every resume, so returning to the screen refreshes the tip.
		checkVersion(this);// 版本检查.
	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

}
