package com.meldaro.kidsbrowser;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class SplashActivity extends AppCompatActivity {

    /**
     * Message 10001 closes the splash and opens BrowserActivity with a fade. sendStopMessage keeps
     * at most one such message pending.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 10001:
                    finish();
                    startActivity(new Intent(SplashActivity.this, BrowserActivity.class));
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    break;
            }
            super.dispatchMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        findViewById(R.id.splash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the splash is finishing, the browser has been opened already.
                if (!isFinishing()) sendStopMessage(0);
            }
        });
        sendStopMessage(3000);
    }

    @Override
    protected void onDestroy() {
        // Drops a pending 10001 so a splash that is already destroyed does not still launch the
        // browser later.
        handler.removeMessages(10001);
        super.onDestroy();
    }

    /**
     * Clears any pending message before posting, so a tap (delay 0) replaces the 3000 ms timeout
     * and the browser opens only once.
     */
    private void sendStopMessage(int delay) {
        handler.removeMessages(10001);
        handler.sendEmptyMessageDelayed(10001, delay);
    }
}
