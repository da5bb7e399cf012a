/*
 * Stand-in for the relay server and the thermostat makers' sign-in service, which can't be had
 * here. It listens on loopback only and serves:
 *   GET  /dealer?branchId=&brandId=&serialNumber=  dealer info from stubs/dealers.txt
 *   GET  /logo/<file>                              a dealer logo from stubs/
 *   POST /logout             session=              logs a session out
 *   POST /thermostat/signin  type=&username=&password=  fresh random tokens for a thermostat account
 * Errors are answered as {"error": "text"}. Start: java stubs/RelayStub.java [port] (default 8088),
 * from the project's root.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RelayStub {

  public static void main(String[] args) throws IOException {
    HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
    System.out.println("Relay stand-in on http://localhost:" + server.getAddress().getPort());
  }

  public static HttpServer start(int port) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    String base = "http://localhost:" + server.getAddress().getPort();
    server.createContext("/dealer", ex -> dealer(ex, base));
    server.createContext("/logo/", ex -> {
      Path logo = Path.of("stubs", Path.of(ex.getRequestURI().getPath()).getFileName().toString());
      if (Files.isRegularFile(logo)) {
        reply(ex, 200, "image/png", Files.readAllBytes(logo));
      } else {
        answer(ex, 404, json("error", "No such logo"));
      }
    });
    server.createContext("/logout", ex -> {
      String session = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("session");
      answer(ex, blank(session) ? 400 : 200, blank(session) ? json("error", "No session to log out")
          : json("status", "logged out"));
    });
    server.createContext("/thermostat/signin", ex -> {
      Map<String, String> form = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      // Any non-blank user name and password get tokens here, since nothing checks them against an
      // account, unlike the makers' sign-in service, which turns down wrong credentials;
      // expires_in is always 3600.
      if (blank(form.get("type")) || blank(form.get("username")) || blank(form.get("password"))) {
        answer(ex, 400, json("error", "User name and password are required"));
      } else {
        answer(ex, 200, json("access_token", UUID.randomUUID().toString(),
            "refresh_token", UUID.randomUUID().toString(), "expires_in", "3600"));
      }
    });
    server.start();
    return server;
  }

  private static void dealer(HttpExchange ex, String base) throws IOException {
    Map<String, String> query = params(ex.getRequestURI().getRawQuery());
    for (String line : Files.readAllLines(Path.of("stubs", "dealers.txt"))) {
      String[] f = line.split("\\|", -1);
      if (!line.startsWith("#") && f[0].equals(query.get("branchId")) && f[1].equals(query.get("brandId"))) {
        answer(ex, 200, f[4].isEmpty() ? json("dealer_name", f[2], "phone", f[3])
            : json("dealer_name", f[2], "phone", f[3], "logo_url", base + "/logo/" + f[4], "logo_type", "png"));
        return;
      }
    }
    answer(ex, 404, json("error", "Unknown dealer"));
  }

  private static Map<String, String> params(String encoded) {
    Map<String, String> params = new HashMap<>();
    for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
      String[] kv = pair.split("=", 2);
      params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
          kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
    }
    return params;
  }

  private static boolean blank(String s) {
    return s == null || s.isBlank();
  }

  private static String json(String... pairs) {
    StringBuilder sb = new StringBuilder("{");
    for (int i = 0; i < pairs.length; i += 2) {
      sb.append(i == 0 ? "" : ",").append('"').append(pairs[i]).append("\":\"")
          .append(pairs[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
    }
    return sb.append('}').toString();
  }

  private static void answer(HttpExchange ex, int status, String json) throws IOException {
    reply(ex, status, "application/json", json.getBytes(StandardCharsets.UTF_8));
  }

  private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(status, body.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(body);
    }
  }
}
