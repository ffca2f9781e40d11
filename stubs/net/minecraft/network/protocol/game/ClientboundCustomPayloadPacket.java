// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket: a mod channel's bytes to the client.
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;

public record ClientboundCustomPayloadPacket(ResourceLocation channel, byte[] data) implements Packet<ClientPacketListener> {
    @Override public void m_5797_(ClientPacketListener listener) { listener.m_7413_(this); }
}
