// Replacement for the channel server, which can't be had here: a small working server on the
// JDK's HTTP server. It serves the key config from the JSON file it is given (with none, no keys,
// so every key is open), gives each new device of a product a new user id and a known one its id
// again, keeps the event batches it is sent (values decrypted) and records installs and logins.
package com.calsario.channel.server;

import com.calsario.channel.Php2EncryptOperate;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelServer {

    /** One record of an event batch, its value decrypted. */
    public static final class ReceivedEvent {
        public final int net;
        public final int type;
        public final long time;
        public final String key;
        public final String value;
        public final String extra;

        ReceivedEvent(String[] fields) {
            net = Integer.parseInt(fields[0]);
            type = Integer.parseInt(fields[1]);
            time = Long.parseLong(fields[2]);
            key = fields[3];
            value = fields[4].isEmpty() ? "" : Php2EncryptOperate.deencryptByte(fields[4]);
            extra = fields[5];
        }

        @Override
        public String toString() {
            return key + "=" + value;
        }
    }

    private static final String ROOT = "/channel/";
    private final HttpServer mServer;
    private final File mKeyConfig;
    private final Map<String, String> mUserIds = new HashMap<String, String>();
    private final List<List<ReceivedEvent>> mBatches = Collections.synchronizedList(new ArrayList<List<ReceivedEvent>>());
    private final List<Map<String, String>> mInstalls = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final List<Map<String, String>> mLogins = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public ChannelServer(int port, File keyConfig) throws IOException {
        mKeyConfig = keyConfig;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext(ROOT, this::handle);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The event batches it has answered "ok", in the order they came. */
    public List<List<ReceivedEvent>> batches() {
        return mBatches;
    }

    public List<Map<String, String>> installs() {
        return mInstalls;
    }

    public List<Map<String, String>> logins() {
        return mLogins;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath().substring(ROOT.length());
        String reply;
        try {
            if ("config".equals(path)) {
                reply = mKeyConfig == null ? "{\"config_ver\":\"0\",\"keys\":{}}"
                        : new String(Files.readAllBytes(mKeyConfig.toPath()), StandardCharsets.UTF_8);
            } else if ("user".equals(path)) {
                reply = user(form);
            } else if ("data".equals(path)) {
                reply = data(form.get("data"));
            } else if ("install".equals(path)) {
                mInstalls.add(form);
                reply = "ok";
            } else if ("login".equals(path)) {
                mLogins.add(form);
                reply = "ok";
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        } catch (Exception e) {
            reply = "error: " + e;
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** A device is known per product; a new one gets statusCode 200, a known one 201. */
    private String user(Map<String, String> form) throws Exception {
        String device = form.get("product") + "/" + form.get("device_id");
        String userId;
        boolean isNew;
        synchronized (mUserIds) {
            userId = mUserIds.get(device);
            isNew = userId == null;
            if (isNew) {
                userId = String.valueOf(100000 + mUserIds.size() + 1);
                mUserIds.put(device, userId);
            }
        }
        return new JSONObject().put("success", true).put("userId", userId)
                .put("statusCode", isNew ? 200 : 201).toString();
    }

    /** Records of six U+0001-separated fields, each ended by ';'. A bad record refuses the batch. */
    private String data(String data) throws Exception {
        List<ReceivedEvent> batch = new ArrayList<ReceivedEvent>();
        for (String record : data.split(";")) {
            if (record.isEmpty()) {
                continue;
            }
            String[] fields = record.split("\u0001", -1);
            if (fields.length != 6) {
                return new JSONObject().put("content", "bad record").toString();
            }
            batch.add(new ReceivedEvent(fields));
        }
        mBatches.add(batch);
        return new JSONObject().put("content", "ok").put("date", System.currentTimeMillis()).toString();
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
