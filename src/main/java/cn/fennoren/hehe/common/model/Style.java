package cn.fennoren.hehe.common.model;

import cn.fennoren.hehe.CApp;
import cn.fennoren.hehe.Config;

import com.alibaba.fastjson.JSON;
import com.zalrorio.capp.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * The backend's article styles: a number name, such as "1", to a colour value, such as "#e57373".
 */
public class Style {
	private static final Map<String, String> STYLES = new LinkedHashMap<String, String>();
	private static final Random RANDOM = new Random();

	public static void setStyle(String name, String value) {
		STYLES.put(name, value);
	}

	/**
	 * When no style is held yet, as after a start that kept the saved config, the JSON that
	 * StartActivity saved under "styles" is read back.
	 */
	public static Map<String, String> getStyles() {
		if (STYLES.isEmpty()) {
			String json = PreferenceHelper.readString(CApp.sharedInstance(), Config.PREFERENCE_COMMON,
					Config.PREFERENCE_COMMON_STYLES);
			if (json != null) {
				for (Map.Entry<String, Object> entry : JSON.parseObject(json).entrySet()) {
					STYLES.put(entry.getKey(), String.valueOf(entry.getValue()));
				}
			}
		}
		return STYLES;
	}

	/**
	 * Null for an unknown name.
	 */
	public static String getStyleValue(String name) {
		return getStyles().get(name);
	}

	/**
	 * One of the known names, picked at random.
	 */
	public static String genRandomStyle() {
		ArrayList<String> names = new ArrayList<String>(getStyles().keySet());
		return names.get(RANDOM.nextInt(names.size()));
	}
}
