/*
 * Runs one RTSP session on a worker thread. play opens the socket and sends OPTIONS, DESCRIBE,
 * SETUP and PLAY, reading each reply before the next request. It then starts a decoder on the
 * view's current surface and hands the stream to receive. receive splits the interleaved RTP
 * packets into NAL units for decode, which feeds MediaCodec and renders what comes back. The
 * playing flag, the socket and the session are shared with stopPlay; closing the socket ends the
 * worker, and play's finally block releases the decoder.
 */
package com.braletro.android.platform.stream;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays an RTSP camera's H.264 stream on a TextureView: RTSP over TCP with RTP interleaved on the
 * same connection, NAL units rebuilt from single NAL packets and FU-A fragments, decoded by a
 * MediaCodec that renders onto the view's surface.
 */
public class RtspPlayer {
    private static final String TAG = "RtspPlayer";
    /**
     * Annex B prefix put before each NAL unit, since RTP payloads carry NAL units without one.
     */
    private static final byte[] START_CODE = {0, 0, 0, 1};

    private final TextureView textureView;
    private String url;
    private RtspCodecCallBack callBack;
    private volatile boolean playing;
    private Socket socket;
    private OutputStream out;
    private int cseq;
    /**
     * Set from the SETUP reply, with anything after the first ';' cut off; while it is null,
     * requests carry no Session header.
     */
    private String session;

    public RtspPlayer(TextureView textureView) {
        this.textureView = textureView;
    }

    public void setPlayUrl(String url) {
        this.url = url;
    }

