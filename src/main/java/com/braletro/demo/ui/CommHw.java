/*
 * Singleton that drives board outputs by writing 0 or 1 to sysfs files. Named relay, LED and IR
 * nodes sit under a custom device directory, and numbered GPIOs sit under /sys/class/gpio.
 * Numbered pins take their direction from setOutput or setInput and their level from set and get.
 */
package com.braletro.demo.ui;

import com.braletro.android.utils.FileUtil;
import com.braletro.android.utils.ShellUtil;

public class CommHw {
    /**
     * The holder class delays creating the instance until getInstance first runs, and JVM class
     * initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        private static final CommHw instance = new CommHw();
    }
    public static CommHw getInstance() {
        return SingletonHolder.instance;
    }

    private final String gpioNumPath = "/sys/class/gpio/gpio";
    private final String gpioExport = "/sys/class/gpio/export";
    private final String gpioPath = "/sys/class/custom_class/custom_dev/";
    public final String gpioOutputMode = "out";
    public final String gpioInputMode = "in";
    public final int High = 1;
    public final int Low = 0;

    public final int RED_LED_CTL       = 239;//gpio num
    public final int GREEN_LED_CTL     = 236;
    public final int WHITE_LED_CTL     = 261;
    public final int RELAY_CTL         = 263;

    public void setInput(int gpioNum) {
        FileUtil.Write2File(gpioNumPath + gpioNum + "/direction", gpioInputMode);
    }
    public void reboot() {
        ShellUtil.execCommand("reboot", false);
    }
    public void initGate() {
    }

    /**
     * Writes 1 to enable and 0 to disable; the LED, gate and ir setters follow the same pattern,
     * apart from setIrLed.
     */
    public void setGate(boolean en) {
        int value = en? High : Low;
        String path = gpioPath + "/relay";
        FileUtil.Write2File(path, value);
    }

    public void setGate2(boolean en) {
        int value = en? High : Low;
        String path = gpioPath + "/relay2";
        FileUtil.Write2File(path, value);
    }

    public void setOutput(int gpioNum) {
        FileUtil.Write2File(gpioNumPath + gpioNum + "/direction", gpioOutputMode);
    }

    public void set(int gpioNum, boolean en) {
        int value = en? High : Low;
        String path = gpioNumPath + gpioNum + "/value";
        FileUtil.Write2File(path, value);
    }

    /**
     * Returns true when the pin reads 0, so true means low; non-numeric file contents make
     * parseInt throw NumberFormatException.
     */
    public boolean get(int gpioNum) {
        String path = gpioNumPath + gpioNum + "/value";
        String ret = FileUtil.Read4File(path);
        return (Integer.parseInt(ret) == 0);
    }

    public void setWhite(boolean en) {
        int value = en? High : Low;
        String path = gpioPath + "/white_led";
        FileUtil.Write2File(path, value);
    }

    public void setRed(boolean en) {
        int value = en? High : Low;
        String path = gpioPath + "/red_led";
        FileUtil.Write2File(path, value);
    }

    public void setGreen(boolean en) {
        int value = en? High : Low;
        String path = gpioPath + "/green_led";
        FileUtil.Write2File(path, value);
    }

    public void setIrLed(boolean en) {
        // Inverted: enabling writes 0 and disabling writes 1.
        int value = !en? High : Low;
        String path = gpioPath + "/ir_led";
        FileUtil.Write2File(path, value);
    }

    public void setIr(boolean en) {
        int value = en? High : Low;
        String path = gpioPath + "/ir";
        FileUtil.Write2File(path, value);
    }
}
