/*
 * Stand-in for an IP camera (host code, for the tests and the example): a small RTSP server on a
 * loopback port that answers OPTIONS, DESCRIBE, SETUP and PLAY, then sends the H.264 NAL units it
 * is given as RTP interleaved on the same TCP connection (FU-A fragments for the large ones), and
 * stops by itself after TEARDOWN, or after ten seconds.
 */
package ipcamera;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RtspCamera {
    private static final int MAX_PAYLOAD = 1400;
    private final ServerSocket server;
    private final List<byte[]> nals;
    /** The methods of the requests received, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private int sequence;

    public RtspCamera(List<byte[]> nals) throws IOException {
        this.nals = nals;
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        server.setSoTimeout(10000);
        Thread thread = new Thread(this::serve, "rtsp camera");
        thread.setDaemon(true);
        thread.start();
    }

    public String url() {
        return "rtsp://127.0.0.1:" + server.getLocalPort() + "/live";
    }

    private void serve() {
        try (ServerSocket s = server; Socket client = s.accept()) {
            client.setSoTimeout(10000);
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
            OutputStream out = client.getOutputStream();
            String line;
            while ((line = in.readLine()) != null) {
                String method = line.split(" ")[0];
                String cseq = "";
                while (!(line = in.readLine()).isEmpty()) {
                    if (line.startsWith("CSeq:")) cseq = line.substring(5).trim();
                }
                requests.add(method);
                String reply = "RTSP/1.0 200 OK\r\nCSeq: " + cseq + "\r\n";
                if (method.equals("DESCRIBE")) {
                    String sdp = "v=0\r\nm=video 0 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\na=control:trackID=0\r\n";
                    reply += "Content-Type: application/sdp\r\nContent-Length: " + sdp.length() + "\r\n\r\n" + sdp;
                } else if (method.equals("SETUP")) {
                    reply += "Transport: RTP/AVP/TCP;unicast;interleaved=0-1\r\nSession: 4711;timeout=60\r\n\r\n";
                } else {
                    reply += "\r\n";
                }
                out.write(reply.getBytes());
                if (method.equals("PLAY")) {
                    for (byte[] nal : nals) send(out, nal);
                }
                out.flush();
                if (method.equals("TEARDOWN")) return;
            }
        } catch (IOException e) {
            // the player went away, or nobody came: the camera stops
        }
    }

    private void send(OutputStream out, byte[] nal) throws IOException {
        if (nal.length <= MAX_PAYLOAD) {
            rtp(out, nal, 0, nal.length, null);
            return;
        }
        for (int pos = 1; pos < nal.length; pos += MAX_PAYLOAD) {
            int len = Math.min(MAX_PAYLOAD, nal.length - pos);
            int header = (nal[0] & 0x1f) | (pos == 1 ? 0x80 : 0) | (pos + len == nal.length ? 0x40 : 0);
            rtp(out, nal, pos, len, new byte[]{(byte) ((nal[0] & 0xe0) | 28), (byte) header});
        }
    }

    private void rtp(OutputStream out, byte[] data, int offset, int len, byte[] fuHeader) throws IOException {
        int size = 12 + (fuHeader == null ? 0 : 2) + len;
        int seq = sequence++;
        byte[] header = {'$', 0, (byte) (size >> 8), (byte) size,
                (byte) 0x80, 96, (byte) (seq >> 8), (byte) seq, 0, 0, 0, 0, 0, 0, 0x47, 0x11};
        out.write(header);
        if (fuHeader != null) out.write(fuHeader);
        out.write(data, offset, len);
    }
}
