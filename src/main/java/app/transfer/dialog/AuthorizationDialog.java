/*
 * Asks the user to accept or refuse a link from the named device, with the refuse button counting
 * down from 8 and the dialog timing out at 0. A Timer ticks once a second on its own thread, and
 * each tick posts the label update to the main-looper handler; confirm, cancel and timeout each
 * report to the Listener and cancel the timer.
 */
package app.transfer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.airmore.R;

import java.util.Timer;
import java.util.TimerTask;

public class AuthorizationDialog extends Dialog {
    /**
     * Seconds left; decremented on the timer thread and read by the posted label updates.
     */
    int countdown = 8;
    TextView cancelButton;
    Context context;
    Handler handler = new Handler(Looper.getMainLooper()) {
    };
    Listener listener;
    final Timer timer = new Timer();

    public AuthorizationDialog(Context context, String deviceName, final Listener listener) {
        super(context, R.style.MyDialog);
        this.context = context;
        setContentView(R.layout.dialog_normal);
        this.listener = listener;
        TextView tipView = findViewById(R.id.dialog_content);
        tipView.setText(String.format(context.getString(R.string.authorization_link_tip), deviceName));
        TextView sureBtn = findViewById(R.id.dialog_sure);
        sureBtn.setText(R.string.accept);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
                // Cancelling the timer stops further ticks, so timeout is not reported after a
                // button was pressed.
                timer.cancel();
                dismiss();
            }
        });
        cancelButton = findViewById(R.id.dialog_cancel);
        cancelButton.setText(this.context.getString(R.string.refuse) + "(" + countdown + ")");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                timer.cancel();
                dismiss();
            }
        });
        // First tick after 1 s, then every 1 s: 8 ticks bring countdown from 8 to 0, about 8 s
        // after construction, when timeout is reported.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                countdown--;
                if (countdown <= 0) {
                    if (listener != null) {
                        listener.timeout();
                    }
                    dismiss();
                    timer.cancel();
                }
                // The TimerTask runs off the main thread, so the TextView is updated through the
                // main-looper handler 50 ms later.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelButton != null) {
                            cancelButton.setText(context.getString(R.string.refuse) + "(" + countdown + ")");
                        }
                    }
                }, 50);
            }
        }, 1000, 1000);
    }

    public interface Listener {
        void onConfirm();
        void onCancel();
        void timeout();
    }
}
