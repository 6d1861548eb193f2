// Stand-in for the speaker maker's Bluetooth SDK (com.jieli.*), which no registry serves:
// the SDK's client and the device on the other end. It sends commands to the connected device and
// answers as the device does: \u0002 with the device's id (its name and its address), every other
// command is kept in received(). Scan and connection events go to the registered listeners.
package com.jieli.aimate.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.base.CommandWithParamAndResponse;
import com.jieli.bluetooth.bean.base.CommonResponse;
import com.jieli.bluetooth.interfaces.bluetooth.BluetoothEventListener;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class BluetoothClient {
    private static final BluetoothClient instance = new BluetoothClient();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BluetoothEventListener> listeners = new ArrayList<>();
    private final List<String> received = new ArrayList<>();
    private BluetoothDevice connectedDevice;

    public static BluetoothClient getInstance() {
        return instance;
    }

    public void registerEventListener(BluetoothEventListener listener) {
        listeners.add(listener);
    }

    public void unregisterEventListener(BluetoothEventListener listener) {
        listeners.remove(listener);
    }

    public BluetoothDevice getConnectedDevice() {
        return connectedDevice;
    }

    /** The commands other than \u0002 that reached the device, as text. */
    public List<String> received() {
        return received;
    }

    public void dispatchDiscovery(BluetoothDevice device) {
        for (BluetoothEventListener l : new ArrayList<>(listeners)) l.onDiscovery(device);
    }

    public void connect(BluetoothDevice device) {
        for (BluetoothEventListener l : new ArrayList<>(listeners)) l.onConnecting(device);
        handler.post(() -> {
            connectedDevice = device;
            for (BluetoothEventListener l : new ArrayList<>(listeners)) l.onConnection(device, true);
        });
    }

    public void disconnect() {
        BluetoothDevice device = connectedDevice;
        connectedDevice = null;
        if (device != null) {
            for (BluetoothEventListener l : new ArrayList<>(listeners)) l.onConnection(device, false);
        }
    }

    @SuppressWarnings("unchecked")
    public void sendCommandAsync(CommandBase command, CommandCallback callback) {
        BluetoothDevice device = connectedDevice;
        handler.post(() -> {
            if (device == null) {
                callback.onErrCode(new BaseError(1, "device not connected"));
                return;
            }
            CommandWithParamAndResponse<CommonResponse> cmd = (CommandWithParamAndResponse<CommonResponse>) command;
            String text = new String(cmd.getParam(), StandardCharsets.UTF_8);
            if (text.equals("\u0002")) {
                String id = device.getName() + "_" + device.getAddress().replace(":", "");
                cmd.setResponse(new CommonResponse(id.getBytes(StandardCharsets.UTF_8)));
            } else {
                received.add(text);
            }
            cmd.setStatus(0);
            callback.onCommandResponse(cmd);
        });
    }
}
