/*
 * Part of the replacement backend (see MainBackend): uploads and stored files.
 *   v3/user/get-upload-token  (type)  -> {token}; the token stays good for an hour
 *   upload      (multipart: file, key optional, token; what the com.qiniu UploadManager stand-in
 *                posts) -> raw JSON {key, url, hash}; a bad token answers 401 {"error":..}
 *   files/<key> (GET) -> the stored bytes, 404 if none
 * Files live in table "file": key -> {key, uid, name, mime, size, hash, data (base64)}.
 */
package backend;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.UUID;

import javax.imageio.ImageIO;

public class UploadRoutes {

    public static void register(final MainBackend b) {
        b.route("v3/user/get-upload-token", c -> {
            JSONObject u = c.user();
            String token = UUID.randomUUID().toString().replace("-", "");
            b.table("upload_token").put(token, Data.obj("uid", u.optString("mid"), "type", c.str("type") == null ? "image" : c.str("type"),
                    "expires", Data.now() + 3600));
            return Data.obj("token", token);
        });

        b.route("upload", (MainBackend.RawHandler) (ex, body, params) -> {
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            Multipart m = ct != null && ct.startsWith("multipart/") ? Multipart.parse(ct, body) : new Multipart();
            synchronized (b) {
                // A token is only a random string looked up in the "upload_token" table, unlike
                // Qiniu, whose upload tokens are signed put-policy strings checked by their
                // signature.
                JSONObject t = b.table("upload_token").get(params.get("token"));
                if (t == null || t.optLong("expires") < Data.now())
                    return json(401, Data.obj("error", "invalid upload token"));
                byte[] data = m.files.get("file");
                if (data == null) return json(400, Data.obj("error", "file is required"));
                String name = m.fileNames.get("file");
                String key = params.get("key");
                if (key == null || key.isEmpty()) {
                    String ext = name != null && name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : "";
                    key = t.optString("type") + "/" + UUID.randomUUID().toString().replace("-", "") + ext;
                }
                JSONObject f = putFile(b, key, data, mime(name, data));
                f.put("uid", t.optString("uid"));
                return json(200, Data.obj("key", key, "url", Data.fileUrl(b, key), "hash", f.optString("hash")));
            }
        });

        b.routePrefix("files/", (MainBackend.RawHandler) (ex, body, params) -> {
            String key = ex.getRequestURI().getPath().replaceAll("^/+files/", "");
            JSONObject f;
            synchronized (b) {
                f = b.table("file").get(key);
            }
            if (f == null) return new MainBackend.RawHandler.Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return new MainBackend.RawHandler.Reply(200, f.optString("mime"), Base64.getDecoder().decode(f.optString("data")));
        });
    }

    /** Stores bytes under a key (replacing what was there) and returns the file's row. */
    public static JSONObject putFile(MainBackend b, String key, byte[] data, String mime) throws Exception {
        StringBuilder hash = new StringBuilder();
        // The hash is the plain lowercase hex SHA-1 of the whole file, unlike Qiniu, whose upload
        // reply gives its own etag: a URL-safe Base64 value built from SHA-1 digests of 4 MB
        // blocks.
        for (byte x : MessageDigest.getInstance("SHA-1").digest(data)) hash.append(String.format("%02x", x));
        JSONObject f = Data.obj("key", key, "mime", mime, "size", data.length, "hash", hash.toString(),
                "data", Base64.getEncoder().encodeToString(data));
        b.table("file").put(key, f);
        return f;
    }

    /** A small solid-colour PNG stored under key (seed pictures); returns its URL. */
    public static String solidImage(MainBackend b, String key, int rgb) throws Exception {
        if (!b.table("file").containsKey(key)) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
            putFile(b, key, png(img), "image/png");
        }
        return Data.fileUrl(b, key);
    }

    /** A QR code of the text as a PNG stored under key; returns its URL. */
    public static String qrImage(MainBackend b, String key, String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
        putFile(b, key, png(img), "image/png");
        return Data.fileUrl(b, key);
    }

    private static byte[] png(BufferedImage img) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String mime(String name, byte[] data) {
        String n = name == null ? "" : name.toLowerCase();
        if (data.length > 3 && data[0] == (byte) 0x89 && data[1] == 'P') return "image/png";
        if (data.length > 3 && data[0] == (byte) 0xFF && data[1] == (byte) 0xD8) return "image/jpeg";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    private static MainBackend.RawHandler.Reply json(int status, JSONObject o) {
        return new MainBackend.RawHandler.Reply(status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }
}
