// Stand-in for Minecraft's net.minecraft.network.chat.ComponentContents: what a component says.
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The resolved text, without siblings. */
    String text();
}
