// Stand-in for the speaker maker's Bluetooth SDK (com.jieli.*), which no registry serves: a command's answer.
package com.jieli.bluetooth.interfaces.bluetooth;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;

public interface CommandCallback {
    void onCommandResponse(CommandBase cmd);

    void onErrCode(BaseError error);
}
