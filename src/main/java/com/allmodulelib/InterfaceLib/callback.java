/*
 * Receives STMSG once after each web reply, failure or fault.
 */
package com.allmodulelib.InterfaceLib;

public interface callback {
    void run(String value);
}
