// Stand-in for Forge's net.minecraftforge.server.ServerLifecycleHooks: the running server, if any.
package net.minecraftforge.server;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    @Nullable private static MinecraftServer currentServer;

    private ServerLifecycleHooks() {}

    @Nullable public static MinecraftServer getCurrentServer() { return currentServer; }
    /**
     * Only records the server; Forge's hook also posts ServerAboutToStartEvent.
     */
    public static void handleServerAboutToStart(MinecraftServer server) { currentServer = server; }
    public static void handleServerStopped(MinecraftServer server) { if (currentServer == server) currentServer = null; }
}
