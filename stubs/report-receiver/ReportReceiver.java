/*
 * Stand-in for the crash-report website (https://reports.example/?view=acra&action=save, named in
 * ek.chemlib.commons.ChemPalApplication). This is NOT the real site, which is not served anywhere;
 * it is a small HTTPS server that prints every field of each report it receives and answers "OK".
 *
 * Run it (single-file Java program, runs until killed) with its key, reports.p12 next to this
 * file (a self-signed certificate for reports.example, password "reports"):
 *     java -Djavax.net.ssl.keyStore=stubs/report-receiver/reports.p12 \
 *          -Djavax.net.ssl.keyStorePassword=reports \
 *          stubs/report-receiver/ReportReceiver.java [port]      (default port 443)
 * It listens on 127.0.0.1 only and accepts GET and POST at "/": the fields come from the query
 * string and from an application/x-www-form-urlencoded body.
 *
 * How the app reaches it: the URL in the code stays as it is; the host name reports.example is
 * pointed at this machine instead, either with a line "127.0.0.1 reports.example" in /etc/hosts,
 * or, for the JVM that runs the app under Robolectric, with -Djdk.net.hosts.file=FILE where FILE
 * holds that same line. The URL names no port, so the receiver must listen on port 443 for it,
 * and that JVM trusts the certificate through -Djavax.net.ssl.trustStore=FILE (this reports.p12)
 * with -Djavax.net.ssl.trustStorePassword=reports, as pom.xml gives the tests.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import javax.net.ssl.SSLContext;

public class ReportReceiver {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        final PrintStream out = new PrintStream(System.out, true, "UTF-8");

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", new HttpHandler() {
            private int mReportCount = 0;

            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    String method = exchange.getRequestMethod();
                    if (!method.equals("GET") && !method.equals("POST")) {
                        answer(exchange, 405, "Method not allowed");
                        return;
                    }
                    String body = readAll(exchange.getRequestBody());
                    synchronized (out) {
                        mReportCount++;
                        out.println("=== Report " + mReportCount + ": " + method + " "
                                + exchange.getRequestURI() + " from "
                                + exchange.getRemoteAddress().getAddress().getHostAddress());
                        printFields("query", exchange.getRequestURI().getRawQuery(), out);
                        String type = exchange.getRequestHeaders().getFirst("Content-Type");
                        if (type == null || type.startsWith("application/x-www-form-urlencoded"))
                            printFields("body", body, out);
                        else if (!body.isEmpty())
                            out.println("body (" + type + "):\n" + body);
                        out.println("=== end of report " + mReportCount);
                    }
                    answer(exchange, 200, "OK");
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    answer(exchange, 400, "Bad request");
                }
            }
        });
        server.start();
        out.println("ReportReceiver listening on https://127.0.0.1:" + port + "/");
    }

    /** Prints each name = value pair of a form-encoded text (a query string or a body). */
    private static void printFields(String where, String encoded, PrintStream out) {
        if (encoded == null || encoded.isEmpty())
            return;
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.println("[" + where + "] " + URLDecoder.decode(name, StandardCharsets.UTF_8)
                    + " = " + URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0)
            bytes.write(buffer, 0, read);
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }
}
