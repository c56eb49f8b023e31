/*
 * Chooses one IGpio implementation from the device model when constructed and forwards every IGpio
 * call to it, so callers work against a single type whatever board they run on. The white, red and
 * green light setters exist only on F66Gpio, so they act when that class was chosen and otherwise
 * return without effect.
 */
package com.braletro.android.platform.proxy;

import android.os.Build;

import com.braletro.android.platform.SystemProp;
import com.braletro.android.platform.iface.IGpio;
import com.braletro.android.platform.iface.impl.F66Gpio;
import com.braletro.android.platform.iface.impl.i618Gpio;

public class GpioProxy implements IGpio {

    IGpio mProxy;

    /**
     * Checks run in order and the first match wins, so a model string containing both "F66" and
     * "i618" gets F66Gpio. Only the i618 branch calls initGate on its delegate here, since the
     * proxy's own initGate does nothing.
     */
    public GpioProxy(){
        if (Build.MODEL.contains("F66")){
            mProxy=new F66Gpio();
        }else if (Build.MODEL.contains("i618")){
            mProxy=new i618Gpio();
            mProxy.initGate();
        }else if (Build.MODEL.contains("i628")){
            mProxy=new F66Gpio();
        }else if (SystemProp.isOwner()){
            mProxy=new F66Gpio();
        }
    }

    @Override
    public void initGate() {
        
    }

    @Override
    public void setGate(boolean isopen) {
        mProxy.setGate(isopen);
    }

    @Override
    public void setOutput(int i) {
        mProxy.setOutput(i);
    }

    @Override
    public void setInput(int i) {
        mProxy.setInput(i);
    }

    @Override
    public void set(int i, boolean val) {
        mProxy.set(i,val);
    }

    @Override
    public boolean get(int port) {
        return mProxy.get(port);
    }

    public void  setWhite(boolean onoff){
        if (!(mProxy instanceof F66Gpio)) return;
        F66Gpio f66=(F66Gpio)mProxy;
        f66.setWhite(onoff);
    }


    public void  setRed(boolean onoff){
        if (!(mProxy instanceof F66Gpio)) return;
        F66Gpio f66=(F66Gpio)mProxy;
        f66.setRed(onoff);
    }

    public void  setGreen(boolean onoff){
        if (!(mProxy instanceof F66Gpio)) return;
        F66Gpio f66=(F66Gpio)mProxy;
        f66.setGreen(onoff);
    }

  
}
