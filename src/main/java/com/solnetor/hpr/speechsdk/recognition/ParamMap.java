/*
 * Holds string parameters as key-value pairs. It can start empty, from an Android Bundle, or from
 * a comma-separated key=value string with optional key renaming. Typed getters read values back
 * and return the default when an entry is missing or can't be parsed. toString writes the map back
 * in the comma-separated form, in HashMap order.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ParamMap {

    public HashMap<String, String> map;

    public ParamMap() {
        map = new HashMap<String, String>();
    }

    public ParamMap(Bundle bundle) {
        map = new HashMap<String, String>();
        // A null value becomes an empty string, which put then ignores. A key named params in any
        // letter case is parsed as a parameter string and merged with overwrite. Bundle key order
        // isn't fixed, so clashes between those keys and plain keys depend on iteration order.
        if (bundle != null) {
            Set<String> ks = bundle.keySet();
            for (String k : ks) {
                Object vs = bundle.get(k);
                String v = "";
                if (vs != null) {
                    v = vs.toString();
                }
                if (k != null && k.equalsIgnoreCase("params")) {
                    addAll(new ParamMap(v, null));
                } else {
                    put(k, v);
                }
            }
        }
    }

    public ParamMap(String param, String[][] aliasKeys) {
        map = new HashMap<String, String>();
        reset(param);
        aliasKeys(aliasKeys);
    }

    /**
     * Clearing first means keys absent from the new string are lost.
     */
    public void reset(String param) {
        map.clear();
        parse(param);
    }

    public void addAll(ParamMap params) {
        if (params != null) {
            map.putAll(params.getMap());
        }
    }

    public void parse(String param) {
    	if (!TextUtils.isEmpty(param)) {
	        // Values can't contain commas, since the string is split on them first.
	        String[] ps = param.split(",");
	        for (String p: ps) {
	            int index = p.indexOf("=");
	            // The '=' must not be the first character. Example: "a=1,b,=2,c=" keeps a→1 and
	            // c→"" and drops b and =2. Unlike put, this stores empty values.
	            if (index > 0 && index < p.length()) {
	                map.put(p.substring(0,index), p.substring(index+1));
	            }
	        }
    	}
    }

    public void put(String key, String value) {
        putValue(key, value, true);
    }

    /**
     * Null or empty keys and values are ignored; with isRepalce false, an existing value is kept.
     */
    public void putValue(String key, String value, boolean isRepalce) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            if (!isRepalce && map.containsKey(key)) {
                return;
            }
            map.put(key, value);
        }
    }

    public int getInt(String key, int val) {
        String v = map.get(key);
        int result = val;
        if (v != null) {
            try {
                // A non-numeric value such as "1.5" leaves the default in place.
                result = Integer.parseInt(v);
            } catch (Exception e) {}
        }
        return result;
    }

    public boolean getBoolean(String key, boolean defVal) {
        String v = map.get(key);
        boolean result = defVal;
        if (v != null) {
            // Only exact "true"/"1" and "false"/"0" count; anything else, such as "TRUE", gives
            // defVal.
            if (v.equals("true") || v.equals("1")) {
                result = true;
            } else if (v.equals("false") || v.equals("0")) {
                result = false;
            }
        }
        return result;
    }

    public String getString(String key, String defVal) {
        String v = map.get(key);
        if (v != null)
            return v;
        return defVal;
    }

    public void clear() {
        map.clear();
    }

    /**
     * Returns the live map, so changes to it change this object.
     */
    public HashMap<String, String> getMap() {
        return map;
    }

    public boolean contains(String key) {
        return map.containsKey(key);
    }

    public String remove(String key) {
        return map.remove(key);
    }

    public Boolean removeFlag(String key) {
        // True only if the key had a mapping before removal.
        return map.remove(key) != null;
    }

    /**
     * Each row lists an old key and then its new names: {"a","b","c"} copies a's value to b and c
     * and removes a. Rows run in order, so a later row can see keys an earlier row created.
     */
    public void aliasKeys(String[][] aliasKeys) {
        if (aliasKeys != null) {
            for (int i = 0; i < aliasKeys.length; ++i) {
                String[] as = aliasKeys[i];
                if (map.containsKey(as[0])) {
                    String v = map.get(as[0]);
                    map.remove(as[0]);
                    for (int j = 1;j < as.length; ++j) {
                        map.put(as[j], v);
                    }
                }
            }
        }
    }

    @Override
    public ParamMap clone() {
        ParamMap result = new ParamMap();
        // The HashMap is copied shallowly; the String entries can't change, so the two maps are
        // independent.
        result.map = (HashMap<String, String>) map.clone();
        return result;
    }

    public String get(String key) {
        return map.get(key);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
            sb.append(",");
        }
        // Drops the trailing comma; an empty map gives "".
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }
}
