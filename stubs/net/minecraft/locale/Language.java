// Stand-in for Minecraft's net.minecraft.locale.Language: en_us strings from the loaded mods' lang files.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> strings = new HashMap<>();

    /** getInstance */
    public static Language m_128107_() { return INSTANCE; }

    /** getOrDefault: an unknown key shows as itself, as in the game. */
    public String m_6834_(String key) { return strings.getOrDefault(key, key); }

    /** Reads assets/<namespace>/lang/en_us.json from the class path, as the resource manager would. */
    public static void load(String namespace) {
        var url = Language.class.getClassLoader().getResource("assets/" + namespace + "/lang/en_us.json");
        if (url == null) return;
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            json.entrySet().forEach(e -> INSTANCE.strings.put(e.getKey(), e.getValue().getAsString()));
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Cannot read lang file of " + namespace, e);
        }
    }
}
