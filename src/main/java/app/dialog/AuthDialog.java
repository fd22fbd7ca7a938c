/*
 * Accept/refuse prompt for a remote peer, with a countdown on the refuse label. onCreate inflates
 * the layout, wires the two buttons to onAccept and onRefuse, and starts a background countdown
 * thread that posts label updates to a main-looper handler. It then sizes the window. The listener
 * receives 1 on accept, 3 on refuse or back, and 5 when the countdown ends with no response; the
 * responded flag stops the timeout result once a choice is made. setRemoteAddress posts message 1,
 * which writes the address to its view on the main thread.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.airmore.R;

public class AuthDialog extends AlertDialog {

    private String remoteAddress;

    private TextView remoteAddrView;
    private TextView acceptView;
    private TextView refuseView;

    private Activity activity;

    private Handler handler;

    /**
     * Seconds shown on the refuse label; it starts at 30 and the loop stops once it reaches 1.
     */
    private int countdown = 30;

    private String refuseText;
    /**
     * Set by onAccept or onRefuse and read by the countdown thread to skip the timeout result.
     */
    private boolean responded = false;

    public AuthDialog(Activity context) {
        super(context);

        // Message 1 shows the address. Message 3 draws the refuse text plus the count padded to
        // two digits, so a count of 9 is shown as (09).
        handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        remoteAddrView.setText(remoteAddress);
                        break;

                    case 3:
                        StringBuilder sb = new StringBuilder();
                        sb.append(refuseText);
                        sb.append(" (");
                        if (countdown < 10) sb.append("0");
                        sb.append(countdown).append(")");
                        refuseView.setText(sb.toString());
                        break;
                }
            }
        };

        activity = context;
    }

    public interface AuthResultListener {
        void onResult(int which, String remoteAddress);
    }

    private AuthResultListener listener;

    private void initRefuseText() {
        refuseText = getContext().getString(R.string.refuse);
    }

    private void setupWindow() {
        Display d = activity.getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高

        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        // Width is 80% of the display width; for example, a 1080 px wide screen gives 864.
        p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8

        getWindow().setAttributes(p);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void startCountdown() {
        new Thread(new Runnable() {
            public void run() {
                // Each pass posts an update, decrements the count and sleeps one second. Starting
                // from 30, that is 29 passes, about 29 seconds, before the loop exits with
                // countdown at 1.
                while (false == responded && countdown > 1) {
                    handler.sendEmptyMessage(3);
                    countdown--;

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // The timeout result 5 is delivered on this background thread, not on the main
                // thread.
                if (!responded)
                    if (listener != null) listener.onResult(5, remoteAddress);
            }
        }).start();
    }

    /**
     * Without a listener the click is ignored and responded stays false, so the countdown still
     * times out.
     */
    public void onAccept() {
        if (listener != null) {
            responded = true;
            listener.onResult(1, remoteAddress);
        }
    }

    public void onRefuse() {
        if (listener != null) {
            responded = true;
            listener.onResult(3, remoteAddress);
        }
    }

    public void setResultListener(AuthResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBackPressed() {
        // Because the dialog is non-cancelable, super does not dismiss it; the back key only
        // reports a refusal with code 3.
        super.onBackPressed();
        onRefuse();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_am_authorization);
        remoteAddrView = (TextView) findViewById(R.id.tv_remote_addr);

        acceptView = (TextView) findViewById(R.id.accept);
        refuseView = (TextView) findViewById(R.id.refuse);

        acceptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAccept();
            }
        });

        refuseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefuse();
            }
        });

        initRefuseText();
        startCountdown();
        setupWindow();
    }

    /**
     * The view update goes through the main-looper handler, so the address can be set from any
     * thread.
     */
    public void setRemoteAddress(String remoteIp) {
        this.remoteAddress = remoteIp;
        handler.sendEmptyMessage(1);
    }
}
