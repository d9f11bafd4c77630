/*
 * Reads a gateway XML reply into the shared fields successful, isEmpty, url and message, which
 * callers read after parse returns. parse buffers the whole stream to a string, logs it and pulls
 * url straight from the raw text. It then runs an XmlPullParser over a copy: readFeed looks at the
 * root and sends each Table1, Table, Results or Result child of NewDataSet to parseMessage,
 * parseLogin or parseGetLink, chosen by the op string. skip and readText leave the parser on end
 * tags, which the read loops rely on.
 */
package com.pridelor.qnet4u;

import android.util.Log;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConnectionParser {
    private static ConnectionParser instance = null;
    public final String TAG_PARSER = "XML PULL PARSER";
    /**
     * Values for the op argument of parse; the switch in readFeed matches against them.
     */
    public final String PARSE = "PARSE",
            LOGIN = "LOGIN", GET_LINK = "GET_LINK";
    private final String ns = null;
    private final Connection connection = Connection.getInstance();
    /**
     * parse resets only successful, so message and url keep values from an earlier reply unless
     * this one sets them.
     */
    public boolean successful = false;
    public boolean isEmpty = false;
    public String url, message;

    public static ConnectionParser getInstance() {
        if (instance == null)
            instance = new ConnectionParser();
        return instance;
    }

    public void parse(InputStream in, String op) throws XmlPullParserException, IOException {

        successful = false;

        // readLine drops line breaks, so the buffered text is the reply joined onto one line, and
        // the XML below is parsed from that joined copy.
        BufferedReader br = new BufferedReader(new InputStreamReader(in));

        StringBuilder sb = new StringBuilder();

        String line;
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }

        String values = sb.toString();

        // Log the response in chunks so long responses are not truncated
        if (values.length() > 4000) {
            // Example: 9,000 characters give chunkCount 3 and chunks 0-4000, 4000-8000 and
            // 8000-9000. A length of exactly 8,000 also gives 3, the last chunk being empty.
            int chunkCount = values.length() / 4000 + 1;
            for (int i = 0; i < chunkCount; i++) {
                int max = 4000 * (i + 1);
                if (max >= values.length()) {
                    Log.i(connection.TAG_RETURN, values.substring(i * 4000));
                } else {
                    Log.i(connection.TAG_RETURN, values.substring(i * 4000, max));
                }
            }
        } else {
            Log.i(connection.TAG_RETURN, values);
        }

        // Parse full app url
        if (values.contains("AppURL")) {
            // Takes the sixth piece of a split on '<'. For
            // <NewDataSet><Table1><Code>000</Code><AppURL>x the pieces are "", NewDataSet>,
            // Table1>, Code>000, /Code>, AppURL>x, so url becomes x. Other tags before AppURL give
            // a different piece, and fewer than six pieces throws.
            url = values.split("<")[5].replace("AppURL>", "");
        }

        InputStream copy = new ByteArrayInputStream(values.getBytes());

        try {
            XmlPullParser parser = Xml.newPullParser();

            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(copy, null);
            // Moves to the root start tag, past any declaration and whitespace, which is where
            // readFeed expects to begin.
            parser.nextTag();
            readFeed(parser, op);
        } finally {
            copy.close();
        }
    }

    /**
     * Moves past the whole element whose start tag the parser is on, counting depth. For
     * <A><B/></A> started at A, the B start gives 2, the B end 1 and the A end 0. The parser stops
     * on A's end tag, so the caller's next() reaches the following sibling.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Returns the text and leaves the parser on the end tag. For <Code></Code> or <Code/> it
     * returns the empty string with the parser already on the end tag, so callers' loops go on the
     * same way.
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    private void readFeed(XmlPullParser parser, String op) throws XmlPullParserException, IOException {
        String root = parser.getName();
        // A self-closing root such as <NewDataSet/> counts as success with nothing else set.
        if (parser.isEmptyElementTag()) {
            isEmpty = true;
            successful = true;
        } else {
            isEmpty = false;
            if (root.equals("NewDataSet")) {
                parser.require(XmlPullParser.START_TAG, ns, "NewDataSet");
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String name = parser.getName();
                    // parseLogin and parseGetLink act only on Table1 and Results, so under LOGIN
                    // or GET_LINK a Table or Result child is neither read nor skipped. Under PARSE
                    // each of these goes to parseMessage, which throws unless the tag is Results.
                    if (name.equals("Table1") || name.equals("Results") || name.equals("Table") || name.equals("Result")) {
                        switch (op) {
                            case PARSE:
                                parseMessage(parser);
                                break;
                            case LOGIN:
                                parseLogin(parser, name);
                                break;
                            case GET_LINK:
                                parseGetLink(parser, name);
                                break;
                            default:
                                Log.e("OPERATION", "Invalid \"op\"");
                                break;
                        }
                    } else {
                        skip(parser);
                    }
                }
            } else if (!isEmpty) {
                // Any other root goes to parseMessage, which accepts only Results and throws
                // XmlPullParserException otherwise.
                parseMessage(parser);
            }
        }
    }

    private void parseMessage(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "Results");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "Description":
                    String description = readText(parser);
                    // Blank text and the generic web service error are ignored so they don't
                    // overwrite a useful message; a later non-blank DisplayMessage still replaces
                    // it.
                    if (description.replace(" ", "").length() != 0 && !description.equals("Internal WebService Error"))
                        message = description;
                    break;
                case "DisplayMessage":
                    // This local shadows the field, hence this.message below.
                    String message = readText(parser);
                    if (message.replace(" ", "").length() != 0)
                        this.message = message;
                    break;
                case "Code":
                    String code = readText(parser);
                    Log.i("CODE", code);
                    // Only 000 means success. 998 and 999 also set a busy message, and every other
                    // code only clears successful.
                    switch (code) {
                        case "000":
                            successful = true;
                            break;
                        case "998":
                        case "999":
                            successful = false;
                            this.message = "Sorry, our server is busy. Please try again later.";
                            break;
                        case "-300":
                            successful = false;
                            break;
                        default:
                            successful = false;
                            break;
                    }
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
    }

    public void parseLogin(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
        if (tag.equals("Table1")) {
            parser.require(XmlPullParser.START_TAG, ns, "Table1");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                switch (name) {
                    case "Description":
                        // Unlike parseMessage, Description is stored here even when blank.
                        message = readText(parser);
                        break;
                    case "DisplayMessage":
                        // A parse error inside is swallowed, and the loop goes on from wherever
                        // the parser stopped.
                        try {
                            // An empty DisplayMessage leaves the Description text in message. Its
                            // end tag is stepped over so the loop goes on to the next child.
                            if (parser.isEmptyElementTag()) {
                                parser.next();
                                break;
                            }
                            // Only a self-closing DisplayMessage takes the branch above; an open
                            // and close pair with no text reaches here and sets message to the
                            // empty string.
                            message = readText(parser);
                        } catch (XmlPullParserException e) {
                            // ignored
                        }
                        break;
                    case "Code":
                        String code = readText(parser);
                        switch (code) {
                            case "000":
                                successful = true;
                                break;
                            default:
                                successful = false;
                                break;
                        }
                        break;
                    default:
                        skip(parser);
                        break;
                }
            }
        } else if (tag.equals("Results")) {
            // A Results child carries the code and message, read the same way as under PARSE.
            parseMessage(parser);
        }
    }

    public void parseGetLink(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
        if (tag.equals("Table1")) {
            parser.require(XmlPullParser.START_TAG, ns, "Table1");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                switch (name) {
                    case "AppURL":
                        // url was already cut from the raw text in parse; here it is only logged,
                        // and the element's text is read and dropped to step past it.
                        Log.i(TAG_PARSER, url);
                        try {
                            readText(parser);
                        } catch (Exception e) {
                            Log.wtf(TAG_PARSER, "I CAUGHT YOU ASSHOLE.");
                        }
                        break;
                    case "Code":
                        String code = readText(parser);
                        switch (code) {
                            case "000":
                                successful = true;
                                break;
                            default:
                                successful = false;
                                break;
                        }
                        break;
                    default:
                        skip(parser);
                        break;
                }
            }
        } else if (tag.equals("Results")) {
            // As in parseLogin, a Results child is read by parseMessage for its code and message.
            parseMessage(parser);
        }
    }
}
