/*
 * Shows the running app version at once, then requests zztVersionDesc.do with the version,
 * platform and channel, and fills in the description when handleResponse receives the reply.
 */
package com.midario.pos.hp;

import android.os.Bundle;
import android.widget.TextView;

import com.midario.framework.ClientEngine;
import com.midario.framework.ResponseParser;
import com.midario.zztong.hp.config.ZZTConfig;
import com.midario.zztong.hp.model.MenuItem;

import script.lua.core.vm.DataNode;

import java.util.Hashtable;

/**
 * 版本说明: the current version and its description from zztVersionDesc.do.
 */
public class VersionInstruction extends ZZTong {

	/**
	 * Kept so that handleResponse can fill it in after the reply arrives.
	 */
	private TextView descriptionView;

	@Override
	public MenuItem getTitleBarConfig() {
		return new MenuItem(getString(StringResourceIds.currentVersion_instruction), true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.hp_version_instruction);
		super.onCreate(savedInstanceState);
		((TextView) findViewById(ViewIds2.version_number)).setText(getResources().getString(
				StringResourceIds.current_version_number) + ClientEngine.appVersion);
		descriptionView = (TextView) findViewById(ViewIds2.version_description);
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("version", ClientEngine.appVersion);
		params.put("platform", "ANDROID");
		params.put("channel", ZZTConfig.channelId);
		sendRequest(this, "zztVersionDesc.do", params);
	}

	@Override
	public boolean handleResponse(String action, Hashtable<String, Object> response, boolean flag) {
		// When the base class returns true it has handled the response, and this screen does
		// nothing more.
		if (super.handleResponse(action, response, true)) {
			return true;
		}
		if ("zztVersionDesc.do".equals(action)) {
			// respData holds the raw reply bytes, which are parsed into a DataNode table.
			DataNode node = ResponseParser.parseLuaTableMode((byte[]) response.get("respData"), persistent);
			String description = (String) node.getValue("description");
			if (description != null) {
				// Each "&" in the description becomes a line break; for example, "a&b" shows on
				// two lines.
				descriptionView.setText(description.replace("&", "\n"));
			}
		}
		return false;
	}
}
