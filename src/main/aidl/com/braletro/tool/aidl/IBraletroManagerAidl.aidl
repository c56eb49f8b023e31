// The remote service of com.braletro.preinstall that drives the board's outputs.
package com.braletro.tool.aidl;

interface IBraletroManagerAidl {
    void setGate(boolean close);
    void setRed(boolean on);
    void setWhite(boolean on);
    void setGreen(boolean on);
    void setBackLight(int level);
}
