/*
 * Inflates a bottom bar into the activity's content frame and sends clicks on its three buttons to
 * whichever page last called setCurrentPage. setup must run before start or updateSelection,
 * because it creates the views those methods use. The bar starts hidden; start shows it with a 0
 * of 0 count. Pages report their counts through updateSelection, which also decides which buttons
 * are visible.
 */
package app.core.transfer.ui.file.bar;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.callback2.ActionCallback;
import com.airmore.R;

/**
 * The bottom bar of the transfer picker: "n/m selected" with select all, cancel and send,
 * dispatched to the page shown (onFirst = select all, onSecond = deselect, onFinish = send).
 */
public class BackBarHost implements View.OnClickListener {

    private final Activity activity;
    private View barView;
    private TextView selectAllText, cancelText, countText;
    private View sendButton;
    private ActionCallback currentPage;

    // the picture viewer (GalleryActivity) builds it on its bottom bar
    public BackBarHost(View anchor) {
        this(anchor.getContext());
    }

    public BackBarHost(Context context) {
        // The context must be an Activity; any other context makes this cast throw
        // ClassCastException.
        activity = (Activity) context;
    }

    public void setup() {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        barView = LayoutInflater.from(activity).inflate(R.layout.transfer_back_bar, content, false);
        // The bar is added to the content frame with bottom gravity, so it lies over the page
        // instead of pushing it up.
        content.addView(barView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        selectAllText = (TextView) barView.findViewById(R.id.tv_bar_select_all);
        cancelText = (TextView) barView.findViewById(R.id.tv_bar_cancel);
        countText = (TextView) barView.findViewById(R.id.tv_bar_count);
        sendButton = barView.findViewById(R.id.btn_bar_send);
        selectAllText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        barView.setVisibility(View.GONE);
    }

    public void start() {
        updateSelection(0, 0);
        barView.setVisibility(View.VISIBLE);
    }

    public void setCurrentPage(ActionCallback page) {
        currentPage = page;
    }

    /**
     * Example: 3 of 10 selected shows both select all and cancel and enables send. 10 of 10 hides
     * select all. 0 of 10 hides cancel and disables send.
     */
    public void updateSelection(int selected, int total) {
        countText.setText(activity.getString(R.string.back_bar_count, selected, total));
        selectAllText.setVisibility(selected < total ? View.VISIBLE : View.GONE);
        cancelText.setVisibility(selected > 0 ? View.VISIBLE : View.GONE);
        sendButton.setEnabled(selected > 0);
    }

    @Override
    public void onClick(View v) {
        // Clicks made before any page has registered do nothing.
        if (currentPage == null) {
            return;
        }
        if (v == selectAllText) {
            currentPage.onFirst();
        } else if (v == cancelText) {
            currentPage.onSecond();
        } else if (v == sendButton) {
            currentPage.onFinish();
        }
    }

    // picture viewer: its "back" text in the title bar
    public void showBack() {
        // tv_back is looked up in the activity on every call, so the activity's layout has to
        // contain that id.
        activity.findViewById(R.id.tv_back).setVisibility(View.VISIBLE);
    }

    public void hideBack() {
        activity.findViewById(R.id.tv_back).setVisibility(View.GONE);
    }

    // picture viewer opened from the transfer picker: the picker's select / send bar
    public void bindMenu() {
        // Inflates the bar and adds it to the activity, then shows it with a 0 of 0 count.
        setup();
        start();
    }
}
