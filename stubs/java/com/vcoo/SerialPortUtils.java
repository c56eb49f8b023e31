/*
 * Stand-in for the board's serial port library (com.vcoo), which ships as a binary with the
 * board. Pure Java on the device node: the system property "vcoo.device.root" names a folder
 * that stands for the device's root, so "/dev/ttyS3" opens <root>/dev/ttyS3. A FIFO there,
 * opened read/write, is a loopback line: what is sent is read back.
 */
package com.vcoo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class SerialPortUtils {
    private static final SerialPortUtils instance = new SerialPortUtils();

    private String path;
    private int baudrate;
    private FileChannel channel;
    private FileChannel output;
    private Thread reader;
    private volatile OnSerialPortDataReceiveListener listener;

    public static SerialPortUtils getInstance() {
        return instance;
    }

    public void setPort(String path, int baudrate) {
        this.path = path;
        this.baudrate = baudrate;
    }

    public void setOnDataReceiveListener(OnSerialPortDataReceiveListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the port read/write and hands each read to the listener, on a reading thread.
     */
    public synchronized void start() throws IOException {
        File node = new File(System.getProperty("vcoo.device.root", "/"), path);
        final FileChannel opened = new RandomAccessFile(node, "rw").getChannel();
        channel = opened;
        // a channel of its own for writing: a FileChannel's read and write share one lock
        output = new RandomAccessFile(node, "rw").getChannel();
        reader = new Thread(() -> {
            ByteBuffer buffer = ByteBuffer.allocate(1024);
            try {
                int size;
                while ((size = opened.read(buffer)) >= 0) {
                    OnSerialPortDataReceiveListener l = listener;
                    if (size > 0 && l != null) {
                        byte[] data = new byte[size];
                        buffer.flip();
                        buffer.get(data);
                        l.onReceive(data, size);
                    }
                    buffer.clear();
                }
            } catch (IOException closed) {
                // the port was closed
            }
        }, "serial " + path + " @" + baudrate);
        reader.setDaemon(true);
        reader.start();
    }

    public synchronized void sendBuffer(byte[] data) throws IOException {
        output.write(ByteBuffer.wrap(data));
    }

    public synchronized void close() throws IOException {
        if (channel != null) {
            reader.interrupt();
            channel.close();
            output.close();
            channel = null;
        }
    }
}
