/*
 * Receives the service rows, after any OperatorList table save completes.
 */
package com.allmodulelib.InterfaceLib;

import com.allmodulelib.BeansLib.OperatorListGeSe;

import java.util.ArrayList;

public interface operatorListCallback {
    void run(ArrayList<OperatorListGeSe> operatorlistarray);
}
