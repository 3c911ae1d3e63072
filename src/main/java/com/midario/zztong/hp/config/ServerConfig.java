/*
 * Holds one server endpoint's connection settings and feature switches as mutable public fields;
 * ZZTConfig builds the instance during its own static setup.
 */
package com.midario.zztong.hp.config;

public class ServerConfig {
	public String host;
	public int port;
	public String name;
	public boolean ready;
	public String url;
	public String suffix;
	public boolean useSsl;
	public boolean useCache;
	public boolean useBackupHost = false;
	public boolean secure = false;
	public boolean logEnabled = true;
	public boolean analyticsEnabled = false;
	public boolean cupEnabled = false;
	public boolean useSwiperCsn = true;

	ServerConfig(String host, int port, String name, String url, String suffix, boolean useSsl, boolean useCache) {
		this.host = host;
		this.port = port;
		this.name = name;
		this.url = url;
		this.suffix = suffix;
		this.useSsl = useSsl;
		this.useCache = useCache;
		this.ready = false;
		// Reads ZZTConfig.environment, so that field must already be assigned when this runs; a
		// host found anywhere inside that string disables the backup host, and any other host
		// enables it.
		if (ZZTConfig.environment.contains(this.host)) {
			useBackupHost = false;
		} else {
			useBackupHost = true;
		}
	}
}
