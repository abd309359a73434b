/*
 * Lists the app's selectable languages as pairs of code and display name. It also finds a code's
 * position in that list and fills a format string with a localized resource string.
 */
package org.welbetia.cc.config;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.welbetia.cc.model.KeyValuePair;

public class Languages {

    /**
     * Returns the code's position in getLanguages, or 0 (the "en" entry) when the code isn't
     * found; for "zh" it returns 2. key must not be null.
     */
    public static int indexOf(String key) {
        for (int index = 0; index < getLanguages().size(); index++) {
            KeyValuePair pair = getLanguages().get(index);
            if (key.equals(pair.getKey())) {
                return index;
            }
        }
        return 0;
    }

    /**
     * Uses orig as the format pattern and the resource text as its argument.
     */
    public static String formatString(Context context, String orig, int resourceId) {
        String formatted = context.getString(resourceId);
        return String.format(orig, formatted);
    }

    /**
     * Builds a new list on each call, and the order of the entries fixes the positions that
     * indexOf returns.
     */
    public static List<KeyValuePair> getLanguages() {
        List<KeyValuePair> pairs = new ArrayList<>();
        pairs.add(new KeyValuePair("en", "English"));
        pairs.add(new KeyValuePair("bn", "বাংলা"));
        pairs.add(new KeyValuePair("zh", "中文"));
        pairs.add(new KeyValuePair("hi", "हिंदी"));
        pairs.add(new KeyValuePair("mr", "मराठी"));
        return pairs;
    }

}
