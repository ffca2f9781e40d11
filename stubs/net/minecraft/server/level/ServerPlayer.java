// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: the server's player, talking to its client.
package net.minecraft.server.level;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    /** connection */
    @Nullable public ServerGamePacketListenerImpl f_8906_;
    private boolean disconnected;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    /** hasDisconnected */
    public boolean m_9232_() { return disconnected; }
    /** disconnect */
    public void m_9230_() { disconnected = true; }
    /** serverLevel */
    public ServerLevel m_284548_() { return (ServerLevel) level; }
    @Override public MinecraftServer m_20194_() { return server; }
    /** The integrated server here runs without cheats, so its player is no operator. */
    @Override public boolean m_20310_(int level) { return level <= 0; }

    @Override public void m_213846_(Component message) { m_5661_(message, false); }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        if (f_8906_ != null) f_8906_.m_9829_(new ClientboundSystemChatPacket(message, actionBar));
    }

    /** tick: the inventory tick of every stack, then changed slots go to the client */
    public void m_8119_() {
        m_150109_().m_36068_();
        f_36096_.m_38946_();
    }
}
