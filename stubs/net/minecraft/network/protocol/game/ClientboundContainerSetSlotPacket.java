// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket: one inventory slot for the client.
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ClientboundContainerSetSlotPacket implements Packet<ClientPacketListener> {
    private final int slot;
    private final Item item;
    private final int count;
    private final CompoundTag tag;

    /** Writes the stack as the game's item codec does: item, count and the item's share tag only. */
    public ClientboundContainerSetSlotPacket(int slot, ItemStack stack) {
        this.slot = slot;
        this.item = stack.m_41720_();
        this.count = stack.m_41613_();
        CompoundTag share = stack.m_41619_() ? null : item.getShareTag(stack);
        this.tag = share == null ? null : share.m_6426_();
    }

    public int slot() { return slot; }

    /** Reads the stack back on the receiving side through readShareTag. */
    public ItemStack stack() {
        if (count <= 0) return ItemStack.f_41583_;
        ItemStack stack = new ItemStack(item, count);
        item.readShareTag(stack, tag == null ? null : tag.m_6426_());
        return stack;
    }

    @Override public void m_5797_(ClientPacketListener listener) { listener.m_182707_(this); }
}
