/*
 * Stand-in for the remote service of the board's preinstall app (com.braletro.preinstall,
 * action android.intent.braletro.action.remote), a host program: it keeps the state it is set
 * to instead of driving the board.
 */
package com.braletro.preinstall;

import com.braletro.tool.aidl.IBraletroManagerAidl;

public class RemoteManager extends IBraletroManagerAidl.Stub {
    public boolean gate, red, white, green;
    public int backLight = -1;

    @Override public void setGate(boolean close) { gate = close; }
    @Override public void setRed(boolean on) { red = on; }
    @Override public void setWhite(boolean on) { white = on; }
    @Override public void setGreen(boolean on) { green = on; }
    @Override public void setBackLight(int level) { backLight = level; }
}
