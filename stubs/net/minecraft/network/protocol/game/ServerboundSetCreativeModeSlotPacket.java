// Stand-in for Minecraft's net.minecraft.network.protocol.game.ServerboundSetCreativeModeSlotPacket: a creative client's slot sent back.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.item.ItemStack;

public final class ServerboundSetCreativeModeSlotPacket implements Packet<ServerGamePacketListenerImpl> {
    /** The stack crosses the wire the same metadata-only way as the server's slot packets. */
    private final ClientboundContainerSetSlotPacket encoded;

    public ServerboundSetCreativeModeSlotPacket(int slot, ItemStack stack) {
        encoded = new ClientboundContainerSetSlotPacket(slot, stack);
    }

    public int slot() { return encoded.slot(); }
    public ItemStack stack() { return encoded.stack(); }

    @Override public void m_5797_(ServerGamePacketListenerImpl listener) { listener.m_5964_(this); }
}
