/*
 * Home screen offering a start button and four actions: rate, more apps, share and privacy.
 * onCreate scales each view from a 1080x1920 design to the real display, then attaches click
 * listeners. Start opens TRAT_FirstActivity and privacy opens TRAT_Privacy, both closing this
 * screen. Rate, more and share hand off to other apps through implicit intents. Back resets
 * TRAT_FirstActivity.is_load and opens the home launcher.
 */
package com.pelnevik.indiavpnfree;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class TRAT_MainActivity extends AppCompatActivity {

    ImageView img_start,img_more_app,img_share_app,img_rate_app,img_privacy;

    RelativeLayout relative_bottom,relative_start;
    DisplayMetrics metrics;
    int screenwidth,screenheight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trat_activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth =metrics.widthPixels;
        img_start = findViewById(R.id.img_start);
        img_more_app = findViewById(R.id.img_more_app);
        img_share_app = findViewById(R.id.img_share_app);
        img_rate_app = findViewById(R.id.img_rate_app);
        img_privacy = findViewById(R.id.img_privacy);
        relative_bottom = findViewById(R.id.relative_bottom);
        relative_start = findViewById(R.id.relative_start);

        // All four icons share one LayoutParams object and therefore one size: 254x243 on a
        // 1080x1920 screen, or 169x162 on 720x1280.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img_more_app.getLayoutParams();
        lp.width = (254 * screenwidth) / 1080;
        lp.height = (243 * screenheight) / 1920;
        lp.gravity = Gravity.CENTER;
        img_more_app.setLayoutParams(lp);
        img_share_app.setLayoutParams(lp);
        img_rate_app.setLayoutParams(lp);
        img_privacy.setLayoutParams(lp);

        // lp is re-read from img_start before any change, so sizing the start button leaves the
        // shared icon params untouched.
        lp = (LinearLayout.LayoutParams) img_start.getLayoutParams();
        lp.width = (557 * screenwidth) / 1080;
        lp.height = (353 * screenheight) / 1920;
        lp.gravity = Gravity.CENTER;
        img_start.setLayoutParams(lp);

        // The bottom bar takes the full width and 330/1920 of the height, pinned to the parent's
        // bottom.
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) relative_bottom.getLayoutParams();
        rp.width = (1080 * screenwidth) / 1080;
        rp.height = (330 * screenheight) / 1920;
        rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relative_bottom.setLayoutParams(rp);

        rp = (RelativeLayout.LayoutParams) relative_start.getLayoutParams();
        rp.width = (1080 * screenwidth) / 1080;
        rp.height = (350 * screenheight) / 1920;
        relative_start.setLayoutParams(rp);


        img_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(TRAT_MainActivity.this, TRAT_FirstActivity.class);
                startActivity(intent);
                finish();
            }
        });

        img_rate_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The rate link resource is joined with the package name; any exception, such
                    // as no app handling the URI, shows a toast instead.
                    Uri appPlay = Uri.parse(getResources().getString(R.string.rate_app_link) + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            appPlay);
                    startActivity(intent);
                } catch (Exception e) {

                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.google_play_app),100).show();
                }
            }
        });


        img_more_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike rate, this has no try block, so the call is not guarded against failure.
                Uri appPlay = Uri.parse(getResources().getString(R.string.more));
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        appPlay);
                startActivity(intent);
            }
        });

        img_share_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared text is the download line, the app name, then the share link with the
                // package name, offered through a chooser.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT,
                        getResources().getString(R.string.download)
                                + "\n" + getResources().getString(R.string.app_name) +"\t \n"
                                + getResources().getString(R.string.share_app_link) + getPackageName());
                startActivity(Intent.createChooser(i, getResources().getString(R.string.share_app_using)));
            }
        });


        img_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(TRAT_MainActivity.this,TRAT_Privacy.class);
                startActivity(intent);
                finish();
            }
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The field is static, so the cleared value is what TRAT_FirstActivity reads the next time
        // it checks it.
        TRAT_FirstActivity.is_load =false;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setFlags replaces every flag on the intent, so the NEW_TASK flag added just above is
        // dropped and only CLEAR_TASK remains.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();

    }
}
