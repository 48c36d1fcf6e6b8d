/*
 * Stands in for the AVOS Cloud SDK and its backend: AVUtils, written from the app's calls.
 */
package com.avos.avoscloud;

import com.alibaba.fastjson.JSON;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Date strings and JSON copying as the backend answers them.
 */
public class AVUtils {

    /** ISO 8601 in UTC with milliseconds, e.g. "2014-11-09T17:32:06.123Z". */
    public static String stringFromDate(Date date) {
        return format().format(date);
    }

    /**
     * Copies the fields of a JSON object answered by the backend onto object, with its objectId
     * and its createdAt and updatedAt dates; they count as stored, not as changes.
     */
    public static void copyPropertiesFromJsonStringToAVObject(String json, AVObject object) {
        for (Map.Entry<String, Object> entry : JSON.parseObject(json).entrySet()) {
            String key = entry.getKey();
            if (key.equals("objectId")) {
                object.objectId = (String) entry.getValue();
            } else if (key.equals("createdAt")) {
                object.createdAt = dateFromString((String) entry.getValue());
            } else if (key.equals("updatedAt")) {
                object.updatedAt = dateFromString((String) entry.getValue());
            } else {
                object.fields.put(key, entry.getValue());
            }
        }
    }

    /** True for null and for strings of white space only. */
    public static boolean isBlankString(String string) {
        return string == null || string.trim().isEmpty();
    }

    /** The date stringFromDate wrote; null when the string is not one. */
    private static Date dateFromString(String string) {
        try {
            return format().parse(string);
        } catch (ParseException e) {
            return null;
        }
    }

    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
