// Stand-in for the HarvestMark trace service, which can't be reached from here. It answers the
// app's SOAP request (R.string.soapmessage) by looking the code it holds up in trace-data.tsv
// beside this file; an unknown code gets an answer with no producer.
// Run from the project's root: java stubs/TraceService.java [port] (port 0 picks a free one).
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class TraceService
{
    static final String[] FIELDS = {"ProductId", "ProductInfo", "ProducerInfo", "ProducerId", "MORPUrl"};

    public static void main(String[] args) throws Exception
    {
        Map<String, String[]> products = new HashMap<>();
        for (String line : Files.readAllLines(Path.of("stubs", "trace-data.tsv"), StandardCharsets.UTF_8))
        {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] columns = line.split("\t", -1);
            products.put(columns[0], columns);
        }
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            byte[] answer;
            int status = 200;
            try
            {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                String code = factory.newDocumentBuilder()
                        .parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()))
                        .getElementsByTagNameNS("*", "code").item(0).getTextContent();
                answer = answer(code, products.get(code)).getBytes(StandardCharsets.UTF_8);
            }
            catch (Exception e)
            {
                status = 500;
                answer = ("bad request: " + e).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(answer); }
        });
        server.start();
        System.out.println("TraceService listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    static String answer(String code, String[] product)
    {
        StringBuilder body = new StringBuilder();
        if (product != null)
        {
            body.append(element("ProductCode", code));
            for (int i = 0; i < FIELDS.length; i++) body.append(element(FIELDS[i], product[i + 1]));
            for (String attribute : product[6].split(";"))
            {
                String[] pair = attribute.split("=", 2);
                if (pair.length == 2)
                    body.append("<Attribute>").append(element("Name", pair[0])).append(element("Value", pair[1])).append("</Attribute>");
            }
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><GetMORPandRelatedDataResponse xmlns=\"http://trace.example/\">" + body
                + "</GetMORPandRelatedDataResponse></soap:Body></soap:Envelope>";
    }

    static String element(String name, String value)
    {
        String text = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + text + "</" + name + ">";
    }
}
