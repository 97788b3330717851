/*
 * Stand-in for every server the program calls: the ad server, the game's resource mirror,
 * the app market with its MD5 service. One small HTTP server on 127.0.0.1 (ephemeral port) that
 * serves the files of a folder:
 *   - GET/POST of a path answers the file at that path (query ignored), 404 when there is none;
 *   - Range requests (bytes=a-b, bytes=a-) answer 206 with the part asked for;
 *   - a file PATH.redirect answers PATH with a 302 to the address it holds (a market download
 *     link whose final address ends in .apk or .mpk);
 *   - a file PATH.chunked makes the whole answer of PATH chunked, with no length;
 *   - in the answers of .php files, "STUB_SERVER" stands for this server's own address;
 *   - /md5.php answers the MD5 (upper-case hex) of the file whose address or path the POSTed form names.
 * The system property "stub.server" holds its address; the program's URLs read it.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

public class StubServer {
    public static final String PROPERTY = "stub.server";
    public static final String ROOT_PROPERTY = "stub.server.root";

    private final File root;
    private final HttpServer server;

    private StubServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /**
     * The one server of this JVM: started on first call with a fresh copy of stubs/server as its folder,
     * and its address set in "stub.server". Later calls (from any class loader) reuse it.
     */
    public static synchronized File shared() throws IOException {
        String rootPath = System.getProperty(ROOT_PROPERTY);
        if (rootPath != null) {
            return new File(rootPath);
        }
        File root = Files.createTempDirectory("stub-server").toFile();
        copy(new File("stubs/server").toPath(), root.toPath());
        StubServer s = new StubServer(root);
        System.setProperty(PROPERTY, "http://127.0.0.1:" + s.server.getAddress().getPort());
        System.setProperty(ROOT_PROPERTY, root.getAbsolutePath());
        return root;
    }

    private static void copy(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) {
            return;
        }
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private File fileFor(String path) {
        File f = new File(root, path);
        return f.getAbsolutePath().startsWith(root.getAbsolutePath()) ? f : new File(root, "-");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.endsWith("/md5.php")) {
                md5(ex, new String(body, StandardCharsets.UTF_8));
                return;
            }
            File file = fileFor(path);
            File redirect = fileFor(path + ".redirect");
            if (!file.isFile() && redirect.isFile()) {
                ex.getResponseHeaders().set("Location",
                        new String(Files.readAllBytes(redirect.toPath()), StandardCharsets.UTF_8).trim());
                ex.sendResponseHeaders(302, -1);
                return;
            }
            if (!file.isFile()) {
                send(ex, 404, "Not Found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            long length = file.length();
            String range = ex.getRequestHeaders().getFirst("Range");
            if (range != null && range.startsWith("bytes=")) {
                String[] parts = range.substring(6).split("-", -1);
                long start = Long.parseLong(parts[0].trim());
                long end = parts[1].trim().isEmpty() ? length - 1 : Math.min(length - 1, Long.parseLong(parts[1].trim()));
                if (start > end) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                    ex.sendResponseHeaders(416, -1);
                    return;
                }
                byte[] part = new byte[(int) (end - start + 1)];
                try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
                    raf.seek(start);
                    raf.readFully(part);
                }
                ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
                send(ex, 206, part);
                return;
            }
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            byte[] content = Files.readAllBytes(file.toPath());
            if (path.endsWith(".php")) {
                content = new String(content, StandardCharsets.UTF_8)
                        .replace("STUB_SERVER", "http://127.0.0.1:" + server.getAddress().getPort())
                        .getBytes(StandardCharsets.UTF_8);
            }
            if (fileFor(path + ".chunked").isFile()) {
                ex.sendResponseHeaders(200, 0);
                ex.getResponseBody().write(content);
                return;
            }
            send(ex, 200, content);
        } catch (RuntimeException e) {
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The form names the file by its address or its path; the answer is that file's MD5. */
    private void md5(HttpExchange ex, String form) throws IOException {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String value = URLDecoder.decode(eq < 0 ? pair : pair.substring(eq + 1), "UTF-8");
            String path = value.contains("://") ? URI.create(value).getPath() : value;
            File file = path == null || path.isEmpty() ? null : fileFor(path);
            if (file != null && file.isFile()) {
                try {
                    MessageDigest digest = MessageDigest.getInstance("MD5");
                    StringBuilder hex = new StringBuilder();
                    for (byte b : digest.digest(Files.readAllBytes(file.toPath()))) {
                        hex.append(String.format("%02X", b));
                    }
                    send(ex, 200, hex.toString().getBytes(StandardCharsets.UTF_8));
                    return;
                } catch (java.security.NoSuchAlgorithmException e) {
                    throw new IOException(e);
                }
            }
        }
        send(ex, 404, "Not Found".getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
