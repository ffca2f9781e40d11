// Stand-in for Minecraft's net.minecraft.network.PacketSendListener: told when a packet was sent.
package net.minecraft.network;

public interface PacketSendListener {
    /** onSuccess */
    default void m_243094_() {}
}
