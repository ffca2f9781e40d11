// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundSystemChatPacket: a system message or action-bar text.
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSystemChatPacket(Component content, boolean overlay) implements Packet<ClientPacketListener> {
    @Override public void m_5797_(ClientPacketListener listener) { listener.m_213990_(this); }
}
