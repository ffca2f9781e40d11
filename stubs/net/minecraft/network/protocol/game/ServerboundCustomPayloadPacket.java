// Stand-in for Minecraft's net.minecraft.network.protocol.game.ServerboundCustomPayloadPacket: a mod channel's bytes to the server.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public record ServerboundCustomPayloadPacket(ResourceLocation channel, byte[] data) implements Packet<ServerGamePacketListenerImpl> {
    @Override public void m_5797_(ServerGamePacketListenerImpl listener) { listener.m_7423_(this); }
}
