/*
 * Keeps a persisted, newest-first list of up to 50 clipboard entries and keeps it in step with the
 * device clipboard in both directions. A local copy reaches handleClipboardChange through the
 * primary-clip listener that start2 registers. There it is merged into the list, saved to
 * ClipboardList.cache, passed to the registered ClipBoardListener and sent to the channel as a
 * ClipboardNotify message. Clips from elsewhere enter through receiveRemoteClip, which stores them
 * and writes them onto the device clipboard under a label that the change handler recognises and
 * does not echo back. The singleton loads the cache on first access, and start2 must run before
 * any method that uses the clipboard manager.
 */
package app.cache;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.channel.ChannelMessenger;
import app.contact.json.MessageJson;
import app.core.AppCore;

import com.pelnemex.airmore.function.clipboard.ClipBoard;
import com.pelnemex.airmore.function.clipboard.ClipBoardListener;
import com.pelnemex.common.StringUtils;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.storage.ObjectCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class ClipboardHistory {
    private String tag = "ClipBoardManager";
    private Context context;
    private List<ClipBoard> clipBoards = new ArrayList<>();
    private ClipboardManager clipboardManager;
    private ClipBoardListener listener;
    /**
     * Trimmed text last seen on the clipboard; a change event carrying the same text is ignored,
     * so repeated notifications of an unchanged clip add nothing.
     */
    private String lastText;
    /**
     * Sorts by time, largest first, so the newest entry sits at index 0; with times 9 and 5, the
     * entry with time 9 comes first.
     */
    private Comparator<ClipBoard> timeComparator = new Comparator<ClipBoard>() {
        @Override
        public int compare(ClipBoard lhs, ClipBoard rhs) {
            if (lhs.getTime() > rhs.getTime()) {
                return -1;
            } else if (lhs.getTime() < rhs.getTime()) {
                return 1;
            } else {
                return 0;
            }
        }
    };
    private ClipboardManager.OnPrimaryClipChangedListener clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            try {
                // Any exception from reading, saving or notifying is caught and logged so it does
                // not propagate out of the clipboard callback.
                handleClipboardChange();
            } catch (Exception e) {
                Logger.logException(e, tag + " onPrimaryClipChanged");
            }
        }
    };

    private void handleClipboardChange() {
        String text = readClipText();
        // Despite its name, this local holds the clip label, not the log tag, which stays in
        // this.tag.
        String tag = readClipLabel();
        Logger.log(this.tag, "handleClipboard: data is null? " + (text == null) + (tag == null));
        if (text == null || text.equals(lastText)) {
            return;
        }
        // Recorded before the label check, so the text of a received clip also counts as seen and
        // is not picked up again on a later event.
        lastText = text;
        // clips written by writeClipboard for received content are not sent back
        if (tag != null && tag.equals("LABEL_RECEIVE")) {
            return;
        }

        List<ClipBoard> histories = clipBoards;
        ClipBoard clip = null;
        String deviceType = Build.MODEL;
        // Looks for an entry copied on this device model with identical text; if several match,
        // the last one in the list wins.
        for (ClipBoard cb : histories) {
            if (deviceType.equals(cb.getOriginType()) && text.equals(cb.getContent())) {
                clip = cb;
            }
        }

        // A repeat copy only moves the existing entry to the front by refreshing its time and
        // re-sorting, instead of adding a duplicate.
        if (clip != null) {
            clip.setTime(System.currentTimeMillis());
            Collections.sort(histories, timeComparator);
            saveHistory();
        } else {
            clip = ClipBoard.newClipBoard(text);
            addToHistory(clip);
        }

        notifyListener(clip);
        notifyClient(clip);
    }

    /**
     * Fills the list from the object cache and leaves it empty when the cache is missing or empty;
     * it also sets context, which start2 and saveHistory depend on.
     */
    private void loadHistory() {
        context = AppCore.getContext();
        List list = ObjectCache.readList(context, "ClipboardList.cache");
        if (list != null && list.size() > 0) {
            clipBoards.addAll(list);
        }
    }

    /**
     * Returns the first item's text coerced to a string and trimmed, or null when there is no clip
     * or no text; whitespace-only text gives an empty string, not null.
     */
    public String readClipText() {
        if (clipboardManager.hasPrimaryClip()) {
            ClipData clipData = clipboardManager.getPrimaryClip();
            if (clipData != null && clipData.getItemCount() > 0) {
                CharSequence text = clipData.getItemAt(0).coerceToText(context);
                if (text != null) {
                    return text.toString().trim();
                }
            }
        }
        return null;
    }

    private String readClipLabel() {
        if (clipboardManager.hasPrimaryClip()) {
            ClipData clipData = clipboardManager.getPrimaryClip();
            if (clipData != null) {
                ClipDescription description = clipData.getDescription();
                if (description != null) {
                    CharSequence label = description.getLabel();
                    if (label != null) {
                        return label.toString();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Wraps the entry in the ID/Name/Msg envelope keyed by the clip's id; failures while building
     * or sending are only logged.
     */
    private void notifyClient(ClipBoard clip) {
        try {
            JSONObject json = new JSONObject();
            json.put("ID", clip.getId());
            json.put("Name", "ClipboardNotify");
            json.put("Msg", clip.toJson());
            String msg = json.toString();

            ChannelMessenger.getInstance().sendMessage(msg);
        } catch (Exception e) {
            Logger.d(tag + " notifyMsg");
        }
    }

    public boolean addToHistory(ClipBoard clip) {
        List<ClipBoard> histories = clipBoards;
        if (histories == null || clip == null) {
            return false;
        }
        // New entries go to the front and then the tail is trimmed: with 50 entries, adding one
        // makes 51 and the oldest is removed, leaving 50.
        histories.add(0, clip);
        while (histories.size() > 50) {
            histories.remove(histories.size() - 1);
        }
        return saveHistory();
    }

    /**
     * Stores a clip that came from elsewhere. An empty id is replaced by a fresh UUID, and an
     * existing entry with the same id, or with the same trimmed text and origin, is replaced. The
     * clip is then placed at the front, copied onto the device clipboard and passed to the
     * listener, but not sent to the channel.
     */
    public void receiveRemoteClip(ClipBoard clip) {
        if (clip == null) return;
        if (TextUtils.isEmpty(clip.getId())) {
            clip.setId(MessageJson.newMessageId());
        }
        String text = StringUtils.nonNull(clip.getContent()).trim();
        String deviceType = StringUtils.nonNull(clip.getOriginType());
        List<ClipBoard> histories = clipBoards;
        ClipBoard old = null;
        for (ClipBoard cb : histories) {
            if (clip.getId().equals(cb.getId()) || (text.equals(cb.getContent()) && deviceType.equals(cb.getOriginType()))) {
                old = cb;
            }
        }
        if (old != null) {
            removeFromHistory(old);
        }
        // The removal and the add each save the cache, so the file is written twice for a received
        // clip that replaces an entry.
        addToHistory(clip);
        // Writes the untrimmed content; the change event this write triggers stops at the label
        // check in handleClipboardChange.
        writeClipboard("LABEL_RECEIVE", clip.getContent());
        notifyListener(clip);
    }

    public boolean clearHistory() {
        List<ClipBoard> histories = clipBoards;
        if (histories == null) {
            return false;
        }
        histories.clear();
        return saveHistory();
    }

    /**
     * Returns the live list, not a copy; changes made through it are persisted only by a later
     * saveHistory.
     */
    public List<ClipBoard> getHistory() {
        return clipBoards;
    }

    /**
     * The holder class creates the instance, and so loads the cache, on the first call.
     */
    public static ClipboardHistory getInstance() {
        return ClipboardHolder.instance;
    }

    private static class ClipboardHolder {
        public static final ClipboardHistory instance = new ClipboardHistory();
    }

    private ClipboardHistory() {
        loadHistory();
    }

    public void notifyListener(ClipBoard clip) {
        ClipBoardListener listener = this.listener;
        if (listener != null) {
            listener.onClipBoardReceived(clip);
        }
    }

    public void start2() {
        // clipboardManager is assigned only here, so readClipText, writeClipboard, stop and the
        // change handler all depend on start2 having run first.
        clipboardManager = (ClipboardManager) (context.getSystemService(Context.CLIPBOARD_SERVICE));
        // Seeds lastText with the current clip so text already on the clipboard at start is not
        // treated as a new copy.
        lastText = readClipText();
        if (supportsPrimaryClipListener()) {
            clipboardManager.addPrimaryClipChangedListener(clipListener);
        } else {
            // polling fallback, checks the clipboard every 3 seconds
            new Thread(new Runnable() {
                private boolean running = true;

                @Override
                public void run() {
                    while (running) {
                        try {
                            handleClipboardChange();
                            Thread.sleep(3000);
                        } catch (Exception e) {
                            // Any exception ends the polling loop for good, including an interrupt
                            // during the sleep.
                            running = false;
                            Logger.logException(e, tag + " onPrimaryClipChanged 4.3");
                        }
                    }
                }
            }).start();
        }
    }

    private boolean supportsPrimaryClipListener() {
        return true;
    }

    /**
     * Removes by equals and saves only when something was actually removed; otherwise returns
     * false without writing.
     */
    public boolean removeFromHistory(ClipBoard clip) {
        List<ClipBoard> histories = clipBoards;
        if (histories != null && clip != null && histories.remove(clip)) {
            return saveHistory();
        }
        return false;
    }

    public boolean removeAllFromHistory(List<ClipBoard> clips) {
        List<ClipBoard> histories = clipBoards;
        if (histories != null && clips != null && histories.removeAll(clips)) {
            return saveHistory();
        }
        return false;
    }

    /**
     * Writes the whole list to the cache file; addToHistory, clearHistory and both removal methods
     * return this result.
     */
    public boolean saveHistory() {
        return ObjectCache.saveList(context, clipBoards, "ClipboardList.cache");
    }

    public void setListener(ClipBoardListener listener) {
        this.listener = listener;
    }

    public void stop() {
        if (supportsPrimaryClipListener()) {
            clipboardManager.removePrimaryClipChangedListener(clipListener);
        }
    }

    public void writeClipboard(final String label, final String content) {
        ClipData clipData = ClipData.newPlainText(label, content);
        clipboardManager.setPrimaryClip(clipData);
    }

}