    public void setRtspCodecCallBack(RtspCodecCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Connects and plays on a worker thread; a URL that can't be reached ends the worker.
     */
    public void startPlay() {
        playing = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                play();
            }
        }, "rtsp " + url).start();
    }

    /**
     * Sends TEARDOWN and closes the connection; the worker then stops and releases the decoder.
     */
    public void stopPlay() {
        // Cleared before the close so that play's catch does not log the exception the close
        // causes in the worker.
        playing = false;
        try {
            if (socket != null) {
                request("TEARDOWN", url, "");
                socket.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "teardown: " + e);
        }
    }

    private void play() {
        MediaCodec decoder = null;
        try {
            session = null;
            Uri uri = Uri.parse(url);
            socket = new Socket(uri.getHost(), uri.getPort() == -1 ? 554 : uri.getPort());
            out = socket.getOutputStream();
            DataInputStream in = new DataInputStream(socket.getInputStream());

            request("OPTIONS", url, "");
            readResponse(in);
            request("DESCRIBE", url, "Accept: application/sdp\r\n");
            String control = url;
            for (String line : readResponse(in).get("").split("\r?\n")) {
                if (line.startsWith("a=control:") && !line.endsWith("*")) {
                    String track = line.substring("a=control:".length()).trim();
                    control = track.startsWith("rtsp://") ? track : url + "/" + track;
                }
            }
            // Asks for RTP on channel 0 and RTCP on channel 1 of this connection; receive keeps
            // only channel 0.
            request("SETUP", control, "Transport: RTP/AVP/TCP;unicast;interleaved=0-1\r\n");
            session = readResponse(in).get("session");
            if (session != null) {
                session = session.split(";")[0];
            }
            request("PLAY", url, "Range: npt=0.000-\r\n");
            readResponse(in);

            decoder = MediaCodec.createDecoderByType("video/avc");
            SurfaceTexture texture = textureView.getSurfaceTexture();
            // With no SurfaceTexture yet, the decoder gets a null surface, so frames are decoded
            // but not drawn on the view.
            decoder.configure(MediaFormat.createVideoFormat("video/avc", 1280, 720),
                    texture == null ? null : new Surface(texture), null, 0);
            decoder.start();
            receive(in, decoder);
        } catch (IOException | RuntimeException e) {
            if (playing) {
                Log.w(TAG, "rtsp " + url + ": " + e);
            }
        } finally {
            playing = false;
            if (decoder != null) {
                decoder.stop();
                decoder.release();
            }
            try {
                if (socket != null) socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Reads interleaved RTP packets of channel 0 and rebuilds their NAL units. */
    private void receive(DataInputStream in, MediaCodec decoder) throws IOException {
        ByteArrayOutputStream fragments = new ByteArrayOutputStream();
        while (playing) {
            // Interleaved data starts with '$', then a channel byte and a 16-bit length; any other
            // byte is taken as the start of an RTSP reply.
            int marker = in.readUnsignedByte();
            if (marker != '$') {
                readResponse(in); // an RTSP reply between packets
                continue;
            }
            int channel = in.readUnsignedByte();
            byte[] packet = new byte[in.readUnsignedShort()];
            in.readFully(packet);
            if (channel != 0 || packet.length < 13) continue;

            // Skips the CSRC list, 4 bytes for each unit of the count in the low 4 bits of byte 0:
            // a byte 0 of 0x82 gives 12 + 2 * 4 = 20.
            int offset = 12 + (packet[0] & 0x0f) * 4;
            int end = packet.length;
            // With padding, the last byte is the pad length: a 100-byte packet ending in 4 gives
            // end 96.
            if ((packet[0] & 0x20) != 0) end -= packet[end - 1] & 0xff; // padding
            if ((packet[0] & 0x10) != 0) { // header extension
                // The extension's length, in 32-bit words, sits in the last two bytes of its
                // header; a length of 1 moves offset by 4 + 4 = 8.
                offset += 4 + (((packet[offset + 2] & 0xff) << 8) | (packet[offset + 3] & 0xff)) * 4;
            }
            long timestamp = ((packet[4] & 0xffL) << 24) | ((packet[5] & 0xff) << 16) | ((packet[6] & 0xff) << 8) | (packet[7] & 0xff);
            int type = packet[offset] & 0x1f;
            // Types 1 to 23 carry one whole NAL unit per packet; types other than these and 28 are
            // dropped.
            if (type >= 1 && type <= 23) {
                byte[] nal = new byte[end - offset];
                System.arraycopy(packet, offset, nal, 0, nal.length);
                decode(decoder, nal, timestamp);
            } else if (type == 28) { // FU-A
                int header = packet[offset + 1] & 0xff;
                if ((header & 0x80) != 0) {
                    fragments.reset();
                    // Rebuilds the NAL header from the indicator's top 3 bits and the FU header's
                    // type: 0x7C and 0x85 give 0x60 | 0x05 = 0x65.
                    fragments.write((packet[offset] & 0xe0) | (header & 0x1f));
                }
                fragments.write(packet, offset + 2, end - offset - 2);
                if ((header & 0x40) != 0) {
                    // The last fragment (bit 0x40) sends the whole unit, timed by that packet's
                    // timestamp.
                    decode(decoder, fragments.toByteArray(), timestamp);
                }
            }
        }
    }

    /** Queues one NAL unit, with its start code, to the decoder and renders what it gives back. */
    private void decode(MediaCodec decoder, byte[] nal, long timestamp) {
        int index;
        // Polls every 10 ms and gives up without queueing once playing is false.
        while ((index = decoder.dequeueInputBuffer(10000)) < 0) {
            if (!playing) return;
        }
        ByteBuffer buffer = decoder.getInputBuffer(index);
        buffer.clear();
        buffer.put(START_CODE).put(nal);
        // RTP H.264 time runs at 90 kHz: a timestamp of 180000 gives 180000 * 1000000 / 90000 =
        // 2000000 µs, computed in long.
        decoder.queueInputBuffer(index, 0, START_CODE.length + nal.length, timestamp * 1000000 / 90000, 0);
        if (callBack != null) {
            callBack.onFrame(nal, nal.length);
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int output;
        // Renders all output that is ready now without waiting; a negative code ends the drain
        // until the next NAL unit.
        while ((output = decoder.dequeueOutputBuffer(info, 0)) >= 0) {
            decoder.releaseOutputBuffer(output, true);
        }
    }

    private synchronized void request(String method, String target, String headers) throws IOException {
        cseq++;
        // Passed headers must end in \r\n; the extra \r\n ends the request.
        String text = method + " " + target + " RTSP/1.0\r\nCSeq: " + cseq + "\r\n"
                + (session != null ? "Session: " + session + "\r\n" : "") + headers + "\r\n";
        out.write(text.getBytes());
        out.flush();
    }

    /** Reads one RTSP response: its headers by lower-case name, its body under "". */
    private static Map<String, String> readResponse(DataInputStream in) throws IOException {
        Map<String, String> headers = new HashMap<>();
        String line;
        while (!(line = readLine(in)).isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
        }
        byte[] body = new byte[headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0];
        in.readFully(body);
        headers.put("", new String(body));
        return headers;
    }

    private static String readLine(DataInputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        // Reads byte by byte so that no RTP bytes past the line are consumed.
        while ((c = in.read()) != '\n') {
            if (c == -1) throw new IOException("connection closed");
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
    }

    /**
     * Receives each H.264 NAL unit as it is queued to the decoder.
     */
    public interface RtspCodecCallBack {
        void onFrame(byte[] frame, int size);
    }
}
