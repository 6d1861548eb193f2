// Stand-in for the speaker maker's Bluetooth SDK (com.jieli.*), which no registry serves: a command and its status (0 when the device answered).
package com.jieli.bluetooth.bean.base;

public class CommandBase {
    private int status = -1;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
