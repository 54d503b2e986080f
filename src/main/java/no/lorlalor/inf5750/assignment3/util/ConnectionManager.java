/*
 * Eager singleton that holds the site URL, the credentials and one caching HTTP client with a
 * shared cache context. setAccount, or the setters, must run first, because every URL is built
 * from getSite() and every request carries a Basic Authorization header built from the stored
 * username and password. GET helpers return body text or a Drawable, and POST helpers return a
 * boolean. Failures are swallowed and show up as an empty string, null, false or a negative code
 * from verify.
 */
package no.lorlalor.inf5750.assignment3.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import dhis2.org.apache.http.Header;
import dhis2.org.apache.http.HttpEntity;
import dhis2.org.apache.http.HttpResponse;
import dhis2.org.apache.http.client.ClientProtocolException;
import dhis2.org.apache.http.client.HttpClient;
import dhis2.org.apache.http.client.cache.CacheResponseStatus;
import dhis2.org.apache.http.client.cache.HttpCacheContext;
import dhis2.org.apache.http.client.config.RequestConfig;
import dhis2.org.apache.http.client.methods.CloseableHttpResponse;
import dhis2.org.apache.http.client.methods.HttpGet;
import dhis2.org.apache.http.client.methods.HttpPost;
import dhis2.org.apache.http.entity.StringEntity;
import dhis2.org.apache.http.impl.client.CloseableHttpClient;
import dhis2.org.apache.http.impl.client.DefaultHttpClient;
import dhis2.org.apache.http.impl.client.cache.CacheConfig;
import dhis2.org.apache.http.impl.client.cache.CachingHttpClients;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.UnsupportedCharsetException;
import java.util.LinkedList;
import java.util.Scanner;

import org.apache.commons.codec.binary.Base64;

public class ConnectionManager {
    /**
     * Created when the class loads; the constructor is private, so other classes reach this object
     * through getConnectionManager().
     */
    private static ConnectionManager mManager = new ConnectionManager();
    private String mUsername;
    private String mPassword;
    private CacheConfig mCacheConfig = null;
    private RequestConfig mRequestConfig = null;
    private CloseableHttpClient mCachingClient = null;
    /**
     * Every request on the caching client shares this context, which afterwards holds the cache
     * status of the most recent call.
     */
    private HttpCacheContext mContext = null;
    private String mSite;
    /**
     * Index into the list from Util.getAccounts; it is set only by setAccount and stays 0 until
     * then.
     */
    private int mAccountIndex;
    /**
     * Responses larger than 200000 bytes are not stored in the cache. The field initializer runs
     * before the constructor body, so initiateCache already sees this value.
     */
    private long mCacheObjectSizeInBytes = 200000L;
    private String mLog = "";

    private ConnectionManager() {
        initiateCache();
    }

    public void setSite(String site) {
        mSite = site;
    }

    public String getSite() {
        return mSite;
    }

    public int getAccountIndex() {
        return mAccountIndex;
    }

