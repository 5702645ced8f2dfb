package co.com.dordavel.aflsnew.onsite_981.support;

import backend.StandInServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

/**
 * The stand-in back office for the tests that need changed sample data or its files: a stand-in
 * server started on its sample data with a change (e.g. other settings), and the files it serves as a
 * second client gets them (for the orders it holds, see
 * {@link Orders#serverOrder}).
 */
public final class BackOfficeView {

    private BackOfficeView() {
    }

    /** Starts a stand-in server on the sample data changed by the given edit. */
    public static StandInServer start(Consumer<JsonObject> edit) throws Exception {
        JsonObject data = JsonParser.parseString(Files.readString(StandInServer.DEFAULT_DATA)).getAsJsonObject();
        edit.accept(data);
        Path file = Files.createTempFile("backoffice", ".json");
        file.toFile().deleteOnExit();
        Files.writeString(file, data.toString());
        return StandInServer.start(0, file);
    }

    /** The file the server serves at this path and query (e.g. FileHandler.in.ashx?...); null when it has none. */
    public static byte[] file(StandInServer server, String pathAndQuery) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.getUrl() + pathAndQuery).openConnection();
        try (InputStream in = http.getResponseCode() == HttpURLConnection.HTTP_OK ? http.getInputStream() : null) {
            return in == null ? null : in.readAllBytes();
        } finally {
            http.disconnect();
        }
    }
}
