// Stand-in for Minecraft's net.minecraft.network.ConnectionProtocol: the connection's phase.
package net.minecraft.network;

public enum ConnectionProtocol { HANDSHAKING, PLAY, STATUS, LOGIN }
