// Replacement for the networking library's request priority: only the value this app uses.
package com.androidnetworking.common;

public enum Priority {
    HIGH
}
