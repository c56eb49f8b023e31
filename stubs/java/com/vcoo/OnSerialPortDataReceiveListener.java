/*
 * Stand-in for the board's serial port library (com.vcoo), which ships as a binary with the
 * board: see stubs/README in the project README. Receives what the port reads.
 */
package com.vcoo;

public interface OnSerialPortDataReceiveListener {
    void onReceive(byte[] buffer, int size);
}
