/*
 * Stand-in for the sync server that the app talks to (the hosts appsync.example and sync.example,
 * which can't be had here). A small HTTP server on this machine that answers the app's three sync
 * requests from its own store folder:
 *   records/*.json  one record per file (the fields the app reads, see below);
 *   files/          the files that file records name, served under /files/<name>.
 * POST /includes/app_sync_notes.php      {bid, aid, nsta}  → {"data": TEXT records of that business
 *                                         and app whose stamp is later than nsta}
 * POST /includes/app_sync.php            {bid, aid, sta}   → {"data": file records of that business
 *                                         whose app_ids hold aid and whose stamp is later than sta}
 * POST /includes/app_sync_add_notes.php  {bid, aid, tit, des, dis, man, pro} → keeps the note as a
 *                                         TEXT record of the store
 * Run: mvn -q compile exec:java -Dexec.mainClass=sync.SyncServer -Dexec.classpathScope=compile -Dexec.args="8080 target/sync-store"
 * and set the app's sync address settings to http://localhost:8080/includes/... .
 */
package sync;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class SyncServer {
    private final File records;
    private final File files;
    private final HttpServer server;

    public SyncServer(int port, File store) throws IOException {
        records = new File(store, "records");
        files = new File(store, "files");
        records.mkdirs();
        files.mkdirs();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/includes/app_sync_notes.php", ex -> answer(ex, notes(request(ex))));
        server.createContext("/includes/app_sync.php", ex -> answer(ex, fileRecords(request(ex), ex)));
        server.createContext("/includes/app_sync_add_notes.php", ex -> answer(ex, addNote(request(ex))));
        server.createContext("/files/", this::serveFile);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private JSONObject request(HttpExchange ex) throws IOException {
        try {
            return new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private JSONObject notes(JSONObject req) throws IOException {
        JSONArray data = new JSONArray();
        for (JSONObject rec : stored()) {
            if (rec.optString("filetype").equalsIgnoreCase("TEXT") && sameBusiness(rec, req)
                    && rec.optString("app_id").equals(req.optString("aid")) && newer(rec, req.optString("nsta"))) {
                data.put(rec);
            }
        }
        return wrap(data);
    }

    private JSONObject fileRecords(JSONObject req, HttpExchange ex) throws IOException {
        JSONArray data = new JSONArray();
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/files/";
        for (JSONObject rec : stored()) {
            if (!rec.optString("filetype").equalsIgnoreCase("TEXT") && sameBusiness(rec, req)
                    && rec.optString("app_ids").contains(req.optString("aid")) && newer(rec, req.optString("sta"))) {
                if (!rec.has("http_path")) {
                    put(rec, "http_path", base + rec.optString("filename"));
                }
                data.put(rec);
            }
        }
        return wrap(data);
    }

    private JSONObject addNote(JSONObject req) throws IOException {
        JSONObject rec = new JSONObject();
        put(rec, "business_id", req.optString("bid"));
        put(rec, "app_id", req.optString("aid"));
        put(rec, "filetype", "TEXT");
        put(rec, "title", req.optString("tit"));
        put(rec, "description", req.optString("des"));
        put(rec, "discipline", req.optString("dis"));
        put(rec, "manufacturer", req.optString("man"));
        put(rec, "product", req.optString("pro"));
        put(rec, "stamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        // Written under another name first and then renamed, so a reader never sees half a record.
        File out = File.createTempFile("note-", ".part", records);
        Files.write(out.toPath(), rec.toString().getBytes(StandardCharsets.UTF_8));
        Files.move(out.toPath(), new File(records, out.getName().replace(".part", ".json")).toPath(), StandardCopyOption.ATOMIC_MOVE);
        JSONObject answer = new JSONObject();
        put(answer, "status", "ok");
        return answer;
    }

    /** The records of the store, in file-name order. */
    public JSONObject[] stored() throws IOException {
        File[] list = records.listFiles((dir, name) -> name.endsWith(".json"));
        if (list == null) {
            return new JSONObject[0];
        }
        Arrays.sort(list);
        JSONObject[] all = new JSONObject[list.length];
        for (int i = 0; i < list.length; i++) {
            try {
                all[i] = new JSONObject(new String(Files.readAllBytes(list[i].toPath()), StandardCharsets.UTF_8));
            } catch (JSONException e) {
                throw new IOException(list[i] + ": " + e.getMessage());
            }
        }
        return all;
    }

    private static boolean sameBusiness(JSONObject rec, JSONObject req) {
        return rec.optString("business_id").equals(req.optString("bid"));
    }

    /** Stamps are "yyyy-MM-dd HH:mm:ss" texts, so later ones sort after earlier ones. */
    private static boolean newer(JSONObject rec, String since) {
        return rec.optString("stamp").compareTo(since) > 0;
    }

    private static JSONObject wrap(JSONArray data) {
        JSONObject answer = new JSONObject();
        put(answer, "data", data);
        return answer;
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void serveFile(HttpExchange ex) throws IOException {
        File file = new File(files, new File(ex.getRequestURI().getPath()).getName());
        if (!file.isFile()) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getRequestBody().readAllBytes();
        ex.sendResponseHeaders(200, file.length());
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private static void answer(HttpExchange ex, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File store = new File(args.length > 1 ? args[1] : "target/sync-store");
        SyncServer server = new SyncServer(port, store);
        System.out.println("Sync server on http://localhost:" + server.port() + "/ with its store in " + store.getAbsolutePath());
    }
}
