// Stand-in for the speaker maker's Bluetooth SDK (com.jieli.*), which no registry serves: building a custom command.
package com.jieli.bluetooth.utils;

import com.jieli.bluetooth.bean.base.CommandWithParamAndResponse;
import com.jieli.bluetooth.bean.base.CommonResponse;

public class CommandBuilder {
    public static CommandWithParamAndResponse<CommonResponse> buildCustomCmd(byte[] data) {
        return new CommandWithParamAndResponse<>(data);
    }
}
