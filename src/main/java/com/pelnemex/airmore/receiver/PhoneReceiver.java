/*
 * Turns phone-state broadcasts into call events (ringing, answered, ended) and sends each one as a
 * JSON message through the ChannelMessenger singleton. onReceive accepts only the PHONE_STATE
 * action. handlePhoneState records the caller and maps the telephony call state onto the ringing
 * and answered flags. sendCallStatus then builds and sends the message. All tracking fields are
 * static, so they persist across receiver instances. handlePhoneState must set the caller fields
 * before sendCallStatus reads them.
 */
package com.pelnemex.airmore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.contact.data.helper.ContactHelper;
import app.channel.ChannelMessenger;
import app.contact.json.MessageJson;

import com.android.internal.telephony.ITelephony;
import com.pelnemex.common.image.BitmapUtil;
import com.pelnemex.common.logger.Logger;

import java.lang.reflect.Method;

/**
 * 监控电话的广播接收器
 */
public class PhoneReceiver extends BroadcastReceiver {
    /**
     * Only CallRinging produces a full notification with caller details; the other values produce
     * a status message tied to the same id.
     */
    public enum CallingStatus {
        CallRinging, CallAnswer, CallMiss
    }

    //当前来电号码
    private static String incomingNumber;
    /**
     * Null when the number matches no contact, in which case no portrait is sent with the ringing
     * notification.
     */
    private static ContactHelper.ContactInfo contactInfo;
    private static String contactName;

    //当前响铃状态
    private static boolean ringing;
    // 是否接听
    private static boolean answered;
    //来电消息id
    private static String deviceId;

    /**
     * Last observed call state and its time, guarded by stateLock; together they drop a repeated
     * state that arrives within three seconds.
     */
    private static int lastCallState;
    private static long lastCallTime;
    private static final Object stateLock = new Object();

