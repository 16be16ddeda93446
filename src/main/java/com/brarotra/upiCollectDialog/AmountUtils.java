package com.brarotra.upiCollectDialog;

import java.math.BigDecimal;

public class AmountUtils {
    /**
     * Scale is ignored, so "100" matches "100.00", which BigDecimal.equals would reject. Null or
     * unparsable input never matches.
     */
    public static boolean isAmountMatched(String toAmount, String amount) {
        try {
            // Use BigDecimal for accurate decimal comparison
            BigDecimal to = new BigDecimal(toAmount.trim());
            BigDecimal from = new BigDecimal(amount.trim());

            // compareTo returns 0 if equal
            return to.compareTo(from) == 0;
        } catch (Exception e) {
            // If parsing fails (e.g. null or invalid format), return false
            return false;
        }
    }
}
