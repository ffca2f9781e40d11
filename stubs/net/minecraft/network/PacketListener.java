// Stand-in for Minecraft's net.minecraft.network.PacketListener: one side's handler of received packets.
package net.minecraft.network;

import java.util.concurrent.Executor;

public interface PacketListener {
    /** The main thread of the side that handles these packets. */
    Executor executor();
}