    /**
     * Returns true only if a hang-up call reports success. It first reaches the telephony binder
     * through the hidden ServiceManager by reflection. If anything there throws, it falls back to
     * a block ending in TelecomManager.endCall. A second failure is only logged, so the result
     * stays false.
     */
    public static boolean endCall2(Context context) {
        boolean endSucc = false;
        try {
            Logger.d("PhoneReceiver", "endPhone");
            Class c = Class.forName("android.os.ServiceManager");
            Method m = c.getMethod("getService", String.class);
            //返回一个IBinder对象
            IBinder iBinder = (IBinder) m.invoke(null, Context.TELEPHONY_SERVICE);
            //将IBinder对象转成Itelephony对象
            ITelephony iTelephony = ITelephony.Stub.asInterface(iBinder);
            //挂断电话
            endSucc = (Boolean) ITelephony.class.getMethod("endCall").invoke(iTelephony);
        } catch (Exception e) {
            Logger.d("PhoneReceiver", "endPhone ex1: " + e.getMessage());
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                Method getITelephonyMethod = TelephonyManager.class.getDeclaredMethod("getITelephony");
                getITelephonyMethod.setAccessible(true);
                ITelephony iTelephony = (ITelephony) getITelephonyMethod.invoke(tm);
                //挂断电话
                endSucc = ((android.telecom.TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
            } catch (Exception e2) {
                Logger.d("PhoneReceiver", "endPhone ex2: " + e.getMessage());
            }
        }
        return endSucc;
    }

    /**
     * The number comes from the intent extra, but the state is read from TelephonyManager. The
     * switch moves the flags as follows: RINGING sets ringing, OFFHOOK after a ring sets answered,
     * and IDLE after a ring sends the end event and clears the number and both flags.
     */
    public void handlePhoneState(Context context, Intent intent) {
        String inNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        //来电去电可能会同时会有两个广播,其中没有号码的需要过滤掉
        //记录的来电号码为空 || 与当前来电号码不一致的的情况下才记录
        if (!TextUtils.isEmpty(inNumber) && (TextUtils.isEmpty(incomingNumber) || !inNumber.equals(incomingNumber))) {
            incomingNumber = inNumber;
            contactInfo = ContactHelper.lookupContact(context, inNumber);
            contactName = contactInfo != null ? contactInfo.name : null;
            deviceId = MessageJson.newMessageId();
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // With no ready SIM nothing is processed, although the caller fields above have already
        // been updated.
        if (tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
            Logger.d("PhoneReceiver", "Sim card isn't ready!");
            return;
        }
        int currState = tm.getCallState();
        Logger.d("PhoneReceiver", "inNumber: " + inNumber + ", currState: " + currState);
        synchronized (stateLock) {
            long nowtime = System.currentTimeMillis();
            // A repeat of the same state still refreshes the timestamp, so closely spaced
            // duplicates keep being dropped. Example: IDLE at t=0 and again at t=2000 drops the
            // second and sets lastCallTime to 2000. IDLE at t=4500 is dropped too, since 2500 <
            // 3000.
            if (currState == lastCallState && (nowtime - lastCallTime) < 3 * 1000) {
                lastCallState = currState;
                lastCallTime = nowtime;
                Logger.d("PhoneReceiver", " Intercept CallState = " + currState);
                return;
            }
            lastCallState = currState;
            lastCallTime = nowtime;
        }
        switch (currState) {
            case TelephonyManager.CALL_STATE_IDLE:
                // Only a call first seen ringing produces an end event; a call that never rang
                // reaches IDLE with ringing false and sends nothing.
                if (ringing) {
                    if (answered) {
                        //用户接听后的挂断
                        Logger.d("PhoneReceiver", "CallEnd");
                        sendCallStatus(context, incomingNumber, CallingStatus.CallMiss);
                    } else {
                        //用户拒绝或没接听导致的未接来电
                        Logger.d("PhoneReceiver", "CallMiss");
                        sendCallStatus(context, incomingNumber, CallingStatus.CallMiss);
                    }
                    // Clearing the number lets a later call from the same number pass the
                    // new-caller check at the top.
                    incomingNumber = null;
                    ringing = false;
                    answered = false;
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                // The extra number must be present in this broadcast, so a RINGING broadcast
                // without one waits for a later one. The flag limits CallRinging to one send per
                // call.
                if (!ringing && !TextUtils.isEmpty(inNumber)) {
                    ringing = true;
                    sendCallStatus(context, incomingNumber, CallingStatus.CallRinging);
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
            case 3: // 非标准的通话状态值
                // The answer is reported at most once per ringing call; OFFHOOK without a prior
                // ring sends nothing.
                if (ringing && !answered) {
                    //用户接听
                    Logger.d("PhoneReceiver", "CallAnswer");
                    answered = true;
                    sendCallStatus(context, incomingNumber, CallingStatus.CallAnswer);
                }
                break;
        }
    }

    /**
     * fromNumber is only checked for emptiness. The message itself is built from the static
     * deviceId, incomingNumber, contactName and contactInfo set by handlePhoneState.
     */
    public void sendCallStatus(Context context, String fromNumber, CallingStatus status) {
        if (TextUtils.isEmpty(fromNumber)) {
            Logger.d("PhoneReceiver", "sendCallStatus fromNumber is empty");
            return;
        }
        String callData;
        if (status.equals(CallingStatus.CallRinging)) {
            String base64Image = null;
            if (contactInfo != null) {
                // An empty portrait result leaves base64Image null, and the notification is sent
                // without an image.
                String name = ContactHelper.loadPortrait(context, contactInfo.id);
                if (!TextUtils.isEmpty(name)) {
                    base64Image = BitmapUtil.toDataUri(name);
                }
            }
            callData = MessageJson.buildCallNotify(deviceId, incomingNumber, contactName, base64Image, null);
        } else {
            callData = MessageJson.buildCallStatus(deviceId, status);
        }
        Logger.d("PhoneReceiver", "sendCallStatus：" + callData);
        ChannelMessenger.getInstance().sendMessage(callData);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action) && action.equals("android.intent.action.PHONE_STATE")) {
            handlePhoneState(context, intent);
        }
    }
}
