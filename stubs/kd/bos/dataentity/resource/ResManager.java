/*
 * Stand-in for the platform's ResManager: gives the text itself, {0}, {1}... filled from args.
 */
package kd.bos.dataentity.resource;

import kd.bos.dataentity.entity.LocaleString;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        for (int i = 0; args != null && i < args.length; i++) {
            text = text.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return text;
    }

    public static LocaleString getLocaleString(String text, String key, String project) {
        return new LocaleString(loadKDString(text, key, project));
    }
}
