package com.baidu.netdisk.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads an ini file of key=value lines once, when built. Keys and values are trimmed; blank lines,
 * lines starting with # or ; and [section] headers are skipped, so all keys share one name space.
 * A later line with the same key wins.
 */
public class IniReader {

    private final Map<String, String> mValues = new HashMap<String, String>();

    /**
     * Throws IOException when the file cannot be read, for example when it does not exist.
     */
    public IniReader(String filePath) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#") || line.startsWith(";") || line.startsWith("[")) {
                    continue;
                }
                int eq = line.indexOf('=');
                if (eq > 0) {
                    mValues.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        } finally {
            reader.close();
        }
    }

    /**
     * Returns the value for key, or null when the file has no such key.
     */
    public String getValue(String key) {
        return mValues.get(key);
    }
}
