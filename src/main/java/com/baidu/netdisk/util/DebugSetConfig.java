/*
 * Reads debug overrides (service domains, passport settings and environment type) from an INI file
 * named netdiskdebugset at the root of external storage. The lazy singleton opens the file once.
 * If opening throws IOException, miniReader stays null and every getter returns null; otherwise
 * each getter returns the IniReader value for its fixed key.
 */
package com.baidu.netdisk.util;

import android.os.Environment;

import java.io.IOException;

public class DebugSetConfig {
	private static final String db_config_name = "netdiskdebugset";
	private IniReader miniReader;
	private static DebugSetConfig mInstance = null;
	private DebugSetConfig() {
		String sdcard = String.valueOf(Environment.getExternalStorageDirectory());
		try {
			// The path is the external storage directory, then "/", then the file name.
			miniReader = new IniReader(sdcard + "/" + db_config_name);
		} catch (IOException e) {
		}
	}

	public static DebugSetConfig getInstance() {
		if (mInstance == null) {
			mInstance = new DebugSetConfig();
		}
		return mInstance;
	}

	public String getPassportDomain() {
		// All getters below follow this pattern, each with its own key.
		return miniReader != null ? miniReader.getValue("passport_domain") : null;
	}
	
	public String getPassportDomainZH() {
		return miniReader != null ? miniReader.getValue("passport_domain_zh") : null;
	}

	public String getPcsDomain() {
		return miniReader != null ? miniReader.getValue("pcs_domain") : null;
	}

	public String getBsDomain() {
		return miniReader != null ? miniReader.getValue("bs_domain") : null;
	}

	public String getPanDomain() {
		return miniReader != null ? miniReader.getValue("pan_domain") : null;
	}
	
	public String getPassportTPL() {
		return miniReader != null ? miniReader.getValue("passport_tpl") : null;
	}
	
	public String getPassportAppId() {
		return miniReader != null ? miniReader.getValue("passport_appid") : null;
	}
	
	public String getPassportKey() {
		return miniReader != null ? miniReader.getValue("passport_key") : null;
	}
	
	public String getEnvType() {
		return miniReader != null ? miniReader.getValue("env_type") : null;
	}
	
	public String getPimDomain() {
		return miniReader != null ? miniReader.getValue("pim_domain") : null;
	}
}
