// Stand-in for the location helper library: the app only constructs it.
package com.dmgdesignuk.locationutils.easylocationutility;

import android.app.Activity;

public class EasyLocationUtility {
    public EasyLocationUtility(Activity activity) {
    }
}
