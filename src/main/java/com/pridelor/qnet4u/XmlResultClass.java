package com.pridelor.qnet4u;

import android.util.Log;

import com.pridelor.qnet4u.utilities.ExtUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Static helper that posts form parameters to one gateway URL and turns the XML answer into
 * "tag:text" strings. The client, the post and the last response are shared statics, so every call
 * reuses the same HttpPost and any headers already added to it.
 */
public class XmlResultClass {

    public static final String FILE      = "gatewayFile";
    public static final String ESCAPE    = "\n";

    public static HttpClient client;
    public static boolean isStep3 = false;
    public static boolean isLogin = false;
    public static boolean isShowReminder;
    public static String content;

    public static HttpPost post;
    public static HttpResponse response;

    protected static final String gateway_url  = "https://gateway.example/prospectgateway/gateway.aspx";  // gateway for result XMLs

    final public static String description_result   = "Description";
    final public static String auth_header_label	 = "X-Qnet-Auth-Token";

    public static String params;
    public static String TAGreturn = "QNET return";
    public static String TAGparams = "QNET params";
    public static String TAGgateway = "QNET gateway";

    /**
     * Clearing both makes the next request build a new client and a new post, which also drops any
     * auth header copied onto the old post.
     */
    public static void setInstancesToNull()   {
        client = null;
        post = null;
    }

