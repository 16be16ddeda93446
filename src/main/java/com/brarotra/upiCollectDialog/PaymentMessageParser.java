/*
 * Static helpers for free-text payment notifications: one pulls the first amount-like number out
 * of the text, and the other two classify the text as success or failure by searching for keywords
 * in its lowercase form.
 */
package com.brarotra.upiCollectDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PaymentMessageParser {

    public static String extractAmount(String message) {
        if (message == null)
            return null;

        // Case-insensitive regex
        Pattern pattern = Pattern.compile(
                "(?:\u20b9|Rs\\.?|INR)?\\s*(\\d+(?:\\.\\d{1,2})?)",
                Pattern.CASE_INSENSITIVE);

        Matcher m = pattern.matcher(message);
        // The currency prefix is optional, so any digit run qualifies; for "Rs.250.50 credited"
        // group 1 is "250.50". Group 1 always holds at least one digit, so the first find is
        // returned.
        while (m.find()) {
            String amountVal = m.group(1);
            if (amountVal != null && !amountVal.isEmpty()) {
                return amountVal;
            }
        }
        return null;
    }

    public static boolean isSuccess(String message) {
        if (message == null)
            return false;
        // Keywords are matched as substrings of the lowercased text.
        String m = message.toLowerCase();
        return m.contains("success") ||
                m.contains("successful") ||
                m.contains("credited") ||
                m.contains("received") ||
                m.contains("completed");
    }

    public static boolean isFailed(String message) {
        if (message == null)
            return false;
        String m = message.toLowerCase();
        return m.contains("failed") ||
                m.contains("declined") ||
                m.contains("reversed") ||
                m.contains("cancelled") ||
                m.contains("unsuccessful");
    }
}
