/*
 * Stand-in for the app's backend (the maker's server is not available), written from the app's callers
 * (remote/APIService and the classes that read its replies). It is a stand-in, not the real service:
 * the HTTP side lives here, the back office's state and rules in BackOffice. Binds 127.0.0.1 only.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

    /** The sample back office shipped with the stand-in, relative to the working directory. */
    public static final Path DEFAULT_DATA = Paths.get("stubs/backend/backoffice.json");

    private static final String HISTORY_PREFIX = "mobv1/workorders.svc/json/workorder/";
    private static final String HISTORY_SUFFIX = "/addtime/history/list";

    private final HttpServer server;
    private final ExecutorService executor;
    private final BackOffice office;

    private StandInServer(HttpServer server, ExecutorService executor, BackOffice office) {
        this.server = server;
        this.executor = executor;
        this.office = office;
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the state read from dataFile. */
    public static StandInServer start(int port, Path dataFile) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        BackOffice office = new BackOffice(dataFile, "http://127.0.0.1:" + http.getAddress().getPort() + "/");
        ExecutorService executor = Executors.newCachedThreadPool();
        StandInServer standIn = new StandInServer(http, executor, office);
        http.createContext("/", standIn::handle);
        http.setExecutor(executor);
        http.start();
        return standIn;
    }

    /** Starts with the shipped sample data, {@link #DEFAULT_DATA}. */
    public static StandInServer startDefault(int port) throws IOException {
        return start(port, DEFAULT_DATA);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /**
     * Runs the action while the server answers no request (they wait and are answered afterwards), as a
     * network slower than the app's first frame: e.g. a screen that asks the server in onCreate is laid out
     * before the reply arrives.
     */
    public void holdReplies(Runnable action) {
        synchronized (office) {
            action.run();
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The points the back office received from the user's device, oldest first (a copy). */
    public JsonArray locations(String userName) {
        synchronized (office) {
            return office.locations(userName).deepCopy();
        }
    }

    /** The push token the back office holds for the user's device (pushId of its last FullSync). */
    public String pushId(String userName) {
        synchronized (office) {
            return office.pushId(userName);
        }
    }

    /** The map API usage records the back office received, oldest first (a copy). */
    public JsonArray mapsUsage() {
        synchronized (office) {
            return office.mapsUsage().deepCopy();
        }
    }

    /** Arguments: port, data file (default stubs/backend/backoffice.json). Runs until killed. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StandInServer standIn = start(port, args.length > 1 ? Paths.get(args[1]) : DEFAULT_DATA);
        System.out.println("stand-in backend at " + standIn.getUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try (InputStream in = exchange.getRequestBody()) {
            String path = exchange.getRequestURI().getPath().substring(1);
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            byte[] body = in.readAllBytes();
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            synchronized (office) { // replies share the state's objects: write them out before the next request
                Object reply = contentType != null && contentType.startsWith("multipart/")
                        ? multipartRoute(path, Multipart.parse(body, contentType)) : route(path, query, json(body));
                if (reply == null) {
                    throw new BackOffice.Status(404);
                } else if (reply instanceof byte[]) {
                    out = (byte[]) reply;
                    type = "application/octet-stream";
                } else if (reply instanceof String) {
                    out = ((String) reply).getBytes(StandardCharsets.UTF_8);
                    type = "text/html; charset=utf-8";
                } else {
                    out = BackOffice.GSON.toJson((JsonElement) reply).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (BackOffice.Status e) {
            status = e.code;
            out = new byte[0];
        } catch (RuntimeException e) {
            status = e instanceof IllegalArgumentException || e instanceof IllegalStateException || e instanceof com.google.gson.JsonParseException ? 400 : 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            exchange.getResponseBody().write(out);
        }
        exchange.close();
    }

    /** The JSON endpoints; null means no such path. */
    private Object route(String path, Map<String, String> query, JsonObject body) {
        if (path.startsWith(HISTORY_PREFIX) && path.endsWith(HISTORY_SUFFIX)) {
            return office.timeHistory(path.substring(HISTORY_PREFIX.length(), path.length() - HISTORY_SUFFIX.length()));
        }
        switch (path) {
            case "mobv1/authentication.svc/json/Providers": return office.providers();
            case "mobv1/authentication.svc/json/Authenticate": return office.authenticate(body);
            case "mobv1/authorization.svc/json/Authorize": return office.authorize(body);
            case "mobv1/userinfo.svc/json/byusername": return office.byUserName(body);
            case "mobv1/userinfo.svc/json/update": return office.updateAccount(body);
            case "mobv1/MobileSettings.svc/json/Current": return office.settings();
            case "mobv1/workflow.svc/json/workflow/list": return office.workflows();
            case "mobv1/survey.svc/json/Survey/GetAllSurveys": return office.surveys();
            case "mobv1/additionalFields.svc/json/AdditionalFields/list": return office.additionalFields(query.get("lastsync"));
            case "mobv1/quickanswer.svc/json/List": return office.quickAnswers();
            case "mobv1/workorders.svc/json/FullSync": return office.fullSync(body);
            case "FileHandler.in.ashx": return office.download(query);
            case "mobv1/MapsApiUsedLog.svc/json/AddComsuption": return office.addConsumption(body);
            case "mobv1/workorders.svc/json/requestTime": return office.requestTime(body);
            case "mobv1/workorders.svc/json/GetRelationships": return office.relationships(body);
            case "mobv1/workorders.svc/json/GetWorkOrderById": return office.workOrderById(body);
            case "mobv1/workorders.svc/json/UpdateWorkOrderTask": return office.updateTask(body);
            case "mobv1/MobileSettings.svc/json/cmdbtoken": return office.cmdbToken();
            case "cmdb/ci/update": return office.ciPage(query);
            case "info/News.html": return office.news();
            case "mobv1/MobileSettings.svc/json/gettoken":
            case "mobv1/MobileSettings.svc/json/getnewtoken": return office.mapsToken();
            case "mobv1/inventory.svc/json/location/list": return office.inventoryLocations(body);
            case "mobv1/inventory.svc/json/products/search": return office.searchProducts(body);
            case "mobv1/ClientInventory.svc/json/GetListInventory": return office.clientInventory(body);
            case "mobv1/ClientInventory.svc/json/TakeClientInventory": return office.takeClientInventory(body);
            case "mobv1/layers.svc/json/list": return office.layers(body);
            case "mobv1/layers.svc/json/get": return office.layersByIds(body);
            case "mobv1/workorders.svc/json/GetBestSpecialists": return office.bestSpecialists(body);
            case "mobv1/service.svc/json/ServicesByFilter": return office.services(body);
            case "mobv1/userinfo.svc/json/ValidateUniqueReference": return office.uniqueReference(body);
            case "mobv1/userinfo.svc/json/userinfo/list": return office.clients(body);
            case "mobv1/coveragezone.svc/json/GetZones": return office.zones(body);
            case "mobv1/provider.svc/json/GetProviders": return office.serviceProviders(body);
            case "mobv1/workorders.svc/json/Create": return office.createWorkOrder(body);
            case "mobv1/userinfo.svc/json/CreateClient": return office.saveClient(body, true);
            case "mobv1/userinfo.svc/json/UpdateUserClient": return office.saveClient(body, false);
            default: return office.staticFile(path);
        }
    }

    /** The multipart uploads. */
    private Object multipartRoute(String path, Multipart parts) {
        switch (path) {
            case "mobv1/fileHandler.svc/json/UploadFile": return office.uploadFile(parts);
            case "mobv1/fileHandler.svc/json/UploadSignature": return office.uploadSignature(parts);
            default: return null;
        }
    }

    private static JsonObject json(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        JsonElement element = JsonParser.parseString(text);
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}