    /**
     * The shared client is created lazily with these timeouts, and the user agent is set only when
     * it is created.
     */
    private static HttpClient clientInstance() {
        HttpParams p = new BasicHttpParams();
        // milliseconds
        HttpConnectionParams.setConnectionTimeout(p, 5000);
        // milliseconds
        HttpConnectionParams.setSoTimeout(p, 10000);

        if (client == null) {
            client = getNewHttpClient(p);
            client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, ExtUtil.getPhoneInfo());
        }
        return client;
    }

    /**
     * Builds a client on the given params with HTTP on port 80 and HTTPS on port 443, a thread-safe
     * connection manager, HTTP/1.1 and UTF-8. If any of these steps throws, it falls back to a
     * DefaultHttpClient with the given params and the library's other defaults.
     */
    private static HttpClient getNewHttpClient(HttpParams params) {
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            return new DefaultHttpClient(params);
        }
    }

    /**
     * A new post is built when none exists or when isStep3 or isLogin is set. Both flags are
     * cleared here, so each flag causes only one rebuild. Otherwise the existing post is reused
     * with its headers.
     */
    private static HttpPost postInstance() {
        if (post == null || isStep3 || isLogin) {
            String url;
            url = gateway_url;

            Log.d("Log", "Gateway: " + url);

            post = new HttpPost(url);
            isStep3 = false;
            isLogin = false;
        }

        return post;
    }

    /**
     * This always returns null. It only sends the request and, when asked, copies the auth header
     * onto the shared post; the answer is consumed unread so its connection goes back to the pool.
     * Exceptions are printed and swallowed.
     */
    public static Document getDocument(List<NameValuePair> nvp, boolean isAddToken) {
        try {
            postInstance().setEntity(new UrlEncodedFormEntity(nvp));
            response = clientInstance().execute(postInstance());

            if (isAddToken) {
                postInstance().addHeader(response.getLastHeader(auth_header_label));
            }
            EntityUtils.consume(response.getEntity());

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the parsed tags. The list is empty when the answer is dropped by the checks below.
     * On failure it holds one marker string ("Null Exception", "Socket Timeout", "Connection
     * Timeout" or "Exception"), so callers must tell markers apart from "tag:text" entries. It is
     * null if parsing fails.
     */
    public static ArrayList<String> getResult(List<NameValuePair> nvp, boolean isAddToken) {
        ArrayList<String> vecTags;
        try {
            params = nvp.toString();

            Log.d("QNET separator", "------------------");
            Log.d(TAGgateway, gateway_url);
            // The password is masked in the log, as in Connection.
            StringBuilder logged = new StringBuilder();
            for (NameValuePair pair : nvp)
                logged.append(pair.getName()).append(" = ").append(pair.getName().equals("ptcopassword") ? "***" : pair.getValue()).append("; ");
            Log.i(TAGparams, logged.toString());

            postInstance().setEntity(new UrlEncodedFormEntity(nvp,"UTF-8"));

            HttpResponse response = clientInstance().execute(postInstance());
            if (isAddToken) {
                // addHeader appends to the shared post. The token then goes out on every later
                // request until the post is rebuilt, and each call with isAddToken adds one more
                // copy.
                postInstance().addHeader(response.getLastHeader(auth_header_label));
                // only whether the token header arrived, never its value
                Log.d("response.getLastHeader", String.valueOf(response.getLastHeader(auth_header_label) != null));
            }

            content = getStringResult(response.getEntity().getContent());
            // logcat truncates long messages, so the answer is logged in chunks of 4000 chars
            if (content.length() > 4000) {
                // Worked example: 9000 chars gives 3 chunks, 0-4000, 4000-8000 and 8000-9000.
                int chunkCount = (content.length() / 4000) + 1;
                for (int i = 0; i < chunkCount; ++i) {
                    if ((i + 1) * 4000 >= content.length()) Log.d(TAGreturn, content.substring(i * 4000));
                    else Log.d(TAGreturn, content.substring(i * 4000, (i + 1) * 4000));
                }
            }
            else Log.d(TAGreturn, content);

            if (!content.contains("<NewDataSet") && !content.contains("<Results>")) {
                content = null;
            }

            // A null body from getStringResult has already thrown above and ends in the "Null
            // Exception" marker.
            if (content != null && content.contains("<Code>999</Code>")) {
                content = null;
            }

            if (content != null) {
                // Every '&' is escaped so the parser accepts bare ampersands. Entities that are
                // already escaped come through literally: "&lt;" becomes "&amp;lt;" and parses as
                // the text "&lt;".
                vecTags = parseXML(content.replace("&", "&amp;"));
            } else {
                vecTags = new ArrayList<>();
            }

        } catch (NullPointerException npex) {
            npex.printStackTrace();
            vecTags = new ArrayList<>();
            vecTags.add("Null Exception");
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            vecTags = new ArrayList<>();
            vecTags.add("Socket Timeout");
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            vecTags = new ArrayList<>();
            vecTags.add("Connection Timeout");
        } catch (Exception ex) {
            ex.printStackTrace();
            vecTags = new ArrayList<>();
            vecTags.add("Exception");
        }
        return vecTags;
    }

    /**
     * Emits "name:text" for every text event, where name is the last start tag seen. Whitespace
     * between tags therefore adds entries under the previous tag. Returns null on malformed XML or
     * read errors.
     */
    public static ArrayList<String> parseXML(String myxml) {
        boolean bCode = false;
        ArrayList<String> entries = new ArrayList<>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            String name = "", strBeginHTML = "";
            xpp.setInput(new StringReader(myxml));

            int eventType = xpp.getEventType();

            do {
                if (eventType == XmlPullParser.START_TAG) {
                    name = xpp.getName();
                    if (name.equalsIgnoreCase("code")) {
                        bCode = true;
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    if (strBeginHTML == "") {
                        String data = xpp.getText().toLowerCase();
                        if (bCode)
                            if (data.contains("internal webservice error")) {
                            }

                        entries.add(name + ":" + xpp.getText());
                    } else {
                        entries.add(name + "::" + xpp.getText());
                    }
                }

                eventType = xpp.next();
            } while (eventType != XmlPullParser.END_DOCUMENT);
        } catch (IOException ex) {
            Log.d("log", ex.getMessage());
            return null;
        } catch (XmlPullParserException ex) {
            Log.d("log", ex.getMessage());
            return null;
        }
        StringBuilder sb = new StringBuilder();
        return entries;
    }

    /**
     * The form is encoded with the library's default charset, not the UTF-8 used in getResult.
     * Returns the raw body, or null on any failure.
     */
    public static String getString(List<NameValuePair> nvp) {
        String strAns = null;

        try {
            postInstance().setEntity(new UrlEncodedFormEntity(nvp));

            HttpResponse response = clientInstance().execute(postInstance());
            strAns = getStringResult(response.getEntity().getContent());

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return strAns;
    }

    public static String getStringResult(InputStream is) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int ch = 0;
            int lastCh = 0;
            StringBuffer response = new StringBuffer();
            // a run of replacement characters (U+FFFD) collapses into a single apostrophe
            while ((ch = reader.read()) != -1) {
                if (ch == 65533 && lastCh != 65533) response.append("\'");
                else if (ch == 65533 && lastCh == 65533) response.append("");
                else response.append((char) ch);
                lastCh = ch;
            }
            reader.close();
            return response.toString();
        } catch (Exception ex) {
        }

        return null;
    }

    /**
     * Returns the first child's value of the first element with this tag, "" if that element has
     * no child nodes, or null if the tag is absent.
     */
    public static String getTagValue(String tag, Document doc) {
        Element element = (Element) doc.getElementsByTagName(tag).item(0);
        return element == null ? null : element.hasChildNodes() ? element.getChildNodes().item(0).getNodeValue() : "";
    }
}
