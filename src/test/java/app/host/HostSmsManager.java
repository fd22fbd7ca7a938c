package app.host;

// Stands in for the part of the phone's SMS stack that Robolectric's ShadowSmsManager leaves out: dividing a
// text into the parts of one SMS each (Android asks the SIM's ISms service, which Robolectric does not have).
// Sending is ShadowSmsManager's: it records the last text sent and its PendingIntents; the texts sent go in sentTexts.

import android.app.PendingIntent;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

@Implements(SmsManager.class)
public class HostSmsManager extends ShadowSmsManager {

    /**
     * Every text in the order it was sent; ShadowSmsManager keeps only the last.
     */
    public final List<String> sentTexts = new ArrayList<>();

    @Implementation
    protected void sendTextMessage(String destinationAddress, String scAddress, String text, PendingIntent sentIntent,
            PendingIntent deliveryIntent) {
        sentTexts.add(text);
        // ShadowSmsManager still records the text and its PendingIntents.
        super.sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
    }

    // 160 GSM characters fit one SMS; a longer text goes in parts of 153 (the rest of each is the part header)
    @Implementation
    protected ArrayList<String> divideMessage(String text) {
        ArrayList<String> parts = new ArrayList<>();
        // Length counts Java chars. Examples: 160 gives one part; 161 gives 153 + 8; 306 gives two
        // parts of 153. An empty text gives no parts.
        int size = text.length() <= 160 ? 160 : 153;
        for (int i = 0; i < text.length(); i += size) {
            parts.add(text.substring(i, Math.min(text.length(), i + size)));
        }
        return parts;
    }
}
