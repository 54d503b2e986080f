/*
 * Holds one shared cache of the current account's dashboards, interpretations and message
 * conversations. It fetches them from the site's XML API through ConnectionManager and parses them
 * with the DOM. Each update builds a new list and swaps it in only once the document has been
 * read, so a request that fails leaves the old data in place. The screens first call verify, then
 * an update or retrieve method on a background thread, then read the results through the getters
 * on the main thread. The current dashboard and the interpretations page are set by the screens
 * and used by the next update.
 */
package no.lorlalor.inf5750.assignment3.util;

import android.net.Uri;

import java.util.LinkedList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Singleton that loads the current account's dashboards, interpretations and message
 * conversations from the server's XML API and keeps them for the module screens. A failed request
 * leaves what was loaded before.
 */
public class UpdateDaemon {
    /**
     * Created when the class loads; every caller shares this one instance.
     */
    private static UpdateDaemon mDaemon = new UpdateDaemon();
    private LinkedList<Dashboard> mDashboards = new LinkedList<Dashboard>();
    /**
     * The current dashboard with its items; null when the current index is past the end of the
     * list.
     */
    private Dashboard mDashboard = null;
    private int mCurrentDashboard = 0;
    /**
     * Stays null until the first interpretations page loads successfully.
     */
    private LinkedList<Interpretation> mInterpretations = null;
    /**
     * Pages are counted from 1, and both page fields start at 1.
     */
    private int mCurrentInterpretationsPage = 1;
    private int mTotalInterpretationsPages = 1;
    private LinkedList<Message> mMessages = new LinkedList<Message>();

    public static UpdateDaemon getDaemon() {
        return mDaemon;
    }

    private UpdateDaemon() {}

    /**
     * Returns ConnectionManager's result unchanged; callers treat 0 as success.
     */
    public int verify() {
        return ConnectionManager.getConnectionManager().verify();
    }

    // GET on the current account's site; null when the answer is not XML
    private Document request(String path) {
        ConnectionManager manager = ConnectionManager.getConnectionManager();
        return Util.getDomElement(manager.doRequest(manager.getSite() + path));
    }

