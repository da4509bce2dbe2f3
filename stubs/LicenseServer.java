// Stand-in for the scanner SDK's licence server, which can't be had. Like a server that grants
// this project no licence, it refuses every request: its answer is never a "key:" answer.
// Run from the project's root: java stubs/LicenseServer.java [port] (port 0 picks a free one).
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenseServer
{
    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            byte[] answer = "error:no licence for this device".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(answer); }
        });
        server.start();
        System.out.println("LicenseServer listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
