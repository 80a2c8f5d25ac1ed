/*
 * Drives the game as a player would, through Play's launch, taps and frames, then checks the
 * result four ways: the panel's private fields read by reflection, the pixels of the last frame,
 * the sounds recorded by Robolectric's SoundPool shadow, and the preferences and interstitial log
 * lines. Each test starts at the menu with a fresh launch whose random source is replaced, so the
 * robots never fire unless a test asks them to. The game moves only as far as the counts passed to
 * play.frames, and the assertions rest on those counts. Names passed to value, array and set must
 * match Panel's declared fields, or getDeclaredField throws.
 */
package com.weltaza.robotinvaders;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Random;

/**
 * The game as Play starts it: what a player does, then the rules that play rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class RobotAvengersTest {
    /**
     * Tap points on Play's 480 by 800 bitmap: START_X, START_Y starts a game from the menu, and
     * FIRE_X on the bottom row BUTTON_Y fires. On the same row, 60 steers left, 160 steers right
     * and 250 opens the settings.
     */
    private static final int START_X = 240, START_Y = 500, FIRE_X = 400, BUTTON_Y = 740;
    private final Play play = new Play();
    private RobotAvengers.Panel panel;

    @Before
    public void launch() {
        play.launch();
        panel = play.panel;
        // The random source is replaced after launch, so the one frame drawn there used the real
        // one.
        robotTenFires(false);
    }

    /** The robots fire only when robot 10, right above the ship, is made to, at every chance. */
    private void robotTenFires(boolean fires) {
        panel.rand = new Random() {
            @Override
            public int nextInt(int bound) {
                // Only nextInt(int) is overridden, and other Random methods keep their normal
                // output. A bound of 27, one per robot, always yields 10; every other bound yields
                // 0 when firing is wanted and its highest value, bound - 1, otherwise.
                return bound == 27 ? 10 : fires ? 0 : bound - 1;
            }
        };
    }

    private void tap(int x, int y) {
        // Down and up are sent with no frame between, so the touch handler alone deals with the
        // tap before the next frame is drawn.
        play.touch(ACTION_DOWN, x, y);
        play.touch(ACTION_UP, x, y);
    }

    /** A second finger, pointer 1, goes down or up at x,y while the first stays on RIGHT. */
    private void secondFinger(int action, int x, int y) {
        MotionEvent.PointerCoords first = new MotionEvent.PointerCoords();
        MotionEvent.PointerCoords second = new MotionEvent.PointerCoords();
        first.x = 160;
        first.y = BUTTON_Y;
        second.x = x;
        second.y = y;
        // The action carries pointer index 1 in its index bits, so the pointer going down or up is
        // the second one, id 1. The arguments after the coordinates are meta state 0, precision 1
        // by 1, and device, edge flags, source and flags all 0.
        panel.onTouchEvent(MotionEvent.obtain(0, 0, action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2,
                new int[]{0, 1}, new MotionEvent.PointerCoords[]{first, second}, 0, 1, 1, 0, 0, 0, 0));
    }

    private Field field(String name) throws Exception {
        // getDeclaredField sees only fields declared on Panel itself, and setAccessible lets the
        // private ones be read and written.
        Field field = RobotAvengers.Panel.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private int value(String name) throws Exception {
        return field(name).getInt(panel);
    }

    private int[] array(String name) throws Exception {
        return (int[]) field(name).get(panel);
    }

    private void set(String name, int value) throws Exception {
        // The tests use this to put score, lives, level or enemy_left just short of a threshold
        // rather than playing up to it.
        field(name).setInt(panel, value);
    }

    private void playUntilGameOver() throws Exception {
        robotTenFires(true);
        // Stops when game_status leaves 1, or after 2000 frames so a game that never ends cannot
        // hang the test.
        for (int frame = 0; frame < 2000 && value("game_status") == 1; frame++) {
            play.frames(1);
        }
    }

    /** Whether the last frame has a pixel of this colour in the box. */
    private boolean drawn(int color, int left, int top, int right, int bottom) {
        // Right and bottom are excluded. Only an exact ARGB match counts, so blended edges of text
        // are missed, and a match shows only that something of that colour was drawn in the box.
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                if (play.screen.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean played(int sound) {
        // True if the resource was played since the pool was made or last cleared.
        return shadowOf(panel.soundPool).wasResourcePlayed(sound);
    }

    private SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(RobotAvengers.Panel.PREFS_NAME, Context.MODE_PRIVATE);
    }

    private int interstitialsShown() {
        // InterstitialAd.show logs exactly one line under this tag per call, and ShadowLog keeps
        // them for the whole test.
        return ShadowLog.getLogsForTag("InterstitialAd").size();
    }

    @Test
    public void launchShowsTheMenuFullScreenWithTheBanner() {
        RobotAvengers game = play.controller.get();
        assertTrue(game.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(game.rl, ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(panel, game.rl.getChildAt(0));
        assertTrue(game.rl.getChildAt(1) instanceof AdView);
        // Score, High Score, PAUSE GAME in red; GAME OVER, the three counts, Start, Settings in white
        int[][] texts = {{10, 100}, {160, 100}, {330, 100}, {150, 400}, {100, 460}, {100, 500}, {100, 540},
                {199, 600}, {190, 760}};
        // The first three entries must be red and the rest white. Each box covers the 15 points
        // above its y, where text drawn on that baseline lies.
        for (int i = 0; i < texts.length; i++) {
            int color = i < 3 ? Color.RED : Color.WHITE;
            assertTrue("text " + i, drawn(color, texts[i][0], texts[i][1] - 15, texts[i][0] + 40, texts[i][1]));
        }
    }

    @Test
    public void startBeginsLevelOneWithTheFormationInPlace() throws Exception {
        // While the test holds panel.holder, the tap on the other thread does not start a game
        // within 500 ms. This shows touch handling takes the same lock as a frame, and once the
        // lock is released the tap completes.
        Thread touch = new Thread(() -> tap(START_X, START_Y));
        synchronized (panel.holder) {   // as the draw thread holds it for a frame
            touch.start();
            touch.join(500);
            assertEquals(0, value("game_status"));
        }
        touch.join();
        play.frames(1);
        assertEquals(1, value("game_status"));
        assertEquals(1, value("level"));
        assertEquals(3, value("lives"));
        assertEquals(0, value("score"));
        for (int robot = 0; robot < 27; robot++) {
            assertEquals(array("to_x")[robot], array("robotx")[robot]);
            assertEquals(array("to_y")[robot], array("roboty")[robot]);
            assertEquals(0, array("robot_state")[robot]);
        }
        assertTrue(played(R.raw.letsrock));
    }

    @Test
    public void buttonsSteerTheShipUntilTheirFingerLifts() throws Exception {
        tap(START_X, START_Y);
        // Held on the left button for 10 frames, the ship reaches x 190, and then the right button
        // moves it to 220. A second finger going down and up on fire must not end the first
        // finger's press, so 100 more frames take the ship to 421. After that, 200 frames on the
        // left button take it to 1, and lifting the finger leaves it there.
        play.touch(ACTION_DOWN, 60, BUTTON_Y);
        play.frames(10);
        assertEquals(190, value("blasterx"));
        play.touch(ACTION_MOVE, 160, BUTTON_Y);
        play.frames(10);
        assertEquals(220, value("blasterx"));
        secondFinger(ACTION_POINTER_DOWN, FIRE_X, BUTTON_Y);
        secondFinger(ACTION_POINTER_UP, FIRE_X, BUTTON_Y);
        play.frames(100);
        assertEquals(421, value("blasterx"));
        play.touch(ACTION_MOVE, 60, BUTTON_Y);
        play.frames(200);
        assertEquals(1, value("blasterx"));
        play.touch(ACTION_UP, 60, BUTTON_Y);
        play.frames(1);
        assertEquals(1, value("blasterx"));
    }

    @Test
    public void aShotClimbsAndDestroysTheRobotItReaches() throws Exception {
        tap(START_X, START_Y);
        tap(FIRE_X, BUTTON_Y);
        play.frames(1);
        // After one frame the shot is at 232, 608. Twenty-four frames later it has destroyed robot
        // 16, leaving 26 robots and a score of 60.
        assertEquals(232, array("bombx")[0]);
        assertEquals(608, array("bomby")[0]);
        assertTrue(played(R.raw.laser));
        play.frames(24);
        assertNotEquals(0, array("robot_state")[16]);
        assertEquals(26, value("enemy_left"));
        assertEquals(60, value("score"));
        assertEquals(1, value("hit_count"));
        assertTrue(played(R.raw.explode1));
    }

    @Test
    public void noNewShotWhileOneIsNearTheShip() throws Exception {
        tap(START_X, START_Y);
        tap(FIRE_X, BUTTON_Y);
        play.frames(1);
        // This tap comes one frame after the first shot and adds none. After 16 more frames a tap
        // fires, so shot_count reaches 2.
        tap(FIRE_X, BUTTON_Y);
        play.frames(16);
        assertEquals(1, value("shot_count"));
        tap(FIRE_X, BUTTON_Y);
        play.frames(1);
        assertEquals(2, value("shot_count"));
    }

    @Test
    public void every6000PointsGiveALifeUpToFour() throws Exception {
        tap(START_X, START_Y);
        set("score", 5940);
        // A score of 5940 plus one 60-point hit makes 6000, which gives a fourth life. From 11940
        // the hit makes 12000, but lives stay at 4.
        tap(FIRE_X, BUTTON_Y);
        play.frames(25);
        assertEquals(4, value("lives"));
        assertTrue(played(R.raw.extra));
        set("score", 11940);
        tap(FIRE_X, BUTTON_Y);
        play.frames(32);
        assertEquals(12000, value("score"));
        assertEquals(4, value("lives"));
    }

    @Test
    public void boltsCostLivesUntilTheGameIsOver() throws Exception {
        robotTenFires(true);
        tap(START_X, START_Y);
        play.frames(1);
        int bolt = array("enemy_bomby")[0];
        play.frames(1);
        // At level 1 robot 10's bolt falls 3 points a frame. The level-two test expects 4.
        assertEquals(bolt + 3, array("enemy_bomby")[0]);
        assertTrue(played(R.raw.zap));
        play.frames(160);
        tap(FIRE_X, BUTTON_Y);
        play.frames(10);
        assertEquals(2, value("lives"));
        // After 160 frames a bolt has cost a life, and bombx[0] is still -100 even though fire was
        // tapped 10 frames earlier.
        assertEquals(-100, array("bombx")[0]);
        assertTrue(played(R.raw.blaster_hit));
        playUntilGameOver();
        assertEquals(0, value("lives"));
        assertEquals(0, value("game_status"));
        assertTrue(drawn(Color.WHITE, 150, 380, 330, 400));
    }

    @Test
    public void theLastRobotRaisesTheLevel() throws Exception {
        tap(START_X, START_Y);
        // A level-one backdrop pixel, kept to compare with after the level changes.
        int backdrop = play.screen.getPixel(5, 795);
        set("enemy_left", 1);
        tap(FIRE_X, BUTTON_Y);
        play.frames(25);
        // Destroying the last robot moves to level 2 within 25 frames and draws white text
        // mid-screen. By 115 frames later all 27 robots are back, robot 16 included, in pattern 2
        // on a different backdrop.
        assertEquals(2, value("level"));
        assertTrue(drawn(Color.WHITE, 200, 380, 290, 400));
        play.frames(115);
        assertEquals(27, value("enemy_left"));
        assertEquals(0, array("robot_state")[16]);
        assertEquals(2, value("pattern"));
        assertNotEquals(backdrop, play.screen.getPixel(5, 795));
        assertNotEquals(play.screen.getPixel(185, 730), play.screen.getPixel(185, 710));
        robotTenFires(true);
        play.frames(1);
        int bolt = array("enemy_bomby")[0];
        play.frames(1);
        assertEquals(bolt + 4, array("enemy_bomby")[0]);
    }

    @Test
    public void fromLevelSevenAPatternIsPicked() throws Exception {
        tap(START_X, START_Y);
        set("level", 6);
        set("enemy_left", 1);
        tap(FIRE_X, BUTTON_Y);
        play.frames(140);
        assertEquals(7, value("level"));
        // Only the range 1 to 6 is checked, because the pick goes through the replaced Random.
        assertTrue(value("pattern") >= 1 && value("pattern") <= 6);
    }

    @Test
    public void pauseFreezesRobotsAndShots() throws Exception {
        tap(START_X, START_Y);
        // The robots have had 105 frames, and a shot is in flight, so without a pause the next
        // frames would differ. A tap at 400, 100 freezes the picture and draws white text
        // mid-screen, and a second tap there clears it.
        play.frames(105);
        tap(FIRE_X, BUTTON_Y);
        play.frames(2);
        tap(400, 100);
        play.frames(1);
        Bitmap paused = play.screen.copy(Bitmap.Config.ARGB_8888, false);
        play.frames(5);
        assertTrue(paused.sameAs(play.screen));
        assertTrue(drawn(Color.WHITE, 150, 525, 350, 550));
        tap(400, 100);
        play.frames(1);
        assertFalse(drawn(Color.WHITE, 150, 525, 350, 550));
        assertFalse(paused.sameAs(play.screen));
    }

    @Test
    public void aNewHighScoreShowsAndIsSaved() throws Exception {
        tap(START_X, START_Y);
        tap(FIRE_X, BUTTON_Y);
        play.frames(25);
        assertEquals(60, MyApp.hiscore);
        set("lives", 1);
        playUntilGameOver();
        assertTrue(drawn(Color.WHITE, 127, 705, 300, 723));
        assertEquals(60, preferences().getInt("hs", 0));
        // Clearing the field between pause and resume shows that resume reloads the high score
        // from the preferences.
        play.controller.pause();
        MyApp.hiscore = 0;
        play.controller.resume();
        assertEquals(60, MyApp.hiscore);
        tap(START_X, START_Y);
        set("score", 60);
        tap(FIRE_X, BUTTON_Y);
        play.frames(25);
        // The second game starts at 60, and one hit makes 120. A pause writes it and the resume
        // reads it back.
        play.controller.pause().resume();
        assertEquals(120, MyApp.hiscore);
    }

    @Test
    public void settingsChangeWhatTheGameDoesAndAreKept() throws Exception {
        tap(250, BUTTON_Y);
        Intent next = shadowOf(play.controller.get()).getNextStartedActivity();
        assertEquals(settings.class.getName(), next.getComponent().getClassName());
        // The settings activity is built from the Intent the game recorded, as if the system had
        // started it.
        settings screen = Robolectric.buildActivity(settings.class, next).setup().get();
        CheckBox back = screen.findViewById(R.id.back);
        CheckBox rock = screen.findViewById(R.id.rock);
        assertTrue(back.isChecked() && rock.isChecked());
        back.performClick();
        rock.performClick();
        assertTrue(MyApp.soundOn);
        assertFalse(MyApp.backOn);
        assertFalse(MyApp.rockOn);
        tap(START_X, START_Y);
        play.frames(1);
        // With rock and backdrops off, a new game plays no "let's rock" and draws a black corner.
        assertFalse(played(R.raw.letsrock));
        assertEquals(Color.BLACK, play.screen.getPixel(5, 795));
        play.controller.pause();
        // The field is set to true only so the fresh launch can show it reads false from what the
        // pause saved.
        MyApp.backOn = true;
        new Play().launch();
        assertFalse(MyApp.backOn);
        assertFalse(MyApp.rockOn);
    }

    @Test
    public void soundsPlayOnlyWithSoundOn() throws Exception {
        tap(START_X, START_Y);
        tap(FIRE_X, BUTTON_Y);
        play.frames(25);
        assertTrue(played(R.raw.letsrock) && played(R.raw.laser) && played(R.raw.explode1));
        // With the record cleared and sound off, the second hit still scores, bringing the total
        // to 120, but plays neither sound.
        shadowOf(panel.soundPool).clearPlayed();
        MyApp.soundOn = false;
        tap(FIRE_X, BUTTON_Y);
        play.frames(32);
        assertEquals(120, value("score"));
        assertFalse(played(R.raw.laser) || played(R.raw.explode1));
    }

    @Test
    public void interstitialsShowOnBackSettingsAndAfterAGame() throws Exception {
        RobotAvengers game = play.controller.get();
        assertEquals(View.VISIBLE, game.rl.getChildAt(1).getVisibility());
        tap(250, BUTTON_Y);
        // Opening settings shows one interstitial. After game over none shows within 150 frames,
        // one shows in the next 100, and no more in the 200 after. The back key shows a third and
        // finishes the activity.
        assertEquals(1, interstitialsShown());
        tap(START_X, START_Y);
        tap(FIRE_X, BUTTON_Y);
        set("lives", 1);
        playUntilGameOver();
        play.frames(150);
        assertEquals(1, interstitialsShown());
        play.frames(100);
        assertEquals(2, interstitialsShown());
        play.frames(200);
        assertEquals(2, interstitialsShown());
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(3, interstitialsShown());
        assertTrue(game.isFinishing());
    }

    @Test
    public void resumeStartsTheMenuAndPauseSavesAndStops() throws Exception {
        Thread thread = (Thread) field("_thread").get(panel);
        assertTrue(panel.running);
        assertNotEquals(Thread.State.NEW, thread.getState());
        tap(START_X, START_Y);
        MyApp.soundOn = false;
        play.controller.pause();
        // The high score is planted while the game is paused, so the resume must load this value.
        preferences().edit().putInt("hs", 500).commit();
        assertFalse(panel.running);
        assertFalse(thread.isAlive());
        assertFalse(preferences().getBoolean("sound", true));
        play.controller.resume();
        assertEquals(500, MyApp.hiscore);
        assertEquals(0, value("game_status"));
        final boolean[] released = {false};
        Field ad = RobotAvengers.class.getDeclaredField("ad");
        ad.setAccessible(true);
        // The private banner is swapped for one that records destroy, which shows that destroying
        // the activity destroys the banner.
        ad.set(play.controller.get(), new AdView(play.controller.get()) {
            @Override
            public void destroy() {
                released[0] = true;
            }
        });
        play.controller.pause().stop().destroy();
        assertTrue(released[0]);
    }
}
