/*
 * Stand-in for a DHIS2 server, not the real one: a small Web API held in memory, on the JDK's
 * com.sun.net.httpserver, bound to 127.0.0.1. It serves only the paths the app calls, as XML (and
 * JSON for /api/system/info), from seeded users, dashboards, charts, maps, interpretations and
 * message conversations; every POST changes what later GETs return. Chart and map data is a PNG
 * of one solid colour per object.
 * Start: java stubs/Dhis2StandIn.java PORT   (0 = any free port)
 * Accounts (Basic auth): admin/district, alice/alice123, bob/bob123, carol/carol123.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Dhis2StandIn {
    /**
     * DHIS2 pages lists 50 to a page by default and honours a pageSize parameter; this stub always
     * uses 5 and ignores pageSize.
     */
    static final int PAGE_SIZE = 5;

    record User(String id, String username, String name, String password) {}

    /** A chart, map or report table: what dashboard items and interpretations point at. */
    record Item(String type, String id, String name, int colour) {}

    record Dashboard(String id, String name, List<User> viewers, List<Item> items) {}

    /** An interpretation comment, or a message of a conversation. */
    record Comment(String id, String created, String text, User user) {}

    record Interpretation(String id, String created, String text, Item item, User user,
            List<Comment> comments) {}

    record Conversation(String id, String subject, List<User> users, List<Comment> messages) {}

    private final HttpServer server;
    private final List<User> users = new ArrayList<>();
    private final Map<String, Item> items = new HashMap<>();
    private final List<Dashboard> dashboards = new ArrayList<>();
    private final List<Interpretation> interpretations = new ArrayList<>();
    private final List<Conversation> conversations = new ArrayList<>();
    private int nextId = 1;

    public static void main(String[] args) throws IOException {
        Dhis2StandIn standIn = start(Integer.parseInt(args[0]));
        System.out.println("DHIS2 stand-in at http://127.0.0.1:" + standIn.port());
    }

    public static Dhis2StandIn start(int port) throws IOException {
        return new Dhis2StandIn(port);
    }

    private Dhis2StandIn(int port) throws IOException {
        seed();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void seed() {
        User admin = user("admin", "System Admin", "district");
        User alice = user("alice", "Alice Kamara", "alice123");
        User bob = user("bob", "Bob Sesay", "bob123");
        User carol = user("carol", "Carol Bangura", "carol123");
        Item anc = item("chart", "ANC visits", 0xd32f2f);
        Item malaria = item("chart", "Malaria cases", 0x1976d2);
        Item measles = item("chart", "Measles coverage", 0x388e3c);
        Item facilities = item("map", "Health facilities", 0xf57c00);
        Item rainfall = item("map", "Rainfall", 0x00838f);
        Item rates = item("reportTable", "ANC reporting rate", 0x777777);
        dashboards.add(new Dashboard(newId("db"), "Antenatal care", List.of(admin),
                List.of(anc, facilities, rates)));
        dashboards.add(new Dashboard(newId("db"), "Malaria", List.of(admin, alice, carol),
                List.of(malaria, rainfall)));
        dashboards.add(new Dashboard(newId("db"), "Immunisation", List.of(alice, bob),
                List.of(measles, facilities)));
        dashboards.add(new Dashboard(newId("db"), "District overview", List.of(bob),
                List.of(rainfall, anc)));
        Item[] about = {anc, facilities, rates, malaria, rainfall, measles, rates};
        User[] by = {admin, alice, bob, carol, admin, alice, bob};
        for (int i = 0; i < about.length; i++) {
            Interpretation interpretation = new Interpretation(newId("in"), "2026-11-0" + (i + 1)
                    + "T09:00:00.000", "Interpretation " + (i + 1) + " of " + about[i].name(), about[i], by[i],
                    new ArrayList<>());
            for (int c = 0; c < i % 3; c++) {
                User commenter = by[(i + c + 1) % by.length];
                interpretation.comments().add(new Comment(newId("co"), "2026-11-1" + c + "T10:00:00.000",
                        "Comment " + (c + 1) + " by " + commenter.name(), commenter));
            }
            interpretations.add(interpretation);
        }
        Conversation stock = conversation("Stock-out of SP at Ngelehun", admin, alice);
        stock.messages().add(new Comment(newId("me"), "2026-12-01T08:00:00.000", "We have no SP left.", alice));
        stock.messages().add(new Comment(newId("me"), "2026-12-01T09:30:00.000", "A delivery comes Friday.", admin));
        Conversation deadline = conversation("Monthly report deadline", admin, bob);
        deadline.messages().add(new Comment(newId("me"), "2026-12-02T08:00:00.000", "Reports are due on the 5th.", admin));
        Conversation training = conversation("Training schedule", alice, bob);
        training.messages().add(new Comment(newId("me"), "2026-12-03T08:00:00.000", "Training starts Monday.", bob));
    }

    private User user(String username, String name, String password) {
        User user = new User(newId("us"), username, name, password);
        users.add(user);
        return user;
    }

    private Item item(String type, String name, int colour) {
        Item item = new Item(type, newId(type.substring(0, 2)), name, colour);
        items.put(item.id(), item);
        return item;
    }

    private Conversation conversation(String subject, User... members) {
        Conversation conversation = new Conversation(newId("mc"), subject, new ArrayList<>(Arrays.asList(members)),
                new ArrayList<>());
        conversations.add(conversation);
        return conversation;
    }

    private String newId(String prefix) {
        return prefix + String.format("%05d", nextId++);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            // This stub accepts nothing but Basic auth on each request, unlike DHIS2, which also
            // issues and accepts a session cookie.
            User caller = authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
            if (caller == null) {
                send(exchange, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
                return;
            }
            synchronized (this) {
                route(exchange, caller);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private User authenticate(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        String[] pair = new String(Base64.getDecoder().decode(header.substring(6).trim()),
                StandardCharsets.ISO_8859_1).split(":", 2);
        for (User user : users) {
            if (pair.length == 2 && user.username().equals(pair[0]) && user.password().equals(pair[1])) {
                return user;
            }
        }
        return null;
    }

    private void route(HttpExchange exchange, User caller) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String body = method.equals("POST") ? body(exchange) : null;
        String[] m;
        if (method.equals("GET") && path.equals("/api/system/info")) {
            // DHIS2 returns many more fields here; this stub gives only version, contextPath and
            // serverDate, with a fixed version.
            send(exchange, 200, "application/json", ("{\"version\":\"stand-in\",\"contextPath\":\""
                    + base + "\",\"serverDate\":\"" + LocalDateTime.now() + "\"}").getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("GET") && path.equals("/api/dashboards.xml")) {
            StringBuilder xml = new StringBuilder("<dashboards>");
            for (Dashboard dashboard : dashboards) {
                if (dashboard.viewers().contains(caller)) {
                    xml.append("<dashboard>").append(el("id", dashboard.id())).append(el("name", dashboard.name()))
                            .append(el("href", base + "/api/dashboards/" + dashboard.id())).append("</dashboard>");
                }
            }
            xml(exchange, xml.append("</dashboards>"));
        } else if (method.equals("GET") && (m = match("/api/dashboards/([^/]+)\\.xml", path)) != null) {
            String id = m[0];
            Dashboard dashboard = dashboards.stream().filter(d -> d.id().equals(id) && d.viewers().contains(caller))
                    .findFirst().orElse(null);
            if (dashboard == null) {
                notFound(exchange);
                return;
            }
            StringBuilder xml = new StringBuilder("<dashboard>").append(el("id", dashboard.id()))
                    .append(el("name", dashboard.name())).append("<dashboardItems>");
            for (int i = 0; i < dashboard.items().size(); i++) {
                Item item = dashboard.items().get(i);
                xml.append("<dashboardItem>").append(el("id", dashboard.id() + "i" + i)).append(el("type", item.type()))
                        .append("<").append(item.type()).append(">").append(el("id", item.id()))
                        .append(el("name", item.name())).append(el("href", base + "/api/" + item.type() + "s/" + item.id()))
                        .append("</").append(item.type()).append("></dashboardItem>");
            }
            xml(exchange, xml.append("</dashboardItems></dashboard>"));
        } else if (method.equals("GET") && (m = match("/api/(chart|map)s/([^/]+)/data", path)) != null) {
            Item item = items.get(m[1]);
            if (item == null || !item.type().equals(m[0])) {
                notFound(exchange);
                return;
            }
            // DHIS2 takes width and height parameters for chart and map images; this stub ignores
            // them and always sends a 320 by 200 image.
            send(exchange, 200, "image/png", png(item.colour()));
        } else if (method.equals("GET") && path.equals("/api/interpretations.xml")) {
            String page = query(exchange, "page");
            int current = page == null ? 1 : Integer.parseInt(page);
            int pageCount = Math.max(1, (interpretations.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            StringBuilder xml = new StringBuilder("<metadata><pager>").append(el("page", "" + current))
                    .append(el("pageCount", "" + pageCount)).append(el("total", "" + interpretations.size()))
                    .append("</pager><interpretations>");
            for (int i = (current - 1) * PAGE_SIZE; i >= 0 && i < Math.min(interpretations.size(), current * PAGE_SIZE); i++) {
                String id = interpretations.get(i).id();
                xml.append("<interpretation>").append(el("id", id))
                        .append(el("href", base + "/api/interpretations/" + id)).append("</interpretation>");
            }
            xml(exchange, xml.append("</interpretations></metadata>"));
        } else if ((m = match("/api/interpretations/([^/]+)(\\.xml|/comment)", path)) != null) {
            String id = m[0];
            Interpretation interpretation = interpretations.stream().filter(i -> i.id().equals(id)).findFirst()
                    .orElse(null);
            if (interpretation == null) {
                notFound(exchange);
            } else if (method.equals("POST") && m[1].equals("/comment")) {
                interpretation.comments().add(new Comment(newId("co"), LocalDateTime.now().toString(), body, caller));
                send(exchange, 201, "text/plain", "Comment created".getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET") && m[1].equals(".xml")) {
                Item item = interpretation.item();
                StringBuilder xml = new StringBuilder("<interpretation>").append(el("id", interpretation.id()))
                        .append(el("type", item.type())).append(el("created", interpretation.created()))
                        .append(el("text", interpretation.text())).append(user(interpretation.user(), "user"))
                        .append("<").append(item.type()).append(">").append(el("id", item.id()))
                        .append(el("name", item.name())).append("</").append(item.type()).append("><comments>");
                for (Comment comment : interpretation.comments()) {
                    xml.append("<comment>").append(comment(comment, "user")).append("</comment>");
                }
                xml(exchange, xml.append("</comments></interpretation>"));
            } else {
                notFound(exchange);
            }
        } else if (method.equals("GET") && path.equals("/api/messageConversations.xml")) {
            StringBuilder xml = new StringBuilder("<messageConversations>");
            for (Conversation conversation : conversations) {
                if (conversation.users().contains(caller)) {
                    List<Comment> messages = conversation.messages();
                    // The read flag is always false in this stub, unlike DHIS2, which keeps it per
                    // user.
                    xml.append("<messageConversation>").append(el("id", conversation.id()))
                            .append(el("subject", conversation.subject())).append(el("read", "false"))
                            .append(el("lastUpdated", messages.get(messages.size() - 1).created()))
                            .append("</messageConversation>");
                }
            }
            xml(exchange, xml.append("</messageConversations>"));
        } else if (method.equals("POST") && path.matches("/api/messageConversations/?")) {
            Element message = parse(body);
            Conversation conversation = conversation(text(message, "subject"), caller);
            NodeList recipients = message.getElementsByTagName("user");
            for (int i = 0; i < recipients.getLength(); i++) {
                String id = ((Element) recipients.item(i)).getAttribute("id");
                users.stream().filter(u -> u.id().equals(id) && !conversation.users().contains(u))
                        .forEach(conversation.users()::add);
            }
            conversation.messages().add(new Comment(newId("me"), LocalDateTime.now().toString(),
                    text(message, "text"), caller));
            conversations.remove(conversation);
            conversations.add(0, conversation);
            send(exchange, 201, "text/plain", "Message sent".getBytes(StandardCharsets.UTF_8));
        } else if ((m = match("/api/messageConversations/([^/.]+)(\\.xml)?", path)) != null) {
            String id = m[0];
            Conversation conversation = conversations.stream()
                    .filter(c -> c.id().equals(id) && c.users().contains(caller)).findFirst().orElse(null);
            if (conversation == null) {
                notFound(exchange);
            } else if (method.equals("POST") && m[1] == null) {
                conversation.messages().add(new Comment(newId("me"), LocalDateTime.now().toString(), body, caller));
                conversations.remove(conversation);
                conversations.add(0, conversation);
                send(exchange, 201, "text/plain", "Reply sent".getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET") && m[1] != null) {
                StringBuilder xml = new StringBuilder("<messageConversation>").append(el("id", conversation.id()))
                        .append(el("subject", conversation.subject())).append("<messages>");
                for (Comment message : conversation.messages()) {
                    xml.append("<message>").append(comment(message, "sender")).append("</message>");
                }
                xml(exchange, xml.append("</messages></messageConversation>"));
            } else {
                notFound(exchange);
            }
        } else if (method.equals("GET") && path.equals("/api/users.xml")) {
            String query = query(exchange, "query");
            StringBuilder xml = new StringBuilder("<users>");
            for (User user : users) {
                // With no query this stub lists no users, unlike DHIS2, which lists all users a
                // page at a time.
                if (query != null && user.name().toLowerCase().contains(query.toLowerCase())) {
                    xml.append("<user>").append(el("id", user.id())).append(el("name", user.name())).append("</user>");
                }
            }
            xml(exchange, xml.append("</users>"));
        } else {
            notFound(exchange);
        }
    }

    private static String[] match(String regex, String path) {
        Matcher matcher = Pattern.compile(regex).matcher(path);
        if (!matcher.matches()) {
            return null;
        }
        String[] groups = new String[matcher.groupCount()];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = matcher.group(i + 1);
        }
        return groups;
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts[0].equals(name)) {
                return URLDecoder.decode(parts.length > 1 ? parts[1] : "", StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** The request body in the charset of its Content-Type; HTTP's default, ISO-8859-1, without one. */
    private static String body(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Charset charset = StandardCharsets.ISO_8859_1;
        if (type != null && type.contains("charset=")) {
            charset = Charset.forName(type.substring(type.indexOf("charset=") + 8).trim());
        }
        return new String(exchange.getRequestBody().readAllBytes(), charset);
    }

    private static Element parse(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document document = factory.newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            return document.getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException("not XML: " + e.getMessage());
        }
    }

    private static String text(Element element, String tag) {
        NodeList nodes = element.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
    }

    private static String el(String tag, String value) {
        return "<" + tag + ">" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                + "</" + tag + ">";
    }

    private static String user(User user, String tag) {
        return "<" + tag + ">" + el("id", user.id()) + el("name", user.name()) + "</" + tag + ">";
    }

    private static String comment(Comment comment, String userTag) {
        return el("id", comment.id()) + el("created", comment.created()) + el("text", comment.text())
                + user(comment.user(), userTag);
    }

    private static byte[] png(int colour) throws IOException {
        BufferedImage image = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void xml(HttpExchange exchange, StringBuilder xml) throws IOException {
        send(exchange, 200, "application/xml; charset=UTF-8",
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
