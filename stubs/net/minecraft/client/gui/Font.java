// Stand-in for Minecraft's net.minecraft.client.gui.Font: text measuring (six pixels a character here).
package net.minecraft.client.gui;

public class Font {
    /** width */
    public int m_92895_(String text) { return text.length() * 6; }
}
