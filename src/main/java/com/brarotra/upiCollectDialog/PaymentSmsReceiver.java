package com.brarotra.upiCollectDialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Hands each incoming SMS, its parts joined, to the payment listener, so that an open QR can
 * close itself when a matching payment message arrives. Disabled until BaseActivity enables it.
 */
public class PaymentSmsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        StringBuilder text = new StringBuilder();
        for (SmsMessage part : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            text.append(part.getMessageBody());
        }
        PaymentEventManager.getInstance().notifyPayment(text.toString());
    }
}
