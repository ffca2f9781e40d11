// Stand-in for Minecraft's net.minecraft.network.Connection: an in-memory link between the client and the integrated server.
package net.minecraft.network;

import javax.annotation.Nullable;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;

public class Connection extends SimpleChannelInboundHandler<Packet<?>> {
    private ConnectionProtocol protocol = ConnectionProtocol.HANDSHAKING;
    @Nullable private PacketListener listener;
    /** The other end in this same process; the integrated server never goes through a socket. */
    @Nullable private Connection peer;

    /** The in-memory link needs no direction: each end hands packets to the other's listener. */
    public Connection(PacketFlow receiving) {}

    /** Joins a client-side and a server-side connection as the integrated server's local channel does. */
    public static void link(Connection client, Connection server) {
        client.peer = server;
        server.peer = client;
    }

    /** setProtocol */
    public void m_129498_(ConnectionProtocol protocol) { this.protocol = protocol; }
    /** setListener */
    public void m_129505_(PacketListener listener) { this.listener = listener; }
    /** isConnected */
    public boolean m_129531_() { return peer != null; }

    /** send */
    public void m_129512_(Packet<?> packet) { m_243124_(packet, null); }

    /** send: the packet is handled on the other side's main thread, as the game does */
    public void m_243124_(Packet<?> packet, @Nullable PacketSendListener sent) {
        Connection other = peer;
        if (other != null) other.receive(packet);
        if (sent != null) sent.m_243094_();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void receive(Packet packet) {
        PacketListener handler = listener;
        if (handler != null) handler.executor().execute(() -> packet.m_5797_(handler));
    }

    @Override
    protected void channelRead0(ChannelHandlerContext context, Packet<?> packet) {
        receive(packet);
    }
}
