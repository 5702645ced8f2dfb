/*
 * Stand-in for the app's backend, written from the app's callers (remote/APIService and the entity
 * parsers); it is a stand-in, not the real service. This class holds the back office's state, read
 * once from one JSON data file and then kept in memory, and computes every reply from that state and
 * the request. Dates on the wire are WCF "/Date(<ms>)/" strings.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class BackOffice {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Pattern DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int PAGE = 10;

    /** Ends a request with this HTTP status and no body. */
    static final class Status extends RuntimeException {
        final int code;

        Status(int code) {
            super("HTTP " + code, null, false, false);
            this.code = code;
        }
    }

    private final JsonObject data;
    private final String baseUrl;
    private final long loadedAt;
    private long clock;
    private long sequence;
    private final Map<Long, Long> orderChanged = new HashMap<>();
    private final Map<Long, Long> reviewReceived = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Set<Long> reloadPending = new HashSet<>();
    private final Map<Long, JsonArray> timeRequests = new HashMap<>();
    private final Set<String> cmdbTokens = new HashSet<>();
    private final Map<Long, JsonArray> userLocations = new HashMap<>();
    private final Map<Long, String> pushIds = new HashMap<>();
    private final JsonArray mapsUsage = new JsonArray();

    BackOffice(Path dataFile, String baseUrl) throws IOException {
        this.data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        this.baseUrl = baseUrl;
        this.loadedAt = tick();
        this.sequence = maxId(data);
        for (JsonElement item : section("WorkOrders")) {
            orderChanged.put(num(entity(item), "Id"), loadedAt);
            for (JsonElement review : arr(item.getAsJsonObject(), "Reviews")) {
                reviewReceived.put(num(review.getAsJsonObject(), "Id"), loadedAt);
            }
        }
        JsonObject shipped = data.getAsJsonObject("Files");
        if (shipped != null) {
            for (Map.Entry<String, JsonElement> file : shipped.entrySet()) {
                files.put(file.getKey(), Base64.getDecoder().decode(file.getValue().getAsString()));
            }
        }
    }

    // ---- providers, login, profile

    JsonObject providers() {
        JsonArray names = new JsonArray();
        for (JsonElement provider : section("Providers")) {
            names.add(str(provider.getAsJsonObject(), "Name"));
        }
        return wrap("ProvidersResult", names);
    }

    JsonObject authenticate(JsonObject body) {
        int code = check(str(body, "defaultAuth"), str(body, "username"), str(body, "password"));
        JsonObject reply = new JsonObject();
        reply.addProperty("Code", code);
        reply.add("Entity", code == 200 ? profile(user(str(body, "defaultAuth"), str(body, "username"))) : JsonNull.INSTANCE);
        reply.addProperty("LastRequest", date(tick()));
        return reply;
    }

    JsonObject authorize(JsonObject body) {
        JsonObject user = user(null, str(obj(body, "account"), "UserName"));
        if (user == null) {
            throw new Status(401);
        }
        String old = str(body, "token");
        if (old != null) {
            tokens.remove(old);
        }
        String token = randomToken();
        tokens.put(token, num(user, "Id"));
        reloadPending.add(num(user, "Id"));
        JsonObject reply = new JsonObject();
        reply.addProperty("Token", token);
        return reply;
    }

    JsonObject byUserName(JsonObject body) {
        JsonObject user = user(str(body, "defaultAuth"), str(body, "specialist"));
        return wrap("ByUserNameResult", user == null ? JsonNull.INSTANCE : profile(user));
    }

    /** Password change (NewPassword set) or profile edit (NewPassword empty); OldPassword must match. */
    JsonObject updateAccount(JsonObject body) {
        JsonObject info = body.has("userInfo") ? obj(body, "userInfo") : body;
        JsonObject user = user(null, str(info, "UserName"));
        if (user == null) {
            user = find(section("Users"), "Id", str(info, "Id"));
        }
        JsonObject result = new JsonObject();
        if (user == null || !str(user, "Password").equals(str(info, "OldPassword"))) {
            result.addProperty("Code", 102);
            result.add("Entity", JsonNull.INSTANCE);
            return wrap("UpdateResult", result);
        }
        String newPassword = str(info, "NewPassword");
        if (newPassword != null && !newPassword.isEmpty()) {
            user.addProperty("Password", newPassword);
        } else {
            for (String key : new String[] {"FullName", "Email", "Phone"}) {
                if (str(info, key) != null) {
                    user.addProperty(key, str(info, key));
                }
            }
        }
        result.addProperty("Code", 200);
        result.add("Entity", profile(user));
        return wrap("UpdateResult", result);
    }

    // ---- settings and libraries

    /** The settings; a relative CI update page (ASDKUpdateCIStateURL) is served by this stand-in. */
    JsonObject settings() {
        JsonObject settings = data.getAsJsonObject("Settings").deepCopy();
        String ciPage = str(settings, "ASDKUpdateCIStateURL");
        if (ciPage != null && !ciPage.isEmpty() && !ciPage.startsWith("http")) {
            settings.addProperty("ASDKUpdateCIStateURL", baseUrl + ciPage);
        }
        return wrap("CurrentResult", settings);
    }

    JsonObject workflows() {
        return wrap("GetWorkflowsByLastRequestDateResult", section("Workflows"));
    }

    JsonArray surveys() {
        return section("Surveys");
    }

    /** All models when lastsync is empty or older than the library; none changed otherwise. */
    JsonObject additionalFields(String lastSync) {
        Long since = ms(lastSync);
        return wrap("GetAdditionalFieldsByLastRequestDateResult",
                since == null || since < loadedAt ? section("AdditionalFields") : new JsonArray());
    }

    JsonObject quickAnswers() {
        return wrap("ListResult", section("QuickAnswers"));
    }

    // ---- FullSync

    JsonObject fullSync(JsonObject body) {
        String provider = str(body, "defaultAuth");
        int code = check(provider, str(body, "username"), str(body, "password"));
        JsonObject result = new JsonObject();
        result.addProperty("Code", code);
        if (code != 200) {
            result.add("LastRequest", JsonNull.INSTANCE);
            result.add("Entity", JsonNull.INSTANCE);
            return wrap("FullSyncronizationResult", result);
        }
        JsonObject user = user(provider, str(body, "username"));
        long userId = num(user, "Id");
        Long since = ms(str(body, "lastRequestDate"));
        long uploadStart = tick();
        for (JsonElement item : arr(body, "workOrders")) {
            applyUpload(user, item.getAsJsonObject());
        }
        userLocations.computeIfAbsent(userId, k -> new JsonArray()).addAll(arr(body, "syncLocations"));
        pushIds.put(userId, str(body, "pushId"));
        long now = tick();

        boolean authorized = reloadPending.remove(userId);
        boolean reload = authorized || since == null || since < loadedAt;
        JsonObject entity = new JsonObject();
        entity.addProperty("ReloadWorkflows", reload);
        entity.addProperty("ReloadSurvey", reload);
        entity.addProperty("ReloadFields", reload);
        entity.addProperty("ReloadSettings", reload);
        entity.add("Stock", bool(body, "getStock") ? stock(user) : JsonNull.INSTANCE);
        entity.add("VehicleType", user.get("VehicleType"));
        JsonArray orders = new JsonArray();
        for (JsonElement item : section("WorkOrders")) {
            JsonObject order = entity(item);
            if (concerns(order, userId) && (since == null || orderChanged.get(num(order, "Id")) > since)) {
                JsonObject out = new JsonObject();
                JsonObject sent = order.deepCopy();
                sent.add("Tasks", tasksOf(num(order, "Id")));
                out.add("Entity", sent);
                out.add("Reviews", reviews(item.getAsJsonObject(), since, uploadStart));
                orders.add(out);
            }
        }
        entity.add("WorkOrders", orders);
        JsonObject availabilities = new JsonObject();
        availabilities.add("Availabilities", availabilities(user));
        JsonArray groups = new JsonArray();
        groups.add(availabilities);
        entity.add("Availabilities", groups);
        result.addProperty("LastRequest", date(now));
        result.add("Entity", entity);
        return wrap("FullSyncronizationResult", result);
    }

    /** The points the user's device uploaded (FullSync syncLocations), oldest first. */
    JsonArray locations(String userName) {
        return userLocations.getOrDefault(num(user(null, userName), "Id"), new JsonArray());
    }

    /** The push token the user's device sent in its last FullSync (pushId); null before any. */
    String pushId(String userName) {
        return pushIds.get(num(user(null, userName), "Id"));
    }

    /** Applies one uploaded {"Entity","Reviews"}: the order's sub-state, then each review and its changes. */
    private void applyUpload(JsonObject user, JsonObject item) {
        JsonObject uploaded = obj(item, "Entity");
        JsonObject stored = item(num(uploaded, "Id"));
        if (stored == null || !concerns(entity(stored), num(user, "Id"))) {
            return;
        }
        JsonObject order = entity(stored);
        setSubState(order, num(uploaded, "SubStateId"));
        if (arr(uploaded, "SurveyAnswers").size() > 0) { // answers to the order's survey, kept with the order
            order.add("SurveyAnswers", arr(uploaded, "SurveyAnswers").deepCopy());
        }
        if (uploaded.has("AdditionalValues")) { // the order's additional-field values, sent back as uploaded
            order.add("AdditionalValues", arr(uploaded, "AdditionalValues").deepCopy());
        }
        if (uploaded.has("Products")) { // the parts on the order, listed as GetWorkOrderById sends them
            JsonArray products = arr(uploaded, "Products").deepCopy();
            for (JsonElement product : products) {
                product.getAsJsonObject().addProperty("IdWorkOrder", num(order, "Id"));
            }
            stored.add("Products", products);
        }
        for (JsonElement element : arr(item, "Reviews")) {
            JsonObject review = element.getAsJsonObject().deepCopy();
            long reviewId = ++sequence;
            review.addProperty("Id", reviewId);
            review.addProperty("EntityId", num(order, "Id"));
            Map<Long, JsonObject> relations = new HashMap<>();
            for (JsonElement relation : arr(review, "Relations")) {
                JsonObject rel = relation.getAsJsonObject();
                relations.put(num(rel, "Id"), rel);
                rel.addProperty("Id", ++sequence);
                rel.addProperty("ReviewId", reviewId);
                for (JsonElement change : arr(rel, "Changes")) {
                    applyChange(order, rel, change.getAsJsonObject(), reviewId);
                }
            }
            for (JsonElement change : arr(review, "Changes")) {
                applyChange(order, relations.get(num(change.getAsJsonObject(), "RelationId")), change.getAsJsonObject(), reviewId);
            }
            setSubState(order, num(review, "SubStateId"));
            if (!stored.has("Reviews")) {
                stored.add("Reviews", new JsonArray());
            }
            stored.getAsJsonArray("Reviews").add(review);
            reviewReceived.put(reviewId, tick());
            order.addProperty("Change", num(order, "Change") + 1);
        }
        touch(order);
    }

    /**
     * Applies a state change (Review/StatusId) or a deleted attachment or signature (relation "Deleted"),
     * then gives the change its server ids.
     */
    private void applyChange(JsonObject order, JsonObject relation, JsonObject change, long reviewId) {
        change.addProperty("Id", ++sequence);
        change.addProperty("ReviewId", reviewId);
        change.addProperty("RelationId", relation == null ? 0 : num(relation, "Id"));
        if ("StatusId".equalsIgnoreCase(str(change, "Attribute"))) {
            JsonObject state = find(section("States"), "Id", str(change, "NewValue"));
            if (state != null) {
                order.add("State", state.deepCopy());
                order.addProperty("ChangeStateDate", date(tick()));
            }
        } else if (relation != null && "Deleted".equalsIgnoreCase(str(relation, "Operation"))) {
            String what = str(relation, "Attribute");
            if ("Attachment".equalsIgnoreCase(what)) {
                JsonArray attachments = arr(order, "Attachments");
                for (int i = attachments.size() - 1; i >= 0; i--) {
                    JsonObject attachment = attachments.get(i).getAsJsonObject();
                    String name = str(attachment, "RealFileName");
                    if (name != null && name.equals(str(change, "NewValue"))) {
                        attachments.remove(i);
                        files.remove("attachment/" + num(attachment, "Id"));
                    }
                }
            } else if ("Signature".equalsIgnoreCase(what)) {
                files.remove("signature/" + num(order, "Id"));
                order.addProperty("HasSignature", 0);
            }
        }
    }

    /** Moves the order to a workflow sub-state and to that sub-state's parent state. */
    private void setSubState(JsonObject order, long subStateId) {
        for (JsonElement wrapper : section("Workflows")) {
            JsonObject workflow = obj(wrapper.getAsJsonObject(), "Workflow");
            JsonObject state = find(arr(workflow, "StateMachineStates"), "Id", String.valueOf(subStateId));
            if (state == null || subStateId == num(order, "SubStateId")) {
                continue;
            }
            order.addProperty("SubStateId", subStateId);
            order.addProperty("SubStateName", str(state, "DisplayName"));
            order.addProperty("WorkFlowId", num(workflow, "Id"));
            order.addProperty("IsInitial", bool(state, "IsInitial") ? 1 : 0);
            order.addProperty("IsEnd", bool(state, "IsEnd") ? 1 : 0);
            order.addProperty("Position", num(state, "PositionNumber"));
            order.addProperty("ReferenceAppId", num(state, "Parent"));
            order.addProperty("Descriptions", str(state, "HelpDescription"));
            JsonObject parent = find(section("States"), "Id", str(state, "Parent"));
            if (parent != null) {
                order.add("State", parent.deepCopy());
            }
            long now = tick();
            order.addProperty("ChangeStateDate", date(now));
            if (bool(state, "IsAttentionState") && str(order, "StartDate") == null) {
                order.addProperty("StartDate", date(now));
            }
            if (bool(state, "IsEnd")) {
                order.addProperty("EndDate", date(now));
            }
        }
    }

    /** The order's reviews received after `since` (all when null), leaving out those of the current upload. */
    private JsonArray reviews(JsonObject item, Long since, long uploadStart) {
        JsonArray out = new JsonArray();
        for (JsonElement review : arr(item, "Reviews")) {
            long received = reviewReceived.get(num(review.getAsJsonObject(), "Id"));
            if (received < uploadStart && (since == null || received > since)) {
                out.add(review);
            }
        }
        return out;
    }

    /** The user's stock less the parts on the ended orders the user attends (same product and serial). */
    private JsonArray stock(JsonObject user) {
        JsonArray stock = arr(user, "Stock").deepCopy();
        for (JsonElement item : section("WorkOrders")) {
            if (attendantId(entity(item)) != num(user, "Id") || num(entity(item), "IsEnd") == 0) {
                continue;
            }
            for (JsonElement element : arr(item.getAsJsonObject(), "Products")) {
                JsonObject used = element.getAsJsonObject();
                for (JsonElement held : stock) {
                    JsonObject product = held.getAsJsonObject();
                    if (num(product, "ProductId") == num(used, "ProductId")
                            && String.valueOf(str(product, "SerialNum")).equals(String.valueOf(str(used, "SerialNum")))) {
                        product.addProperty("TotalQuantity", num(product, "TotalQuantity") - num(used, "Quantity"));
                    }
                }
            }
        }
        return stock;
    }

    /** The user's weekly availabilities; "HH:mm" hours in the data become today's date at that local time. */
    private JsonArray availabilities(JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonElement element : arr(user, "Availabilities")) {
            JsonObject availability = element.getAsJsonObject().deepCopy();
            availability.addProperty("SpecialistId", num(user, "Id"));
            for (String key : new String[] {"StartHour", "EndHour"}) {
                long at = LocalDate.now().atTime(LocalTime.parse(str(availability, key)))
                        .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
                availability.addProperty(key, date(at));
            }
            out.add(availability);
        }
        return out;
    }

    // ---- files

    JsonArray uploadFile(Multipart parts) {
        JsonObject order = order(Long.parseLong(parts.text("workOrderId").trim()));
        byte[] content = parts.bytes("fileContents");
        if (content == null) {
            throw new Status(400);
        }
        String name = parts.text("fileUploadNames") != null ? parts.text("fileUploadNames") : parts.fileName("fileContents");
        long id = ++sequence;
        JsonObject attachment = new JsonObject();
        attachment.addProperty("Id", id);
        attachment.addProperty("WorkOrderId", num(order, "Id"));
        attachment.addProperty("RealFileName", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        attachment.addProperty("FileSize", content.length);
        attachment.addProperty("FileExtension", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "");
        attachment.addProperty("Description", parts.text("fileDescription"));
        String created = parts.text("CreateDate");
        attachment.addProperty("CreateDate", ms(created) != null ? created : date(tick()));
        for (String key : new String[] {"latitude", "longitude"}) {
            String value = parts.text(key);
            if (value != null && !value.trim().isEmpty() && !Double.isNaN(Double.parseDouble(value))) {
                attachment.addProperty(key, Double.parseDouble(value));
            }
        }
        String address = parts.text("address");
        if (address != null && !"null".equals(address)) {
            attachment.addProperty("address", address);
        }
        files.put("attachment/" + id, content);
        if (!order.has("Attachments")) {
            order.add("Attachments", new JsonArray());
        }
        order.getAsJsonArray("Attachments").add(attachment);
        touch(order);
        return idList(id);
    }

    JsonArray uploadSignature(Multipart parts) {
        JsonObject order = order(Long.parseLong(parts.text("objectId").trim()));
        byte[] content = parts.bytes("file");
        if (content == null) {
            throw new Status(400);
        }
        files.put("signature/" + num(order, "Id"), content);
        order.addProperty("HasSignature", 1);
        touch(order);
        return idList(++sequence);
    }

    /** FileHandler.in.ashx: a signature (businessType=signature&objectId) or an attachment (workOrderId&attachmentId). */
    byte[] download(Map<String, String> query) {
        if ("signature".equalsIgnoreCase(query.get("businessType"))) {
            return files.get("signature/" + query.get("objectId"));
        }
        JsonObject order = order(Long.parseLong(query.getOrDefault("workOrderId", "0")));
        return find(arr(order, "Attachments"), "Id", query.get("attachmentId")) == null
                ? null : files.get("attachment/" + query.get("attachmentId"));
    }

    /** Layer icons, served at the relative iconPath a layer gives in the data file. */
    byte[] staticFile(String path) {
        return find(section("Layers"), "iconPath", path) == null ? null : files.get(path);
    }

    // ---- usage log, extra time, tasks, tokens

    JsonObject addConsumption(JsonObject body) {
        mapsUsage.addAll(arr(body, "ListMapsApiUsedLog"));
        return wrap("AddComsuptionResult", new JsonPrimitive(true));
    }

    JsonArray mapsUsage() {
        return mapsUsage;
    }

    JsonObject requestTime(JsonObject body) {
        JsonObject order = order(num(body, "id"));
        JsonObject request = new JsonObject();
        request.addProperty("ActionId", -1);
        request.addProperty("Date", date(tick()));
        request.addProperty("Time", num(body, "addMinutes"));
        timeRequests.computeIfAbsent(num(order, "Id"), k -> new JsonArray()).add(request);
        return wrap("RequestTimeResult", request);
    }

    /** The extra-time requests of the order with that ticket number. */
    JsonArray timeHistory(String ticketId) {
        JsonObject item = null;
        for (JsonElement element : section("WorkOrders")) {
            if (ticketId.equals(str(entity(element), "TicketID"))) {
                item = element.getAsJsonObject();
            }
        }
        if (item == null) {
            throw new Status(404);
        }
        return timeRequests.getOrDefault(num(entity(item), "Id"), new JsonArray());
    }

    JsonObject updateTask(JsonObject body) {
        JsonObject change = obj(body, "workOrderTask");
        JsonObject task = find(section("Tasks"), "Id", str(change, "Id"));
        if (task == null || (change.has("WorkOrderId") && num(change, "WorkOrderId") != num(task, "WorkOrderId"))) {
            throw new Status(404);
        }
        for (String key : new String[] {"TaskAttendantId", "TentativeAttentionStartDate", "AttentionStartDate", "AttentionEndDate"}) {
            if (change.has(key) && !change.get(key).isJsonNull()) {
                task.add(key, change.get(key));
            }
        }
        touch(order(num(task, "WorkOrderId")));
        return wrap("UpdateWorkOrderTaskResult", task);
    }

    JsonObject cmdbToken() {
        JsonObject reply = new JsonObject();
        String token = randomToken();
        cmdbTokens.add(token);
        reply.addProperty("Token", token);
        return reply;
    }

    /** The CI update page (the settings' ASDKUpdateCIStateURL): ?id=<an order's CiId>&token=<a cmdbtoken>. */
    byte[] ciPage(Map<String, String> query) {
        if (!cmdbTokens.contains(query.get("token"))) {
            throw new Status(401);
        }
        for (JsonElement item : section("WorkOrders")) {
            if (query.get("id") != null && query.get("id").equals(str(entity(item), "CiId"))) {
                return ("<html><body><h1>" + str(entity(item), "CiName") + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
            }
        }
        throw new Status(404);
    }

    /** The news page (info/News.html, opened when the settings' NewsUrl is empty), from the "News" items. */
    String news() {
        StringBuilder page = new StringBuilder("<html><body>");
        for (JsonElement element : section("News")) {
            JsonObject item = element.getAsJsonObject();
            page.append("<h2>").append(html(str(item, "Title"))).append("</h2><p>").append(html(str(item, "Date")))
                    .append("</p><p>").append(html(str(item, "Text"))).append("</p>");
        }
        return page.append("</body></html>").toString();
    }

    JsonPrimitive mapsToken() {
        return new JsonPrimitive(randomToken());
    }

    // ---- related orders

    JsonObject relationships(JsonObject body) {
        caller(body);
        long id = num(body, "workOrderId");
        JsonArray out = new JsonArray();
        for (JsonElement element : section("Relationships")) {
            JsonObject relation = element.getAsJsonObject();
            if (num(relation, "WorkOrderId") == id) {
                JsonObject related = summary(order(num(relation, "RelatedId")));
                related.addProperty("RelationTypeId", num(relation, "RelationTypeId"));
                out.add(related);
            }
        }
        return wrap("GetRelationshipsResult", out);
    }

    /** The order with its reviews, the spare parts the data file lists for it ("Products") and its additional fields. */
    JsonObject workOrderById(JsonObject body) {
        caller(body);
        JsonObject item = item(num(body, "workOrderId"));
        if (item == null) {
            throw new Status(404);
        }
        JsonObject order = entity(item);
        JsonObject detail = summary(order);
        detail.add("Reviews", arr(item, "Reviews"));
        detail.add("Products", arr(item, "Products"));
        JsonArray fields = new JsonArray();
        for (JsonElement element : arr(order, "AdditionalValues")) {
            JsonObject value = element.getAsJsonObject();
            JsonObject field = field(num(value, "FieldId"));
            if (field != null) {
                field.addProperty("value", str(value, "Value"));
                JsonObject option = find(arr(field, "options"), "id", str(value, "Value"));
                field.addProperty("valueOption", option == null ? str(value, "Value") : str(option, "value"));
                field.remove("options");
                field.remove("permissions");
                fields.add(field);
            }
        }
        detail.add("AdditionalFields", fields);
        return wrap("GetWorkOrderByIdResult", detail);
    }

    /** The order as a related order: its entity plus the attendant's name. */
    private JsonObject summary(JsonObject order) {
        JsonObject out = order.deepCopy();
        JsonObject attendant = new JsonObject();
        long attendantId = attendantId(order);
        JsonObject user = find(section("Users"), "Id", String.valueOf(attendantId));
        attendant.addProperty("Id", attendantId);
        attendant.addProperty("Name", user == null ? null : str(user, "FullName"));
        out.add("Attendant", attendant);
        return out;
    }

    private JsonObject field(long id) {
        for (JsonElement model : section("AdditionalFields")) {
            JsonObject field = find(arr(model.getAsJsonObject(), "Fields"), "id", String.valueOf(id));
            if (field != null) {
                return field.deepCopy();
            }
        }
        return null;
    }

    // ---- inventory

    JsonObject inventoryLocations(JsonObject body) {
        caller(body);
        return wrap("GetLocationsResult", section("InventoryLocations"));
    }

    JsonObject searchProducts(JsonObject body) {
        caller(body);
        String word = lower(str(body, "Word"));
        boolean byCode = num(body, "SearchCodeReference") == 1;
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement element : section("Products")) {
            JsonObject product = element.getAsJsonObject();
            String text = byCode ? str(product, "Sku") + " " + str(product, "Serial")
                    : str(product, "ProductName") + " " + str(product, "Description") + " " + str(product, "Sku") + " " + str(product, "Serial");
            if (num(product, "LocationId") == num(body, "LocationId") && lower(text).contains(word)) {
                found.add(product);
            }
        }
        return wrap("SearchProductsResult", page(found, (int) num(body, "page"), (int) num(body, "rows")));
    }

    JsonObject clientInventory(JsonObject body) {
        caller(body);
        return wrap("GetListInventoryResult", itemsOf(num(body, "Id")));
    }

    /** Moves an item (or part of its quantity) from the client to the specialist's stock. */
    JsonObject takeClientInventory(JsonObject body) {
        JsonObject user = caller(body);
        JsonObject dto = obj(body, "InventoryDTO");
        JsonObject item = find(section("ClientInventory"), "Id", str(dto, "Id"));
        if (item == null || num(item, "ClientId") != num(dto, "ClientId")) {
            throw new Status(404);
        }
        long quantity = Math.max(1, Math.min(num(dto, "Quantity"), num(item, "Stock")));
        item.addProperty("Stock", num(item, "Stock") - quantity);
        if (num(item, "Stock") <= 0) {
            section("ClientInventory").remove(item);
        }
        String serial = str(item, "Serial");
        JsonObject stock = null;
        for (JsonElement element : arr(user, "Stock")) {
            JsonObject candidate = element.getAsJsonObject();
            if (num(candidate, "ProductId") == num(item, "ProductId") && (serial == null || serial.equals(str(candidate, "SerialNum")))) {
                stock = candidate;
            }
        }
        if (stock == null) {
            stock = new JsonObject();
            stock.addProperty("ProductId", num(item, "ProductId"));
            stock.addProperty("ProductName", str(item, "ProductName"));
            stock.addProperty("TotalQuantity", 0);
            stock.addProperty("ProductType", serial == null ? 0 : 1);
            stock.addProperty("SerialNum", serial);
            stock.addProperty("ProductMeasure", str(item, "Measure"));
            stock.addProperty("TodayIssuesQuantity", 0);
            stock.addProperty("TodayReceiptsQuantity", 0);
            stock.addProperty("ProductSku", str(item, "Sku"));
            user.getAsJsonArray("Stock").add(stock);
        }
        stock.addProperty("TotalQuantity", num(stock, "TotalQuantity") + quantity);
        stock.addProperty("TodayReceiptsQuantity", num(stock, "TodayReceiptsQuantity") + quantity);
        return wrap("TakeClientInventoryResult", itemsOf(num(dto, "ClientId")));
    }

    private JsonArray itemsOf(long clientId) {
        JsonArray out = new JsonArray();
        for (JsonElement item : section("ClientInventory")) {
            if (num(item.getAsJsonObject(), "ClientId") == clientId) {
                out.add(item);
            }
        }
        return out;
    }

    // ---- map layers

    JsonObject layers(JsonObject body) {
        String word = lower(str(body, "word"));
        JsonArray out = new JsonArray();
        for (JsonElement layer : section("Layers")) {
            if (lower(str(layer.getAsJsonObject(), "name")).contains(word)) {
                JsonObject copy = layerOut(layer.getAsJsonObject());
                copy.remove("layerPoints");
                out.add(copy);
            }
        }
        return wrap("ListResult", out);
    }

    JsonObject layersByIds(JsonObject body) {
        JsonArray out = new JsonArray();
        for (JsonElement id : arr(body, "ids")) {
            JsonObject layer = find(section("Layers"), "id", id.getAsString());
            if (layer != null) {
                out.add(layerOut(layer));
            }
        }
        return wrap("GetByIdsResult", out);
    }

    private JsonObject layerOut(JsonObject layer) {
        JsonObject copy = layer.deepCopy();
        String icon = str(layer, "iconPath");
        if (icon != null && !icon.startsWith("http")) {
            copy.addProperty("iconPath", baseUrl + icon);
        }
        return copy;
    }

    // ---- specialists, services, clients, new orders

    JsonObject bestSpecialists(JsonObject body) {
        JsonObject me = caller(body);
        Long wanted = ms(str(body, "AttentionDate"));
        String when = date(wanted != null ? wanted : tick());
        List<JsonObject> candidates = new ArrayList<>();
        for (JsonElement element : section("Users")) {
            JsonObject user = element.getAsJsonObject();
            if (bool(user, "IsActive") && bool(user, "HasLicense") && (!bool(body, "justMe") || user == me)) {
                JsonObject out = new JsonObject();
                out.addProperty("Id", num(user, "Id"));
                out.addProperty("AttendantDate", when);
                out.addProperty("Name", str(user, "FullName"));
                out.addProperty("UserName", str(user, "UserName"));
                out.addProperty("Email", str(user, "Email"));
                out.addProperty("Phone", str(user, "Phone"));
                out.addProperty("Total", (double) openOrders(num(user, "Id")));
                out.addProperty("TravelStartDate", when);
                candidates.add(out);
            }
        }
        candidates.sort(Comparator.comparingDouble(o -> o.get("Total").getAsDouble()));
        JsonArray out = new JsonArray();
        candidates.forEach(out::add);
        return wrap("GetBestSpecialistsResult", out);
    }

    JsonObject services(JsonObject body) {
        caller(body);
        Set<String> offered = new HashSet<>();
        JsonObject client = find(section("Clients"), "Id", str(body, "idClient"));
        for (JsonElement service : arr(obj(client, "Company"), "CompanyServices")) {
            offered.add(str(service.getAsJsonObject(), "ServiceId"));
        }
        String word = lower(str(body, "Word"));
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement element : section("Services")) {
            JsonObject service = element.getAsJsonObject();
            if ((offered.isEmpty() || offered.contains(str(service, "ServiceId"))) && lower(str(service, "ServiceName")).contains(word)) {
                found.add(service);
            }
        }
        return wrap("ServicesByFilterResult", page(found, (int) num(body, "Page"), PAGE));
    }

    JsonObject uniqueReference(JsonObject body) {
        caller(body);
        return wrap("ValidateUniqueReferenceResult", new JsonPrimitive(find(section("Clients"), "UniqueReference", str(body, "UniqueReference")) == null));
    }

    JsonObject clients(JsonObject body) {
        caller(body);
        String word = lower(first(body, "Word", "word"));
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement element : section("Clients")) {
            JsonObject client = element.getAsJsonObject();
            if (lower(str(client, "Name") + " " + str(client, "UniqueReference") + " " + str(client, "Email")).contains(word)) {
                found.add(client);
            }
        }
        long page = Math.max(num(body, "Page"), num(body, "page"));
        return wrap("ListResult", page > 0 ? page(found, (int) page, PAGE) : toArray(found));
    }

    /** The zones whose Area holds the point {"Latitude","Longitude"}. */
    JsonObject zones(JsonObject body) {
        caller(body);
        double latitude = dbl(body, "Latitude");
        double longitude = dbl(body, "Longitude");
        JsonArray out = new JsonArray();
        for (JsonElement element : section("Zones")) {
            JsonObject area = obj(element.getAsJsonObject(), "Area");
            if (latitude >= dbl(area, "South") && latitude <= dbl(area, "North") && longitude >= dbl(area, "West") && longitude <= dbl(area, "East")) {
                out.add(element);
            }
        }
        return wrap("GetZonesResult", out);
    }

    /** The providers serving the zone and the service {"ZoneId","ServiceId"}. */
    JsonObject serviceProviders(JsonObject body) {
        caller(body);
        JsonArray out = new JsonArray();
        for (JsonElement element : section("ServiceProviders")) {
            JsonObject provider = element.getAsJsonObject();
            if (arr(provider, "ZoneIds").contains(new JsonPrimitive(num(body, "ZoneId")))
                    && arr(provider, "ServiceIds").contains(new JsonPrimitive(num(body, "ServiceId")))) {
                out.add(provider);
            }
        }
        return wrap("GetProvidersResult", out);
    }

    /** Body {"Username","Password","workOrder"}; the order starts in its service's initial workflow state. */
    JsonObject createWorkOrder(JsonObject body) {
        JsonObject me = caller(body);
        JsonObject in = obj(body, "workOrder");
        if (in == null) {
            throw new Status(400);
        }
        JsonObject order = in.deepCopy();
        long id = ++sequence;
        long ticket = 0;
        for (JsonElement item : section("WorkOrders")) {
            ticket = Math.max(ticket, num(entity(item), "TicketID"));
        }
        String now = date(tick());
        order.addProperty("Id", id);
        order.addProperty("TicketID", String.valueOf(ticket + 1));
        JsonObject attendant = new JsonObject();
        attendant.addProperty("Id", in.has("Attendant") ? num(obj(in, "Attendant"), "Id") : num(me, "Id"));
        order.add("Attendant", attendant);
        JsonObject client = obj(in, "Client");
        if (client != null) {
            order.addProperty("ClientId", num(client, "Id"));
            order.addProperty("ClientName", str(client, "Name"));
            order.addProperty("ContactName", str(client, "Name"));
            // The app sends the order's place as the client's address and point.
            order.addProperty("Address", str(client, "Address"));
            order.addProperty("Latitude", dbl(client, "Latitude"));
            order.addProperty("Longitude", dbl(client, "Longitude"));
        }
        long serviceId = num(obj(in, "Service"), "Id");
        JsonObject service = find(section("Services"), "ServiceId", String.valueOf(serviceId));
        order.addProperty("ServiceId", serviceId);
        order.addProperty("ServiceName", service == null ? "" : str(service, "ServiceName"));
        if (str(order, "Subject") == null || str(order, "Subject").isEmpty()) {
            // The subject typed in the app travels as the service's SubjectDefault.
            String subject = str(obj(in, "Service"), "SubjectDefault");
            order.addProperty("Subject", subject != null && !subject.isEmpty() ? subject : service == null ? "" : str(service, "SubjectDefault"));
        }
        for (String key : new String[] {"Provider", "Zone", "Service", "Client", "AssignmentType", "TentativeTravelStartDate"}) {
            order.remove(key);
        }
        order.addProperty("CreationDate", now);
        order.addProperty("ChangeDate", now);
        order.addProperty("Change", 0);
        order.addProperty("HasSignature", 0);
        order.add("StartDate", JsonNull.INSTANCE);
        for (String key : new String[] {"TentativeAttentionStartDate", "EndDate", "SchedulerAttentionStartDate"}) {
            if (str(order, key) == null || ms(str(order, key)) == null || ms(str(order, key)) <= 0) {
                order.addProperty(key, now);
            }
        }
        order.add("Attachments", new JsonArray());
        order.add("AdditionalValues", new JsonArray());
        order.add("State", section("States").get(0).deepCopy());
        for (JsonElement wrapper : section("Workflows")) {
            if (arr(wrapper.getAsJsonObject(), "IdServices").contains(new JsonPrimitive(serviceId))) {
                order.addProperty("ModelId", num(wrapper.getAsJsonObject(), "ModelId"));
                JsonObject initial = find(arr(obj(wrapper.getAsJsonObject(), "Workflow"), "StateMachineStates"), "IsInitial", "true");
                setSubState(order, num(initial, "Id"));
            }
        }
        JsonObject item = new JsonObject();
        item.add("Entity", order);
        item.add("Reviews", new JsonArray());
        section("WorkOrders").add(item);
        touch(order);
        return wrap("CreateResult", order);
    }

    /** Creates or updates a client: the client object under "client" (or the body itself); a new one gets an Id. */
    JsonObject saveClient(JsonObject body, boolean create) {
        caller(body);
        JsonObject in = obj(body, "client") != null ? obj(body, "client") : body;
        JsonObject client;
        if (create) {
            if (find(section("Clients"), "UniqueReference", str(in, "UniqueReference")) != null) {
                throw new Status(409);
            }
            client = new JsonObject();
            client.addProperty("Id", ++sequence);
            for (String key : new String[] {"Name", "Phone", "UniqueReference", "Email", "Address", "AddlAddressInfo", "Latitude", "Longitude"}) {
                client.add(key, JsonNull.INSTANCE); // the app reads all nine client keys
            }
            section("Clients").add(client);
        } else {
            client = find(section("Clients"), "Id", str(in, "Id"));
            if (client == null) {
                throw new Status(404);
            }
        }
        for (String key : new String[] {"Name", "Phone", "UniqueReference", "Email", "Address", "AddlAddressInfo", "Latitude", "Longitude", "Company"}) {
            if (in.has(key)) {
                client.add(key, in.get(key));
            }
        }
        return wrap(create ? "CreateClientResult" : "UpdateUserClientResult", client);
    }

    // ---- users and credentials

    /** 200, or the app's failure codes: 1 unknown provider, 700 provider inactive, 102 wrong user or password, 101 user inactive, 103 no licence. */
    private int check(String provider, String userName, String password) {
        JsonObject tenant = find(section("Providers"), "Name", provider);
        if (tenant == null) {
            return 1;
        }
        if (!bool(tenant, "IsActive")) {
            return 700;
        }
        JsonObject user = user(provider, userName);
        if (user == null || !str(user, "Password").equals(password)) {
            return 102;
        }
        if (!bool(user, "IsActive")) {
            return 101;
        }
        return bool(user, "HasLicense") ? 200 : 103;
    }

    /** The user the body's credentials (any of the app's spellings) belong to; 401 otherwise. */
    private JsonObject caller(JsonObject body) {
        String name = first(body, "username", "Username", "UserName");
        JsonObject user = user(str(body, "defaultAuth"), name);
        if (user == null || check(str(user, "Provider"), name, first(body, "password", "Password")) != 200) {
            throw new Status(401);
        }
        return user;
    }

    /** Looks a user up by login (or specialist) name, within a provider when one is given. */
    private JsonObject user(String provider, String name) {
        for (JsonElement element : section("Users")) {
            JsonObject user = element.getAsJsonObject();
            if (name != null && (provider == null || provider.equalsIgnoreCase(str(user, "Provider")))
                    && (name.equalsIgnoreCase(str(user, "UserName")) || name.equalsIgnoreCase(str(user, "Name")))) {
                return user;
            }
        }
        return null;
    }

    private static JsonObject profile(JsonObject user) {
        JsonObject out = new JsonObject();
        for (String key : new String[] {"Id", "UserName", "Name", "FullName", "Email", "Phone"}) {
            out.add(key, user.get(key));
        }
        return out;
    }

    // ---- work orders

    private JsonObject item(long id) {
        for (JsonElement item : section("WorkOrders")) {
            if (num(entity(item), "Id") == id) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** The order's entity; 404 when there is none. */
    private JsonObject order(long id) {
        JsonObject item = item(id);
        if (item == null) {
            throw new Status(404);
        }
        return entity(item);
    }

    private static JsonObject entity(JsonElement item) {
        return item.getAsJsonObject().getAsJsonObject("Entity");
    }

    private void touch(JsonObject order) {
        long now = tick();
        order.addProperty("ChangeDate", date(now));
        orderChanged.put(num(order, "Id"), now);
    }

    private JsonArray tasksOf(long orderId) {
        JsonArray out = new JsonArray();
        for (JsonElement task : section("Tasks")) {
            if (num(task.getAsJsonObject(), "WorkOrderId") == orderId) {
                out.add(task);
            }
        }
        return out;
    }

    /** Assigned to the user, or the user attends one of its tasks. */
    private boolean concerns(JsonObject order, long userId) {
        if (attendantId(order) == userId) {
            return true;
        }
        for (JsonElement task : section("Tasks")) {
            JsonObject t = task.getAsJsonObject();
            if (num(t, "WorkOrderId") == num(order, "Id") && num(t, "TaskAttendantId") == userId) {
                return true;
            }
        }
        return false;
    }

    private static long attendantId(JsonObject order) {
        return num(obj(order, "Attendant"), "Id");
    }

    private long openOrders(long userId) {
        long count = 0;
        for (JsonElement item : section("WorkOrders")) {
            JsonObject order = entity(item);
            if (attendantId(order) == userId && num(order, "IsEnd") == 0) {
                count++;
            }
        }
        return count;
    }

    // ---- JSON and date helpers

    private JsonArray section(String key) {
        if (!data.has(key) || !data.get(key).isJsonArray()) {
            data.add(key, new JsonArray());
        }
        return data.getAsJsonArray(key);
    }

    /** First object whose key holds value (compared as text, ignoring case). */
    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement element : array) {
            JsonElement probe = element.isJsonObject() ? element.getAsJsonObject().get(key) : null;
            if (value != null && probe != null && probe.isJsonPrimitive() && value.equalsIgnoreCase(probe.getAsString())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject out = new JsonObject();
        out.add(key, value == null ? JsonNull.INSTANCE : value);
        return out;
    }

    private static JsonArray idList(long id) {
        JsonObject item = new JsonObject();
        item.addProperty("Id", id);
        JsonArray out = new JsonArray();
        out.add(item);
        return out;
    }

    /** Page `page` (1-based) of `rows` items. */
    private static JsonArray page(List<JsonElement> items, int page, int rows) {
        int size = rows > 0 ? rows : PAGE;
        int from = Math.max(0, page - 1) * size;
        return toArray(items.subList(Math.min(from, items.size()), Math.min(from + size, items.size())));
    }

    private static JsonArray toArray(List<JsonElement> items) {
        JsonArray out = new JsonArray();
        items.forEach(out::add);
        return out;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String first(JsonObject o, String... keys) {
        for (String key : keys) {
            if (str(o, key) != null) {
                return str(o, key);
            }
        }
        return null;
    }

    private static long num(JsonObject o, String key) {
        String s = str(o, key);
        try {
            return s == null ? 0 : (long) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double dbl(JsonObject o, String key) {
        String s = str(o, key);
        try {
            return s == null ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean bool(JsonObject o, String key) {
        return "true".equalsIgnoreCase(str(o, key));
    }

    private static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }

    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String date(long ms) {
        return "/Date(" + ms + ")/";
    }

    /** Epoch ms of a "/Date(ms[+-hhmm])/" string; null for null, "" or anything else. */
    static Long ms(String value) {
        Matcher m = value == null ? null : DATE.matcher(value);
        return m != null && m.find() ? Long.valueOf(m.group(1)) : null;
    }

    /** Strictly increasing server time, so "changed since" comparisons never tie. */
    private long tick() {
        clock = Math.max(System.currentTimeMillis(), clock + 1);
        return clock;
    }

    private static String randomToken() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }

    private static long maxId(JsonElement element) {
        long max = 0;
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                if (entry.getKey().equalsIgnoreCase("id") && entry.getValue().isJsonPrimitive() && entry.getValue().getAsJsonPrimitive().isNumber()) {
                    max = Math.max(max, entry.getValue().getAsLong());
                }
                max = Math.max(max, maxId(entry.getValue()));
            }
        } else if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) {
                max = Math.max(max, maxId(child));
            }
        }
        return max;
    }
}
