// Stands in for the app's content server (https://cms.example/): answers its API from data files and serves packed content.
package contentserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GET /contents/categories, /contents/categories/{id}, /contents/new, /posts/notice, /posts/faq (JSON);
 * /banners/{mediaId}.png; /assets/{mediaId}/{contentId}.acc|.acf; /stream/{contentId}S.acc|.acf (streaming, packed
 * when first asked for, at {@link #STREAM_BYTES_PER_SECOND} of media).
 * The data folder holds categories.json, media.json, new.json, notice.json and faq.json. Plain sockets,
 * since the app's requests start with "//" (host "https://cms.example/" + "/contents/..."), which
 * com.sun.net.httpserver refuses.
 */
public class ContentServer {
    public final ServerSocket socket;
    public final File data;
    public final File work;
    public final int port;
    /** 12 Mbit/s: streamed media has a bitrate like VR video's, above the player's 10 Mbit/s floor. */
    static final int STREAM_BYTES_PER_SECOND = 1_500_000;
    /** Bytes per second the content files are sent at, as over a network (0: at once). */
    public volatile int bytesPerSecond;
    /** Sends the content files in chunked transfer coding, without a Content-Length. */
    public volatile boolean chunked;

    ContentServer(int port, File data) throws Exception {
        this.data = data;
        this.work = Files.createTempDirectory("content-server").toFile();
        for (Map<String, Object> m : items("media.json")) {
            int id = num(m.get("id"));
            byte[] image = ContentPacker.png(64, 32, color(id));
            byte[] mp4 = ContentPacker.mp4(num(m.get("running_time")) * 1000, num(m.get("running_time")) * 2048);
            ContentPacker.pack(new File(work, "assets/" + id), contentId(id), new ContentPacker.Config(), image, mp4);
        }
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        this.port = socket.getLocalPort();
        new Thread(this::accept, "content-server").start();
    }

    void accept() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                new Thread(() -> serve(client)).start();
            } catch (IOException closed) {
                // stop() closed the socket
            }
        }
    }

    /** One request per connection (answers say Connection: close). */
    void serve(Socket client) {
        try (Socket c = client) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            String[] request = line(in).split(" ");
            Exchange ex = new Exchange(request[0], request.length > 1 ? request[1] : "/", c.getOutputStream());
            for (String h; !(h = line(in)).isEmpty(); )
                if (h.indexOf(':') > 0)
                    ex.requestHeaders.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(), h.substring(h.indexOf(':') + 1).trim());
            handle(ex);
        } catch (IOException e) {
            // the client went away
        }
    }

    static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int ch; (ch = in.read()) != '\n'; )
            if (ch < 0)
                throw new IOException("end of request");
            else if (ch != '\r')
                b.write(ch);
        return b.toString("ISO-8859-1");
    }

    static class Exchange {
        final String method;
        final String target;
        final OutputStream out;
        final Map<String, String> requestHeaders = new HashMap<>();
        final Map<String, String> responseHeaders = new LinkedHashMap<>();
        int bytesPerSecond;
        boolean chunked;

        Exchange(String method, String target, OutputStream out) {
            this.method = method;
            this.target = target;
            this.out = out;
        }
    }

    /** Starts a server on 127.0.0.1 (port 0 takes a free port, see {@link #port}). */
    public static ContentServer start(int port, File data) throws Exception {
        return new ContentServer(port, data);
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
        delete(work);
    }

    /** The content id (the .acf name) of a media item: key part "m{id}v3_0" and region 'H'. */
    public static String contentId(int mediaId) {
        return "m" + mediaId + "v3_0H";
    }

    static int color(int id) {
        return java.awt.Color.HSBtoRGB(id * 0.13f, 0.6f, 0.9f) & 0xffffff;
    }

    void handle(Exchange ex) throws IOException {
        try {
            String path = ex.target.replaceFirst("^[a-z]+://[^/]*", "").replaceFirst("[?#].*", "").replaceAll("/+", "/");
            String host = ex.requestHeaders.get("host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + port);
            Matcher m;
            if (!ex.method.equals("GET") && !ex.method.equals("HEAD"))
                json(ex, 405, error("method not allowed"));
            else if (path.equals("/contents/categories"))
                json(ex, 200, Json.write(Json.parse(read("categories.json"))));
            else if ((m = Pattern.compile("/contents/categories/(-?\\d+)").matcher(path)).matches())
                category(ex, Integer.parseInt(m.group(1)), base);
            else if (path.equals("/contents/new"))
                releases(ex);
            else if (path.equals("/posts/notice") || path.equals("/posts/faq"))
                posts(ex, path.substring(7));
            else if ((m = Pattern.compile("/banners/(\\d+)\\.png").matcher(path)).matches())
                send(ex, "image/png", ContentPacker.png(200, 300, color(Integer.parseInt(m.group(1)))), null);
            else if ((m = Pattern.compile("/stream/(\\w+)\\.ac[cf]").matcher(path)).matches() && stream(m.group(1)))
                file(ex, new File(work, path));
            else if (path.matches("/assets/\\d+/[\\w]+\\.ac[cf]") && new File(work, path).isFile())
                file(ex, new File(work, path));
            else
                json(ex, 404, error("not found: " + path));
        } catch (Exception e) {
            json(ex, 500, error(String.valueOf(e)));
        }
    }

    /** Packs a media item's streamed content on its first request; false when there is no such item. */
    synchronized boolean stream(String streamId) throws Exception {
        File acc = new File(work, "stream/" + streamId + ".acc");
        for (Map<String, Object> m : items("media.json"))
            if (streamId.equals(contentId(num(m.get("id"))) + "S") && !acc.isFile()) {
                int seconds = num(m.get("running_time"));
                ContentPacker.pack(acc.getParentFile(), streamId, new ContentPacker.Config(), ContentPacker.png(64, 32, color(num(m.get("id")))),
                        ContentPacker.mp4(seconds * 1000, seconds * STREAM_BYTES_PER_SECOND));
            }
        return acc.isFile();
    }

    void category(Exchange ex, int id, String base) throws IOException {
        Map<String, Object> category = null;
        for (Map<String, Object> c : items("categories.json"))
            if (num(c.get("id")) == id)
                category = c;
        if (category == null || id < 0) {
            json(ex, 404, error("no category " + id));
            return;
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : items("media.json")) {
            if (num(m.get("category")) != id)
                continue;
            int mediaId = num(m.get("id"));
            Map<String, Object> item = new LinkedHashMap<>(m);
            item.put("category", map("name", category.get("name")));
            item.put("banner", base + "/banners/" + mediaId + ".png");
            List<Object> assets = new ArrayList<>();
            long length = 0;
            for (String ext : new String[] {"acc", "acf"}) {
                String name = contentId(mediaId) + "." + ext;
                long size = new File(work, "assets/" + mediaId + "/" + name).length();
                assets.add(map("id", mediaId + "-" + ext, "name", name,
                        "content_type", ext.equals("acf") ? "video/mp4" : "application/octet-stream",
                        "location", base + "/assets/" + mediaId + "/" + name, "length", size));
                length += size;
            }
            item.put("length", length);
            item.put("assets", assets);
            out.add(item);
        }
        json(ex, 200, Json.write(map("category", map("id", id, "name", category.get("name")), "items", out)));
    }

    void releases(Exchange ex) throws IOException {
        Map<Integer, Object> names = new LinkedHashMap<>();
        for (Map<String, Object> c : items("categories.json"))
            names.put(num(c.get("id")), c.get("name"));
        Map<Integer, Object> owner = new LinkedHashMap<>();
        for (Map<String, Object> m : items("media.json"))
            owner.put(num(m.get("id")), names.get(num(m.get("category"))));
        List<Object> out = new ArrayList<>();
        for (Object id : (List<?>) ((Map<?, ?>) Json.parse(read("new.json"))).get("items"))
            out.add(map("id", id, "category", map("name", owner.get(num(id)))));
        json(ex, 200, Json.write(map("category", map("id", -1, "name", names.get(-1)), "items", out)));
    }

    void posts(Exchange ex, String type) throws IOException {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : items(type + ".json")) {
            Map<String, Object> post = new LinkedHashMap<>(p);
            post.put("type", map("name", type));
            out.add(post);
        }
        json(ex, 200, Json.write(map("items", out)));
    }

    /** Sends a file whole, or the single byte range a Range header asks for (206). */
    void file(Exchange ex, File f) throws IOException {
        long total = f.length(), from = 0, to = total - 1;
        String range = ex.requestHeaders.get("range");
        Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range == null ? "" : range);
        if (m.matches()) {
            if (m.group(1).isEmpty())
                from = Math.max(0, total - Long.parseLong(m.group(2)));
            else {
                from = Long.parseLong(m.group(1));
                to = m.group(2).isEmpty() ? to : Math.min(to, Long.parseLong(m.group(2)));
            }
            if (from > to) {
                ex.responseHeaders.put("Content-Range", "bytes */" + total);
                json(ex, 416, error("bad range " + range));
                return;
            }
        }
        byte[] body = new byte[(int) (to - from + 1)];
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            in.seek(from);
            in.readFully(body);
        }
        ex.responseHeaders.put("Accept-Ranges", "bytes");
        ex.bytesPerSecond = bytesPerSecond;
        ex.chunked = chunked;
        send(ex, "application/octet-stream", body, m.matches() ? "bytes " + from + "-" + to + "/" + total : null);
    }

    static void send(Exchange ex, String type, byte[] body, String contentRange) throws IOException {
        ex.responseHeaders.put("Content-Type", type);
        if (contentRange != null)
            ex.responseHeaders.put("Content-Range", contentRange);
        respond(ex, contentRange != null ? 206 : 200, body);
    }

    static void json(Exchange ex, int code, String body) throws IOException {
        ex.responseHeaders.put("Content-Type", "application/json; charset=utf-8");
        respond(ex, code, body.getBytes(StandardCharsets.UTF_8));
    }

    static void respond(Exchange ex, int code, byte[] body) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 " + code + " " + (code == 200 ? "OK" : code == 206 ? "Partial Content"
                : code == 404 ? "Not Found" : code == 405 ? "Method Not Allowed" : code == 416 ? "Range Not Satisfiable" : "Error") + "\r\n");
        ex.responseHeaders.put(ex.chunked ? "Transfer-Encoding" : "Content-Length", ex.chunked ? "chunked" : String.valueOf(body.length));
        ex.responseHeaders.put("Connection", "close");
        for (Map.Entry<String, String> h : ex.responseHeaders.entrySet())
            head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        ex.out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        int step = ex.bytesPerSecond > 0 ? Math.max(1, ex.bytesPerSecond / 10) : Math.max(1, body.length);
        for (int at = 0; !ex.method.equals("HEAD") && at < body.length; at += step) {
            if (at > 0)
                pause(100);
            int n = Math.min(step, body.length - at);
            ex.out.write((ex.chunked ? Integer.toHexString(n) + "\r\n" : "").getBytes(StandardCharsets.ISO_8859_1));
            ex.out.write(body, at, n);
            ex.out.write((ex.chunked ? "\r\n" : "").getBytes(StandardCharsets.ISO_8859_1));
            ex.out.flush();
        }
        if (ex.chunked && !ex.method.equals("HEAD"))
            ex.out.write("0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        ex.out.flush();
    }

    static void pause(long ms) throws IOException {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    static String error(String message) {
        return Json.write(map("error", message));
    }

    String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
    }

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> items(String name) throws IOException {
        return (List<Map<String, Object>>) ((Map<String, Object>) Json.parse(read(name))).get("items");
    }

    static int num(Object o) {
        return ((Number) o).intValue();
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null)
            for (File c : children)
                delete(c);
        f.delete();
    }

    /** Usage: ContentServer --port N [--data dir] (default dir: stubs/content-server/data). */
    public static void main(String[] args) throws Exception {
        int port = 8080;
        File data = new File("stubs/content-server/data");
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port"))
                port = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--data"))
                data = new File(args[i + 1]);
        }
        ContentServer server = start(port, data);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("content server on http://127.0.0.1:" + server.port + "/ (data " + data + ", content " + server.work + ")");
    }

    /** Just enough JSON for the data files: objects, arrays, strings, numbers, true, false, null. */
    static class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        static Object parse(String s) {
            return new Json(s).value();
        }

        Object value() {
            space();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                while (space() != '}') {
                    String key = string();
                    space();
                    i++;
                    m.put(key, value());
                    if (space() == ',')
                        i++;
                }
                i++;
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                while (space() != ']') {
                    l.add(value());
                    if (space() == ',')
                        i++;
                }
                i++;
                return l;
            }
            if (c == '"')
                return string();
            int start = i;
            while (i < s.length() && ",]} \t\r\n".indexOf(s.charAt(i)) < 0)
                i++;
            String w = s.substring(start, i);
            if (w.equals("null"))
                return null;
            if (w.equals("true") || w.equals("false"))
                return Boolean.valueOf(w);
            return w.matches("-?\\d+") ? (Object) Long.valueOf(w) : (Object) Double.valueOf(w);
        }

        char space() {
            while (Character.isWhitespace(s.charAt(i)))
                i++;
            return s.charAt(i);
        }

        String string() {
            StringBuilder b = new StringBuilder();
            char c;
            i++;
            while ((c = s.charAt(i++)) != '"') {
                if (c == '\\') {
                    c = s.charAt(i++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    } else if ("nrtbf".indexOf(c) >= 0) {
                        c = "\n\r\t\b\f".charAt("nrtbf".indexOf(c));
                    }
                }
                b.append(c);
            }
            return b.toString();
        }

        static String write(Object o) {
            StringBuilder b = new StringBuilder();
            if (o instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
                    b.append(b.length() == 0 ? "{" : ",").append(write(e.getKey())).append(':').append(write(e.getValue()));
                return b.length() == 0 ? "{}" : b.append('}').toString();
            }
            if (o instanceof List) {
                for (Object e : (List<?>) o)
                    b.append(b.length() == 0 ? "[" : ",").append(write(e));
                return b.length() == 0 ? "[]" : b.append(']').toString();
            }
            if (!(o instanceof String))
                return String.valueOf(o);
            b.append('"');
            for (char c : ((String) o).toCharArray())
                b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            return b.append('"').toString();
        }
    }
}
