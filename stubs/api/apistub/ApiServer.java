// Stand-in for the app's own API server, which these machines can't reach. It answers only what
// the app calls: the catalogue (stubs/api/catalogue.json) and images (stubs/api/images/<id>.png)
// scaled for real to the size and content mode asked for.
//
// Run it on its own with: java stubs/api/apistub/ApiServer.java [port] [data folder]
// (port 0, the default, takes a free port; it prints the base URL to give the app as the system
// property fenratro.api.url).
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class ApiServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File folder = new File(args.length > 1 ? args[1] : "stubs/api");
        HttpServer server = start(port, folder);
        System.out.println("API server on " + baseUrl(server));
    }

    /**
     * Starts serving on 127.0.0.1 at the port (0 for a free one).
     */
    public static HttpServer start(int port, final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/fenratro/appdata", exchange -> {
            send(exchange, 200, "application/json; charset=UTF-8", Files.readAllBytes(new File(folder, "catalogue.json").toPath()));
        });
        server.createContext("/v1/images/", exchange -> {
            String id = exchange.getRequestURI().getPath().substring("/v1/images/".length());
            File file = new File(new File(folder, "images"), id + ".png");
            if (id.contains("/") || !file.isFile()) {
                send(exchange, 404, "text/plain", ("No image " + id).getBytes());
                return;
            }
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            BufferedImage image = scale(ImageIO.read(file), query.getOrDefault("contentMode", "aspectFit"),
                    Integer.parseInt(query.getOrDefault("width", "0")), Integer.parseInt(query.getOrDefault("height", "0")));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
        });
        server.start();
        return server;
    }

    public static String baseUrl(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * aspectFit fits the image inside width x height keeping its proportions; aspectFill covers
     * width x height keeping its proportions and crops it to that size. A missing size keeps the
     * image as it is.
     */
    static BufferedImage scale(BufferedImage source, String contentMode, int width, int height) {
        if (width <= 0 || height <= 0) {
            return source;
        }
        double fit = Math.min((double) width / source.getWidth(), (double) height / source.getHeight());
        double fill = Math.max((double) width / source.getWidth(), (double) height / source.getHeight());
        boolean aspectFill = contentMode.equals("aspectFill");
        double scale = aspectFill ? fill : fit;
        int scaledWidth = Math.max(1, (int) Math.round(source.getWidth() * scale));
        int scaledHeight = Math.max(1, (int) Math.round(source.getHeight() * scale));
        int outWidth = aspectFill ? width : scaledWidth;
        int outHeight = aspectFill ? height : scaledHeight;
        BufferedImage out = new BufferedImage(outWidth, outHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = out.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.drawImage(source, (outWidth - scaledWidth) / 2, (outHeight - scaledHeight) / 2, scaledWidth, scaledHeight, null);
        graphics.dispose();
        return out;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> values = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    values.put(pair.substring(0, equals), pair.substring(equals + 1));
                }
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
