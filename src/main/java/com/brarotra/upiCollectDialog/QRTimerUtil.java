/*
 * Starts a one-second countdown toward an end time given as "yyyy-MM-dd HH:mm:ss" text, writes the
 * remaining mm:ss into the given TextView and calls the listener when the time runs out. A
 * missing, past or unparseable end time reports expiry at once and returns null instead of a
 * timer, so callers must check for null before cancelling.
 */
package com.brarotra.upiCollectDialog;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class QRTimerUtil {
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public interface TimerListener {
        void onExpired();
    }

    public static CountDownTimer startQRCountdown(
            String endDateStr,
            TextView tvTimer,
            TimerListener listener
    ) {
        try {
            SimpleDateFormat sdf =
                    new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());

            // Parsing uses the device default locale and time zone; text that does not fit the
            // pattern throws and lands in the catch below.
            Date endDate = sdf.parse(endDateStr);
            if (endDate == null) {
                listener.onExpired();
                return null;
            }

            long remaining = endDate.getTime() - System.currentTimeMillis();

            if (remaining <= 0) {
                tvTimer.setText("00:00");
                listener.onExpired();
                return null;
            }

            CountDownTimer timer = new CountDownTimer(remaining, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Example: with 125400 ms left, sec is 125, min is 2 and sec becomes 5, shown
                    // as "02:05"; minutes are not capped at 59.
                    long sec = millisUntilFinished / 1000;
                    long min = sec / 60;
                    sec = sec % 60;

                    tvTimer.setText(
                            "QR Valid For : " +
                                    String.format(Locale.getDefault(), "%02d:%02d", min, sec) +
                                    " Time"
                    );
                }

                @Override
                public void onFinish() {
                    tvTimer.setText("00:00");
                    listener.onExpired();
                }
            };

            timer.start();
            return timer;

        } catch (Exception e) {
            e.printStackTrace();
            listener.onExpired();
            return null;
        }
    }
}
