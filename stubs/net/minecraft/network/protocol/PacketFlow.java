// Stand-in for Minecraft's net.minecraft.network.protocol.PacketFlow: which side a connection receives for.
package net.minecraft.network.protocol;

public enum PacketFlow { SERVERBOUND, CLIENTBOUND }
