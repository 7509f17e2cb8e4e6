/*
 * Stand-in for the client's LX feed server and the TravelBee device service (and, reached through
 * the JVM's http.proxyHost/http.proxyPort, for the Yelp phone search and YouTube thumbnail hosts).
 * It answers the app's requests from a content folder, doing the servers' work: the config feed of
 * a client id and language (locations only with lcs=on, App Companion credentials), tab feeds and
 * images, the image cache, push device registration, TravelBee login, tokens, itinerary lists and
 * details, and Yelp reviews. Every "${base}" in a served text file becomes this server's own URL.
 *
 * Run:   java stubs/server/FeedServer.java [contentDir] [port]   (defaults: stubs/server/content, 8080)
 * Tests: FeedServer server = FeedServer.start(dir, 0); ... server.getRequests(); server.stop();
 *
 * Content layout (see stubs/server/content for a sample):
 *   <id>/config.xml, <id>/config_<ln>.xml   config feed of client <id> (language <ln> when present)
 *   <id>/users.properties                   App Companion users of client <id>: user=password
 *   any/other/file                          served as is at /any/other/file; name_<ln>.ext is
 *                                           preferred when the request has ln=<ln>
 *   travelbee/users.properties              TravelBee accounts: email=password
 *   travelbee/users/<email>/profile.properties   firstname, lastname, facebookid, friends (emails)
 *   travelbee/users/<email>/*.xml           that user's itineraries (Personal; Friend for friends)
 *   travelbee/community/*.xml, travelbee/premium/*.xml, travelbee/brands/<brandcode>/*.xml
 *                                           Community, Premium (signed-in users) and Brand itineraries;
 *                                           brands/<brandcode>/brand.properties: name
 *   travelbee/items/<itemid>.xml            item details
 *   travelbee/Content/...                   images for /Image/Sized?I=/Content/... and pins
 *   yelp/<phone digits>.properties          name, rating, review_count[, mobile_url, rating_img_url]
 *   youtube/<videoId>.jpg|png, youtube/default.png|jpg   thumbnails and the placeholder
 * Files named *.properties are never served.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FeedServer {

    private static final String BASE = "${base}";
    private static final String XML = "text/xml; charset=utf-8";
    private static final String[] TABS = {"Personal", "Friend", "Community", "Premium", "Brand"};

    private final File contentDir;
    private final HttpServer server;
    private final ExecutorService executor;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** Push device tokens by client id. */
    private final Map<String, Set<String>> devices = new ConcurrentHashMap<String, Set<String>>();
    /** TravelBee sessions by token. */
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    /** Profiles of accounts first seen through Facebook connect, by email. */
    private final Map<String, Properties> facebookAccounts = new ConcurrentHashMap<String, Properties>();
    private final SecureRandom random = new SecureRandom();
    private volatile boolean logRequests;

    private static final class Session {
        final String email;
        final Set<String> facebookFriendIds;

        Session(String email, Set<String> facebookFriendIds) {
            this.email = email;
            this.facebookFriendIds = facebookFriendIds;
        }
    }

    private static final class Itinerary {
        String iid, name, kind, owner, ds, de;
        File file;
    }

    private static final class Reply {
        int status = 200;
        String type = XML;
        byte[] body = new byte[0];

        static Reply text(int status, String type, String text) {
            Reply r = new Reply();
            r.status = status;
            r.type = type;
            r.body = text.getBytes(StandardCharsets.UTF_8);
            return r;
        }
    }

    private FeedServer(File contentDir, int port) throws IOException {
        this.contentDir = contentDir.getCanonicalFile();
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "feed-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 serving contentDir; port 0 picks a free port. */
    public static FeedServer start(File contentDir, int port) throws IOException {
        FeedServer feedServer = new FeedServer(contentDir, port);
        feedServer.server.start();
        return feedServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The request URIs received so far, in order, as sent (absolute for proxied hosts). */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    public void clearRequests() {
        requests.clear();
    }

    /** Device tokens currently registered for push by the client. */
    public Set<String> getRegisteredDevices(String clientId) {
        Set<String> tokens = devices.get(clientId);
        return tokens == null ? Collections.<String>emptySet() : new LinkedHashSet<String>(tokens);
    }

    /** Email of the TravelBee user signed in with the token (as the server issued it), or null. */
    public String getTravelBeeUser(String token) {
        Session session = token == null ? null : sessions.get(token);
        return session == null ? null : session.email;
    }

    public static void main(String[] args) throws Exception {
        File content = new File(args.length > 0 ? args[0] : "stubs/server/content");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        FeedServer feedServer = start(content, port);
        feedServer.logRequests = true;
        System.out.println("Feed server at " + feedServer.baseUrl() + " serving " + feedServer.contentDir);
    }

    // ---- dispatch ----

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        requests.add(uri.toString());
        Reply reply;
        try {
            reply = route(exchange, uri);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, "text/plain", String.valueOf(e));
        }
        if (logRequests) {
            System.out.println(exchange.getRequestMethod() + " " + uri + " -> " + reply.status);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
        exchange.close();
    }

    private Reply route(HttpExchange exchange, URI uri) throws Exception {
        String rawPath = uri.getRawPath() == null ? "/" : uri.getRawPath();
        String rawQuery = uri.getRawQuery();
        // LXHttpClientDecorator glues "&did=..." onto URLs that have no '?': the tail is the query.
        if (rawQuery == null && rawPath.indexOf('&') >= 0) {
            rawQuery = rawPath.substring(rawPath.indexOf('&') + 1);
            rawPath = rawPath.substring(0, rawPath.indexOf('&'));
        }
        String path = URLDecoder.decode(rawPath.replace("+", "%2B"), "UTF-8");
        Map<String, String> params = parseQuery(rawQuery);

        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
        if (host.endsWith("yelp.com")) {
            return yelp(path, rawQuery);
        }
        if (host.endsWith("youtube.com") || host.endsWith("ytimg.com")) {
            return youtube(path);
        }

        String lower = path.toLowerCase();
        if (lower.endsWith("/config.page")) {
            return config(params);
        }
        if (lower.endsWith("/unregisterdevice.page")) {
            return push(params, false);
        }
        if (lower.endsWith("/registerdevice.page")) {
            return push(params, true);
        }
        int deviceService = lower.indexOf("/deviceservice/");
        if (deviceService >= 0) {
            return travelBee(path.substring(deviceService + "/deviceservice/".length()), params);
        }
        if (lower.endsWith("/image/sized")) {
            // travelbee.server + "/Image/Sized?I=/Content/...": the image lives under the same prefix.
            File file = contentFile(path.substring(0, path.length() - "/Image/Sized".length()) + "/" + params.get("I"));
            return image(file, intParam(params, "width"), intParam(params, "height"));
        }
        if (lower.endsWith("/imagecache")) {
            // Image cache ("imc" of the Out and About feeds): &wd=&ht=&im=<name next to the cache path>.
            File file = contentFile(path.substring(0, path.lastIndexOf('/')) + "/" + params.get("im"));
            return image(file, intParam(params, "wd"), intParam(params, "ht"));
        }
        return file(path, params.get("ln"));
    }

    // ---- LX feed server ----

    /** Config feed of client "id" in language "ln"; lcs=on includes the locations (lc). */
    private Reply config(Map<String, String> params) throws IOException {
        String id = params.get("id");
        File clientDir = id == null || id.isEmpty() ? null : contentFile("/" + id);
        if (clientDir == null || !clientDir.isDirectory()) {
            return notFound();
        }
        File configFile = new File(clientDir, "config_" + params.get("ln") + ".xml");
        if (!configFile.isFile()) {
            configFile = new File(clientDir, "config.xml");
        }
        if (!configFile.isFile()) {
            return notFound();
        }
        if (params.containsKey("user") || params.containsKey("pwrd")) {
            // App Companion: wrong credentials give a config without locations, which the app
            // treats as an invalid client.
            String password = load(new File(clientDir, "users.properties")).getProperty(String.valueOf(params.get("user")));
            if (password == null || !password.equals(params.get("pwrd"))) {
                return Reply.text(200, XML, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<cf/>\n");
            }
        }
        String config = readText(configFile);
        if (!"on".equalsIgnoreCase(params.get("lcs"))) {
            config = config.replaceAll("(?is)<lc\\b[^>]*/>|<lc\\b[^>]*>.*?</lc\\s*>", "");
        }
        return Reply.text(200, XML, config);
    }

    /** registerdevice.page / unregisterdevice.page?id=<client>&vr=..&os=android&dt=<token>. */
    private Reply push(Map<String, String> params, boolean register) {
        String id = params.get("id");
        String token = params.get("dt");
        File clientDir = id == null || id.isEmpty() ? null : contentFile("/" + id);
        if (clientDir == null || !clientDir.isDirectory() || token == null || token.isEmpty()) {
            return Reply.text(404, "text/plain", "Unknown client or missing device token");
        }
        if (register) {
            devices.computeIfAbsent(id, k -> Collections.synchronizedSet(new LinkedHashSet<String>())).add(token);
        } else if (devices.containsKey(id)) {
            devices.get(id).remove(token);
        }
        return Reply.text(200, "text/plain", "OK");
    }

    /** Any other path: the file from the content folder (name_<ln>.ext first when ln is given). */
    private Reply file(String path, String language) throws IOException {
        File file = contentFile(path);
        if (file == null || !file.isFile() || file.getName().endsWith(".properties")) {
            return notFound();
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (language != null && !language.isEmpty() && dot > 0) {
            File localized = new File(file.getParentFile(), name.substring(0, dot) + "_" + language + name.substring(dot));
            if (localized.isFile()) {
                file = localized;
            }
        }
        return fileReply(file);
    }

    private Reply fileReply(File file) throws IOException {
        String type = contentType(file.getName());
        if (type.startsWith("text/") || type.startsWith("application/json")) {
            return Reply.text(200, type, readText(file));
        }
        Reply reply = new Reply();
        reply.type = type;
        reply.body = Files.readAllBytes(file.toPath());
        return reply;
    }

    /** An image scaled to fit width x height (either may be absent: proportional). */
    private Reply image(File file, int width, int height) throws IOException {
        if (file == null || !file.isFile() || file.getName().endsWith(".properties")) {
            return notFound();
        }
        Reply reply = fileReply(file);
        if (width <= 0 && height <= 0) {
            return reply;
        }
        try {
            BufferedImage source = ImageIO.read(new ByteArrayInputStream(reply.body));
            if (source == null) {
                return reply;
            }
            double scale = width > 0 && height > 0
                    ? Math.min((double) width / source.getWidth(), (double) height / source.getHeight())
                    : width > 0 ? (double) width / source.getWidth() : (double) height / source.getHeight();
            int w = Math.max(1, (int) Math.round(source.getWidth() * scale));
            int h = Math.max(1, (int) Math.round(source.getHeight() * scale));
            BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = scaled.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(source, 0, 0, w, h, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(scaled, "png", out);
            reply.body = out.toByteArray();
            reply.type = "image/png";
        } catch (Throwable e) {
            // Without AWT the image is sent unscaled.
        }
        return reply;
    }

    // ---- TravelBee device service ----

    private Reply travelBee(String operation, Map<String, String> params) throws Exception {
        String brandCode = params.get("brandcode");
        if ("login".equalsIgnoreCase(operation)) {
            String email = account(params.get("email"));
            String password = email == null ? null : load(travelBeeFile("users.properties")).getProperty(email);
            if (password == null || !password.equals(params.get("password"))) {
                return travelBeeError("Invalid email address or password.");
            }
            return itineraryList(newSession(email, Collections.<String>emptySet()), brandCode);
        }
        if ("ItineraryList".equalsIgnoreCase(operation)) {
            if (!params.containsKey("token")) {
                return itineraryList(null, brandCode);
            }
            String token = params.get("token");
            if (!sessions.containsKey(token)) {
                return travelBeeError("Your session has expired. Please sign in again.");
            }
            return itineraryList(token, brandCode);
        }
        if ("FacebookConnect".equalsIgnoreCase(operation)) {
            return facebookConnect(params, brandCode);
        }
        if ("itinerarydetails".equalsIgnoreCase(operation)) {
            return itineraryDetails(params);
        }
        if ("itemdetails".equalsIgnoreCase(operation)) {
            String itemId = params.get("itemid");
            File item = itemId == null ? null : contentFile("/travelbee/items/" + itemId + ".xml");
            return item != null && item.isFile() ? fileReply(item) : notFound();
        }
        return notFound();
    }

    /** FacebookConnect?email=&facebookid=&firstname=&lastname=&gender=&fbfriendids=&brandCode=. */
    private Reply facebookConnect(Map<String, String> params, String brandCode) throws Exception {
        String facebookId = params.get("facebookid");
        String email = params.get("email");
        if (facebookId == null || facebookId.isEmpty() || email == null || email.isEmpty()) {
            return travelBeeError("Facebook account details are missing.");
        }
        String account = null;
        for (String user : users()) {
            if (facebookId.equals(profile(user).getProperty("facebookid"))) {
                account = user;
            }
        }
        if (account == null) {
            account = account(email);
        }
        if (account == null) {
            // A new TravelBee account for this Facebook user.
            account = email;
            Properties profile = new Properties();
            profile.setProperty("firstname", String.valueOf(params.get("firstname")));
            profile.setProperty("lastname", String.valueOf(params.get("lastname")));
            profile.setProperty("facebookid", facebookId);
            facebookAccounts.put(account, profile);
        }
        return itineraryList(newSession(account, split(params.get("fbfriendids"))), brandCode);
    }

    /** itinerarydetails?itineraryid=<iid>[&token=][&fbfriendids=]: public ones, or the user's or a friend's. */
    private Reply itineraryDetails(Map<String, String> params) throws Exception {
        Itinerary itinerary = null;
        for (Itinerary candidate : itineraries()) {
            if (candidate.iid != null && candidate.iid.equals(params.get("itineraryid"))) {
                itinerary = candidate;
            }
        }
        if (itinerary == null) {
            return notFound();
        }
        Session session = params.get("token") == null ? null : sessions.get(params.get("token"));
        boolean allowed = "Community".equals(itinerary.kind) || "Brand".equals(itinerary.kind)
                || ("Premium".equals(itinerary.kind) && session != null);
        if ("Personal".equals(itinerary.kind) && session != null) {
            Set<String> facebookFriendIds = new LinkedHashSet<String>(session.facebookFriendIds);
            facebookFriendIds.addAll(split(params.get("fbfriendids")));
            allowed = itinerary.owner.equalsIgnoreCase(session.email)
                    || friends(session.email, facebookFriendIds).contains(itinerary.owner);
        }
        return allowed ? fileReply(itinerary.file) : Reply.text(403, "text/plain", "Not allowed");
    }

    private String newSession(String email, Set<String> facebookFriendIds) {
        byte[] bytes = new byte[18];
        random.nextBytes(bytes);
        String token = Base64.getEncoder().encodeToString(bytes);
        sessions.put(token, new Session(email, facebookFriendIds));
        return token;
    }

    /** The itinerary lists for the session's user (null token: the public lists only). */
    private Reply itineraryList(String token, String brandCode) throws Exception {
        Session session = token == null ? null : sessions.get(token);
        List<Itinerary> all = itineraries();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Response>\n<ResponseCode>ok</ResponseCode>\n");
        xml.append(token == null ? "<il>\n" : "<il tk=\"" + esc(token) + "\">\n");
        for (String tab : TABS) {
            if ("Personal".equals(tab) && session != null) {
                section(xml, tab, "My itineraries", "Personal", all, "Personal", session.email);
            } else if ("Friend".equals(tab) && session != null) {
                for (String friend : friends(session.email, session.facebookFriendIds)) {
                    Properties profile = profile(friend);
                    String name = (profile.getProperty("firstname", "") + " " + profile.getProperty("lastname", "")).trim();
                    section(xml, tab, name.isEmpty() ? friend : name, "Friends", all, "Personal", friend);
                }
            } else if ("Community".equals(tab) || ("Premium".equals(tab) && session != null)) {
                section(xml, tab, tab, tab, all, tab, null);
            } else if ("Brand".equals(tab) && brandCode != null) {
                File brandDir = brandDir(brandCode);
                if (brandDir != null) {
                    String name = load(new File(brandDir, "brand.properties")).getProperty("name", brandDir.getName());
                    section(xml, tab, name, name, all, "Brand", brandDir.getName());
                }
            }
        }
        xml.append("</il>\n</Response>\n");
        return Reply.text(200, XML, xml.toString());
    }

    /** One "tb" of the list with an "li" per itinerary of that kind and owner; none when empty. */
    private void section(StringBuilder xml, String tab, String name, String label, List<Itinerary> all,
                         String kind, String owner) {
        StringBuilder items = new StringBuilder();
        for (Itinerary itinerary : all) {
            if (itinerary.kind.equals(kind) && (owner == null || owner.equalsIgnoreCase(itinerary.owner))) {
                Properties creator = "Personal".equals(kind) ? profile(itinerary.owner) : new Properties();
                items.append(" <li nm=\"").append(esc(itinerary.name)).append("\" iid=\"").append(esc(itinerary.iid))
                        .append("\" cfn=\"").append(esc(creator.getProperty("firstname", "")))
                        .append("\" cln=\"").append(esc(creator.getProperty("lastname", "")))
                        .append("\" ds=\"").append(esc(itinerary.ds)).append("\" de=\"").append(esc(itinerary.de))
                        .append("\"/>\n");
            }
        }
        if (items.length() > 0) {
            xml.append("<tb tab=\"").append(tab).append("\" nm=\"").append(esc(name)).append("\" label=\"")
                    .append(esc(label)).append("\">\n").append(items).append("</tb>\n");
        }
    }

    /** Friends of a user: the profile's "friends" emails and the users with one of the Facebook ids. */
    private Set<String> friends(String email, Set<String> facebookFriendIds) {
        Set<String> friends = new LinkedHashSet<String>();
        for (String friend : split(profile(email).getProperty("friends"))) {
            String account = account(friend);
            if (account != null) {
                friends.add(account);
            }
        }
        for (String user : users()) {
            String facebookId = profile(user).getProperty("facebookid");
            if (facebookId != null && facebookFriendIds.contains(facebookId)) {
                friends.add(user);
            }
        }
        friends.remove(email);
        return friends;
    }

    /** Every itinerary in the TravelBee content, with its list entry read from its detail document. */
    private List<Itinerary> itineraries() throws Exception {
        List<Itinerary> itineraries = new ArrayList<Itinerary>();
        for (File userDir : children(travelBeeFile("users"))) {
            addItineraries(itineraries, userDir, "Personal", userDir.getName());
        }
        addItineraries(itineraries, travelBeeFile("community"), "Community", null);
        addItineraries(itineraries, travelBeeFile("premium"), "Premium", null);
        for (File brandDir : children(travelBeeFile("brands"))) {
            addItineraries(itineraries, brandDir, "Brand", brandDir.getName());
        }
        return itineraries;
    }

    private void addItineraries(List<Itinerary> itineraries, File dir, String kind, String owner) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        for (File file : children(dir)) {
            if (!file.getName().endsWith(".xml")) {
                continue;
            }
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(readText(file).getBytes(StandardCharsets.UTF_8)));
            Itinerary itinerary = new Itinerary();
            itinerary.file = file;
            itinerary.kind = kind;
            itinerary.owner = owner;
            Date first = null;
            Date last = null;
            NodeList elements = document.getElementsByTagName("*");
            for (int i = 0; i < elements.getLength(); i++) {
                Element element = (Element) elements.item(i);
                if (element.getTagName().equalsIgnoreCase("it") && itinerary.iid == null) {
                    itinerary.iid = element.getAttribute("iid");
                    itinerary.name = element.getAttribute("nm");
                } else if (element.getTagName().equalsIgnoreCase("pl") && !element.getAttribute("dt").isEmpty()) {
                    try {
                        Date date = format.parse(element.getAttribute("dt"));
                        first = first == null || date.before(first) ? date : first;
                        last = last == null || date.after(last) ? date : last;
                    } catch (ParseException e) {
                        // An unreadable date does not count.
                    }
                }
            }
            itinerary.ds = first == null ? "" : format.format(first);
            itinerary.de = last == null ? "" : format.format(last);
            if (itinerary.iid != null) {
                itineraries.add(itinerary);
            }
        }
    }

    private Reply travelBeeError(String message) {
        return Reply.text(200, XML, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Response>\n<ResponseCode>error</ResponseCode>\n<Message>"
                + esc(message) + "</Message>\n</Response>\n");
    }

    /** Users with a password (users.properties), with a folder, or made by Facebook connect. */
    private Set<String> users() {
        Set<String> users = new LinkedHashSet<String>(load(travelBeeFile("users.properties")).stringPropertyNames());
        for (File userDir : children(travelBeeFile("users"))) {
            users.add(userDir.getName());
        }
        users.addAll(facebookAccounts.keySet());
        return users;
    }

    /** The known account name for an email, ignoring case, or null. */
    private String account(String email) {
        if (email != null) {
            for (String user : users()) {
                if (user.equalsIgnoreCase(email.trim())) {
                    return user;
                }
            }
        }
        return null;
    }

    private Properties profile(String email) {
        if (email == null) {
            return new Properties();
        }
        for (File userDir : children(travelBeeFile("users"))) {
            if (userDir.getName().equalsIgnoreCase(email)) {
                return load(new File(userDir, "profile.properties"));
            }
        }
        Properties profile = facebookAccounts.get(email);
        return profile == null ? new Properties() : profile;
    }

    private File brandDir(String brandCode) {
        for (File brandDir : children(travelBeeFile("brands"))) {
            if (brandDir.getName().equalsIgnoreCase(brandCode)) {
                return brandDir;
            }
        }
        return null;
    }

    private File travelBeeFile(String name) {
        return new File(new File(contentDir, "travelbee"), name);
    }

    // ---- outside hosts reached through the proxy ----

    /** Yelp v1 phone_search?phone=..: the business with that phone from yelp/<digits>.properties. */
    private Reply yelp(String path, String rawQuery) {
        if (!path.toLowerCase().endsWith("/phone_search")) {
            return notFound();
        }
        // The app does not encode the phone, so a leading '+' must not turn into a space.
        Map<String, String> params = parseQuery(rawQuery == null ? null : rawQuery.replace("+", "%2B"));
        String phone = String.valueOf(params.get("phone")).replaceAll("[^0-9]", "");
        StringBuilder json = new StringBuilder("{\"message\": {\"text\": \"OK\", \"code\": 0, \"version\": \"1.1.1\"}, \"businesses\": [");
        File file = new File(new File(contentDir, "yelp"), phone + ".properties");
        if (!phone.isEmpty() && file.isFile()) {
            Properties business = load(file);
            String rating = business.getProperty("rating", "0");
            json.append("{\"name\": \"").append(json(business.getProperty("name", ""))).append("\", ")
                    .append("\"phone\": \"").append(phone).append("\", ")
                    .append("\"rating\": ").append(Double.parseDouble(rating)).append(", ")
                    .append("\"review_count\": ").append(Integer.parseInt(business.getProperty("review_count", "0"))).append(", ")
                    .append("\"rating_img_url\": \"").append(json(business.getProperty("rating_img_url",
                            BASE + "/yelp/stars_" + rating + ".png").replace(BASE, baseUrl()))).append("\", ")
                    .append("\"mobile_url\": \"").append(json(business.getProperty("mobile_url",
                            BASE + "/yelp/biz/" + phone).replace(BASE, baseUrl()))).append("\"}");
        }
        json.append("]}");
        return Reply.text(200, "application/json; charset=utf-8", json.toString());
    }

    /** img.youtube.com/vi/<videoId>/<type>.jpg: youtube/<videoId>.jpg|png, else the placeholder. */
    private Reply youtube(String path) throws IOException {
        // Only the video id segment is read, so every thumbnail type name after it gets the same
        // file, whereas YouTube serves a different image size for each type.
        String[] segments = path.split("/");
        File dir = new File(contentDir, "youtube");
        if (segments.length >= 3 && "vi".equals(segments[1])) {
            for (String name : new String[]{segments[2] + ".jpg", segments[2] + ".png", "default.png", "default.jpg"}) {
                File file = new File(dir, name);
                if (file.isFile() && file.getParentFile().equals(dir)) {
                    return fileReply(file);
                }
            }
        }
        return notFound();
    }

    // ---- helpers ----

    /** The file under the content folder for a path, or null when the path leaves it. */
    private File contentFile(String path) {
        try {
            File file = new File(contentDir, path).getCanonicalFile();
            return file.toPath().startsWith(contentDir.toPath()) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    private String readText(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace(BASE, baseUrl());
    }

    private static Properties load(File file) {
        Properties properties = new Properties();
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return properties;
    }

    private static List<File> children(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return Collections.emptyList();
        }
        Arrays.sort(files);
        return Arrays.asList(files);
    }

    private static Set<String> split(String list) {
        Set<String> values = new LinkedHashSet<String>();
        if (list != null) {
            for (String value : list.split(",")) {
                if (!value.trim().isEmpty()) {
                    values.add(value.trim());
                }
            }
        }
        return values;
    }

    /** Query parameters, names ignoring case; the first of a repeated name wins. */
    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                if (!name.isEmpty() && !params.containsKey(name)) {
                    params.put(decode(name), decode(value));
                }
            }
        }
        return params;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    private static int intParam(Map<String, String> params, String name) {
        try {
            return Integer.parseInt(params.get(name).trim());
        } catch (Exception e) {
            return -1;
        }
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".xml")) return XML;
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".gif")) return "image/gif";
        if (lower.endsWith(".json")) return "application/json; charset=utf-8";
        if (lower.endsWith(".html") || lower.endsWith(".htm")) return "text/html; charset=utf-8";
        if (lower.endsWith(".txt")) return "text/plain; charset=utf-8";
        return "application/octet-stream";
    }

    private static String esc(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String json(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static Reply notFound() {
        return Reply.text(404, "text/plain", "Not found");
    }
}
