// Stand-in for Forge's net.minecraftforge.network.NetworkRegistry: the mod channels, and delivery of their bytes.
package net.minecraftforge.network;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkRegistry {
    private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new HashMap<>();

    private NetworkRegistry() {}

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> version,
            Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        SimpleChannel channel = new SimpleChannel(name, version, clientAcceptedVersions, serverAcceptedVersions);
        CHANNELS.put(name, channel);
        return channel;
    }

    /** The registered channel names, for the loader's summary. */
    public static java.util.Set<ResourceLocation> channels() { return CHANNELS.keySet(); }

    /** At login each side checks the other's version of every channel, as the handshake does. */
    public static boolean versionsMatch() {
        return CHANNELS.values().stream().allMatch(SimpleChannel::acceptsOwnVersion);
    }

    /** Hands received channel bytes to their channel on the receiving side's main thread. */
    public static void dispatch(ResourceLocation name, byte[] data, NetworkDirection direction, @Nullable ServerPlayer sender) {
        SimpleChannel channel = CHANNELS.get(name);
        if (channel != null) channel.receive(data, direction, sender);
    }
}
