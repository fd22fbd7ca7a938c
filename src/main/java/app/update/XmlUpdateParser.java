/*
 * Reads an update description from an XML stream into one UpdateInfo in a single forward pass of a
 * pull parser. The version, url, fullupdate and installtype elements are copied as text. The
 * changelog and ad start tags each create a language-to-text map, and a flag records which of the
 * two the following item elements fill. Elements are matched only on their start tags, so nesting
 * depth and unknown elements do not change the result.
 */
package app.update;

import android.util.Xml;

import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * xml类型版本更新信息解析器
 *
 */

public class XmlUpdateParser implements UpdateParser {
    @Override
    public UpdateInfo parse(InputStream stream) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        // The input is decoded as UTF-8.
        parser.setInput(stream, "UTF-8");
        int eventType = parser.getEventType();

        UpdateInfo updateInfo = null;
        boolean inAd = false;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    // The result object is created at the document start event, which comes first,
                    // so fields set by later tags land in it.
                    updateInfo = new UpdateInfo();
                    break;
                case XmlPullParser.START_TAG:
                    String elementName = parser.getName();
                    if (elementName.equals("version")) {
                        // nextText consumes the element's text and leaves the parser on its end
                        // tag; the next() at the end of the loop then steps past it.
                        updateInfo.version = parser.nextText();
                    } else if (elementName.equals("url")) {
                        updateInfo.url = parser.nextText();
                    } else if (elementName.equals("fullupdate")) {
                        updateInfo.fullUpdate = parser.nextText();
                    } else if (elementName.equals("installtype")) {
                        updateInfo.installType = parser.nextText();
                    } else if (elementName.equals("changelog")) {
                        updateInfo.changelog = new HashMap<String, String>();
                        // Only the changelog and ad start tags switch this flag, so item elements
                        // are filed under whichever of the two opened last.
                        inAd = false;
                    } else if (elementName.equals("ad")) {
                        updateInfo.ad = new HashMap<String, String>();
                        inAd = true;
                    } else if (elementName.equals("item")) {
                        // Items that appear before any changelog or ad tag are skipped, because
                        // inAd is false and changelog is still null.
                        if (inAd) {
                            // <ad>
                            String lang = parser.getAttributeValue(0);
                            // The first attribute of item is the language key, whatever its name;
                            // a repeated key replaces the earlier text.
                            String adtext = parser.nextText();
                            updateInfo.ad.put(lang, adtext);
                        } else if (updateInfo.changelog != null) {
                            // <changelog>
                            String lang = parser.getAttributeValue(0);
                            String text = parser.nextText();
                            updateInfo.changelog.put(lang, text);
                        }
                    }
                    break;
                default:
            }
            eventType = parser.next();
        }
        return updateInfo;
    }
}
