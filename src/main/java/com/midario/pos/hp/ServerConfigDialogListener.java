/*
 * Applies the server settings typed into the Welcome dialog and then enters the app. Each empty
 * field falls back to its hint. When the activity splits the domain, the host is built from a
 * prefix and a suffix. The results set the app version, the seed, the server path and the
 * ClientEngine base URL, all before enterApp runs.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.midario.framework.ClientEngine;
import com.midario.zztong.hp.config.ZZTConfig;
import com.midario.zztong.hp.log.Logger;

class ServerConfigDialogListener implements DialogInterface.OnClickListener {
    final Welcome welcome;
    final EditText hostPrefixInput;
    final EditText hostSuffixInput;
    final EditText portInput;
    final EditText serverPathInput;
    final EditText androidIdInput;
    final EditText versionInput;
    final EditText seedInput;

    ServerConfigDialogListener(Welcome welcome, EditText hostPrefixInput, EditText hostSuffixInput, EditText portInput, EditText serverPathInput, EditText androidIdInput, EditText versionInput, EditText seedInput) {
        this.welcome = welcome;
        this.hostPrefixInput = hostPrefixInput;
        this.hostSuffixInput = hostSuffixInput;
        this.portInput = portInput;
        this.serverPathInput = serverPathInput;
        this.androidIdInput = androidIdInput;
        this.versionInput = versionInput;
        this.seedInput = seedInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String hostPrefix = hostPrefixInput.getText().toString();

        // With split domains, the prefix and suffix each fall back to their own hint before being
        // joined. For example, an empty prefix with hint "a" and the suffix ".b" give "a.b".
        if (welcome.splitDomain) {
            if (TextUtils.isEmpty(hostPrefix)) {
                hostPrefix = hostPrefixInput.getHint().toString();
            }
            String hostSuffix = hostSuffixInput.getText().toString();
            if (TextUtils.isEmpty(hostSuffix)) {
                hostSuffix = hostSuffixInput.getHint().toString();
            }
            hostPrefix += hostSuffix;
        }

        //主机
        if (TextUtils.isEmpty(hostPrefix)) {
            hostPrefix = ZZTConfig.serverConfig.host;
        }
        Logger.info("FDL", hostPrefix);
        // The prefix hint is used here only when the configured host was empty too.
        String ip = TextUtils.isEmpty(hostPrefix) ? hostPrefixInput.getHint().toString() : hostPrefix;

        //端口
        String port = portInput.getText().toString();
        port = TextUtils.isEmpty(port) ? portInput.getHint().toString() : port;

        //域名
        String host = serverPathInput.getText().toString();
        host = TextUtils.isEmpty(host) ? serverPathInput.getHint().toString() : host;

        //手机唯一码
        String androidID = androidIdInput.getText().toString();
        androidID = TextUtils.isEmpty(androidID) ? androidIdInput.getHint().toString() : androidID;

        //版本
        String version = versionInput.getText().toString();
        version = TextUtils.isEmpty(version) ? versionInput.getHint().toString() : version;

        //SE证书
        String se = seedInput.getText().toString();
        se = TextUtils.isEmpty(se) ? seedInput.getHint().toString() : se;

        ClientEngine.appVersion = version;
        Logger.error("welcome", "ClientEngine.VERSION" + ClientEngine.appVersion);

        ZZTConfig.seed = se;
        ClientEngine.getInstance().init(welcome.getApplicationContext(), ZZTConfig.serverConfig.name, "http://" + ip.trim() + ":" + port.trim() + "/hpaySft/", androidID);
        ZZTConfig.serverPath = host;
        // Entering the app comes last, so it sees the version, seed, engine URL and server path
        // already set.
        welcome.enterApp(welcome);
    }
}
