/*
 * Walks the library's main features in one run and prints what each returns: relay outputs and
 * backlight, the power timer and serial number, a UART round trip over a FIFO, and RTSP playback
 * from an in-process camera into a pass-through decoder, then the broadcasts sent and the device
 * log. Device.reset must come first so the log and BoardManager start empty.
 */
package com.braletro.android;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;

import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import ipcamera.RtspCamera;

/**
 * What an app does with the library, on an F66 board played by Robolectric and stubs/device:
 * mvn test -Dtest=BoardExample
 */
@RunWith(RobolectricTestRunner.class)
public class BoardExample {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void run() throws Exception {
        Device.reset();
        Application app = RuntimeEnvironment.getApplication();
        BoardManager board = BoardManager.getInstance(app);

        board.setGate(true);
        board.setRed(true);
        board.setGate(false);
        board.setRed(false);
        board.setLcdBackLight(180);
        // Both arrays go into the power-timer broadcast unchanged.
        board.setPowerTimer(true, new int[]{2026, 12, 18, 7, 30}, new int[]{2026, 12, 17, 22, 0});
        System.out.println("serial number: " + board.getSerialNo());

        // Device.fifo points the device root at the temporary folder, so /dev/ttyS1 opens this
        // FIFO and what uartSend writes comes back to the listener.
        Device.fifo(tmp.getRoot(), "ttyS1");
        BlockingQueue<String> received = new ArrayBlockingQueue<>(4);
        board.setUartListner("/dev/ttyS1", 115200, (buffer, size) -> received.add(new String(buffer, 0, size)));
        board.uartSend("hello board".getBytes());
        System.out.println("uart received: " + received.poll(5, TimeUnit.SECONDS));
        board.closeUart();

        RtspCamera camera = new RtspCamera(Arrays.asList(RtspTest.nal(0x67, 12), RtspTest.nal(0x65, 3000)));
        // The decoder copies input to output; its 4096-byte buffers hold the 3000-byte unit plus a
        // four-byte start code.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        TextureView view = new TextureView(app);
        view.setSurfaceTexture(new SurfaceTexture(0));
        BlockingQueue<Integer> frames = new ArrayBlockingQueue<>(4);
        board.initRtspPlayer(view);
        board.setRtspUrl(camera.url());
        board.setRtspCodecCallBack((frame, size) -> frames.add(size));
        board.startRtsp();
        // Each poll waits up to 5 s and prints null on timeout; the callback gets each unit as
        // sent, so 12 and 3000 are expected.
        System.out.println("rtsp frames: " + frames.poll(5, TimeUnit.SECONDS) + " and " + frames.poll(5, TimeUnit.SECONDS) + " bytes");
        board.stopRtsp();

        System.out.println("broadcasts sent: " + org.robolectric.Shadows.shadowOf(app).getBroadcastIntents());
        System.out.print("device log:\n" + Device.log());
    }
}
