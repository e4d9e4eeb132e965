/*
 * Caches typefaces for a registered list of font names, each read from filesDir/<name>.otf. All
 * three methods synchronize on the class, so the name list and the cache change together.
 */
package de.valvidex.core.store;

import android.content.Context;
import android.graphics.Typeface;

import de.valvidex.core.IDnowOrchestrator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fonts the resources call names ("regular", "medium", "bold", ...). Each is downloaded to
 * filesDir/&lt;name&gt;.otf; a name that is not registered, or whose file is missing, gives null, so
 * callers keep the system font.
 */
public final class FontLoader {
    private static final List<String> fonts = new ArrayList<>();
    private static final Map<String, Typeface> loaded = new HashMap<>();

    private FontLoader() {
    }

    public static synchronized void registerFonts(List<String> names) {
        // The cache is cleared together with the list, so a typeface loaded under the old
        // registration is never returned after the list changes.
        fonts.clear();
        loaded.clear();
        if (names != null) {
            fonts.addAll(names);
        }
    }

    public static synchronized Typeface loadTypeface(Context context, String id) {
        if (context == null || !fonts.contains(id)) {
            return null;
        }
        Typeface typeface = loaded.get(id);
        // Only successful loads are cached, so a missing or unreadable file is checked again on
        // the next call.
        if (typeface == null) {
            File file = new File(context.getFilesDir(), id + ".otf");
            if (!file.isFile()) {
                return null;
            }
            try {
                typeface = Typeface.createFromFile(file);
            } catch (RuntimeException e) {
                return null;
            }
            loaded.put(id, typeface);
        }
        return typeface;
    }

    public static synchronized void deleteFontFiles() {
        // Uses the application context instead of a caller's. The names stay registered, so
        // loadTypeface returns null from then on, until a file reappears.
        Context context = IDnowOrchestrator.appContext;
        if (context != null) {
            for (String id : fonts) {
                new File(context.getFilesDir(), id + ".otf").delete();
            }
        }
        loaded.clear();
    }
}
