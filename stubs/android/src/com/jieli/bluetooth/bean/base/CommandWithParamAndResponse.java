// Stand-in for the speaker maker's Bluetooth SDK (com.jieli.*), which no registry serves: a command with its bytes and the device's response.
package com.jieli.bluetooth.bean.base;

public class CommandWithParamAndResponse<T> extends CommandBase {
    private final byte[] param;
    private T response;

    public CommandWithParamAndResponse(byte[] param) {
        this.param = param;
    }

    public byte[] getParam() {
        return param;
    }

    public T getResponse() {
        return response;
    }

    public void setResponse(T response) {
        this.response = response;
    }

    @Override
    public String toString() {
        return "Command{param=" + new String(param) + ", status=" + getStatus() + "}";
    }
}
