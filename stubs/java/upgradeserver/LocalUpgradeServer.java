/*
 * Stand-in for the maker's upgrade and report servers (used by com.vivo.upgrade.library). A small
 * HTTPS server on 127.0.0.1 with a certificate made at start by the JDK's keytool and trusted only
 * by the JVM that calls trustInThisJvm(). It serves:
 *   POST /appSelfUpgrade    the update description of one APK file, hashed here (SHA-256);
 *   POST /download?id=..    the reply's downloadUrl: a redirect to GET /files/<name>;
 *   GET  /files/<name>      the APK, honouring "Range: bytes=N-" with 206;
 *   POST /userOperationLog  reports, recorded.
 * The library reaches it through its settings appupgrade_checkupgrade_key and appupgrade_report_key
 * (preferences file "com.vivo.upgradelibrary") set to host(). main() serves a file for a manual run.
 */
package upgradeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The constructor reads the whole APK into memory and hashes it once. start() must run before
 * host() or trustInThisJvm(), because it builds the key pair, the server's TLS context and the
 * one-certificate trust store, and binds a free port. The setters write volatile fields that later
 * requests read, so a test can change the replies between requests. POSTed check bodies, report
 * bodies, and each download and file request line are kept in checks, reports and downloads for
 * the test to inspect. The check reply is gzipped only when the client's Accept-Encoding names
 * gzip.
 */
public class LocalUpgradeServer {
    private static final char[] PASSWORD = "upgrade-local".toCharArray();

    private final byte[] apk;
    private final String apkName;
    private final String pkgName;
    private final int versionCode;
    private final String sha256;

    private HttpsServer server;
    private SSLContext serverContext;
    private KeyStore trustStore;

    private volatile boolean updateAvailable = true;
    private volatile int retcode = 0;
    private volatile String announcedSha256;
    private volatile int breakFirstTransferAt = -1;
    private volatile int chunkDelayMs = 0;
    private volatile boolean downloadQuery = true;

    public final List<Map<String, String>> checks = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());
    /** "POST /download?id=1", "GET /files/x.apk range=bytes=10-" ... in arrival order. */
    public final List<String> downloads = Collections.synchronizedList(new ArrayList<>());

    public LocalUpgradeServer(File apkFile, String pkgName, int versionCode) throws IOException {
        this.apk = Files.readAllBytes(apkFile.toPath());
        this.apkName = apkFile.getName();
        this.pkgName = pkgName;
        this.versionCode = versionCode;
        this.sha256 = sha256(apk);
    }

    /** The update description announces an update (true) or none (false). */
    public void setUpdateAvailable(boolean available) {
        updateAvailable = available;
    }

    /** A retcode other than 0 answers the check as a server failure. */
    public void setRetcode(int code) {
        retcode = code;
    }

    /** Announce another digest than the file's own. */
    public void setAnnouncedSha256(String digest) {
        announcedSha256 = digest;
    }

    /** The first whole-file transfer stops after this many bytes and drops the connection. */
    public void setBreakFirstTransferAt(int bytes) {
        breakFirstTransferAt = bytes;
    }

    /** Pause after each 1 KiB of the file. */
    public void setChunkDelayMs(int ms) {
        chunkDelayMs = ms;
    }

    /** The announced download address carries a query (true) or none (false). */
    public void setDownloadQuery(boolean query) {
        downloadQuery = query;
    }

    public String sha256() {
        return sha256;
    }

    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void start() throws Exception {
        makeCertificate();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.createContext("/appSelfUpgrade", this::check);
        server.createContext("/download", this::download);
        server.createContext("/files/", this::file);
        server.createContext("/userOperationLog", this::report);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Makes this JVM's HTTPS connections trust this server's certificate (and only it). */
    public void trustInThisJvm() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trustStore);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
    }

    private void makeCertificate() throws Exception {
        File dir = Files.createTempDirectory("upgrade-server").toFile();
        File store = new File(dir, "server.p12");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
                "-ext", "san=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                "-keystore", store.getAbsolutePath(), "-storepass", new String(PASSWORD),
                "-keypass", new String(PASSWORD)).redirectErrorStream(true).start();
        byte[] output = readAll(process.getInputStream());
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + new String(output, StandardCharsets.UTF_8));
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, PASSWORD);
        }
        store.delete();
        dir.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);

        Certificate certificate = keys.getCertificate("server");
        trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        trustStore.load(null, null);
        trustStore.setCertificateEntry("server", certificate);
    }

    private void check(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "");
            return;
        }
        checks.add(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        String data = "null";
        if (updateAvailable) {
            String url = "https://" + host() + "/download"
                    + (downloadQuery ? "?id=" + versionCode + "&pkg=" + pkgName : "");
            data = "{\"pkgName\":\"" + pkgName + "\",\"versionCode\":" + versionCode
                    + ",\"versionName\":\"" + versionCode + ".0\",\"downloadUrl\":\"" + url
                    + "\",\"apkSize\":" + apk.length + ",\"apkSha256\":\""
                    + (announcedSha256 != null ? announcedSha256 : sha256)
                    + "\",\"level\":1,\"allowSiUpdate\":1,\"notifyContent\":\"update\"}";
        }
        String body = "{\"retcode\":" + retcode + ",\"message\":\"" + (retcode == 0 ? "ok" : "failed")
                + "\",\"data\":" + data + "}";
        String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(body.getBytes(StandardCharsets.UTF_8));
            }
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            send(exchange, 200, zipped.toByteArray());
        } else {
            reply(exchange, 200, body);
        }
    }

    private void download(HttpExchange exchange) throws IOException {
        readAll(exchange.getRequestBody());
        downloads.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "");
            return;
        }
        exchange.getResponseHeaders().set("Location", "/files/" + apkName);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private void file(HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        downloads.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " range=" + range);
        if (!"GET".equals(exchange.getRequestMethod())
                || !exchange.getRequestURI().getPath().equals("/files/" + apkName)) {
            reply(exchange, 404, "");
            return;
        }
        int start = 0;
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            start = Integer.parseInt(range.substring(6, range.length() - 1));
            if (start >= apk.length) {
                reply(exchange, 416, "");
                return;
            }
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + start + "-" + (apk.length - 1) + "/" + apk.length);
        }
        int length = apk.length - start;
        int stopAt = length;
        if (start == 0 && breakFirstTransferAt >= 0) {
            stopAt = Math.min(breakFirstTransferAt, length);
            breakFirstTransferAt = -1;
        }
        exchange.sendResponseHeaders(start > 0 ? 206 : 200, length);
        OutputStream out = exchange.getResponseBody();
        try {
            for (int offset = 0; offset < stopAt; offset += 1024) {
                out.write(apk, start + offset, Math.min(1024, stopAt - offset));
                out.flush();
                if (chunkDelayMs > 0) {
                    Thread.sleep(chunkDelayMs);
                }
            }
            if (stopAt < length) {
                // Closing short of the announced length drops the connection in the middle of the file.
                out.close();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            // The client went away.
        }
        exchange.close();
    }

    private void report(HttpExchange exchange) throws IOException {
        reports.add(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        reply(exchange, 200, "{\"retcode\":0,\"message\":\"ok\"}");
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            form.put(key, value);
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String sha256(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Serves one APK: java upgradeserver.LocalUpgradeServer <apk> <package> <versionCode>. */
    public static void main(String[] args) throws Exception {
        LocalUpgradeServer server = new LocalUpgradeServer(new File(args[0]), args[1], Integer.parseInt(args[2]));
        server.start();
        System.out.println("upgrade server at https://" + server.host() + " (sha256 " + server.sha256() + ")");
    }
}
