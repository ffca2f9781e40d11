// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent: text contents; colours are not rebuilt.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final ComponentContents contents;

    public MutableComponent(ComponentContents contents) {
        this.contents = contents;
    }

    /** withStyle: colours are not rebuilt, as nothing here shows them */
    public MutableComponent m_130940_(ChatFormatting formatting) {
        return this;
    }

    @Override public ComponentContents m_214077_() { return contents; }

    @Override public String m_6111_() { return contents.text(); }

    @Override public String toString() { return m_6111_(); }
}
