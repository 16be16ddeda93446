// Replacement for the networking library's entry point (not served by any registry): only the
// members this app calls. A request really goes out over HTTP; see ANRequest.
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {
    public static ANRequest post(String url) {
        return new ANRequest(url);
    }
}
