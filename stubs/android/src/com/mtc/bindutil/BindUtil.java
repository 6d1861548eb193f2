// Stand-in for the device maker's BindUtil (com.mtc.bindutil), which no registry serves. Between
// startBind() and stopBind() it listens on UDP port BindUtil.port of this machine (setting
// -Dbindutil.port, default 7681); a device that has joined the network announces itself there with
// its id as the datagram's text, and the listener hears the sender's address and that id.
package com.mtc.bindutil;

import android.content.Context;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;

public class BindUtil {
    public static int port = Integer.getInteger("bindutil.port", 7681);

    public interface Listener {
        void onDetectedDevice(String ip, String device);
    }

    private final Listener listener;
    private DatagramSocket socket;

    public BindUtil(Context context, Listener listener) {
        this.listener = listener;
    }

    public synchronized void startBind() {
        stopBind();
        try {
            DatagramSocket s = new DatagramSocket(null);
            s.setReuseAddress(true);
            s.bind(new java.net.InetSocketAddress(port));
            socket = s;
            new Thread(() -> {
                byte[] buf = new byte[256];
                while (!s.isClosed()) {
                    try {
                        DatagramPacket packet = new DatagramPacket(buf, buf.length);
                        s.receive(packet);
                        String id = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).trim();
                        listener.onDetectedDevice(packet.getAddress().getHostAddress(), id.isEmpty() ? null : id);
                    } catch (Exception e) {
                        return;
                    }
                }
            }, "BindUtil").start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void stopBind() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
