// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent: contents, a colour and appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();
    private ChatFormatting style;

    public MutableComponent(ComponentContents contents) {
        this.contents = contents;
    }

    /** withStyle */
    public MutableComponent m_130940_(ChatFormatting formatting) {
        style = formatting;
        return this;
    }

    /** append */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public ChatFormatting style() { return style; }

    @Override public ComponentContents m_214077_() { return contents; }

    @Override
    public String m_6111_() {
        StringBuilder text = new StringBuilder(contents.text());
        for (Component sibling : siblings) text.append(sibling.m_6111_());
        return text.toString();
    }

    @Override public String toString() { return m_6111_(); }
}