    public static ConnectionManager getConnectionManager() {
        return mManager;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    /**
     * Posts the reply as text/plain to the conversation URL of the message the daemon returns for
     * index. doPost's result is dropped, so callers do not learn of a failure.
     */
    public void replyMessage(int index, String message) {
        doPost(UpdateDaemon.getDaemon().getMessage(index).getConversationUrl(),
                message);
    }

    public void replyMessage(String id, String message)
    {
    	doPost(Message.getConversationUrl(id), message);
    }

    /**
     * Runs once from the constructor. Calling it again replaces the client, configs and context,
     * so later requests go through the new client's cache.
     */
    public void initiateCache() {
        // Create a cache configuration
        mCacheConfig = CacheConfig.custom().setMaxCacheEntries(1000)
                .setMaxObjectSize(mCacheObjectSizeInBytes).build();

        // Create a request configuration
        mRequestConfig = RequestConfig.custom().setConnectTimeout(0)
                .setSocketTimeout(0).build();

        // Create a cache client with the specified cache and request config
        // Currently using default connection config
        mCachingClient = CachingHttpClients.custom()
                .setCacheConfig(mCacheConfig)
                .setDefaultRequestConfig(mRequestConfig).build();

        // Initiate cache context for storing cache info
        mContext = HttpCacheContext.create();
    }

    // Escapes text so it can be placed inside XML content or attributes
    private static String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        // "&" must be replaced first. Otherwise the entities added by the later replacements would
        // be escaped again, and "<" would end up as "&amp;lt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Builds one user element per recipient id, so an empty list sends an empty users element. The
     * XML is posted to the conversation base URL as application/xml in UTF-8. Returns false when
     * the post fails.
     */
    public boolean sendMessage(LinkedList<User> users, String message, String subject) {
        // Example: subject "Hi", text "Yo" and users with ids a and b build
        // <subject>Hi</subject><text>Yo</text><users><user id="a" /><user id="b" /></users> inside
        // the message element. A null subject or text goes into the XML as the word null.
        String xml = "<message xmlns=\"http://dhis2.org/schema/dxf/2.0\">";
        xml += "<subject>" + escapeXml(subject) + "</subject>";
        xml += "<text>" + escapeXml(message) + "</text>";
        xml += "<users>";
        String userXML = "";
        for (int i = 0; i < users.size(); i++) {
            userXML += "<user id=\"" + escapeXml(users.get(i).mId) + "\" />";
        }
        xml += userXML;
        xml += "</users>";
        xml += "</message>";
        return doPost(Message.getConversationBaseUrl(), xml, "application/xml; charset=UTF-8");
    }

    /**
     * Posts the reply as plain text to the interpretation's URL and returns doPost's result.
     */
    public boolean replyInterpretation(String id, String message)
    {
        return doPost(Interpretation.getInterpretationUrl(id), message);
    }

    /**
     * Joins the credentials as username:password and Base64-encodes the bytes in the platform
     * default charset. Credentials that were never set are joined as the text null.
     */
    private String getEncodedUserInfo() {
        return new String(Base64.encodeBase64((mUsername + ':' + mPassword)
                .getBytes()));
    }

    /**
     * GETs the image through the caching client, so repeated URLs can be answered from cache. It
     * returns null if the request fails, there is no body or the bytes cannot be decoded.
     */
    public Drawable getImage(String url) {
        Drawable d = null;
        HttpGet httpget = new HttpGet(url);
        httpget.setHeader("Authorization", "Basic " + getEncodedUserInfo());
        CloseableHttpResponse response = null;

        try {
            // If execution fails, response stays null and the method ends up returning null.
            response = mCachingClient.execute(httpget, mContext);
        } catch (ClientProtocolException e1) {
            // Do nothing
        } catch (IOException e1) {
            // Do nothing
        }

        try {
            CacheResponseStatus responseStatus = mContext
                    .getCacheResponseStatus();
            switch (responseStatus) {
                case CACHE_HIT:
                    break;
                case CACHE_MODULE_RESPONSE:
                    break;
                case CACHE_MISS:
                    break;
                case VALIDATED:
                    break;
            }
        } catch (Exception e) {
            // Do nothing
        }

        HttpEntity entity = null;
        if (response != null) {
            entity = response.getEntity();
        }

        InputStream is = null;
        if (entity != null) {
            try {
                is = entity.getContent();
                // createFromStream returns null when the bytes are not a decodable image.
                // OutOfMemoryError is caught too, so an image too large to decode also yields
                // null.
                d = Drawable.createFromStream(is, null);
            } catch (IllegalStateException | IOException | OutOfMemoryError e) {
                // Do nothing
            }
        }
        if (is != null) {
            try {
                is.reset();
            } catch (IOException e) {
                // Do nothing
            }
        }
        try {
            response.close();
        } catch (IOException e) {
            // Do nothing
        } catch (Exception ee) {
            // Do nothing
        }
        return d;
    }

    /**
     * No Content-Type is set, so the entity's text/plain in UTF-8 applies. The response body is
     * discarded; false means the request could not be made.
     */
    public boolean doPost(String url, String content) {
        HttpPost httppost = new HttpPost(url);
        httppost.setHeader("Authorization", "Basic " + getEncodedUserInfo());
        CloseableHttpResponse response = null;
        try {
            httppost.setEntity(new StringEntity(content, "UTF-8"));
        } catch (UnsupportedCharsetException e1) {
            return false;
        }
        try {
            response = mCachingClient.execute(httppost, mContext);
        } catch (ClientProtocolException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
        try {
            response.close();
        } catch (IOException e) {
            // Do nothing
        } catch (Exception ee) {
            // Do nothing
        }
        // Reached whenever a response arrives, so an HTTP error status such as 401 still returns
        // true.
        return true;
    }

    /**
     * Same as the two-argument doPost, but sends an explicit Content-Type header, which
     * sendMessage uses for application/xml. It returns false only when the entity cannot be built
     * or the request throws.
     */
    public boolean doPost(String url, String content, String contentType) {
        HttpPost httppost = new HttpPost(url);
        httppost.setHeader("Content-Type", contentType);
        httppost.setHeader("Authorization", "Basic " + getEncodedUserInfo());
        CloseableHttpResponse response = null;
        try {
            httppost.setEntity(new StringEntity(content, "UTF-8"));
        } catch (UnsupportedCharsetException e1) {
            return false;
        }
        try {
            response = mCachingClient.execute(httppost, mContext);
        } catch (ClientProtocolException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
        try {
            response.close();
        } catch (IOException e) {
        } catch (Exception ee) {
            // Do nothing
        }
        return true;
    }

    /**
     * Reads account row account from Util.getAccounts, where element 1 is the site URL, 2 the
     * username and 3 the password, and stores them for later requests. An index outside the list
     * throws from LinkedList.get.
     */
    public void setAccount(int account, Context context) {
        mAccountIndex = account;
        LinkedList<String[]> accounts = Util.getAccounts(context);
        String url = accounts.get(account)[1];
        String username = accounts.get(account)[2];
        String password = accounts.get(account)[3];
        ConnectionManager
                .getConnectionManager().setUsername(username);
        ConnectionManager
                .getConnectionManager().setPassword(password);
        ConnectionManager
                .getConnectionManager().setSite(url);
    }

    /**
     * GETs through the caching client and returns the body as one string, or "" if the request
     * throws. A body that fails partway through reading is returned as far as it was read.
     */
    public String doRequest(String url) {
        String output = "";
        
        // TODO just use standard client here?
        HttpGet httpget = new HttpGet(url);
        httpget.setHeader("Authorization", "Basic " + getEncodedUserInfo());
        CloseableHttpResponse response = null;
        try {
            response = mCachingClient.execute(httpget, mContext);
        } catch (ClientProtocolException e1) {
            return output;
        } catch (IOException e1) {
            return output;
        }
        HttpEntity entity = null;
        if (response != null) {
            entity = response.getEntity();
        }
        if (entity != null) {
            try {
                InputStream is = entity.getContent();
                Scanner sc = new Scanner(is);
                output = "";
                // Lines are joined with no separator, so a body of three lines, {, "a":1 and },
                // comes back as {"a":1}.
                while (sc.hasNext()) {
                    output += sc.nextLine();
                }
            } catch (IllegalStateException | IOException e) {
                // Do nothing
            }
        }
        try {
            response.close();
        } catch (IOException e) {
            // Do nothing
        }
        return output;
    }

    //TODO getMessages, getInterpretations, getDashboards, getModule(?) (get everything from/by api here...)?
    public String doRequestNoCache(String url) {
        String output = "";
        // A fresh client per call bypasses the cache, so the body always comes from the server; it
        // still receives the shared context.
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(url);
        httpget.setHeader("Authorization", "Basic " + getEncodedUserInfo());
        HttpResponse response = null;
        try {
            response = httpclient.execute(httpget, mContext);
        } catch (ClientProtocolException e1) {
            return output;
        } catch (IOException e1) {
            return output;
        }
        HttpEntity entity = null;
        if (response != null) {
            entity = response.getEntity();
        }
        if (entity != null) {
            try {
                InputStream is = entity.getContent();
                Scanner sc = new Scanner(is);
                output = "";
                while (sc.hasNext()) {
                    output += sc.nextLine();
                }
            } catch (IllegalStateException | IOException e) {
                // Do nothing
            }
        }
        // Shutting down releases this call's connections; the client is not reused.
        httpclient.getConnectionManager().shutdown();
        return output;
    }

    // returns -1 if unknown error or no response
    // returns 0 if success
    // returns -2 if client protocol error
    // returns -3 if something went wrong with io
    // returns -4 if unknown exception
    public int verify()
    {
        int error = -1;
        HttpGet httpget = new HttpGet(ConnectionManager.getConnectionManager().getSite() + "/api/system/info");
        httpget.setHeader("Authorization", "Basic " + getEncodedUserInfo());
        CloseableHttpResponse response = null;
        try {
            response = mCachingClient.execute(httpget, mContext);
        } catch (ClientProtocolException e1) {
            e1.printStackTrace();
            return -2;
        } catch (IOException e1) {
            return -3;
        } catch (Exception e1) {
            return -4;
        }
        if (response != null)
        {
            System.out.println("response exists");
            HttpEntity entity = response.getEntity();
            // The body is read to the end and then discarded.
            try {
                InputStream is = entity.getContent();
                Scanner sc = new Scanner(is);
                String output = "";
                while (sc.hasNext()) {
                    output += sc.nextLine();
                }
            } catch (IllegalStateException | IOException e) {
                // Do nothing
            }
            // Any other content type, or none, leaves the result at -1.
            Header content_type = response.getEntity().getContentType();
            if (content_type != null && content_type.getValue().contains("json"))
            {
                error = 0;
            }
            else
            {
                System.out.println("no json..");
            }

            try {
                response.close();
            } catch (IOException e) {
              // Do nothing
            }
            System.out.println("code: " + error);      
        }
        else
        {
            System.out.println("response is null!");
        }
        return error;
    }
}
