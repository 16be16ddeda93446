// Stand-in for the payment SDK's home screen (a whole outside SDK, not rebuilt): it shows what it
// was started with.
package com.novitypayrecharge;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class NPHomePage extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder shown = new StringBuilder("Payment SDK stand-in\n");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                shown.append(key).append(": ").append(extras.get(key)).append('\n');
            }
        }
        TextView text = new TextView(this);
        text.setText(shown);
        setContentView(text);
    }
}