    /**
     * Reads the list of dashboards, then the items of the current one. mHref of an item is the
     * href of its chart, map or other object.
     */
    public void updateDashboards() {
        // Two requests: first the list of dashboards, then the items of only the chosen one.
        Document doc = request("/api/dashboards.xml");
        if (doc == null)
            return;
        LinkedList<Dashboard> dashboards = new LinkedList<Dashboard>();
        NodeList nodes = doc.getElementsByTagName("dashboard");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            Dashboard dashboard = new Dashboard();
            dashboard.mId = Util.getValue(element, "id");
            dashboard.mName = Util.getValue(element, "name");
            dashboard.mHref = Util.getValue(element, "href");
            dashboards.add(dashboard);
        }
        // The new list is swapped in before the item request. If that second request fails, the
        // names are new but getDashboard still returns the dashboard loaded before.
        mDashboards = dashboards;
        // For example, with index 2 and only two dashboards, no dashboard is current. With index 1
        // the second dashboard's items are fetched.
        if (mCurrentDashboard >= dashboards.size()) {
            mDashboard = null;
            return;
        }
        Dashboard dashboard = dashboards.get(mCurrentDashboard);
        doc = request("/api/dashboards/" + dashboard.mId + ".xml");
        if (doc == null)
            return;
        dashboard.mDashboardItems = new LinkedList<DashboardItem>();
        nodes = doc.getElementsByTagName("dashboardItem");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            DashboardItem item = new DashboardItem();
            item.mId = Util.getValue(element, "id");
            item.mType = Util.getValue(element, "type");
            // The child element is named by the item's type, so an item of type "chart" takes its
            // href from its chart element. A type with no matching child gets an empty href.
            Element object = (Element) element.getElementsByTagName(item.mType).item(0);
            item.mHref = object == null ? "" : Util.getValue(object, "href");
            dashboard.mDashboardItems.add(item);
        }
        // The count is set from the parsed list, so it always matches mDashboardItems.
        dashboard.mItemCount = dashboard.mDashboardItems.size();
        mDashboard = dashboard;
    }

    public LinkedList<String> getDashboardsNames() {
        LinkedList<String> names = new LinkedList<String>();
        for (Dashboard dashboard : mDashboards)
            names.add(dashboard.mName);
        return names;
    }

    public Dashboard getDashboard() {
        return mDashboard;
    }

    /**
     * Nothing is fetched here; the next updateDashboards loads the items at this index.
     */
    public void setCurrentDashboard(int index) {
        mCurrentDashboard = index;
    }

    /**
     * Reads the ids on the current page and the page count. The details come with
     * retrieveInterpretation.
     */
    public void updateInterpretations() {
        // Only the page set with setCurrentInterpretationsPage is fetched.
        Document doc = request("/api/interpretations.xml?page=" + mCurrentInterpretationsPage);
        if (doc == null)
            return;
        LinkedList<Interpretation> interpretations = new LinkedList<Interpretation>();
        NodeList nodes = doc.getElementsByTagName("interpretation");
        for (int i = 0; i < nodes.getLength(); i++) {
            Interpretation interpretation = new Interpretation();
            interpretation.mId = Util.getValue((Element) nodes.item(i), "id");
            interpretations.add(interpretation);
        }
        // The page count is read from the root element. The new list is swapped in only after that
        // count is parsed, so a count that does not parse leaves the old list in place.
        mTotalInterpretationsPages = Integer.parseInt(Util.getValue(doc.getDocumentElement(), "pageCount"));
        mInterpretations = interpretations;
    }

    public LinkedList<Interpretation> getInterpretations() {
        return mInterpretations;
    }

    public int getCurrentInterpretationsPage() {
        return mCurrentInterpretationsPage;
    }

    public int getTotalInterpretationsPages() {
        return mTotalInterpretationsPages;
    }

    public void setCurrentInterpretationsPage(int page) {
        mCurrentInterpretationsPage = page;
    }

    /**
     * Fills the given interpretation with its details, the object it is about and its comment
     * thread, and returns it; null when the server gives no XML.
     */
    public Interpretation retrieveInterpretation(Interpretation interpretation, String id) {
        // The id is passed separately from the object, so the caller decides which Interpretation
        // gets filled.
        Document doc = request("/api/interpretations/" + id + ".xml");
        if (doc == null)
            return null;
        Element element = doc.getDocumentElement();
        interpretation.mType = Util.getValue(element, "type");
        interpretation.mCreated = Util.getValue(element, "created");
        interpretation.mText = Util.getValue(element, "text");
        interpretation.mUser = getUser((Element) element.getElementsByTagName("user").item(0));
        // As with dashboard items, the object is the child element named by the type, such as a
        // map element when the type is "map".
        Element object = (Element) element.getElementsByTagName(interpretation.mType).item(0);
        InterpretationInfoNode node = new InterpretationInfoNode();
        node.mType = interpretation.mType;
        // Only the type "chart" sets mChart, which decides whether the image URL or the data URL
        // is used.
        node.mChart = node.mType.equals("chart");
        // Without a matching object element, the node keeps its default id and name.
        if (object != null) {
            node.mId = Util.getValue(object, "id");
            node.mName = Util.getValue(object, "name");
        }
        interpretation.mNode = node;
        // Comments give their author in a "user" element; conversation messages use "sender"
        // instead.
        interpretation.mCommentThread = getComments(element.getElementsByTagName("comment"), "user");
        return interpretation;
    }

    /**
     * Only the summary fields are read here. The messages themselves come later through
     * retrieveMessage.
     */
    public void updateMessages() {
        Document doc = request("/api/messageConversations.xml");
        if (doc == null)
            return;
        LinkedList<Message> messages = new LinkedList<Message>();
        NodeList nodes = doc.getElementsByTagName("messageConversation");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            Message message = new Message();
            message.mId = Util.getValue(element, "id");
            message.mTitle = Util.getValue(element, "subject");
            message.mRead = Boolean.parseBoolean(Util.getValue(element, "read"));
            message.mLastUpdated = Util.getValue(element, "lastUpdated");
            messages.add(message);
        }
        mMessages = messages;
    }

    public LinkedList<Message> getMessages() {
        return mMessages;
    }

    public Message getMessage(int index) {
        // The index must lie within the last list loaded; otherwise LinkedList.get throws.
        return mMessages.get(index);
    }

    /**
     * Loads the conversation's messages, each with its sender, into its comment thread.
     */
    public void retrieveMessage(Message message) {
        Document doc = request("/api/messageConversations/" + message.mId + ".xml");
        // On failure the conversation keeps its previous thread.
        if (doc != null)
            message.mCommentThread = getComments(doc.getElementsByTagName("message"), "sender");
    }

    /**
     * Users whose name contains the query; an empty list when there are none or the server fails.
     */
    public LinkedList<User> searchUsers(String query) {
        LinkedList<User> users = new LinkedList<User>();
        // Uri.encode escapes the query, so a space or an ampersand stays part of the search text.
        Document doc = request("/api/users.xml?query=" + Uri.encode(query));
        if (doc == null)
            return users;
        NodeList nodes = doc.getElementsByTagName("user");
        for (int i = 0; i < nodes.getLength(); i++)
            users.add(getUser((Element) nodes.item(i)));
        return users;
    }

    private LinkedList<Comment> getComments(NodeList nodes, String userTag) {
        LinkedList<Comment> comments = new LinkedList<Comment>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            Comment comment = new Comment();
            comment.mId = Util.getValue(element, "id");
            comment.mCreated = Util.getValue(element, "created");
            comment.mText = Util.getValue(element, "text");
            // The tag names the child element that holds the author; a comment without one gets an
            // empty User rather than null.
            comment.mUser = getUser((Element) element.getElementsByTagName(userTag).item(0));
            comments.add(comment);
        }
        return comments;
    }

    /**
     * A null element gives a User with default fields, so callers can read mName without a null
     * check.
     */
    private User getUser(Element element) {
        User user = new User();
        if (element != null) {
            user.mId = Util.getValue(element, "id");
            user.mName = Util.getValue(element, "name");
        }
        return user;
    }
}
