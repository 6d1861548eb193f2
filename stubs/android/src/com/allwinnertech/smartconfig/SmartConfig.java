// Stand-in for the chip maker's SmartConfig library (com.allwinnertech.smartconfig), which no registry
// serves. start() sends "ssid&&password" as one UDP datagram to SmartConfig.target (setting
// -Dsmartconfig.port on this machine, default 7682), where a device in set-up mode reads it, then
// reports completion to the listener.
package com.allwinnertech.smartconfig;

import android.content.Context;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class SmartConfig {
    public static InetSocketAddress target =
            new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("smartconfig.port", 7682));

    public interface Listener {
        void onComplete();
    }

    private Listener listener;
    private volatile boolean stopped;

    public void init(Context context, Listener listener) {
        this.listener = listener;
    }

    public void start(String ssid, String password, String bssid, int frequency) {
        stopped = false;
        byte[] data = (ssid + "&&" + password).getBytes(StandardCharsets.UTF_8);
        new Thread(() -> {
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.send(new DatagramPacket(data, data.length, target));
                if (!stopped && listener != null) listener.onComplete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "SmartConfig").start();
    }

    public void stop() {
        stopped = true;
    }
}
