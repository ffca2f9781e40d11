// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl: a player's server side of the connection.
package net.minecraft.server.network;

import java.util.concurrent.Executor;

import net.minecraft.network.Connection;
import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ServerboundSetCreativeModeSlotPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;

public class ServerGamePacketListenerImpl implements PacketListener {
    private final MinecraftServer server;
    public final Connection f_9742_;
    public final ServerPlayer f_9743_;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        this.server = server;
        this.f_9742_ = connection;
        this.f_9743_ = player;
        connection.m_129505_(this);
    }

    @Override public Executor executor() { return server; }

    /** send */
    public void m_9829_(Packet<?> packet) { f_9742_.m_129512_(packet); }

    /** handleCustomPayload: Forge hands mod channel bytes to their channel */
    public void m_7423_(ServerboundCustomPayloadPacket packet) {
        NetworkRegistry.dispatch(packet.channel(), packet.data(), NetworkDirection.PLAY_TO_SERVER, f_9743_);
    }

    /** handleSetCreativeModeSlot: a creative player's client decides its own slots */
    public void m_5964_(ServerboundSetCreativeModeSlotPacket packet) {
        // Slots here index the inventory directly from 0, whereas the game takes inventory-menu
        // slot numbers 1 to 45 and also refuses stacks over 64 items.
        if (!f_9743_.m_7500_() || packet.slot() < 0 || packet.slot() >= f_9743_.m_150109_().m_6643_()) return;
        f_9743_.m_150109_().m_6836_(packet.slot(), packet.stack());
        f_9743_.f_36095_.m_38946_();
    }
}
