// Stand-in for Minecraft's net.minecraft.network.chat.contents.TranslatableContents: a lang key and its arguments.
package net.minecraft.network.chat.contents;

import java.util.IllegalFormatException;
import java.util.Locale;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public final class TranslatableContents implements ComponentContents {
    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    /** getKey */
    public String m_237508_() { return key; }

    @Override
    public String text() {
        String pattern = Language.m_128107_().m_6834_(key);
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++)
            shown[i] = args[i] instanceof Component component ? component.m_6111_() : String.valueOf(args[i]);
        try {
            // String.format accepts every Java specifier, whereas the game's translation parser
            // knows only %s, %n$s and %%.
            return String.format(Locale.ROOT, pattern, shown);
        } catch (IllegalFormatException badPattern) {
            return pattern;
        }
    }
}
