/*
 * Receives the member rows parsed from a successful member-list reply.
 */
package com.allmodulelib.InterfaceLib;

import com.allmodulelib.BeansLib.MemebrListGeSe;

import java.util.ArrayList;

public interface MemberListCallback {
    void run(ArrayList<MemebrListGeSe> memberlistarray);
}
