// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics: records the text a screen draws, in order.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final List<String> lines = new ArrayList<>();

    /** drawString */
    public int m_280430_(Font font, Component text, int x, int y, int color) {
        lines.add(text.m_6111_());
        return x + font.m_92895_(text.m_6111_());
    }

    /** drawCenteredString */
    public void m_280653_(Font font, Component text, int x, int y, int color) {
        lines.add(text.m_6111_());
    }

    /** The drawn text, one entry per string. */
    public List<String> lines() { return lines; }
}
