// Stand-in for Minecraft's net.minecraft.ChatFormatting: text colours.
package net.minecraft;

public enum ChatFormatting {
    /**
     * This stub has only seven of Minecraft's formatting codes.
     */
    GRAY(0xAAAAAA), AQUA(0x55FFFF), GOLD(0xFFAA00), RED(0xFF5555), GREEN(0x55FF55), YELLOW(0xFFFF55), WHITE(0xFFFFFF);

    private final int color;

    ChatFormatting(int color) {
        this.color = color;
    }

    /** getColor */
    public Integer m_126665_() { return color; }
}
