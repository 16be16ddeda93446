/*
 * Declares a single no-argument callback, onClearControl, for implementers.
 */
package com.brarotra.Interfaces;

public interface clearControl {
    void onClearControl();
}
