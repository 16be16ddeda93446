package com.allmodulelib.BeansLib;

import java.util.HashMap;

/**
 * One row of the service list, its values under the column names the list was asked with.
 */
public class OperatorListGeSe extends HashMap<String, String> {
}
