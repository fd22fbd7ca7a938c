/*
 * Keeps one listener per callback kind, so one part of the program can register a handler and
 * another can fetch and call it. The shared registry comes from getInstance, and each setter
 * replaces the listener stored before.
 */
package app.callback;

public class CallbackRegistry {
    /**
     * An object built here is separate from the shared instance and has its own empty listener
     * slots.
     */
    public CallbackRegistry() {
    }

    /**
     * The holder class loads, and builds the shared instance, only on the first getInstance call.
     */
    private static class InstanceHolder {
        public static final CallbackRegistry instance = new CallbackRegistry();
    }

    public static CallbackRegistry getInstance() {
        return InstanceHolder.instance;
    }

    public interface MessageListener {
        public void onMessage(String message);
    }

    public interface IndexListener {
        public void onIndex(int index);
    }

    public interface TextListener {
        public void onText(String text);
    }

    public interface ArrayListener {
        public void onArray(String[] jsonArray);
    }

    /**
     * Each slot stays null until its setter runs, so callers must check getter results for null.
     */
    MessageListener messageListener;
    IndexListener indexListener;
    TextListener textListener;
    private  ArrayListener arrayListener;

    public MessageListener getMessageListener() {
        return this.messageListener;
    }

    public IndexListener getIndexListener() {
        return this.indexListener;
    }
    public TextListener getTextListener() {
        return this.textListener;
    }
    public ArrayListener getArrayListener() {
        return this.arrayListener;
    }

    public void setMessageListener(MessageListener listener) {
        this.messageListener = listener;
    }

    public void setIndexListener(IndexListener listener) {
        this.indexListener = listener;
    }

    public void setTextListener(TextListener listener) {
        this.textListener = listener;
    }

    public void setArrayListener(ArrayListener listener) {
        this.arrayListener = listener;
    }
}
