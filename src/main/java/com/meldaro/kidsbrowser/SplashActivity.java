package com.meldaro.kidsbrowser;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.meldaro.kidsbrowser.utils.Constants;

public class SplashActivity extends AppCompatActivity {

    /**
     * MESSAGE_STOP_SPLASH closes the splash and opens BrowserActivity with a fade.
     * sendStopMessage keeps at most one such message pending.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case Constants.MESSAGE_STOP_SPLASH:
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
                if (!isFinishing()) sendStopMessage(Constants.DELAY_NOW);
            }
        });
        sendStopMessage(Constants.DELAY_SPLASH);
    }

    @Override
    protected void onDestroy() {
        // Drops a pending MESSAGE_STOP_SPLASH so a splash that is already destroyed does not still
        // launch the browser later.
        handler.removeMessages(Constants.MESSAGE_STOP_SPLASH);
        super.onDestroy();
    }

    /**
     * Clears any pending message before posting, so a tap (DELAY_NOW) replaces the DELAY_SPLASH
     * timeout and the browser opens only once.
     */
    private void sendStopMessage(int delay) {
        handler.removeMessages(Constants.MESSAGE_STOP_SPLASH);
        handler.sendEmptyMessageDelayed(Constants.MESSAGE_STOP_SPLASH, delay);
    }
}
