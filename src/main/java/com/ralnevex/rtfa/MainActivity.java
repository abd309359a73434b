/*
 * Hosts a GL view full screen, shows statistics read from its renderer, and turns button clicks
 * into changes of renderer fields followed by a render request. onResume posts a Choreographer
 * frame callback that reposts itself in doFrame, so the text views are refreshed once per display
 * frame until onPause removes it. Most click handlers first call maybe_show, which may display an
 * interstitial ad. That ad is loaded in onCreate and loaded again whenever it is closed.
 */
package com.ralnevex.rtfa;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Choreographer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.text.NumberFormat;
import java.util.Random;

public class MainActivity extends Activity implements Choreographer.FrameCallback
{
    public String strRAM;
    public String strTmp;
    public FrameLayout frame = null;
    public TextView tvInfo_1;
    public TextView tvInfo_2;
    public TextView tvInfo_3;
    public TextView tvInfo_bar;
    public YdvGL_view mYdvGL_view;
    public AdRequest adRequest;
    public InterstitialAd inters;

    /**
     * Counts doFrame calls since creation and is shown as "Ref"; it is never reset.
     */
    public int vsync_count = 0;
    public long tickPrev = 0;
    public long tickNow = 0;
    public long fps;

    public NumberFormat nf = null;

    // life

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // - draw
        mYdvGL_view = new YdvGL_view(this);

        // - fps
        tickPrev = 0;
        tickNow = 0;
        // Placeholder reading shown until doFrame first samples the renderer.
        fps = 9999;

        // - test
        nf = NumberFormat.getInstance();
        // Values are formatted with exactly two fraction digits in the default locale, e.g. 3.5
        // becomes "3.50" where the dot is the decimal sign.
        nf.setMinimumFractionDigits(2);
        nf.setMaximumFractionDigits(2);

        // fullscreen
        setFullscreen();


        // set the layout of the activity
        setContentView(R.layout.activity_main);

        // r3d main view
        frame = findViewById(R.id.frame);
        frame.addView(mYdvGL_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


        // -ads
        adRequest = new AdRequest.Builder().build();
        inters = new InterstitialAd(this);
        inters.setAdUnitId("YOUR_AD_UNIT_ID");
        // Reloading on close means the next maybe_show can find a loaded ad again.
        inters.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }

            @Override
            public void onAdFailedToLoad(int errorCode) { }

