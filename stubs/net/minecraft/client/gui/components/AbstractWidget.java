// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractWidget: a labelled screen element.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener {
    private final Component message;
    /** active */
    public boolean f_93623_ = true;
    /** visible */
    public boolean f_93624_ = true;

    /**
     * Drops position and size, which Minecraft's widget keeps for layout and clicks.
     */
    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.message = message;
    }

    /** getMessage */
    public Component m_6035_() { return message; }}
