// Stand-in for Minecraft's net.minecraft.network.protocol.Packet: a message handled by a listener.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
    /** handle */
    void m_5797_(T listener);
}
