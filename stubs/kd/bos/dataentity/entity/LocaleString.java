/*
 * Stand-in for the platform's LocaleString: texts by locale name ("zh_CN"), the current locale
 * being the JVM's default.
 */
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class LocaleString implements ILocaleString {

    private final Map<String, String> texts = new LinkedHashMap<>();

    public LocaleString() {
    }

    public LocaleString(String text) {
        texts.put(Locale.getDefault().toString(), text);
    }

    public static LocaleString fromMap(Map<String, String> texts) {
        LocaleString localeString = new LocaleString();
        if (texts != null) {
            localeString.texts.putAll(texts);
        }
        return localeString;
    }

    @Override
    public String getLocaleValue() {
        String text = texts.get(Locale.getDefault().toString());
        return text != null || texts.isEmpty() ? text : texts.values().iterator().next();
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
