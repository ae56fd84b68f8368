package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the command server, which commands field controllers and is not rebuilt here.
 * It listens on this machine for one user, issues a new token at each login (POST /login),
 * refuses an unknown token with 401, and prints each command that it takes (POST /command),
 * answering it as received by the controller, or as not received when started so.
 *
 * Run: java stubs/server/CommandServer.java PORT USER PASSWORD SATELLITE_TYPE [notreceived]
 */
public class CommandServer
{
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\":\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final HttpServer http;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    public CommandServer(int port, final String user, final String password, final int satelliteType, final boolean received) throws IOException
    {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/login", exchange -> {
            String body = read(exchange);
            if (user.equals(field(body, "UserName")) && password.equals(field(body, "Password"))) {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                answer(exchange, 200, "{\"Token\":\"" + token + "\",\"SatelliteType\":" + satelliteType + "}");
            } else {
                answer(exchange, 401, "{}");
            }
        });
        http.createContext("/command", exchange -> {
            String body = read(exchange);
            if (!tokens.contains(field(body, "Token"))) {
                answer(exchange, 401, "{}");
                return;
            }
            System.out.println("command " + field(body, "Command") + " from " + field(body, "UserName"));
            answer(exchange, 200, "{\"Received\":" + received + "}");
        });
        http.start();
    }

    public int getPort()
    {
        return http.getAddress().getPort();
    }

    public void stop()
    {
        http.stop(0);
    }

    private static String read(HttpExchange exchange) throws IOException
    {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String field(String body, String name)
    {
        Matcher m = FIELD.matcher(body);
        while (m.find()) {
            if (m.group(1).equals(name)) return m.group(2).replaceAll("\\\\(.)", "$1");
        }
        return null;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException
    {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }

    public static void main(String[] args) throws IOException
    {
        CommandServer server = new CommandServer(Integer.parseInt(args[0]), args[1], args[2], Integer.parseInt(args[3]),
                args.length < 5 || !args[4].equals("notreceived"));
        System.out.println("command server on 127.0.0.1:" + server.getPort());
    }
}
