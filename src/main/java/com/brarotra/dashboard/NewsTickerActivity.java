package com.brarotra.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brarotra.R;

/**
 * Shows the whole news; back returns to the home screen, which closed itself to open this one.
 */
public class NewsTickerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_ticker);
        ((TextView) findViewById(R.id.news_text)).setText(BaseActivity.newsInfo);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, HomePage.class));
        overridePendingTransition(com.allmodulelib.R.anim.pull_in_left, com.allmodulelib.R.anim.push_out_right);
        finish();
    }
}
