// Stand-in for Forge's net.minecraftforge.network.PacketDistributor: whom a message goes to.
package net.minecraftforge.network;

import java.util.function.Supplier;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor<T> {
    /**
     * Only PLAYER exists here; Forge also has ALL, DIMENSION, NEAR and more.
     */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();

    private PacketDistributor() {}

    public PacketTarget with(Supplier<ServerPlayer> player) {
        return packet -> {
            ServerPlayer target = player.get();
            if (target.f_8906_ != null) target.f_8906_.m_9829_(packet);
        };
    }

    @FunctionalInterface
    public interface PacketTarget {
        void send(Packet<?> packet);
    }
}
