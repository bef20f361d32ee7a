package de.ixralio.checkin.programcheckin.util;

import android.util.Patterns;
import android.webkit.URLUtil;

public class Validator {

    /**
     * An http or https address, such as "https://example.org/" or "http://127.0.0.1:8080/".
     */
    public static boolean isValidUrl(CharSequence url) {
        if (url == null) {
            return false;
        }
        String text = url.toString().trim();
        return (URLUtil.isHttpUrl(text) || URLUtil.isHttpsUrl(text)) && Patterns.WEB_URL.matcher(text).matches();
    }
}
