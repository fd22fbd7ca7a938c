/*
 * Contract for a three-step callback: a first event, a second event, then completion.
 */
package app.callback2;

    public interface ActionCallback {
        void onFirst();

        void onSecond();

        void onFinish();
    }
