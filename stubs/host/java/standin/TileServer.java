// The stand-in map tile server: answers every GET /z/x/y (with or without .png) with one small plain-colour PNG.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/** Binds 127.0.0.1 only. Tiles with an even x+y are light green, the others light grey, so the grid shows. */
public class TileServer extends LoopbackServer {

    static final int SIZE = 256;
    private static final byte[] EVEN = png(0xb5, 0xd6, 0x9c), ODD = png(0xd8, 0xd8, 0xd0);


    /** Starts on 127.0.0.1; port 0 picks a free port. */
    public static TileServer start(int port) {
        try {
            return new TileServer(port);
        } catch (IOException e) {
            throw new RuntimeException("stand-in tile server: " + e, e);
        }
    }

    private TileServer(int port) throws IOException {
        listen(port, "standin-tile-server");
    }

    @Override
    protected void serve(HttpExchange ex) throws IOException {
        try {
            String[] parts = ex.getRequestURI().getPath().replaceAll("\\.png$", "").replaceAll("^/+", "").split("/");
            byte[] body;
            int status = 200;
            String type = "image/png";
            try {
                if (parts.length < 3) throw new NumberFormatException();
                long x = Long.parseLong(parts[parts.length - 2]), y = Long.parseLong(parts[parts.length - 1]);
                // The zoom is parsed only so that a non-number gives 404; its value never changes
                // the tile, and x and y are not checked against the 0 to 2^z-1 range of the z/x/y
                // tile scheme, so any numeric path such as /3/100/-7 gets a 200 and a plain tile
                // where a tile server using that scheme has no tile.
                Long.parseLong(parts[parts.length - 3]);
                body = Math.floorMod(x + y, 2) == 0 ? EVEN : ODD;
            } catch (NumberFormatException e) {
                status = 404;
                type = "text/plain";
                body = "expected /z/x/y".getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            if ("HEAD".equals(ex.getRequestMethod())) {
                ex.sendResponseHeaders(status, -1);
                return;
            }
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        } finally {
            ex.close();
        }
    }

    /** A SIZE x SIZE RGB PNG of one colour. */
    static byte[] png(int r, int g, int b) {
        byte[] raw = new byte[SIZE * (1 + 3 * SIZE)];
        for (int row = 0, i = 0; row < SIZE; row++) {
            raw[i++] = 0; // filter: none
            for (int col = 0; col < SIZE; col++) {
                raw[i++] = (byte) r;
                raw[i++] = (byte) g;
                raw[i++] = (byte) b;
            }
        }
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) idat.write(buf, 0, deflater.deflate(buf));
        deflater.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = {0, 0, (byte) (SIZE >> 8), (byte) SIZE, 0, 0, (byte) (SIZE >> 8), (byte) SIZE, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
