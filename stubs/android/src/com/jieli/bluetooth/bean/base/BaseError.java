// Stand-in for the speaker maker's Bluetooth SDK (com.jieli.*), which no registry serves: an error answer.
package com.jieli.bluetooth.bean.base;

public class BaseError {
    private final int code;
    private final String message;

    public BaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "BaseError{code=" + code + ", message=" + message + "}";
    }
}
