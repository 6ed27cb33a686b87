// Stand-in for the ChbWS server: SOAP 1.1 over the JDK's HttpServer, keeping what it is sent in memory.
package chbws;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/**
 * ChbWS at http://127.0.0.1:PORT/ChbWS/ChbWS. Operations contactServer (property request: a JSON
 * string with a type), updateContent and retrieveContent; each answers
 * Body &gt; ns:OPERATIONResponse &gt; return (JSON text with status 1 done / 0 refused, and message).
 * Unknown operations and unreadable requests get a SOAP Fault with HTTP 500. Services and surveys
 * come from chb-data.json; users, subscriptions, comments, likes, views, local songs, submitted
 * hymn content and survey answers are kept in memory.
 */
public final class ChbServer {
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String PATH = "/ChbWS/ChbWS";

    /** A request the server cannot honour: answered with status 0 and this message. */
    static final class Refused extends RuntimeException {
        Refused(String message) { super(message); }
    }

    /** A malformed SOAP request: answered with a Fault. */
    static final class BadRequest extends RuntimeException {
        BadRequest(String message) { super(message); }
    }

    /** Likes, comments and views of one hymn or local song. */
    static final class Feedback {
        final Set<String> likes = new LinkedHashSet<String>();
        final JsonArray comments = new JsonArray();
        int views;
    }

    private final HttpServer http;
    private final JsonArray services;
    private final JsonArray surveys;
    private final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
    private final Map<String, Set<String>> subscriptions = new HashMap<String, Set<String>>();
    private final Map<String, Feedback> hymns = new HashMap<String, Feedback>();
    private final Map<String, JsonObject> songs = new LinkedHashMap<String, JsonObject>();
    private final Map<String, Feedback> songFeedback = new HashMap<String, Feedback>();
    private final List<JsonObject> contents = new ArrayList<JsonObject>();
    private final Map<String, JsonObject> answers = new HashMap<String, JsonObject>();
    private int nextHymnCommentId = 1;
    private int nextSongCommentId = 1;

