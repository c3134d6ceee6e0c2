package com.hd.fashion.ads;

import android.content.res.Resources;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The fonts a text can be set in, by name, from assets/fonts. The first one is the default.
 */
public class FontManager {
    private static final Map<String, String> FONT_FILES = new LinkedHashMap<>();

    static {
        FONT_FILES.put("DejaVu Serif", "fonts/DejaVuSerif.ttf");
        FONT_FILES.put("DejaVu Serif Italic", "fonts/DejaVuSerif-Italic.ttf");
        FONT_FILES.put("DejaVu Sans Mono", "fonts/DejaVuSansMono.ttf");
        FONT_FILES.put("DejaVu Sans Light", "fonts/DejaVuSans-ExtraLight.ttf");
    }

    private final Resources resources;
    private final Map<String, Typeface> typefaces = new HashMap<>();

    public FontManager(Resources resources) {
        this.resources = resources;
    }

    public List<String> getFontNames() {
        return new ArrayList<>(FONT_FILES.keySet());
    }

    public String getDefaultFont() {
        return FONT_FILES.keySet().iterator().next();
    }

    /**
     * The font of that name, loaded once; the system default for a name not in the list.
     */
    public Typeface getTypeface(String name) {
        String file = FONT_FILES.get(name);
        if (file == null) {
            return Typeface.DEFAULT;
        }
        Typeface typeface = typefaces.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(resources.getAssets(), file);
            typefaces.put(name, typeface);
        }
        return typeface;
    }
}
