package com.solnetor.speechsdk.core;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Holds string parameters as a string-to-string map, built from "key=value,key=value" text or an
 * Android Bundle, with typed getters that fall back to defaults. It also supports renaming keys
 * and serialising back to comma-separated text.
 */
public class ParamMap {
	public HashMap<String, String> params = new HashMap<String, String>();

	public ParamMap() {
		
	}
	
	public ParamMap(String params, String[][] convertMap) {
		reset(params);
		renameKeys(convertMap);
	}
	
	public ParamMap(Bundle source) {
		if (null != source) {
			Set<String> keys = source.keySet();
			for (String key : keys) {
				Object value = source.get(key);
				String sValue = "";
				if (null != value) {
					sValue = value.toString();
				}
				// A key named "params", in any letter case, is parsed as comma-separated text and
				// merged; other entries go through put, which drops null or empty values.
				if (null != key && key.equalsIgnoreCase("params")) {
					ParamMap temp = new ParamMap(sValue,null);
					putAll(temp);
				} else {
					put(key, sValue);
				}
			}
		}
	}
	
	public void clear() {
		params.clear();
	}
	
	@Override
	public ParamMap clone() {
		ParamMap pm = new ParamMap();
		// The HashMap clone is shallow, so keys and values are shared, but Strings are immutable.
		pm.params = (HashMap<String, String>) this.params.clone();
		return pm;
	}
	public boolean getBoolean(String key, boolean defaultValue) {
		boolean value = defaultValue;
		String _value = params.get(key);
		if (null != _value) {
			// Only these four exact strings count; values such as "TRUE" or "yes" return the
			// default.
			if (_value.equals("true") || _value.equals("1")) {
				value = true;
			} else if (_value.equals("false") || _value.equals("0")) {
				value = false;
			}
		}
		return value;
	}
	
	/**
	 * This is the live map, so changes made through it change this object.
	 */
	public HashMap<String, String> getMap() {
		return params;
	}
	
	public int getInt(String key, int defaultValue) {
		int value = defaultValue;
		String _value = params.get(key);
		if (null != _value) {
			try {
				// A value that is not a number, or is out of int range, leaves the default.
				value = Integer.parseInt(_value);
			} catch (Exception e) {
				
			}
		}
		return value;
	}
	
	public String getValue(String key) {
		return params.get(key);
	}
	
	public String getString(String key, String defValue) {
		String value = defValue;
		String _value = params.get(key);
		if (null != _value) {
			value = _value;
		}
		return value;
	}
	
	public boolean contains(String key) {
		return params.containsKey(key);
	}
	
	public void reset(String sParams) {
		params.clear();
		parseParams(sParams);
	}
	
	public void putAll(ParamMap pm) {
		if (null != pm) {
			HashMap<String, String> map = pm.getMap();
			params.putAll(map);
		}
	}
	
	/**
	 * Unlike put, this keeps empty values. For example, "a=1,b=,=c,d" stores a→"1" and b→"", while
	 * "=c" (index 0) and "d" (no '=') are skipped.
	 */
	public void parseParams(String value) {
		if (!TextUtils.isEmpty(value)) {
			String[] subs = value.split(",");
			for(String sub : subs) {
				int index = sub.indexOf("=");
				if (index > 0 && index < sub.length()) {
					String key = sub.substring(0, index);
					String val = sub.substring(index + 1);
					params.put(key, val);
				}
			}
		}
	}
	
	public void put(String key, String value) {
		putIfAllowed(key, value, true);
	}
	
	public void putIfAllowed(String key, String value, boolean overwrite) {
		// An empty key or value is ignored; with overwrite false, an existing key is kept
		// unchanged.
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
			return;
		if (!overwrite && params.containsKey(key))
			return;
		params.put(key, value);
	}

	public String remove(String key) {
		return params.remove(key);
	}

	public Boolean removeExisting(String key) {
		String result = remove(key);
		return (null == result) ? false : true;
	}

	/**
	 * Each row is the old key followed by its new keys. For example, {"rate","sr","sample_rate"}
	 * removes rate and copies its value to both new keys; a row without a present old key is
	 * skipped.
	 */
	public void renameKeys(String[][] convertMap) {
		if (null == convertMap) {
			return;
		}
		for (int i = 0; i < convertMap.length; ++i) {
			String[] list = convertMap[i];
			if (params.containsKey(list[0])) {
				String value = params.get(list[0]);
				params.remove(list[0]);
				for (int j = 1; j < list.length; ++j) {
					params.put(list[j], value);
				}
			}
		}
	}
	
	@Override
	public String toString() {
		// Entries come out in HashMap order, not insertion order. A value that contains a comma
		// would split differently when parsed back.
		StringBuffer stringBuffer = new StringBuffer();
		Set<Map.Entry<String, String>> set = params.entrySet();
		for (Map.Entry<String, String> entry : set) {
			stringBuffer.append(entry.getKey());
			stringBuffer.append("=");
			stringBuffer.append(entry.getValue());
			stringBuffer.append(",");
		}
		if (stringBuffer.length() > 0) {
			stringBuffer.deleteCharAt(stringBuffer.length() - 1);
		}
		return stringBuffer.toString();
	}
	
}