    private ChbServer(HttpServer http, JsonObject data) {
        this.http = http;
        this.services = data.getAsJsonArray("services");
        this.surveys = data.getAsJsonArray("surveys");
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port). */
    public static ChbServer start(int port) throws IOException {
        InputStream in = ChbServer.class.getResourceAsStream("chb-data.json");
        if (in == null) throw new IOException("chb-data.json is not on the class path next to chbws.ChbServer");
        JsonObject data;
        try {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            in.close();
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        final ChbServer server = new ChbServer(http, data);
        http.createContext(PATH, ex -> server.handle(ex));
        http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ChbServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        System.out.println("ChbWS stand-in listening at http://127.0.0.1:" + server.getPort() + PATH + "?wsdl");
    }

    // ---- SOAP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            if (!PATH.equals(ex.getRequestURI().getPath())) {
                send(ex, 404, "text/plain; charset=utf-8", "Not found");
            } else if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain; charset=utf-8", "ChbWS stand-in: POST SOAP 1.1 requests here");
            } else {
                Element op = readOperation(ex.getRequestBody());
                Map<String, String> props = new LinkedHashMap<String, String>();
                for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n.getNodeType() == Node.ELEMENT_NODE && !props.containsKey(n.getLocalName())) {
                        props.put(n.getLocalName(), n.getTextContent());
                    }
                }
                String name = op.getLocalName();
                JsonObject reply;
                if ("contactServer".equals(name)) reply = contactServer(props.get("request"));
                else if ("updateContent".equals(name)) reply = guarded(() -> updateContent(props));
                else if ("retrieveContent".equals(name)) reply = guarded(() -> retrieveContent(props));
                else throw new BadRequest("Unknown operation: " + name);
                send(ex, 200, "text/xml; charset=utf-8", response(op.getNamespaceURI(), name, reply.toString()));
            }
        } catch (BadRequest e) {
            send(ex, 500, "text/xml; charset=utf-8", fault("S:Client", e.getMessage()));
        } catch (RuntimeException e) {
            send(ex, 500, "text/xml; charset=utf-8", fault("S:Server", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    /** The Body's first element of a SOAP 1.1 envelope. */
    private static Element readOperation(InputStream body) {
        Element env;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder b = f.newDocumentBuilder();
            b.setErrorHandler(new DefaultHandler()); // throw on fatal errors, print nothing
            env = b.parse(body).getDocumentElement();
        } catch (Exception e) {
            throw new BadRequest("Malformed SOAP request: " + e.getMessage());
        }
        if (!"Envelope".equals(env.getLocalName()) || !ENV.equals(env.getNamespaceURI())) {
            throw new BadRequest("Not a SOAP 1.1 envelope");
        }
        Element bodyEl = child(env, "Body");
        Element op = bodyEl == null ? null : child(bodyEl, null);
        if (op == null) throw new BadRequest("Empty SOAP Body");
        return op;
    }

    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String response(String ns, String op, String json) {
        boolean q = ns != null && !ns.isEmpty();
        String tag = (q ? "ns:" : "") + op + "Response";
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><S:Envelope xmlns:S=\"" + ENV + "\"><S:Body><" + tag
                + (q ? " xmlns:ns=\"" + xml(ns) + "\"" : "") + "><return>" + xml(json) + "</return></" + tag
                + "></S:Body></S:Envelope>";
    }

    private static String fault(String code, String message) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><S:Envelope xmlns:S=\"" + ENV + "\"><S:Body><S:Fault>"
                + "<faultcode>" + code + "</faultcode><faultstring>" + xml(message) + "</faultstring>"
                + "</S:Fault></S:Body></S:Envelope>";
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("\r", "&#13;");
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    // ---- JSON helpers ----

    interface Handler { JsonObject run(); }

    private static JsonObject guarded(Handler h) {
        try {
            return h.run();
        } catch (Refused r) {
            return obj("status", 0, "message", r.getMessage());
        }
    }

    /** A JSON object from key/value pairs (String, Number, JsonElement values). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    /** status 1, the message, then the given pairs. */
    static JsonObject ok(String message, Object... kv) {
        JsonObject o = obj("status", 1, "message", message);
        for (Map.Entry<String, JsonElement> e : obj(kv).entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }

    static String opt(JsonObject o, String key, String def) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() || e.getAsString().trim().isEmpty() ? def : e.getAsString().trim();
    }

    /** A required, non-empty string or number field. */
    static String str(JsonObject o, String key) {
        String v = opt(o, key, null);
        if (v == null) throw new Refused("Missing " + key);
        return v;
    }

    static long number(String key, String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new Refused(key + " must be a whole number");
        }
    }

    static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonArray()) throw new Refused("Missing " + key);
        return e.getAsJsonArray();
    }

    static JsonObject object(JsonElement e, String what) {
        if (e == null || !e.isJsonObject()) throw new Refused("Missing " + what);
        return e.getAsJsonObject();
    }

    static JsonObject parseObject(String text, String what) {
        try {
            return object(JsonParser.parseString(text == null ? "" : text), what);
        } catch (JsonParseException e) {
            throw new Refused(what + " is not valid JSON");
        }
    }

    static JsonObject find(JsonArray list, String key, String id) {
        for (JsonElement e : list) {
            if (e.isJsonObject() && id.equals(opt(e.getAsJsonObject(), key, null))) return e.getAsJsonObject();
        }
        return null;
    }

    /** The userID of a registered user, or refused. */
    private String user(JsonObject req) {
        String id = str(req, "userID");
        if (!users.containsKey(id)) throw new Refused("Unknown user " + id + "; please register first");
        return id;
    }

    // ---- contactServer ----

    private JsonObject contactServer(String request) {
        if (request == null) throw new BadRequest("contactServer needs the property request");
        JsonObject req;
        try {
            JsonElement e = JsonParser.parseString(request);
            if (!e.isJsonObject()) throw new BadRequest("request must be a JSON object");
            req = e.getAsJsonObject();
        } catch (JsonParseException e) {
            throw new BadRequest("request is not valid JSON");
        }
        final String type = opt(req, "type", "");
        return guarded(() -> dispatch(type, req));
    }

    private JsonObject dispatch(String type, JsonObject req) {
        switch (type) {
            case "registerUser": return registerUser(req);
            case "saveMyServices": return saveMyServices(req);
            case "getAllServices": return ok("Services", "services", serviceList());
            case "addGcm": return addGcm(req);
            case "hymnViewed": return viewed(feedback(hymns, hymnKey(req, "denomination", "hymnNumber")));
            case "updateHymnlikes": return like(req, feedback(hymns, hymnKey(req, "HymnType", "HymnNo")));
            case "getHymnComments": return hymnComments(req);
            case "updateHymnComments": return addHymnComment(req);
            case "updateHymnBook": return updateHymnBook(req);
            case "getLocalSongs": return localSongs(req);
            case "ViewedLocalSong": return viewed(songFeedback(req));
            case "updateLocalSongComments": return addSongComment(req);
            case "updateLocalSongslikes": return like(req, songFeedback(req));
            case "saveLocalSong": return saveLocalSong(req);
            case "getServiceNotificationList": return serviceMessages(req);
            case "getSurveyDetails": return surveyDetails(req);
            case "sendAnswers": return sendAnswers(req);
            default: throw new Refused(type.isEmpty() ? "Missing request type" : "Unknown request type: " + type);
        }
    }

    private JsonObject registerUser(JsonObject req) {
        String name = str(req, "name");
        String email = str(req, "email");
        String gender = str(req, "gender");
        String denomination = str(req, "denomination");
        String id = String.valueOf(users.size() + 1);
        users.put(id, obj("userID", id, "name", name, "email", email, "gender", gender, "denomination", denomination,
                "imei", opt(req, "imei", ""), "hymn", opt(req, "hymn", ""), "gcmID", ""));
        subscriptions.put(id, new LinkedHashSet<String>());
        return ok("Welcome, " + name, "userID", id, "services", serviceList(), "subscribedServices", subscribed(id));
    }

    private JsonArray serviceList() {
        JsonArray list = new JsonArray();
        for (JsonElement e : services) {
            JsonObject s = e.getAsJsonObject();
            list.add(obj("serviceID", str(s, "serviceID"), "serviceName", str(s, "serviceName"),
                    "description", opt(s, "description", "")));
        }
        return list;
    }

    private JsonArray subscribed(String userId) {
        JsonArray list = new JsonArray();
        for (String id : subscriptions.get(userId)) list.add(obj("id", id));
        return list;
    }

    private JsonObject saveMyServices(JsonObject req) {
        String uid = user(req);
        Set<String> chosen = new LinkedHashSet<String>();
        for (JsonElement e : array(req, "subscribedServices")) {
            String id = str(object(e, "subscribed service"), "id");
            if (find(services, "serviceID", id) == null) throw new Refused("Unknown service " + id);
            chosen.add(id);
        }
        subscriptions.put(uid, chosen);
        return ok("Following " + chosen.size() + " service(s)", "subscribedServices", subscribed(uid));
    }

    private JsonObject addGcm(JsonObject req) {
        String uid = user(req);
        users.get(uid).addProperty("gcmID", str(req, "gcmID"));
        return ok("Push id saved");
    }

    private static String hymnKey(JsonObject req, String denominationKey, String numberKey) {
        return str(req, denominationKey) + "/" + str(req, numberKey);
    }

    private static Feedback feedback(Map<String, Feedback> map, String key) {
        Feedback f = map.get(key);
        if (f == null) map.put(key, f = new Feedback());
        return f;
    }

    private static JsonObject viewed(Feedback f) {
        f.views++;
        return ok("View counted", "views", f.views);
    }

    private JsonObject like(JsonObject req, Feedback f) {
        String uid = user(req);
        long like = number("like", str(req, "like"));
        if (like == 1) f.likes.add(uid);
        else if (like == 0) f.likes.remove(uid);
        else throw new Refused("like must be 1 or 0");
        return ok(like == 1 ? "Liked" : "Like removed", "totalLikes", f.likes.size(), "like", like);
    }

    private JsonObject hymnComments(JsonObject req) {
        Feedback f = hymns.get(hymnKey(req, "denomination", "hymnNumber"));
        JsonArray comments = f == null ? new JsonArray() : f.comments.deepCopy();
        return ok(comments.size() + " comment(s)", "comments", comments);
    }

    private JsonObject addHymnComment(JsonObject req) {
        String uid = user(req);
        Feedback f = feedback(hymns, hymnKey(req, "denomination", "hymnNumber"));
        String id = String.valueOf(nextHymnCommentId++);
        f.comments.add(obj("id", id, "comment", str(req, "comment"), "username", str(users.get(uid), "name")));
        return ok("Comment sent", "commentID", id);
    }

    private JsonObject updateHymnBook(JsonObject req) {
        String denomination = str(req, "denomination");
        long since = number("changeID", opt(req, "changeID", "0"));
        long newest = since;
        JsonArray updates = new JsonArray();
        for (JsonObject c : contents) {
            long id = number("contentID", str(c, "contentID"));
            if (denomination.equals(str(c, "denomination")) && id > since) {
                updates.add(c.deepCopy());
                newest = Math.max(newest, id);
            }
        }
        String message = updates.size() == 0 ? "Hymn book is up to date" : updates.size() + " update(s)";
        return ok(message, "changeID", String.valueOf(newest), "updates", updates);
    }

    // ---- local songs ----

    private Feedback songFeedback(JsonObject req) {
        String id = str(req, "id");
        if (!songs.containsKey(id)) throw new Refused("Unknown local song " + id);
        return songFeedback.get(id);
    }

    private JsonObject saveLocalSong(JsonObject req) {
        String uid = user(req);
        JsonObject song = object(req.get("localSong"), "localSong").deepCopy();
        str(song, "title");
        JsonArray lyrics = array(song, "songLyrics");
        if (lyrics.size() == 0) throw new Refused("A song needs at least one stanza");
        for (JsonElement e : lyrics) str(object(e, "songLyrics entry"), "lyrics");
        String id = String.valueOf(songs.size() + 1);
        song.addProperty("localSongID", id);
        song.addProperty("userID", uid);
        songs.put(id, song);
        songFeedback.put(id, new Feedback());
        return ok("Song saved", "localSongID", id);
    }

    private JsonObject localSongs(JsonObject req) {
        long since = number("localSongsUpdateID", opt(req, "localSongsUpdateID", "0"));
        JsonArray list = new JsonArray();
        String newest = "0";
        for (Map.Entry<String, JsonObject> e : songs.entrySet()) {
            newest = e.getKey();
            if (Long.parseLong(e.getKey()) <= since) continue;
            Feedback f = songFeedback.get(e.getKey());
            JsonObject song = e.getValue().deepCopy();
            song.addProperty("totalLikes", f.likes.size());
            song.addProperty("views", f.views);
            song.add("comments", f.comments.deepCopy());
            list.add(song);
        }
        return ok(list.size() + " new song(s)", "localSongs", list, "localSongsUpdateID", newest);
    }

    private JsonObject addSongComment(JsonObject req) {
        String uid = user(req);
        Feedback f = songFeedback(req);
        String id = String.valueOf(nextSongCommentId++);
        f.comments.add(obj("id", id, "comment", str(req, "comment"), "name", str(users.get(uid), "name")));
        return ok("Comment sent", "id", id);
    }

    // ---- services, surveys ----

    private JsonObject serviceMessages(JsonObject req) {
        String sid = str(req, "serviceID");
        JsonObject service = find(services, "serviceID", sid);
        if (service == null) throw new Refused("Unknown service " + sid);
        long from = Math.max(1, number("from", opt(req, "from", "1")));
        long to = number("to", opt(req, "to", String.valueOf(from + 19)));
        JsonArray all = array(service, "messages");
        JsonArray page = new JsonArray();
        for (long pos = from; pos <= to && pos <= all.size(); pos++) page.add(all.get((int) pos - 1).deepCopy());
        return ok(page.size() + " message(s)", "serviceID", sid, "notifications", page);
    }

    private JsonObject surveyDetails(JsonObject req) {
        String id = str(req, "id");
        JsonObject survey = find(surveys, "id", id);
        if (survey == null) throw new Refused("Unknown survey " + id);
        return ok(str(survey, "title"), "id", id, "title", str(survey, "title"),
                "questions", array(survey, "questions").deepCopy());
    }

    private JsonObject sendAnswers(JsonObject req) {
        String uid = user(req);
        String sid = opt(req, "surveryId", opt(req, "surveyId", null));
        if (sid == null) throw new Refused("Missing surveryId");
        JsonObject survey = find(surveys, "id", sid);
        if (survey == null) throw new Refused("Unknown survey " + sid);
        JsonArray sent = array(req, "answers");
        if (sent.size() == 0) throw new Refused("No answers sent");
        JsonObject checked = new JsonObject();
        for (JsonElement e : sent) {
            JsonObject a = object(e, "answer");
            String qid = str(a, "id");
            JsonObject q = find(array(survey, "questions"), "id", qid);
            if (q == null) throw new Refused("Unknown question " + qid + " in survey " + sid);
            if ("1".equals(str(q, "TYPE"))) {
                checked.add(qid, obj("id", qid, "TYPE", "1", "answer", opt(a, "answer", "")));
                continue;
            }
            JsonArray chosen = new JsonArray();
            for (JsonElement o : array(a, "selectedOptions")) {
                String oid = str(object(o, "selected option"), "optionID");
                if (find(array(q, "options"), "optionID", oid) == null) {
                    throw new Refused("Unknown option " + oid + " for question " + qid);
                }
                chosen.add(obj("optionID", oid));
            }
            checked.add(qid, obj("id", qid, "TYPE", str(q, "TYPE"), "selectedOptions", chosen));
        }
        JsonObject stored = answers.get(uid + "/" + sid);
        if (stored == null) answers.put(uid + "/" + sid, stored = new JsonObject());
        for (Map.Entry<String, JsonElement> e : checked.entrySet()) stored.add(e.getKey(), e.getValue());
        return ok("Thank you; " + checked.size() + " answer(s) received", "surveryId", sid,
                "answered", stored.size());
    }

    // ---- updateContent / retrieveContent ----

    private JsonObject updateContent(Map<String, String> props) {
        String uid = user(obj("userID", prop(props, "userID", "")));
        String dataString = props.get("dataString");
        JsonObject data = parseObject(dataString, "dataString");
        String number = str(data, "hymnNumber");
        number("hymnNumber", number);
        String denomination = str(data, "denomination");
        JsonArray stanzas = array(data, "stanzers");
        if (stanzas.size() == 0) throw new Refused("A hymn needs at least one stanza");
        for (JsonElement e : stanzas) str(object(e, "stanza"), "lyrics");
        String requestType = prop(props, "requestType", opt(data, "requestType", null));
        if (requestType == null) throw new Refused("Missing requestType");
        String id = String.valueOf(contents.size() + 1);
        contents.add(obj("contentID", id, "userID", uid, "requestType", requestType, "denomination", denomination,
                "hymnNumber", number, "dataString", dataString));
        return ok("Hymn " + number + " sent for review", "contentID", id, "changeID", id);
    }

    /** A SOAP property's trimmed text, or def when it is missing or empty. */
    private static String prop(Map<String, String> props, String key, String def) {
        String v = props.get(key);
        return v == null || v.trim().isEmpty() ? def : v.trim();
    }

    private JsonObject retrieveContent(Map<String, String> props) {
        String raw = prop(props, "contentID", null);
        if (raw == null) throw new Refused("Missing contentID");
        long id = number("contentID", raw);
        if (id < 1 || id > contents.size()) throw new Refused("Unknown content " + id);
        JsonObject reply = ok("Content " + id, "reviewedBy", "ChbWS");
        for (Map.Entry<String, JsonElement> e : contents.get((int) id - 1).entrySet()) reply.add(e.getKey(), e.getValue());
        return reply;
    }
}
