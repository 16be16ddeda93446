package com.allmodulelib.BeansLib;

import java.util.HashMap;

/**
 * One row of the member list, its values under the column names the list was asked with.
 */
public class MemebrListGeSe extends HashMap<String, String> {
}
