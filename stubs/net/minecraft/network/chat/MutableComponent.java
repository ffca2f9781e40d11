// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent: contents and a colour.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private ChatFormatting style;

    public MutableComponent(ComponentContents contents) {
        this.contents = contents;
    }

    /** withStyle */
    public MutableComponent m_130940_(ChatFormatting formatting) {
        style = formatting;
        return this;
    }

    public ChatFormatting style() { return style; }

    @Override public ComponentContents m_214077_() { return contents; }

    @Override public String m_6111_() { return contents.text(); }

    @Override public String toString() { return m_6111_(); }
}
