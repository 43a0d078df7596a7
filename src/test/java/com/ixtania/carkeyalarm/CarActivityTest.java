/*
 * Drives CarActivity under Robolectric as a user of the car remote would: launched from the
 * package's launcher intent, then pressed through its lock toggle, its buttons, its camera
 * surface, the interstitial dialog and its lifecycle. Each test reads the results from shadows of
 * the players the activity created, the root layout's background, the camera and the latest
 * dialog. DeviceCamera and the player listener are static Robolectric hooks, so launch resets them
 * before every test.
 */
package com.ixtania.carkeyalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/**
 * Registering DeviceCamera makes every Camera.open() the activity calls go through the shadow
 * below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CarActivityTest.DeviceCamera.class)
public class CarActivityTest {

    /** The device's camera: keeps the one the app opened, or refuses while it is in use. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * Static, so it outlives a test; inUse mimics a camera held elsewhere, and opened stays
         * null until open() succeeds.
         */
        static boolean inUse;
        static Camera opened;

        @Implementation
        protected static Camera open() {
            // The throw comes before the assignment, so a refused open leaves opened at null,
            // which aCameraInUseLeavesNoPreviewAndNoCrash checks.
            if (inUse) throw new RuntimeException("Fail to connect to camera service");
            return opened = ShadowCamera.open();
        }
    }

    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private ActivityController<CarActivity> controller;
    private CarActivity activity;

    @Before
    public void launch() {
        DeviceCamera.inUse = false;
        DeviceCamera.opened = null;
        // Gives every source a 1000 ms duration and no preparation delay, so the activity's
        // players can reach PREPARED for any resource.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
        // Set before setup() so every player made during onCreate is recorded, in creation order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Intent start = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ixtania.carkeyalarm");
        // Guards that the launcher entry really is CarActivity before it is built from that
        // intent.
        assertEquals(CarActivity.class.getName(), start.getComponent().getClassName());
        // setup() runs create, start, resume and the first layout, so the players and views exist
        // before a test begins.
        controller = Robolectric.buildActivity(CarActivity.class, start).setup();
        activity = controller.get();
    }

    private ShadowMediaPlayer player(int resId) {
        // Returns the first recorded player with that raw resource, failing the test if the
        // activity never made one.
        for (ShadowMediaPlayer player : players) if (player.getSourceResId() == resId) return player;
        throw new AssertionError("no player for " + resId);
    }

    private State sound(int resId) {
        return player(resId).getState();
    }

    private int background() {
        // The root layout's background is the remote's lit or unlit picture, told apart by the
        // drawable resource it came from.
        return shadowOf(activity.findViewById(R.id.Relcar).getBackground()).getCreatedFromResId();
    }

    private ToggleButton lock() {
        return activity.findViewById(R.id.coi1);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** Presses and releases a button as a finger would, then lets its click run. */
    private void tap(int id) {
        View button = activity.findViewById(id);
        // The background must switch to oncar on press and back to offcar on release; the click
        // itself is posted on release, so idle() runs it.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(R.drawable.oncar, background());
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(R.drawable.offcar, background());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void surface(boolean created) {
        SurfaceView view = activity.findViewById(R.id.surfaceView);
        // The fake holder never makes a real surface, so the activity's registered callbacks are
        // called by hand.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            if (created) callback.surfaceCreated(view.getHolder()); else callback.surfaceDestroyed(view.getHolder());
        }
    }

    @Test
    public void startOpensTheRemoteScreenWithItsSoundsAndBanner() {
        assertFalse(lock().isChecked());
        AdView banner = activity.findViewById(R.id.ad_view);
        assertTrue(banner.getAdRequest().getTestDevices().contains(AdRequest.DEVICE_ID_EMULATOR));
        for (int resId : new int[] {R.raw.lock, R.raw.unlock, R.raw.horn, R.raw.circle_2x}) {
            assertEquals(State.PREPARED, sound(resId));
        }
    }

    @Test
    public void lockPlaysOverTheOtherSoundsAndIsPausedWhenOff() {
        // Starting the horn first shows that turning the lock on pauses a sound already playing.
        tap(R.id.coi3);
        lock().performClick();
        assertEquals(R.drawable.oncar, background());
        assertEquals(State.PAUSED, sound(R.raw.horn));
        assertEquals(State.STARTED, sound(R.raw.lock));
        assertNull("unlockClicks is 1: no ad", ShadowDialog.getLatestDialog());

        // A second click turns the lock off, dropping the background and pausing the lock sound.
        lock().performClick();
        assertEquals(R.drawable.offcar, background());
        assertEquals(State.PAUSED, sound(R.raw.lock));
    }

    @Test
    public void unlockTurnsTheLockOffAndPlaysTheUnlockSound() {
        lock().performClick();
        tap(R.id.coi2);
        assertFalse(lock().isChecked());
        assertEquals(State.PAUSED, sound(R.raw.lock));
        assertEquals(State.STARTED, sound(R.raw.unlock));
    }

    @Test
    public void hornPausesTheOtherSoundsAndPlaysTheHorn() {
        tap(R.id.coi2);
        tap(R.id.coi3);
        assertEquals(State.PAUSED, sound(R.raw.unlock));
        assertEquals(State.STARTED, sound(R.raw.horn));
    }

    @Test
    public void alarmPausesTheOtherSoundsAndPlaysTheAlarm() {
        tap(R.id.coi3);
        tap(R.id.coi4);
        assertEquals(State.PAUSED, sound(R.raw.horn));
        assertEquals(State.STARTED, sound(R.raw.circle_2x));
    }

    @Test
    public void aPausedSoundResumesWhereItStopped() {
        // Plain clicks skip tap's background checks. The horn plays for 300 ms of clock, the alarm
        // pauses it there, and the third click must resume it from 300, not 0.
        click(R.id.coi3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        click(R.id.coi4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        click(R.id.coi3);
        assertEquals(300, player(R.raw.horn).getCurrentPositionRaw());
    }

    @Test
    public void cameraPreviewsOnTheSurfaceUntilItGoes() {
        surface(true);
        ShadowCamera camera = shadowOf(DeviceCamera.opened);
        assertEquals(90, camera.getDisplayOrientation());
        // The preview must run on the activity's own holder, rotated 90 degrees.
        assertSame(((SurfaceView) activity.findViewById(R.id.surfaceView)).getHolder(), camera.getPreviewDisplay());
        assertTrue(camera.isPreviewing());

        surface(false);
        assertFalse(camera.isPreviewing());
        assertTrue(camera.isReleased());
    }

    @Test
    public void aCameraInUseLeavesNoPreviewAndNoCrash() {
        // With open() refusing, the test passes only if the activity survives both callbacks
        // without a camera.
        DeviceCamera.inUse = true;
        surface(true);
        surface(false);
        assertNull(DeviceCamera.opened);
    }

    @Test
    public void everyThirdCountShowsALoadedAdElseMakesSureOfALoadAndACloseLoadsTheNext() {
        // Two unlock clicks and then the lock click below bring the count to where a preloaded ad
        // is shown.
        click(R.id.coi2);
        click(R.id.coi2);
        Dialog preloaded = lockOnAgain();
        assertTrue(preloaded.isShowing());
        // Showing used the ad up, so the next lock-on finds nothing loaded, shows no new dialog
        // and only leaves a load going.
        assertSame("used up, so only a load", preloaded, lockOnAgain());
        // Running the looper finishes that load, so the following lock-on shows a fresh dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog next = lockOnAgain();
        assertNotSame(preloaded, next);

        // Dismissing fires onAdClosed; after idling, the activity has a new ad ready for the next
        // lock-on.
        next.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(next, lockOnAgain());
    }

    private Dialog lockOnAgain() {
        // Unchecking first makes each performClick turn the lock on rather than off.
        lock().setChecked(false);
        lock().performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void pauseResumeBackAndDestroy() {
        AdView banner = activity.findViewById(R.id.ad_view);
        lock().performClick();
        // Pausing the activity must pause the playing lock sound and the banner.
        controller.pause();
        assertEquals(State.PAUSED, sound(R.raw.lock));
        assertTrue(banner.isPaused());

        controller.resume();
        assertFalse(banner.isPaused());
        // After resume the lock is off and the remote is unlit again.
        assertFalse(lock().isChecked());
        assertEquals(R.drawable.offcar, background());

        click(R.id.coi3);
        // Back finishes the activity and pauses the horn that was playing.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(State.PAUSED, sound(R.raw.horn));

        controller.pause().stop().destroy();
        assertTrue(banner.isDestroyed());
        // Destroying must release every player the activity created, leaving each in END.
        for (ShadowMediaPlayer player : players) assertEquals(State.END, player.getState());
    }
}
