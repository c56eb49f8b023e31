/*
 * Plays a stream from an in-process RTSP camera through BoardManager and checks the NAL units
 * arrive in order at both the decoder and the frame callback, and that the camera saw every
 * request from OPTIONS to TEARDOWN.
 */
package com.braletro.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ipcamera.RtspCamera;

@RunWith(RobolectricTestRunner.class)
public class RtspTest {

    /**
     * Builds a size-byte unit: the header byte, then filler i * 7 cut to a byte, so content is
     * known and each length is distinct.
     */
    static byte[] nal(int header, int size) {
        byte[] nal = new byte[size];
        nal[0] = (byte) header;
        for (int i = 1; i < size; i++) nal[i] = (byte) (i * 7);
        return nal;
    }

    @Test
    public void cameraStreamReachesTheDecoderAndCallbackInOrder() throws Exception {
        Device.reset();
        Application app = RuntimeEnvironment.getApplication();
        List<byte[]> nals = Arrays.asList(nal(0x67, 12), nal(0x68, 4), nal(0x65, 5000), nal(0x41, 300));
        RtspCamera camera = new RtspCamera(nals);
        List<byte[]> decoded = new CopyOnWriteArrayList<>();
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> {
            byte[] unit = new byte[in.remaining()];
            in.get(unit);
            decoded.add(unit);
            out.put(unit);
        }));
        TextureView view = new TextureView(app);
        view.setSurfaceTexture(new SurfaceTexture(0));
        BlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();

        BoardManager board = BoardManager.getInstance(app);
        board.initRtspPlayer(view);
        board.setRtspUrl(camera.url());
        // copyOf trims to size so the comparison with each sent unit is exact.
        board.setRtspCodecCallBack((frame, size) -> frames.add(Arrays.copyOf(frame, size)));
        board.startRtsp();
        for (byte[] nal : nals) {
            assertArrayEquals(nal, frames.poll(5, TimeUnit.SECONDS));
        }
        board.stopRtsp();
        // Waits up to 5 s for the fifth request, TEARDOWN, in case it reaches the camera after
        // stopRtsp returns.
        for (int i = 0; i < 100 && camera.requests.size() < 5; i++) Thread.sleep(50);

        assertEquals(Arrays.asList("OPTIONS", "DESCRIBE", "SETUP", "PLAY", "TEARDOWN"), camera.requests);
        byte[] idr = decoded.get(2);
        // The decoder got the third unit with four bytes in front, 5000 + 4 = 5004: 0, 0, 0, 1
        // then the 0x65 header, while the callback got it without them.
        assertEquals(5004, idr.length);
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x65}, Arrays.copyOf(idr, 5));
    }
}