            @Override
            public void onAdClosed() {
                inters.loadAd(adRequest);
            }
        });
        inters.loadAd(adRequest);

    }


    @Override
    protected void onPause()
    {
        // Without removing the callback, the self-reposting frame loop would keep running while
        // the activity is paused.
        super.onPause();
        // - fps
        Choreographer.getInstance().removeFrameCallback(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        setFullscreen();

        // - fps
        // Start the drawing once the we return to the activity
        Choreographer.getInstance().postFrameCallback(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        mYdvGL_view = null;
    }




    // -------------------------------------------------------------------------------------



    // operations

    public void setFullscreen()
    {
        // set full screen mode
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        // getActionBar returns null when the theme has no action bar; the resulting exception from
        // hide is ignored.
        try
        {
            final ActionBar ab = getActionBar();
            ab.hide();
        }
        catch (Exception e)
        {
        }
    }


    // other

    @Override
    public void doFrame(long frameTimeNanos)
    {
        // for fps
        // - schedule the next frame
        Choreographer.getInstance().postFrameCallback(this);

        // - check time
        tickNow = System.currentTimeMillis();
        // When at least 1000 ms have passed, fps takes the renderer's fps_sum and the counter is
        // zeroed. Because tickPrev starts at 0 and wall-clock millis are far larger, the first
        // frame always passes, replacing 9999. Later, with tickPrev 5000, a frame at 6003 samples
        // what accumulated over those 1003 ms.
        if ( tickNow >= (tickPrev+1000) )
        {
            fps = mYdvGL_view.mRenderer.fps_sum;
            mYdvGL_view.mRenderer.fps_sum = 0;
            tickPrev = tickNow;
        }


        if ( mYdvGL_view.mRenderer.odf_count >= 60 )
        {
        }



        // screen info
        tvInfo_1 = findViewById(R.id.tvInfo_1);
        strTmp = "FPS: " + fps + "\n";
        strTmp += "Ref: " + vsync_count +"\n";
        strTmp += "RAM: " + nf.format(mYdvGL_view.mRenderer.stat_gridUpdate_ms) + "ms" + "\n";
        tvInfo_1.setText(strTmp);
        tvInfo_1.postInvalidate();


        // l2
        tvInfo_2 = findViewById(R.id.tvInfo_2);
        strTmp = "Cam: " + nf.format(mYdvGL_view.mRenderer.cam_swrad) + "cm" + "\n";
        // scene_num is zero-based, so 0 is shown as "1/3".
        strTmp += "Scene: " + ((mYdvGL_view.mRenderer.scene_num + 1)) + "/3  " + "\n";
        strTmp += "Light: ";
        // Values outside 0..2 leave the light label empty.
        switch (mYdvGL_view.mRenderer.light_num)
        {
            case 0:
                strTmp += "A";
                break;
            case 1:
                strTmp += "B";
                break;
            case 2:
                strTmp += "C";
                break;
        }
        tvInfo_2.setText(strTmp);
        tvInfo_2.postInvalidate();

        // l3
        tvInfo_3 = findViewById(R.id.tvInfo_3);
        strTmp = nf.format(mYdvGL_view.mRenderer.test_info.x) + "\n";
        strTmp += nf.format(mYdvGL_view.mRenderer.test_info.y) + "\n";
        strTmp += nf.format(mYdvGL_view.mRenderer.test_info.z) + "\n";
        tvInfo_3.setText(strTmp);
        tvInfo_3.postInvalidate();

        // l4
        tvInfo_bar = findViewById(R.id.tvInfo_bar);
        strTmp = "GPU: " + mYdvGL_view.mRenderer.strGPU + "\n";
        strTmp += "Lumex" + "\u24D2" + " Realtime Ray Tracing Engine for Android v1.0c04";
        tvInfo_bar.setText(strTmp);
        tvInfo_bar.postInvalidate();

        vsync_count++;
    }

    public void maybe_show()
    {
        Random r = new Random();
        // luck is uniform over 0..9999, and 43 of those values pass, so roughly 0.43% of calls
        // show an ad, and only when one is loaded.
        int luck = r.nextInt(10000);
        if ( luck <= 42 )
        if ( inters.isLoaded() )
        {
            inters.show();
        }
    }

    public void click_b1(View v)
    {
        maybe_show();

        mYdvGL_view.mRenderer.cam_swrad -= 20.0f;
        // Moves in by 20 and clamps at 10: 25 becomes 5, then 10.
        if ( mYdvGL_view.mRenderer.cam_swrad < 10.0f ) mYdvGL_view.mRenderer.cam_swrad = 10.0f;

        mYdvGL_view.requestRender();
    }

    public void click_b2(View v)
    {
        maybe_show();

        // The step happens only while the angle is at least -0.6, so the lowest reachable value is
        // about -0.8.
        if ( mYdvGL_view.mRenderer.cam_radians >= -0.6f )
        mYdvGL_view.mRenderer.cam_radians -= 0.2f;

        mYdvGL_view.requestRender();
    }

    public void click_b3(View v)
    {
        maybe_show();

        // Likewise the highest reachable angle is about 1.7.
        if ( mYdvGL_view.mRenderer.cam_radians <= 1.5f )
        mYdvGL_view.mRenderer.cam_radians += 0.2f;

        mYdvGL_view.requestRender();
    }

    public void click_b4(View v)
    {
    }

    public void click_c1(View v)
    {
        maybe_show();

        mYdvGL_view.mRenderer.cam_swrad += 20.0f;
        // Clamps at 200: 190 becomes 210, then 200.
        if ( mYdvGL_view.mRenderer.cam_swrad > 200.0f ) mYdvGL_view.mRenderer.cam_swrad = 200.0f;

        mYdvGL_view.requestRender();
    }

    public void click_c2(View v)
    {
        maybe_show();

        // Cycles 0, 1, 2, 0, matching the "n/3" label, and raises flagUpdate with each change.
        mYdvGL_view.mRenderer.scene_num++;
        if ( mYdvGL_view.mRenderer.scene_num > 2 ) mYdvGL_view.mRenderer.scene_num = 0;

        mYdvGL_view.mRenderer.flagUpdate = true;

        mYdvGL_view.requestRender();
    }

    public void click_c3(View v)
    {
        maybe_show();

        mYdvGL_view.mRenderer.light_num++;
        // Cycles 0, 1, 2, matching labels A, B and C.
        if ( mYdvGL_view.mRenderer.light_num > 2 ) mYdvGL_view.mRenderer.light_num = 0;

        mYdvGL_view.requestRender();
    }

    public void click_d1(View v)
    {
        maybe_show();

        // After a switch to on-demand mode, the request below draws one frame with the current
        // settings.
        if (mYdvGL_view.getRenderMode() == mYdvGL_view.RENDERMODE_CONTINUOUSLY)
        {
            mYdvGL_view.setRenderMode(mYdvGL_view.RENDERMODE_WHEN_DIRTY);
        }
        else
        {
            mYdvGL_view.setRenderMode(mYdvGL_view.RENDERMODE_CONTINUOUSLY);
        }
        mYdvGL_view.requestRender();
    }

    public void click_d2(View v)
    {
        // Resets counters, scene and light and forces continuous rendering, but leaves the camera
        // fields alone and skips the ad roll.
        mYdvGL_view.mRenderer.odf_count = 0;
        mYdvGL_view.mRenderer.dt_max = 0;
        mYdvGL_view.mRenderer.dt_over = 0;
        mYdvGL_view.mRenderer.scene_num = 0;
        mYdvGL_view.mRenderer.light_num = 0;
        mYdvGL_view.mRenderer.flagUpdate = true;
        mYdvGL_view.setRenderMode(mYdvGL_view.RENDERMODE_CONTINUOUSLY);
        mYdvGL_view.requestRender();
    }

    public void click_d3(View v)
    {
        maybe_show();

        mYdvGL_view.mRenderer.controls_textures++;
        // Toggles between 0 and 1.
        if ( mYdvGL_view.mRenderer.controls_textures > 1 ) mYdvGL_view.mRenderer.controls_textures = 0;

        mYdvGL_view.requestRender();
    }

    public void click_e1(View v)
    {
        Intent intent = new Intent(this, Main2Activity.class);
        startActivity(intent);
    }

    public void click_e2(View v)
    {
        // Stops continuous redrawing before handing the URL to an external viewer.
        mYdvGL_view.setRenderMode(mYdvGL_view.RENDERMODE_WHEN_DIRTY);

        String url = "https://play.google.com/store/apps/details?id=com.example.rt_kit";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }







}
