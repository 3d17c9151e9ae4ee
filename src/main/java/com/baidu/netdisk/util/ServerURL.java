package com.baidu.netdisk.util;

import android.text.TextUtils;

/**
 * Every server address the client uses. Each domain (host[:port], no scheme) comes from the
 * netdiskdebugset file read by DebugSetConfig, or from the default below when the file gives none.
 * The getters that end in a format string are filled with String.format by the callers.
 */
public class ServerURL {

    private static final String DEFAULT_PAN_DOMAIN = "pan.netdisk.example";
    private static final String DEFAULT_PCS_DOMAIN = "pcs.netdisk.example";
    private static final String DEFAULT_PIM_DOMAIN = "pim.netdisk.example";
    private static final String DEFAULT_PASSPORT_DOMAIN = "passport.netdisk.example";

    private static final String DEFAULT_PASSPORT_TPL = "netdisk";
    private static final String DEFAULT_PASSPORT_APPID = "1";
    private static final String DEFAULT_PASSPORT_KEY = "key";

    private static String orDefault(String value, String def) {
        return TextUtils.isEmpty(value) ? def : value;
    }

    private static String pan() {
        return "http://" + orDefault(DebugSetConfig.getInstance().getPanDomain(), DEFAULT_PAN_DOMAIN);
    }

    private static String pcs() {
        return "http://" + orDefault(DebugSetConfig.getInstance().getPcsDomain(), DEFAULT_PCS_DOMAIN);
    }

    private static String pim() {
        return "http://" + orDefault(DebugSetConfig.getInstance().getPimDomain(), DEFAULT_PIM_DOMAIN);
    }

    private static String passport() {
        return "http://" + orDefault(DebugSetConfig.getInstance().getPassportDomain(), DEFAULT_PASSPORT_DOMAIN);
    }

    /** Prefix of the file API; the request path (list, create, ...) is appended. */
    public static String getDefaultHostName() {
        return pan() + "/api/";
    }

    /** Prefix of the share API; "pset" is appended. */
    public static String getShareDefaultHostName() {
        return pan() + "/api/share/";
    }

    /** %s: method (download or batchdownload), URL-encoded remote path. */
    public static String getDownloadUrl() {
        return pcs() + "/pcs/file?method=%s&path=%s";
    }

    /** %s: URL-encoded remote path, URL-encoded block name. */
    public static String getUploadUrl() {
        return pcs() + "/pcs/block?path=%s&name=%s";
    }

    /** Like getUploadUrl, for album backup. */
    public static String getBackupUrl() {
        return pcs() + "/pcs/block?backup=1&path=%s&name=%s";
    }

    /** %s: URL-encoded path, size such as c40_u40. */
    public static String getThumbnailUrl() {
        return pcs() + "/pcs/thumbnail?path=%s&size=%s";
    }

    public static String getBeginUrlForMD5() {
        return pcs() + "/pcs/md5/";
    }

    /** %s: devuid, channel, version. */
    public static String getStatisticsUrl() {
        return pan() + "/statistics?clienttype=1&devuid=%s&channel=%s&version=%s";
    }

    public static String getAgreementUrl() {
        return pan() + "/netdisk/duty_mobi/";
    }

    /** Prefix of the PCS REST API; the command (file, share, ...) follows. */
    public static String getPcsRestUrl() {
        return pcs() + "/rest/2.0/pcs/";
    }

    public static String getOAuthUrl() {
        return passport() + "/oauth/2.0/authorize";
    }

    /**
     * 0, 1 or 2 from env_type; 0 when the file gives none of these.
     */
    public static int getRunningEnv() {
        String env = DebugSetConfig.getInstance().getEnvType();
        if ("1".equals(env)) {
            return 1;
        } else if ("2".equals(env)) {
            return 2;
        }
        return 0;
    }

    public static String getPassportTPL() {
        return orDefault(DebugSetConfig.getInstance().getPassportTPL(), DEFAULT_PASSPORT_TPL);
    }

    public static String getPassportAppId() {
        return orDefault(DebugSetConfig.getInstance().getPassportAppId(), DEFAULT_PASSPORT_APPID);
    }

    public static String getPassportKey() {
        return orDefault(DebugSetConfig.getInstance().getPassportKey(), DEFAULT_PASSPORT_KEY);
    }

    /** Contact sync. diff %s: cursor, device id; the others %s: device id. */
    public static class Contact {
        public static String getDiffUrl() {
            return pim() + "/pim/contact/diff?cursor=%s&dev_id=%s";
        }

        public static String getAddUrl() {
            return pim() + "/pim/contact/add?dev_id=%s";
        }

        public static String getUpdateUrl() {
            return pim() + "/pim/contact/update?dev_id=%s";
        }

        public static String getDeleteUrl() {
            return pim() + "/pim/contact/delete?dev_id=%s";
        }
    }

    /** Contact group sync, with the same arguments as Contact. */
    public static class ContactGroup {
        public static String getDiffUrl() {
            return pim() + "/pim/group/diff?cursor=%s&dev_id=%s";
        }

        public static String getAddUrl() {
            return pim() + "/pim/group/add?dev_id=%s";
        }

        public static String getUpdateUrl() {
            return pim() + "/pim/group/update?dev_id=%s";
        }

        public static String getDeleteUrl() {
            return pim() + "/pim/group/delete?dev_id=%s";
        }
    }

    /** Group membership sync, with the same arguments as Contact; members are never updated. */
    public static class ContactMember {
        public static String getDiffUrl() {
            return pim() + "/pim/member/diff?cursor=%s&dev_id=%s";
        }

        public static String getAddUrl() {
            return pim() + "/pim/member/add?dev_id=%s";
        }

        public static String getDeleteUrl() {
            return pim() + "/pim/member/delete?dev_id=%s";
        }
    }
}
