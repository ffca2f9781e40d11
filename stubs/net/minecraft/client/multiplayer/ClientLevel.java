// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel: the client's view of a dimension.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    /** Chunks are not sent here: the client reads the integrated server's storage of the same dimension. */
    public ClientLevel(ServerLevel source) {
        super(source.m_46472_(), true, source.storage());
    }
}
