/*
 * Runs a car-remote screen where a lock toggle and unlock, horn and alarm buttons each play their
 * own sound and swap the car background between the oncar and offcar images, over a live camera
 * preview, with banner and interstitial ads. Each button click first sets the toggle off, then
 * pauses the other three players so only its own sound continues; turning the toggle on pauses the
 * other three the same way. The camera is opened and released through the SurfaceHolder callbacks
 * registered in onCreate. Lifecycle methods pause the banner and sounds on pause and back, and
 * release them on destroy.
 */
package com.ixtania.carkeyalarm;

import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Implementing SurfaceHolder.Callback lets surfaceCreated and surfaceDestroyed tie the camera's
 * lifetime to the preview surface's.
 */
public class CarActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    private Button unlockButton, hornButton, alarmButton;
    private ToggleButton lockToggle;
    private RelativeLayout RelCar;
    /**
     * Created once in onCreate and reused. A paused player resumes from where it stopped on its
     * next start, so a sound cut short by another button continues mid-way rather than restarting.
     */
    private MediaPlayer mpLock, mpHorn, mpUnlock, mpAlarm;
    /**
     * Null until surfaceCreated opens it, and set back to null in surfaceDestroyed.
     */
    private Camera mCamera;
    private AdView mAdView;
    private Camera.Parameters params;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private InterstitialAd mInterstitialAd;
    /**
     * Counts unlock clicks, starting at 1. The interstitial is offered when the toggle turns on
     * while unlockClicks is a multiple of 3. For example, two unlock clicks make unlockClicks 3.
     */
    private int unlockClicks = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car);

        // banner ad
        mAdView = findViewById(R.id.ad_view);
        // Adding the emulator as a test device makes it receive test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        mAdView.loadAd(adRequest);

        //fullscreen ad
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Loading again when an interstitial closes keeps one ready for the next time it is shown.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                loadInterstitial();
            }
        });
        // Requested up front so an ad can already be loaded by the first time the toggle turns on.
        loadInterstitial();
        //initiate component
        lockToggle = findViewById(R.id.coi1);
        unlockButton = findViewById(R.id.coi2);
        hornButton = findViewById(R.id.coi3);
        alarmButton = findViewById(R.id.coi4);
        RelCar = findViewById(R.id.Relcar);
        mpLock = MediaPlayer.create(CarActivity.this, R.raw.lock);
        mpUnlock = MediaPlayer.create(CarActivity.this, R.raw.unlock);
        mpHorn = MediaPlayer.create(CarActivity.this, R.raw.horn);
        mpAlarm = MediaPlayer.create(CarActivity.this, R.raw.circle_2x);
        surfaceView = findViewById(R.id.surfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // Camera preview surfaces needed this type on older Android versions; later versions set
        // it themselves.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // Fires on every change of the checked state, including the setChecked(false) calls from
        // the three buttons and onResume, but only when the toggle was checked.
        lockToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (lockToggle.isChecked()) {
                    // When no interstitial has loaded yet, showInterstitial requests one instead,
                    // so this turn shows no ad.
                    if (unlockClicks % 3 == 0) { showInterstitial();}
                    RelCar.setBackgroundDrawable(getResources().getDrawable(R.drawable.oncar));
                    if(mpUnlock.isPlaying()&&mpUnlock!=null) mpUnlock.pause();
                    if(mpHorn.isPlaying()&&mpHorn!=null) mpHorn.pause();
                    if(mpAlarm.isPlaying()&&mpAlarm!=null) mpAlarm.pause();
                    mpLock.start();
                    mpLock.setVolume(1.0f, 1.0f);
                } else {
                    RelCar.setBackgroundDrawable(getResources().getDrawable(R.drawable.offcar));
                    if (mpLock.isPlaying() && mpLock != null) mpLock.pause();
                }
            }
        });
        // Returning false leaves the event unconsumed, so the click listener below still runs. The
        // background shows oncar while the finger is down and offcar once it lifts.
        unlockButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        RelCar.setBackgroundDrawable(getResources().getDrawable(R.drawable.oncar));
                        break;
                    case MotionEvent.ACTION_UP:
                        RelCar.setBackgroundDrawable(getResources().getDrawable(R.drawable.offcar));
                        break;
                }
                return false;
            }
        });
        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If lockToggle was checked, this runs its listener first, which sets the offcar
                // background and pauses mpLock.
                lockToggle.setChecked(false);
                // Only unlock clicks advance this counter. Toggling alone never does, so without
                // unlocks it stays at 1 and no interstitial is shown.
                unlockClicks = unlockClicks + 1;
                if (mpLock.isPlaying() && mpLock != null) mpLock.pause();
                if (mpHorn.isPlaying() && mpHorn != null) mpHorn.pause();
                if (mpAlarm.isPlaying() && mpAlarm != null) mpAlarm.pause();
                mpUnlock.start();
                mpUnlock.setVolume(1.0f, 1.0f);

            }
        });
         hornButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){

                    case MotionEvent.ACTION_DOWN:
                        RelCar.setBackgroundDrawable(getResources().getDrawable(R.drawable.oncar));
                        break;
                    case MotionEvent.ACTION_UP:
                        RelCar.setBackgroundDrawable(getResources().getDrawable(R.drawable.offcar));
                        break;
                }
                return false;
            }
        });
        hornButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As in the unlock click, a checked toggle runs its listener here first, showing
                // offcar and pausing mpLock.
                lockToggle.setChecked(false);
                if (mpUnlock.isPlaying() && mpUnlock != null) mpUnlock.pause();
                if (mpLock.isPlaying() && mpLock != null) mpLock.pause();
                if (mpAlarm.isPlaying() && mpAlarm != null) mpAlarm.pause();
                mpHorn.start();
                mpHorn.setVolume(1.0f, 1.0f);

            }
        });
        alarmButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){

                    case MotionEvent.ACTION_DOWN:
                        RelCar.setBackgroundDrawable(getResources().getDrawable(R.drawable.oncar));
                        break;
                    case MotionEvent.ACTION_UP:
                        RelCar.setBackgroundDrawable(getResources().getDrawable(R.drawable.offcar));
                        break;
                }
                return false;
            }
        });
        alarmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This runs the toggle listener when it was checked, so offcar is set before
                // mpAlarm starts.
                lockToggle.setChecked(false);
                if (mpUnlock.isPlaying() && mpUnlock != null) mpUnlock.pause();
                if (mpHorn.isPlaying() && mpHorn != null) mpHorn.pause();
                if (mpLock.isPlaying() && mpLock != null) mpLock.pause();
                mpAlarm.start();
                mpAlarm.setVolume(1.0f, 1.0f);
            }
        });
    }

    /**
     * Nothing is redone on a size or format change; the running preview continues as is.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int arg2, int arg3) {
    }

    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // If opening throws, the error is printed and the method returns, leaving mCamera null
            // and no preview shown.
            mCamera = Camera.open();
            // Rotating by 90 degrees makes the sensor's landscape image upright on a portrait
            // screen.
            mCamera.setDisplayOrientation(90);
        } catch (RuntimeException e) {
            System.err.println(e);
            return;
        }
        // The parameters are read and written back unchanged, so no camera setting is altered.
        params = mCamera.getParameters();
        mCamera.setParameters(params);
        try {
            // Uses the field holder from onCreate, the same holder this callback receives.
            mCamera.setPreviewDisplay(surfaceHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            System.err.println(e);
        }
    }

    /**
     * Stopping and releasing here frees the camera for other apps once the surface goes away. When
     * surfaceCreated could not open the camera, mCamera is null and the empty catch absorbs the
     * exception.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        } catch (Exception e) {
        }
    }

    /**
     * Pauses the banner, then every playing sound. The catch absorbs any exception from the player
     * calls so that pausing always completes.
     */
    protected void onPause() {
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
        try {
            if (mpUnlock.isPlaying() && mpUnlock != null) mpUnlock.pause();
            if (mpHorn.isPlaying() && mpHorn != null) mpHorn.pause();
            if (mpLock.isPlaying() && mpLock != null) mpLock.pause();
            if (mpAlarm.isPlaying() && mpAlarm != null) mpAlarm.pause();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume the AdView.
        if (mAdView!= null) {
            mAdView.resume();
        }
        // Every resume starts with the toggle off. The change listener fires only if the toggle
        // was checked.
        lockToggle.setChecked(false);
    }

    /**
     * The null checks cover MediaPlayer.create returning null when a sound could not be created. A
     * released player cannot be started again, so this runs only as the activity ends, before
     * super.onDestroy.
     */
    public void onDestroy(){
        if(mAdView!=null)
            mAdView.destroy();
        if (mpUnlock != null) mpUnlock.release();
        if (mpHorn != null) mpHorn.release();
        if (mpLock != null) mpLock.release();
        if (mpAlarm != null) mpAlarm.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity; the sounds are then paused so none keep
        // playing while it closes.
        super.onBackPressed();
        try {
            if (mpUnlock.isPlaying() && mpUnlock != null) mpUnlock.pause();
            if (mpHorn.isPlaying() && mpHorn != null) mpHorn.pause();
            if (mpLock.isPlaying() && mpLock != null) mpLock.pause();
            if (mpAlarm.isPlaying() && mpAlarm != null) mpAlarm.pause();
        } catch (Exception e) { }
    }
    /**
     * Shows only a fully loaded ad; otherwise starts a load so a later turn of the toggle can show
     * it.
     */
    private void showInterstitial() {
        if ((mInterstitialAd != null) && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        else
        {
            loadInterstitial();
        }
    }
    private void loadInterstitial() {
        // Skipping while a load is in flight or an ad is ready avoids duplicate requests, since
        // both onAdClosed and showInterstitial call this.
        if (!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }
}
