/*
 * Exercises ServerRequestHelper over real HTTP against a small server on the loopback address,
 * without Robolectric. Each test gets a fresh server whose paths answer with a JSON object, a JSON
 * array, the request's method and query, plain text, an error status, or a redirect to a file. The
 * helper's parsed result or saved bytes are then compared with what was sent.
 */
package aljx.android.util.network;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ServerRequestHelperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private String base;
    /**
     * Written by the server's handler thread and read by the test thread, hence volatile.
     */
    private volatile String lastBody;

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The exact length is sent before the body; closing the body stream ends the exchange.
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/object", ex -> {
            lastBody = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            answer(ex, 200, "{\"ok\":true}");
        });
        server.createContext("/array", ex -> answer(ex, 200, "[1,2]"));
        server.createContext("/echo", ex -> answer(ex, 200, ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery()));
        server.createContext("/text", ex -> answer(ex, 200, "plain text"));
        server.createContext("/error", ex -> answer(ex, 500, "broken"));
        server.createContext("/moved", ex -> {
            ex.getResponseHeaders().add("Location", base + "/file");
            // A 302 with no body, signalled by -1, and a Location header pointing back to /file,
            // to test redirects.
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        server.createContext("/file", ex -> answer(ex, 200, "file content"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void requestPostsFormAndParsesTheAnswer() {
        ServerRequestHelper.Params params = new ServerRequestHelper.Params();
        // The value mixes space, &, =, / and a non-ASCII letter to check form encoding: space
        // becomes +, the reserved signs become %26, %3D and %2F, and é becomes its UTF-8 bytes
        // %C3%A9; pairs keep the order they were added.
        params.add("name", "a b&c=d/é");
        params.add("count", (Object) 3);
        Object answer = ServerRequestHelper.request(base + "/object", params);
        assertEquals("name=a+b%26c%3Dd%2F%C3%A9&count=3", lastBody);
        assertTrue(answer instanceof JSONObject);
        assertTrue(((JSONObject) answer).optBoolean("ok"));
        // With GET the same encoding goes into the query string, which the echo path returns.
        assertEquals("GET name=a+b%26c%3Dd%2F%C3%A9&count=3", ServerRequestHelper.request(base + "/echo", "GET", params));

        // Answers are parsed by shape: an array gives a JSONArray, text that is not JSON comes
        // back as a String, and a 500 status gives null.
        Object array = ServerRequestHelper.request(base + "/array", new ServerRequestHelper.Params());
        assertEquals(2, ((JSONArray) array).length());
        assertEquals("plain text", ServerRequestHelper.request(base + "/text", new ServerRequestHelper.Params()));
        assertNull(ServerRequestHelper.request(base + "/error", new ServerRequestHelper.Params()));
    }

    @Test
    public void downloadsFollowRedirects() throws IOException {
        File target = new File(folder.getRoot(), "download.bin");
        // The download follows the redirect and leaves no .tmp file beside the target afterwards.
        ServerRequestHelper.saveToFileRequest(base + "/moved", target.getPath());
        assertEquals("file content", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(target.getPath() + ".tmp").exists());

        assertEquals("file content", new String(ServerRequestHelper.dataRequest(base + "/moved"), StandardCharsets.UTF_8));
        assertNull(ServerRequestHelper.dataRequest(base + "/error"));
    }
}
