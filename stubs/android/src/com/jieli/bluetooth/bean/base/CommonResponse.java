// Stand-in for the speaker maker's Bluetooth SDK (com.jieli.*), which no registry serves: a response's raw bytes.
package com.jieli.bluetooth.bean.base;

public class CommonResponse {
    private final byte[] rawData;

    public CommonResponse(byte[] rawData) {
        this.rawData = rawData;
    }

    public byte[] getRawData() {
        return rawData;
    }
}
