// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener: the client side of the connection.
package net.minecraft.client.multiplayer;

import java.util.concurrent.Executor;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;

public class ClientPacketListener implements PacketListener {
    private final Minecraft minecraft;
    private final Connection connection;

    public ClientPacketListener(Minecraft minecraft, Connection connection) {
        this.minecraft = minecraft;
        this.connection = connection;
        connection.m_129505_(this);
    }

    @Override public Executor executor() { return minecraft; }
    /** send */
    public void m_104955_(Packet<?> packet) { connection.m_129512_(packet); }

    /** handleSystemChat: Forge's event first; a cancelled message is not shown */
    public void m_213990_(ClientboundSystemChatPacket packet) {
        var event = new ClientChatReceivedEvent.System(packet.content());
        if (!MinecraftForge.EVENT_BUS.post(event) && minecraft.f_91074_ != null)
            minecraft.f_91074_.m_5661_(event.getMessage(), packet.overlay());
    }

    /** handleContainerSetSlot */
    public void m_182707_(ClientboundContainerSetSlotPacket packet) {
        // The game routes the slot by the packet's container id (the carried item, the inventory
        // or the open menu), while this stub always writes into the player's inventory.
        if (minecraft.f_91074_ != null) minecraft.f_91074_.m_150109_().m_6836_(packet.slot(), packet.stack());
    }

    /** handleCustomPayload */
    public void m_7413_(ClientboundCustomPayloadPacket packet) {
        NetworkRegistry.dispatch(packet.channel(), packet.data(), NetworkDirection.PLAY_TO_CLIENT, null);
    }
}
