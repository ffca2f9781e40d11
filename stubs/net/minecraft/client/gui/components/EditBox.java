// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox: a one-line text box.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** getValue */
    public String m_94155_() { return value; }
    /** setValue */
    public void m_94144_(String text) { value = text.length() > maxLength ? text.substring(0, maxLength) : text; }
    /** setMaxLength */
    public void m_94199_(int length) { maxLength = length; }
    /** insertText: what typing does, up to the length limit */
    public void m_94164_(String text) { m_94144_(value + text); }

    /**
     * Writes label and value as one text line, where Minecraft draws a bordered box with the text
     * and a cursor.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (f_93624_) graphics.m_280430_(font, Component.m_237113_(m_6035_().m_6111_() + ": <" + value + ">"), 0, 0, -1);
    }
}
