/*
 * Runs a fullscreen shooting game in which a ship at the bottom fires upward at 27 moving robots
 * while they drop bolts on it, with an ad banner over the game and an interstitial shown at times.
 * The activity builds a layout holding the game panel and the banner, and passes its lifecycle on
 * to the panel. onResume calls Panel.resume, which starts a drawing thread, and onPause calls
 * Panel.pause, which saves settings and the high score and waits for that thread to end. The
 * thread calls onDraw over and over; each call advances all game state one frame and paints it
 * into a fixed 480 by 800 bitmap, which is then stretched onto the screen. Touch events arrive on
 * the UI thread, are scaled into the same 480 by 800 space, and change the shared state under the
 * same lock the thread holds while drawing.
 */
package com.weltaza.robotinvaders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

/**
 * Hosts the game panel and both ad views, and passes the Android lifecycle calls on to the panel,
 * so its drawing thread runs only between onResume and onPause.
 */
public class RobotAvengers extends Activity {

    private Panel _panel;
    private AdView ad;
    RelativeLayout rl;
    MyApp myapp;
    /**
     * Reloaded from its own close listener, so after each showing a fresh ad starts loading and
     * isLoaded can become true again for the next showInterstitial call.
     */
    private InterstitialAd interstitial;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);   // make the window fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The panel is added first, so the banner added after it is drawn on top of the game.
        _panel = new Panel(this);                  // initialise the panel
        rl = new RelativeLayout(this);
        rl.addView(_panel);                     // add the _panel to the relative lay out

// add the admob adView
        ad = new AdView(this);                  // initialse the ad
        ad.setAdSize(AdSize.SMART_BANNER);
        ad.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        ad.loadAd(adRequest);
        // The banner gets no layout rules, so the RelativeLayout places it at its top-left corner,
        // over the game image.
        rl.addView(ad);

// Prepare the Interstitial Ad
        interstitial = new InterstitialAd(this);

        interstitial.setAdUnitId("ca-app-pub-0000000000000000/1111111111");

// Create ad listener to reload the interstitial ad when it is closed
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                AdRequest adRequest = new AdRequest.Builder().build();
                RobotAvengers.this.interstitial.loadAd(adRequest);

            }
        });
        interstitial.loadAd(new AdRequest.Builder().build());

// make the ad visible only once the advert has finished loading
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                RobotAvengers.this.ad.setVisibility(View.GONE);
                RobotAvengers.this.ad.setVisibility(View.VISIBLE);
            }
        });
        setContentView(rl);       // instead of just setting the _panel we set the relative layout
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ad != null) {
            ad.resume();
        }
        // Panel.resume starts a new drawing thread and returns the game to the menu with level 1
        // and 3 lives, so leaving and coming back to the activity ends any game in progress.
        _panel.resume();

    }
    @Override
    public void onBackPressed() {
        // The interstitial is shown, if one is loaded, before the default back handling finishes
        // the activity.
        showInterstitial();
        super.onBackPressed();
    }

    /**
     * Posts to the UI thread because onDraw calls this from the game thread, and ad views belong
     * on the UI thread; touch handling and onBackPressed call it from the UI thread as well.
     */
    private void showInterstitial() {
        // Show the ad if it's ready.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        ad.pause();
        // Panel.pause saves the three option flags and the high score, then blocks until the
        // drawing thread has finished its current frame and exited.
        _panel.pause();
   }

    @Override
    public void onDestroy() {
        if (ad != null) {
            ad.destroy();
        }
        // The drawing thread was already stopped in onPause, which Android calls before onDestroy,
        // so no frame can play a sound on the released pool.
        _panel.soundPool.release();
        super.onDestroy();
    }


    /**
     * Owns all game state and runs it on its own thread. Each pass of run draws exactly one frame
     * through onDraw, and every timer in the game (movement delays, explosion stages, level
     * banner, ad delay) is counted in frames, not time. The SurfaceHolder callbacks are left
     * empty, so the thread checks on every pass whether the surface is valid.
     */
    class Panel extends SurfaceView implements Runnable, SurfaceHolder.Callback {
        /**
         * Written by the UI thread in resume and pause and read by the game thread in its loop
         * condition; volatile makes the false set in pause visible to that loop, so join can
         * return.
         */
        volatile boolean running = false;
        private Thread _thread;



        private Paint paint = new Paint();
        private Rect fromrec = new Rect();
        private Rect torec = new Rect();
        private int bomb_speed;
        /**
         * Frames since the robots were last given targets. move_robots runs once this exceeds 100
         * and the robots have settled, and patterns preset it (for example to -200) to lengthen
         * the wait. It also paces the ship explosion, which advances on frames where count is a
         * multiple of 9.
         */
        private int count = 0;
        /**
         * Draws into frame1. Every drawing call in onDraw goes here rather than to the surface
         * canvas, which only receives the finished frame.
         */
        private Canvas canvas1;
        Matrix matrix = new Matrix();

        private Bitmap backdrop1 = BitmapFactory.decodeResource(getResources(), R.drawable.night1);
        private Bitmap backdrop2 = BitmapFactory.decodeResource(getResources(), R.drawable.night2);
        private Bitmap backdrop3 = BitmapFactory.decodeResource(getResources(), R.drawable.night3);
        private Bitmap robot1 = BitmapFactory.decodeResource(getResources(), R.drawable.robot1);
        private Bitmap enemy_bomb = BitmapFactory.decodeResource(getResources(), R.drawable.robot_bolt);
        private Bitmap blaster = BitmapFactory.decodeResource(getResources(), R.drawable.robot_blue);
        private Bitmap blastersmall;
        private Bitmap bomb;
        private Bitmap left;
        private Bitmap right;
        private Bitmap fire;
        private Bitmap flag;
        private Bitmap flag2;
        private Bitmap life;
        private Bitmap explode1;
        private Bitmap explode2;
        private Bitmap explode3;
        private Bitmap explode4;
        private Bitmap explode5;
        private int tmpx;
        private int tmpy;
        private int tmpstate;
        private int speed;
        private int dir;
        /**
         * Ship x in the 480-wide game space; steering keeps it between about 2 and 420, moving 3
         * pixels per frame.
         */
        private int blasterx = 225;
        /**
         * Robots still alive in this level; reaching zero starts the next level. Pattern 5 sets it
         * to 26 because it hides robot 26.
         */
        private int enemy_left;
        /**
         * Player shots, one per slot; bomby 0 marks a free slot. The game loops use slots 0 to 8,
         * and x -100 parks a shot outside every robot's hit box.
         */
        private int[] bombx;
        private int[] bomby;
        /**
         * Robot bolts, one per slot; a y below 1 marks a free slot. -100 is used for y when a bolt
         * leaves the bottom, and for x to keep a bolt from hitting the ship again.
         */
        private int[] enemy_bombx;
        private int[] enemy_bomby;
        /**
         * Current robot positions for indexes 0 to 26. After reset_robots, indexes 0-8, 9-17 and
         * 18-26 form the left, middle and right 3 by 3 blocks.
         */
        private int[] robotx;
        private int[] roboty;
        /**
         * Per-robot state: 0 is alive and hittable, 1 to 6 are explosion frames advanced one per
         * frame, 7 and above are dead and not drawn, and 99 and above are also skipped by
         * movement. Only indexes 0 to 26 are used.
         */
        private int[] robot_state = new int[50];
        public static final String PREFS_NAME = "subattack";
        /**
         * 0 is the menu or game over screen, 1 is playing and 9 is paused. Pausing freezes robots,
         * shots and bolts, but frames keep being drawn.
         */
        private int game_status;
        private int end_game_delay;
        private int score;
        /**
         * 0 while the ship is intact. A bolt hit sets it to 1, and it then steps up to 16 before
         * returning to 0; while it is non-zero the ship cannot move or fire, and no new bolts are
         * launched.
         */
        private int playerhit;
        private int robothit;
        private int robotfire;
        private int blaster_hit;
        /**
         * Set by a fire press and used up by the first free slot in the next onDraw, so the shot
         * is launched by the game thread rather than by the touch handler.
         */
        private int newbomb;
        private int level;
        private int lives;
        private int main_loop;
        private int loop_a;
        private int loopb;
        private int loopc;
        private int tmp_pointerId;
        private int tmp_robot;
        /**
         * 1 when no robot moved in the last frame. onDraw reads it before recomputing it, so the
         * move_robots check sees the previous frame's result.
         */
        private int robots_inplace;

        /**
         * pattern picks a movement routine in move_robots and step is the position within that
         * routine. reset_robots sets both to 0, which makes move_robots do nothing.
         */
        private int pattern;
        private int step;
        private int maxBits;
        private int nextBit;
        Random rand;
        /**
         * blaster_dir is -3, 0 or 3 pixels per frame. blaster_pointerId is the finger that is
         * steering, or -1, so only lifting that finger stops the ship.
         */
        private int blaster_dir;
        private int blaster_pointerId;
        private int action;
        private int pointerIndex;
        private int pointerId;
        private int pointerCount;
        private int tempX;
        private int tempY;
        /**
         * Target positions. Each frame the robots step toward these, so move_robots moves robots
         * by changing targets, or makes them jump by writing robotx and roboty directly.
         */
        private int to_x[];
        private int to_y[];
        /**
         * Maximum pixels per frame a robot moves toward its target on each axis: 5 horizontally
         * and 2 vertically.
         */
        private int speedx;
        private int speedy;
        /**
         * Frames spent on the game over screen; the interstitial is requested once, when this
         * reaches exactly 200, provided at least one shot was fired.
         */
        private int interstitial_delay;
        /**
         * Countdown for the level banner: set to 1000 on level up and decremented in each of the 9
         * passes of the shot loop, so the banner shows for about 112 frames.
         */
        private int new_level;
        private int shot_count;
        private int hit_count;
        SurfaceHolder holder;
        /**
         * Fixed 480 by 800 RGB_565 frame. All game coordinates, hit boxes and touch regions are in
         * this space.
         */
        private  Bitmap frame1;
        /**
         * Screen-to-game ratios. On a screen 1080 pixels wide, scaleX is 480/1080 ≈ 0.444, so a
         * touch at screen x 540 maps to game x 240.
         */
        float scaleX;
        float scaleY;
        /**
         * Sound IDs returned by SoundPool.load for the effects played in onDraw and reset_robots.
         */
        private int rocket;
        private int extra;
        private int zap;
        private int letsrock;
        SoundPool soundPool;

        /**
         * Loads every bitmap and sound, reads the saved options, and sets up the fixed frame and
         * its scaling; resume later puts the game itself in a startable state.
         */
        public Panel(Context context) {
            super(context);
            robotx = new int[36];
            to_x = new int[36];

            // Only indexes 0 to 26 are robots, and resume rewrites those through reset_robots and
            // reset_tos before the thread starts, so these starting values are never drawn.
            // Indexes 27 to 35 are spare; pattern 5 writes index 27 when it shifts targets along
            // the line.
            robotx[1] = 40;  // position robots
            robotx[2] = 80;
            robotx[4] = 40;
            robotx[5] = 80;
            robotx[7] = 40;
            robotx[8] = 80;
            robotx[9] = 120;
            robotx[10] = 160;
            robotx[11] = 200;
            robotx[12] = 120;
            robotx[13] = 160;
            robotx[14] = 200;
            robotx[15] = 120;
            robotx[16] = 160;
            robotx[17] = 200;
            robotx[18] = 120;
            robotx[19] = 160;
            robotx[20] = 200;
            robotx[21] = 120;
            robotx[22] = 160;
            robotx[23] = 200;
            robotx[24] = 120;
            robotx[25] = 160;
            robotx[26] = 200;
            robotx[27] = 240;
            robotx[28] = 280;
            robotx[29] = 320;
            robotx[30] = 240;
            robotx[31] = 280;
            robotx[32] = 320;
            robotx[33] = 240;
            robotx[34] = 280;
            robotx[35] = 320;


            roboty = new int[]{ 150,150,150,200,200,200,250,250,250,
                                120,120,120,170,170,170,220,220,220,
                                300,350,400,300,350,400,300,350,400,
                                120,170,220,120,170,220,120,170,220
            };
            to_x[1] = 40;  // position robots
            to_x[2] = 80;
            to_x[4] = 40;
            to_x[5] = 80;
            to_x[7] = 40;
            to_x[8] = 80;
            to_x[9] = 120;
            to_x[10] = 160;
            to_x[11] = 200;
            to_x[12] = 120;
            to_x[13] = 160;
            to_x[14] = 200;
            to_x[15] = 120;
            to_x[16] = 160;
            to_x[17] = 200;
            to_x[18] = 120;
            to_x[19] = 160;
            to_x[20] = 200;
            to_x[21] = 120;
            to_x[22] = 160;
            to_x[23] = 200;
            to_x[24] = 120;
            to_x[25] = 160;
            to_x[26] = 200;
            to_x[27] = 240;
            to_x[28] = 280;
            to_x[29] = 320;
            to_x[30] = 240;
            to_x[31] = 280;
            to_x[32] = 320;
            to_x[33] = 240;
            to_x[34] = 280;
            to_x[35] = 320;


            to_y = new int[]{ 150,150,150,200,200,200,250,250,250,
                              120,120,120,170,170,170,220,220,220,
                              300,350,400,300,350,400,300,350,400,
                              120,170,220,120,170,220,120,170,220
            };


            blastersmall = BitmapFactory.decodeResource(getResources(), R.drawable.robot_blue);
            speed = 1;
            bomb = BitmapFactory.decodeResource(getResources(), R.drawable.bullet);
            left = BitmapFactory.decodeResource(getResources(), R.drawable.left);
            right = BitmapFactory.decodeResource(getResources(), R.drawable.right);
            fire = BitmapFactory.decodeResource(getResources(), R.drawable.fire);
            flag = BitmapFactory.decodeResource(getResources(), R.drawable.flag);
            life = BitmapFactory.decodeResource(getResources(), R.drawable.life);
            flag2 = BitmapFactory.decodeResource(getResources(), R.drawable.flag2);
            explode1 = BitmapFactory.decodeResource(getResources(), R.drawable.explode1);
            explode2 = BitmapFactory.decodeResource(getResources(), R.drawable.explode2);
            explode3 = BitmapFactory.decodeResource(getResources(), R.drawable.explode3);
            explode4 = BitmapFactory.decodeResource(getResources(), R.drawable.explode4);
            explode5 = BitmapFactory.decodeResource(getResources(), R.drawable.explode5);


            bombx = new int[10];
            bomby = new int[10];
            enemy_bombx = new int[10];
            enemy_bomby = new int[10];

            game_status = 0;
            score = 0;
            playerhit = 0;
            robothit = 0;
            robotfire = 0;
            blaster_hit = 0;
            newbomb = 0;
            lives = 3;
            main_loop = 0;
            loopb = 0;
            loopc = 0;
            robots_inplace = 0;
            maxBits = 15;
            nextBit = 0;
            rand = new Random();
            blaster_dir = 0;
            blaster_pointerId = -1;
            action = 0;
            pointerIndex = 0;
            pointerId = 0;
            pointerCount = 0;
            tempX = 0;
            tempY = 0;
            level = 0;
            enemy_left = 27;
            end_game_delay = 0;
            pattern = 1;
            step = 1;
            speedx = 5;
            speedy = 2;
            new_level = 0;

            shot_count = 0;
            hit_count = 0;
            interstitial_delay = 0;
            frame1 = Bitmap.createBitmap(480, 800, Bitmap.Config.RGB_565);

            // fromrec covers the whole 480 by 800 frame and torec the whole display, so the final
            // drawBitmap stretches the frame to fill the screen without keeping its aspect ratio.
            fromrec.left = 1;
            fromrec.top = 1;
            fromrec.right = frame1.getWidth(); // end point, 1:1 for new blank bitmap,
            fromrec.bottom = frame1.getHeight();

            torec.left = 1;
            torec.top = 1;
            torec.right = getContext().getResources().getDisplayMetrics().widthPixels;
            torec.bottom = getContext().getResources().getDisplayMetrics().heightPixels;

            scaleX = (float)frame1.getWidth() / getContext().getResources().getDisplayMetrics().widthPixels;
            // For example, a display 1920 pixels tall gives scaleY = 800/1920 ≈ 0.417.
            scaleY = (float)frame1.getHeight() / getResources().getDisplayMetrics().heightPixels;


            canvas1 = new Canvas(frame1);

            paint.setStrokeWidth(3);
            paint.setTextSize(30);
            paint.setColor(Color.DKGRAY);

            // The key 'sound' feeds soundOn, 'back' controls the backdrop, and 'auto' feeds
            // rockOn, which gates the voice cue in reset_robots; each defaults to true when
            // missing. pause writes them back.
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

            MyApp.soundOn = settings.getBoolean("sound", true);
            MyApp.backOn = settings.getBoolean("back", true);
            MyApp.rockOn = settings.getBoolean("auto", true);

            paint.setColor(Color.WHITE);


            // Plays up to 5 sounds at once on the music stream, the same stream the activity's
            // volume keys control.
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
            rocket = soundPool.load(context, R.raw.laser, 0);
            extra = soundPool.load(context, R.raw.extra, 0);
            // robothit and blaster_hit now hold sound IDs, replacing the 0 set above; onDraw plays
            // them by these values.
            robothit = soundPool.load(context, R.raw.explode1, 0);
            blaster_hit = soundPool.load(context, R.raw.blaster_hit, 0);
            zap = soundPool.load(context, R.raw.zap, 0);
            letsrock = soundPool.load(context, R.raw.letsrock, 0);

            holder = getHolder();
            // resume replaces this thread before starting one, because a Java Thread can only be
            // started once and each resume needs a new one.
            _thread = new Thread(this);
            setFocusable(true);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }

        /**
         * Draws one frame per pass with no sleep, so game speed depends on how quickly lockCanvas
         * and onDraw return. An exception in a frame is printed and the loop carries on; the
         * finally block posts the canvas whenever it was locked.
         */
        @Override
        public void run() {


            while (running) {
                // While the surface is not valid the loop spins without drawing, until the surface
                // becomes valid or running turns false.
                if (_panel.holder.getSurface().isValid()) {
                    Canvas c = null;
                    try {
                        c = holder.lockCanvas(null);
                        synchronized (holder) {
                            _panel.onDraw(c);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (c != null) {
                            holder.unlockCanvasAndPost(c);
                        }
                    }
                }
            }
        }

        /**
         * Starts a fresh game thread and returns to the menu: status 0, level 1, 3 lives, the ship
         * near the centre, and the high score reloaded from preferences. The score and the last
         * game's shot statistics are left unchanged for the game over screen.
         */
        public void resume() {         // if the activity is resumed this method is called and game is resumed

            running = true;
            _thread = new Thread(this);
            game_status = 0;

                level = 1;
                lives = 3;
                speed = 1;
                enemy_left = 27;
                end_game_delay = 0;
                pattern = 1;
                step = 1;
                blasterx = 220;

            SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            MyApp.hiscore = settings.getInt("hs", 0);

            // reset_robots sets pattern and step back to 0 and enemy_left to 27, so the robots
            // stand still on the menu until a new game sets pattern 1. game_status is 0 here, so
            // no voice cue plays.
            reset_robots();
            reset_tos();
    // Started last, so the thread never sees state that is only partly reset.
    _thread.start();
        }

        public void pause() {         // if the activity is paused this method is called and game is paused
            try {
                SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("sound", MyApp.soundOn);
                editor.putBoolean("auto", MyApp.rockOn);
                editor.putBoolean("back", MyApp.backOn);
                editor.putInt("hs", MyApp.hiscore);
                editor.commit();
            } catch (Exception e) {
            }
            // running is cleared before the join; otherwise the loop would never exit and join
            // would block the UI thread forever.
            running = false;

            // Retries join after each interruption, so pause never returns while the thread might
            // still be drawing or playing sounds.
            while (true) {
                try {
                    _thread.join();
                    break;
                } catch (InterruptedException e) {
                }
            }
        }

        /**
         * Maps touches into game space and, under the frame lock, turns them into steering,
         * firing, starting a game, opening settings or toggling pause. It always returns true, so
         * the panel keeps receiving the rest of each gesture.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {                            //on mouse or finger touch event

            try {
                // Holds the UI thread for 16 ms on every touch event before handling it.
                Thread.sleep(16);
            } catch (InterruptedException e) {
            }

            action = event.getAction() & MotionEvent.ACTION_MASK;
            // Index of the pointer that went down or up; for ACTION_DOWN and ACTION_MOVE it is 0.
            pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
            pointerCount = event.getPointerCount();
            pointerId = event.getPointerId(pointerIndex);
            // For example, with scaleY 0.417 a touch at screen y 1700 becomes game y 708, inside
            // the button strip below 680.
            tempX = (int) (event.getX(pointerIndex) * scaleX);
            tempY = (int) (event.getY(pointerIndex) * scaleY);


            // The game thread draws each frame holding holder, so a touch waits for the frame and
            // never changes the robots or the shared loop counters in the middle of one.
            synchronized (holder) {
            switch (action) {

                case MotionEvent.ACTION_DOWN: // initial press
                case MotionEvent.ACTION_POINTER_DOWN: // any following press

                    // The button strip is y above 680: left is x 2-119, right is x 122-209, and
                    // fire is x 351-449. These regions lie over the left, right and fire icons
                    // drawn at y 690-700.
                    if ((game_status == 1)) {
                        if ((tempX > 1) & (tempX < 120) & (tempY > 680)) {     // left button
                            blaster_dir = -3;
                            blaster_pointerId = pointerId;
                        }
                        if ((tempX > 121) & (tempX < 210) & (tempY > 680)) {     // right botton
                            blaster_dir = 3;
                            blaster_pointerId = pointerId;
                        }
                        if ((tempX > 350) & (tempX < 450) & (tempY > 680) & (game_status == 1)) {     // fire button

                            if (playerhit == 0) {
                                newbomb = 1;            // only fire if no bomb is still near the ship
                                loopc = 0;
                                while (loopc < 9) {
                                    // Firing is refused while any shot is still below y
                                    // level*5+420. Shots start at 620 and climb 12 per frame, so
                                    // at level 1 (limit 425) the next shot needs about 17 frames,
                                    // and at level 10 (limit 470) about 13.
                                    if (bomby[loopc] > ((level * 5) + 420)) {
                                        newbomb = 0;
                                    }
                                    loopc = loopc + 1;
                                }
                            }
                        }
                    }
                    // The start region on the menu is x 151-399, y 301-679. It fully resets the
                    // game, including shot statistics and the ad delay.
                    if ((game_status == 0) & (tempX > 150) & (tempX < 400) & (tempY > 300) & (tempY < 680)) {     // new game selected
                        game_status = 1;
                        lives = 3;
                        playerhit = 0;
                        score = 0;
                        level = 1;
                        end_game_delay = 0;
                        reset_robots();
                        reset_tos();
                        tmpx = 0;
                        tmpy = 150;
                        // reset_robots has just set enemy_left to 27, so at level 1 speed = 1 +
                        // (55-27)/10 = 1 + 2 = 3.
                        speed = level + ((55 - enemy_left) / 10);
                        pattern = 1;
                        step = 1;
                        count = 0;
                        blasterx = 220;
                        interstitial_delay = 0;
                        shot_count = 0;
                        hit_count = 0;
                    }
                    // The settings region on the menu is x 151-349, y 681-799. Starting the other
                    // activity pauses this one, which stops the thread and saves preferences.
                    if ((game_status == 0) & (tempX > 150) & (tempX < 350) & (tempY > 680) & (tempY < 800)) {     // settings selected
                        showInterstitial();
                        startActivity(new Intent(getApplicationContext(), settings.class));
                    }

                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // Only lifting the steering finger stops the ship; lifting another finger,
                    // such as the one on fire, leaves it moving.
                    if (pointerId == blaster_pointerId) {
                        blaster_dir = 0;
                        blaster_pointerId = -1;
                    }

                    // Lifting a finger in the top-right area, x above 350 and y below 230 around
                    // the PAUSE GAME label, toggles between playing and paused.
                    if (((game_status == 1) | (game_status == 9)) & (tempX > 350) & (tempY < 230)) {
                        if (game_status == 1) {
                            game_status = 9;
                        } else {
                            game_status = 1;
                        }
                    }

                    break;

                // Every pointer over a steering button takes control of the ship, and the
                // highest-indexed one wins. A finger that slides off the buttons leaves the
                // direction set until it lifts.
                case MotionEvent.ACTION_MOVE:

                    for (loop_a = 0; loop_a < pointerCount; loop_a ++) {
                        tmp_pointerId = event.getPointerId(loop_a);

                        tempX = (int) (event.getX(loop_a) * scaleX);   //sets x and y of touch press
                        tempY = (int) (event.getY(loop_a) * scaleY);

// check every pointer to see which fingers are on the left/right buttons

                        if ((tempX > 1) & (tempX < 120) & (tempY > 680)) {     // key left
                            blaster_dir = -3;
                            blaster_pointerId = tmp_pointerId;
                        }

                        if ((tempX > 121) & (tempX < 210) & (tempY > 680)) {     // right botton
                            blaster_dir = 3;
                            blaster_pointerId = tmp_pointerId;
                        }
                    }
                    break;
            }
            }
            return true;
        }

        /**
         * Advances the whole game one frame and renders it. The order is backdrop, ship movement,
         * robot movement and explosions, player shots and their hits, the level banner, robot
         * bolts and ship hits, then the HUD and menu; finally frame1 is stretched onto canvas. run
         * calls it with holder locked.
         */
        @Override
        public void onDraw(Canvas canvas) {

// start game loop


            canvas1.drawColor(Color.BLACK);

            if (MyApp.backOn == true) {
        // The backdrop cycles with level: (level+2)%3 gives backdrop1 at level 1, backdrop2 at
        // level 2, backdrop3 at level 3, and backdrop1 again at level 4.
        switch ((level + 2) % 3) {
            case 0:                             // draw the background bitmap
                paint.setAlpha(150);
                canvas1.drawBitmap(backdrop1, 1, 800 - backdrop1.getHeight(), paint);
                break;
            case 1:                             // draw the background bitmap

                paint.setAlpha(150);
                canvas1.drawBitmap(backdrop2, 1, 800 - backdrop2.getHeight(), paint);
                break;
            case 2:                             // draw the background bitmap

                paint.setAlpha(100);
                canvas1.drawBitmap(backdrop3, 1, 800 - backdrop3.getHeight(), paint);
                break;
        }
    }

                // Resets alpha so the sprites drawn below are opaque after the translucent
                // backdrop.
                paint.setAlpha(255);

                // The ship moves only while the game is playing and the ship is intact, and only
                // toward a side it has not reached: left while x > 2, right while x < 420.
                if ((game_status == 1) & (playerhit == 0) & (((blaster_dir < 0) & (blasterx > 2)) | ((blaster_dir > 0) & (blasterx < 420)))) {
                    blasterx = blasterx + blaster_dir;
                }

//  Move the robots
                if (game_status != 9) {
                    count++;
                    // robots_inplace still holds the previous frame's result, which is recomputed
                    // below. Because count is reset to 0, the next move waits at least 101 more
                    // frames.
                    if ((robots_inplace == 1) & (count > 100)) {
                        count = 0;
                        move_robots();
                    }
                }
                robots_inplace = 1;   // see if robots still moving
                // Covers robots 0 to 26. State 99 and above (the robot hidden by pattern 5) is
                // neither moved nor drawn.
                for (main_loop = 0; main_loop < 27; main_loop++) {
                    if (robot_state[main_loop] < 99) {
                        // move robots
                        if (game_status != 9){
                        // speed is reused as the step counter. A robot takes up to 5 one-pixel
                        // steps on x and 2 on y per frame, so a robot 1000 px to the right of its
                        // target needs 200 frames to arrive.
                        for (speed = 0; speed < speedx; speed++) {
                            if (robotx[main_loop] < to_x[main_loop]) {
                                robotx[main_loop] = robotx[main_loop] + 1;
                                robots_inplace = 0;
                            }
                            if (robotx[main_loop] > to_x[main_loop]) {
                                robotx[main_loop] = robotx[main_loop] - 1;
                                robots_inplace = 0;
                            }
                        }
                        for (speed = 0; speed < speedy; speed++) {
                            if (roboty[main_loop] < to_y[main_loop]) {
                                roboty[main_loop] = roboty[main_loop] + 1;
                                robots_inplace = 0;
                            }
                            if (roboty[main_loop] > to_y[main_loop]) {
                                roboty[main_loop] = roboty[main_loop] - 1;
                                robots_inplace = 0;
                            }
                        }
                        }

                        // draw robots
                        switch (robot_state[main_loop]) {
                            // A hit robot runs through states 1-6, one per frame: the robot is
                            // drawn under the explosion in states 1-3, and only the explosion in
                            // 4-6. State 7 matches no case, so the dead robot is no longer drawn,
                            // though it keeps moving with the others.
                            case 0:     // draw robot
                                canvas1.drawBitmap(robot1, robotx[main_loop], roboty[main_loop], null);
                                break;
                            case 1:     // explode
                                canvas1.drawBitmap(robot1, robotx[main_loop], roboty[main_loop], null);
                                canvas1.drawBitmap(explode1, robotx[main_loop] + 15, roboty[main_loop] + 20, null);
                                robot_state[main_loop] = robot_state[main_loop] + 1;
                                break;

                            case 2:     // explode
                                canvas1.drawBitmap(robot1, robotx[main_loop], roboty[main_loop], null);
                                canvas1.drawBitmap(explode2, robotx[main_loop] + 5, roboty[main_loop] + 10, null);
                                robot_state[main_loop] = robot_state[main_loop] + 1;
                                break;

                            case 3:     // explode
                                canvas1.drawBitmap(robot1, robotx[main_loop], roboty[main_loop], null);
                                canvas1.drawBitmap(explode3, robotx[main_loop] - 15, roboty[main_loop] - 10, null);
                                robot_state[main_loop] = robot_state[main_loop] + 1;
                                break;
                            case 4:     // explode
                                canvas1.drawBitmap(explode3, robotx[main_loop] - 15, roboty[main_loop] - 10, null);
                                robot_state[main_loop] = robot_state[main_loop] + 1;
                                break;
                            case 5:     // explode
                                canvas1.drawBitmap(explode2, robotx[main_loop] + 5, roboty[main_loop] + 10, null);
                                robot_state[main_loop] = robot_state[main_loop] + 1;
                                break;
                            case 6:     // explode
                                canvas1.drawBitmap(explode1, robotx[main_loop] + 15, roboty[main_loop] + 20, null);
                                robot_state[main_loop] = robot_state[main_loop] + 1;
                                break;
                        }
                    }

                }
                // start of main bomb loop - player bombs, new level and robot bolts

                for (main_loop = 0; main_loop < 9; main_loop++) {
                    // Each pass of this loop handles the shot slot and the bolt slot with the same
                    // index, and also runs the level banner countdown. A pending fire takes the
                    // first free shot slot, starting 12 px right of the ship's x at y 620. newbomb
                    // is cleared, so one press launches one shot.
                    if ((bomby[main_loop] == 0) & (newbomb == 1)) {   // check if need to start new bomb
                        bombx[main_loop] = blasterx + 12;
                        bomby[main_loop] = 620;
                        shot_count++;
                        newbomb = 0;            // start bomb in main loop
                        if (MyApp.soundOn == true) {
                            soundPool.play(rocket, 0.1f, 0.1f, 0, 1, 1f);
                        }
                    }
                    if (bomby[main_loop] > 0) {
                        if (game_status != 9) {
                            // Shots climb 12 px per frame. While paused they stay still but are
                            // still drawn.
                            bomby[main_loop] = bomby[main_loop] - 12;
                        }
                        canvas1.drawBitmap(bomb, bombx[main_loop], bomby[main_loop], null);

                        // check to see if it's reached the top
                        if (bomby[main_loop] < 100) {
                            // Freeing the slot here means a shot that reaches the top is not
                            // tested against robots again.
                            bomby[main_loop] = 0;
                        }

                        // start of inner loop - this loop is to check if bomb has hit robot

                        for (loopb = 0; loopb < 27; loopb++) {
                            // The hit box is the robot's x to x+45 and y to y+50, bounds excluded.
                            // Only state 0 robots count, so exploding or dead robots do not stop
                            // shots.
                            if ((robot_state[loopb] == 0) & (bomby[main_loop] > roboty[loopb]) & (bomby[main_loop] < (roboty[loopb] + 50)) & (bombx[main_loop] > robotx[loopb]) & (bombx[main_loop] < (robotx[loopb] + 45))) {
                                // For example, level 2 with 10 robots left gives speed = 2 +
                                // (55-10)/10 = 2 + 4 = 6.
                                if (speed >= 0) {
                                    speed = level + ((55 - enemy_left) / 10);
                                }
                                // Each robot is worth 60, and the high score follows the score as
                                // soon as the score passes it.
                                score = score + 60;
                                if (score > MyApp.hiscore){
                                    MyApp.hiscore = score;
                                }
                                robot_state[loopb] = 1;
                                enemy_left--;
                                // The shot is used up: y 0 frees its slot, and x -100 keeps it
                                // from matching any other robot in the rest of this loop.
                                bomby[main_loop] = 0;
                                bombx[main_loop] = -100;
                                hit_count ++;
                                if (MyApp.soundOn == true) {
                                    soundPool.play(robothit, 0.2f, 0.2f, 0, 0, 1f);
                                }


                                // Level up: new_level starts the banner countdown that later
                                // resets the robots. Here speed = level + (55-0)/10, so level 3
                                // gives 3 + 5 = 8.
                                if (enemy_left < 1) {
                                    level++;
                                    new_level = 1000;
                                    speed = level + ((55 - enemy_left) / 10);
                                }

                                // Points come in 60s, so the score is a multiple of 6000 after
                                // every 100th robot destroyed; a life is added then only if fewer
                                // than 4 are held.
                                if (((score % 6000) == 0) & (lives < 4)) {
                                    lives++;
                                    if (MyApp.soundOn == true) {
                                        soundPool.play(extra, 1f, 1f, 0, 0, 2f);
                                    }
                                }
                            }
                        }
                    }

                // do new level thing here when level increases

                if (new_level > 0) {
                    // Because this sits inside the 9-pass loop, the banner loses 9 from new_level
                    // per frame.
                    new_level--;
                    paint.setColor(Color.WHITE);
                    paint.setTextSize(30);
                    canvas1.drawText("Level " + level, 200, 400, paint);
                    // Runs on each of the ten decrements from 9 down to 0, spread over two frames.
                    // Each run brings the robots home, clears all shots and bolts, and restarts
                    // the level's pattern at step 1, so only the last run's result stands. Levels
                    // above 6 make move_robots pick a random pattern.
                    if (new_level < 10) {
                        reset_robots();
                        reset_tos();
                        pattern = level;
                        step = 1;
                        count = 0;
                        move_robots();
                    }
                }

                // check if a robot is going to fire a bolt and process the bolt

                // select a robot to fire
                tmp_robot = rand.nextInt(27);
                // One random robot per slot per frame gets a chance to fire, and only if it is
                // alive, the slot is free, the ship is intact and the game is playing. The chance
                // is level*10 in 5000: 0.2% per slot per frame at level 1 and 1% at level 5.
                if ((robot_state[tmp_robot] == 0) & (enemy_bomby[main_loop] < 1) & (rand.nextInt(5000) < (level * 10)) & (playerhit == 0) & (game_status == 1)) {
                    // The bolt starts at the robot's top edge, 20 px right of the robot's x.
                    enemy_bomby[main_loop] = roboty[tmp_robot];
                    enemy_bombx[main_loop] = robotx[tmp_robot] + 20;
                    if (MyApp.soundOn == true) {
                        soundPool.play(zap, 0.2f, 0.2f, 0, 0, 2f);
                    }
                }
                if (enemy_bomby[main_loop] > 0) {
                    if ((game_status == 1) | (game_status == 2) | (game_status == 3)) {
                        // Bolts fall level+2 px per frame, capped at 8 from level 6 on.
                        bomb_speed = level + 2;
                        if (bomb_speed > 8) {
                            bomb_speed = 8;
                        }
                        enemy_bomby[main_loop] = enemy_bomby[main_loop] + bomb_speed;
                    }

                    // check to see if it's reached the bottom
                    if (enemy_bomby[main_loop] > 700) {
                        // Leaving the bottom parks the bolt at y -100, which also marks the slot
                        // free for a new bolt.
                        enemy_bomby[main_loop] = -100;
                    }
                }
                // Drawn in every pass whether the slot is active or not; idle slots are parked at
                // x -100 or y -100.
                canvas1.drawBitmap(enemy_bomb, enemy_bombx[main_loop], enemy_bomby[main_loop], null);

                // check to see if it's hit the ship
                if ((enemy_bomby[main_loop] > 620) & (enemy_bombx[main_loop] + 12 > blasterx) & (enemy_bombx[main_loop] < blasterx + 30)) {
                    // The ship is hit by a bolt lower than y 620 whose x lies between blasterx-12
                    // and blasterx+30, bounds excluded.
                    lives--;
                    playerhit++;
                    // Moving every shot and bolt to x -100 takes them out of both hit tests. Bolts
                    // keep falling and free their slots at the bottom, and shots keep climbing
                    // until they are freed at the top.
                    enemy_bombx[main_loop] = -100;
                    for (loopb = 0; loopb < 9; loopb++) {
                        bombx[loopb] = -100;
                        enemy_bombx[loopb] = -100;
                    }
                    if (MyApp.soundOn == true) {
                        soundPool.play(blaster_hit, 1f, 1f, 0, 0, 1f);
                    }
                    // With no lives left the menu appears at once; the explosion still plays out
                    // there, because playerhit keeps advancing.
                    if (lives == 0) {
                        game_status = 0;
                        end_game_delay = 0;
                    }

                }

            }

            // advance the ship explosion and turn off tank hit
            if ((playerhit > 0)) {
                // The explosion moves one stage on each frame where count is a multiple of 9,
                // about 9 frames per stage. Stages 10 to 16 draw nothing, so the ship stays hidden
                // for a while before it reappears at 0.
                if ((count % 9) == 0) {
                    playerhit++;
                    if (playerhit > 16) {
                        playerhit = 0;
                    }
                }
            }



            if ((game_status == 1) | (game_status == 9)) {
                // draw the control graphics
                canvas1.drawBitmap(left, 10, 690, null);
                canvas1.drawBitmap(right, 120, 690, null);
                canvas1.drawBitmap(fire, 370, 700, null);
            }

            // display flags

            for (loopb = 1; loopb <= ((level - 1) % 10); loopb++) {
                // Levels passed are shown as flags: one small flag per level modulo 10 and one
                // large flag per 10 levels, so level 13 shows 2 small flags and 1 large one.
                canvas1.drawBitmap(flag, (loopb * 18) + 160, 700, null);
            }
            for (loopb = 1; loopb <= ((level - 1) / 10); loopb++) {
                canvas1.drawBitmap(flag2, (loopb * 18) + 160, 750, null);
            }

            // draw the ship
            switch (playerhit) {
                // Stages 1-4 draw the ship under a growing explosion and stages 5-9 draw only the
                // shrinking explosion; other non-zero values draw no ship.
                case 0:
                    canvas1.drawBitmap(blaster, blasterx, 630, paint);
                    break;
                case 1:
                    canvas1.drawBitmap(blaster, blasterx, 630, paint);
                    canvas1.drawBitmap(explode1, blasterx + 2, 640, paint);
                    break;
                case 2:
                    canvas1.drawBitmap(blaster, blasterx, 630, paint);
                    canvas1.drawBitmap(explode2, blasterx - 8, 630, paint);
                    break;
                case 3:
                    canvas1.drawBitmap(blaster, blasterx, 630, paint);
                    canvas1.drawBitmap(explode3, blasterx - 28, 610, paint);
                    break;
                case 4:
                    canvas1.drawBitmap(blaster, blasterx, 630, paint);
                    canvas1.drawBitmap(explode4, blasterx - 78, 560, paint);
                    break;
                case 5:
                    canvas1.drawBitmap(explode5, blasterx - 128, 510, paint);
                    break;
                case 6:
                    canvas1.drawBitmap(explode4, blasterx - 78, 560, paint);
                    break;
                case 7:
                    canvas1.drawBitmap(explode3, blasterx - 28, 610, paint);
                    break;
                case 8:
                    canvas1.drawBitmap(explode2, blasterx - 8, 630, paint);
                    break;
                case 9:
                    canvas1.drawBitmap(explode1, blasterx + 2, 640, paint);
                    break;
            }

            // The cases fall through, so 4 lives draw 3 icons, 3 draw 2, 2 draw 1 and 1 draws
            // none: the icons show the lives left beyond the current ship.
            switch (lives) {
                case 4:
                    canvas1.drawBitmap(life, 300, 760, paint);
                case 3:
                    canvas1.drawBitmap(life, 320, 760, paint);
                case 2:
                    canvas1.drawBitmap(life, 340, 760, paint);
            }

            paint.setColor(Color.RED);
            paint.setTextSize(20);

            canvas1.drawText("Score", 10, 100, paint);
            canvas1.drawText("High Score", 160, 100, paint);       // display highscore
            canvas1.drawText("PAUSE GAME", 330, 100, paint);

            canvas1.drawText("" + score, 10, 120, paint);       // display score
            canvas1.drawText("" + MyApp.hiscore, 170, 120, paint);       // display highscore

            if (game_status == 9) {
                paint.setColor(Color.WHITE);
                paint.setTextSize(30);
                canvas1.drawText("GAME PAUSED", 150, 550, paint);
                paint.setColor(Color.RED);
                paint.setTextSize(20);
            }


            // menu draw

            if (game_status == 0) {
                paint.setTextSize(30);
                paint.setColor(Color.WHITE);
                canvas1.drawText("GAME OVER", 150, 400, paint);
                canvas1.drawText("Shots Fired", 100, 460, paint);
                canvas1.drawText("" + shot_count, 380, 460, paint);
                canvas1.drawText("Invaders Destroyed", 100, 500, paint);
                canvas1.drawText("" + hit_count, 380, 500, paint);
                canvas1.drawText("Percentage Hit", 100, 540, paint);

                // The percentage is rounded down: 7 hits from 20 shots shows 35%. With no shots it
                // shows 0% instead of dividing by zero.
                if (shot_count != 0) {
                    int percent_hit = (hit_count * 100) / shot_count;
                    canvas1.drawText(percent_hit + "%", 380, 540, paint);
                } else {
                    canvas1.drawText("0%", 380, 540, paint);
                }
                canvas1.drawText("Start ", 199, 600, paint);
                canvas1.drawText("Settings ", 190, 760, paint);
                // True when this game reached or tied the stored high score; the write repeats on
                // each menu frame while this holds, in addition to the save in pause.
                if ((score == MyApp.hiscore) & (score > 0)) {
                    canvas1.drawText("New High Score",127,723,paint);
                    SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt("hs", MyApp.hiscore);
                    editor.commit();

                }
                interstitial_delay++;
                // Happens on the 200th menu frame after a game in which at least one shot was
                // fired. The counter is reset only when a new game starts, so this happens at most
                // once per game over.
                if (( shot_count > 0) & (interstitial_delay == 200)){
                 showInterstitial();
                }

            }
            if (game_status == 2) {
                end_game_delay++;
                if (end_game_delay > 10000) {
                    game_status = 0;
                }
            }
            // Stretches the finished frame onto the surface canvas; this is the only drawing onto
            // the surface.
            canvas.drawBitmap(frame1, fromrec, torec, null);

        }



        /**
         * Called from onDraw once the robots have settled, and at the start of each level. It
         * reads pattern and step, sets new targets or moves positions directly, advances step, and
         * in most patterns sets count to control the wait before the next call. Targets are
         * computed from current positions, which match the old targets because the robots had
         * settled.
         */
        public void move_robots() {

            // Levels past 6 get a random pattern. nextInt(6) gives 0-5 and 0 becomes 1, so
            // patterns 1 to 5 are possible, with 1 twice as likely as the others; pattern 6 is
            // never chosen here, and appears only at level 6.
            if (pattern > 6) {       // randomly select the pattern
                pattern = rand.nextInt(6);
                if (pattern == 0) {
                    pattern = 1;
                }
            }

            // Pattern 1 is an 8-step cycle that rotates the bottom rows between blocks, with no
            // change to count, so each step follows the normal wait. Steps 1-4: robot 6 goes from
            // (10,310) down to y 410, right to x 160, then up to y 280, while robot 15 goes from
            // (160,280) down to y 310 and left to x 10.
            if (pattern == 1) {
                if (step == 1) {
                    to_y[6] = roboty[6] + 100;
                    to_y[7] = roboty[7] + 100;
                    to_y[8] = roboty[8] + 100;
                    to_y[15] = roboty[15] + 30;
                    to_y[16] = roboty[16] + 30;
                    to_y[17] = roboty[17] + 30;
                    to_y[24] = roboty[24] + 100;
                    to_y[25] = roboty[25] + 100;
                    to_y[26] = roboty[26] + 100;
                    step++;
                    return;
                }

                if (step == 2) {

                    to_x[15] = robotx[15] - 150;
                    to_x[16] = robotx[16] - 150;
                    to_x[17] = robotx[17] - 150;
                    to_x[6] = robotx[6] + 150;
                    to_x[7] = robotx[7] + 150;
                    to_x[8] = robotx[8] + 150;
                    step++;
                    return;
                }

                if (step == 3) {
                    to_y[6] = roboty[6] - 130;
                    to_y[7] = roboty[7] - 130;
                    to_y[8] = roboty[8] - 130;
                    to_y[24] = roboty[24] - 100;
                    to_y[25] = roboty[25] - 100;
                    to_y[26] = roboty[26] - 100;
                    step++;
                    return;
                }

                if (step == 4) {
                    // After step 3, index 6 sits at (160,280), the home of index 15, and index 15
                    // sits at (10,310). Swapping gives each index its own block's position with
                    // the state of the robot actually there, so nothing on screen jumps.
                    swap_robot(6, 15);
                    swap_robot(7, 16);
                    swap_robot(8, 17);
                    step++;
                    return;
                }

                // Steps 5-8 repeat the exchange between the middle and right blocks, using robots
                // 15-17 and 24-26.
                if (step == 5) {
                    to_y[6] = roboty[6] + 100;
                    to_y[7] = roboty[7] + 100;
                    to_y[8] = roboty[8] + 100;
                    to_y[15] = roboty[15] + 30;
                    to_y[16] = roboty[16] + 30;
                    to_y[17] = roboty[17] + 30;
                    to_y[24] = roboty[24] + 100;
                    to_y[25] = roboty[25] + 100;
                    to_y[26] = roboty[26] + 100;
                    step++;
                    return;
                }

                if (step == 6) {

                    to_x[15] = robotx[15] + 150;
                    to_x[16] = robotx[16] + 150;
                    to_x[17] = robotx[17] + 150;
                    to_x[24] = robotx[24] - 150;
                    to_x[25] = robotx[25] - 150;
                    to_x[26] = robotx[26] - 150;
                    step++;
                    return;
                }

                if (step == 7) {
                    to_y[6] = roboty[6] - 100;
                    to_y[7] = roboty[7] - 100;
                    to_y[8] = roboty[8] - 100;
                    to_y[24] = roboty[24] - 130;
                    to_y[25] = roboty[25] - 130;
                    to_y[26] = roboty[26] - 130;
                    step++;
                    return;
                }

                if (step == 8) {
                    swap_robot(15, 24);
                    swap_robot(16, 25);
                    swap_robot(17, 26);
                    step = 1;
                    return;
                }
            }

            // Pattern 2: the blocks fly in from 1000 px to the right, then the left and middle
            // blocks move against the right one. Robot 0 starts at (1010,380) heading to (10,380);
            // step 2 sends it to (10,150), step 3 to (165,150), step 4 back down to y 380, step 5
            // back to x 10. Robot 18 starts at (1300,120), then goes to y 370 and x 20.
            if (pattern == 2) {
                if (step == 1) {      // fly in from the right, offset vertically
                    reset_tos();
                    for (loop_a = 0; loop_a < 27; loop_a++) {
                        if (loop_a < 9) {
                            robotx[loop_a] = to_x[loop_a] + 1000;
                            to_y[loop_a] = to_y[loop_a] + 230;
                            roboty[loop_a] = to_y[loop_a];
                        } else if ((loop_a > 8) & (loop_a < 18)) {
                            robotx[loop_a] = to_x[loop_a] + 1000;
                            to_y[loop_a] = to_y[loop_a] + 230;
                            roboty[loop_a] = to_y[loop_a];
                        } else {
                            robotx[loop_a] = to_x[loop_a] + 1000;
                            to_y[loop_a] = to_y[loop_a] - 30;
                            roboty[loop_a] = to_y[loop_a];
                        }
                    }
                    // count -200 means at least 301 frames pass before the next call, even if the
                    // robots settle sooner.
                    count = -200;
                    step++;
                    return;
                }
                if (step == 2) {                 // first two grids rise, third grid falls

                    for (loop_a = 0; loop_a < 27; loop_a++) {
                        if (loop_a < 9) {
                            to_y[loop_a] = to_y[loop_a] - 230;
                        } else if ((loop_a > 8) & (loop_a < 18)) {
                            to_y[loop_a] = to_y[loop_a] - 230;
                        } else {
                            to_y[loop_a] = to_y[loop_a] + 250;
                        }
                    }
                    step++;

                    count = -200;
                    return;
                }


                if (step == 3) {

                    for (loop_a = 0; loop_a < 27; loop_a++) {
                        if (loop_a < 9) {
                            to_x[loop_a] = to_x[loop_a] + 155;
                        } else if ((loop_a > 8) & (loop_a < 18)) {
                            to_x[loop_a] = to_x[loop_a] + 155;
                        } else {
                            to_x[loop_a] = to_x[loop_a] - 280;
                        }
                    }
                    step++;
                    count = -200;
                    return;
                }
                if (step == 4) {

                    for (loop_a = 0; loop_a < 27; loop_a++) {
                        if (loop_a < 9) {
                            to_y[loop_a] = to_y[loop_a] + 230;
                        } else if ((loop_a > 8) & (loop_a < 18)) {
                            to_y[loop_a] = to_y[loop_a] + 230;
                        } else {
                            to_y[loop_a] = to_y[loop_a] - 250;
                        }
                    }
                    step++;
                    count = -200;
                    return;
                }

                if (step == 5) {
                    for (loop_a = 0; loop_a < 27; loop_a++) {
                        if (loop_a < 9) {
                            to_x[loop_a] = to_x[loop_a] - 155;
                        } else if ((loop_a > 8) & (loop_a < 18)) {
                            to_x[loop_a] = to_x[loop_a] - 155;
                        } else {
                            to_x[loop_a] = to_x[loop_a] + 280;
                        }
                    }
                    step = 2;  // loop
                    count = -200;
                }
                return;
            }

            // Pattern 3: robots scatter to random targets in x 0-399, y 120-519, then alternate
            // between their home block positions (step 2) and new random spots (step 3).
            if (pattern == 3) {
                if (step == 1) {

                    for (loop_a = 0; loop_a < 27; loop_a++) {      // fly in from either side
                        robotx[loop_a] = rand.nextInt(400);
                        roboty[loop_a] = rand.nextInt(600);
                        to_x[loop_a] = rand.nextInt(400);
                        to_y[loop_a] = rand.nextInt(400) + 120;

                        // Each robot starts on the side opposite its target half: a target left of
                        // x 200 starts at x 500-899, others at x -399 to 0, and the start y is
                        // 0-399.
                        if (to_x[loop_a] < 200) {     // fly in from the right
                            robotx[loop_a] = rand.nextInt(400) + 500;
                        } else {              // fly in from the left
                            robotx[loop_a] = 0 - rand.nextInt(400);
                        }
                        roboty[loop_a] = rand.nextInt(400);
                    }

                    step++;
                    count = -200;
                    return;
                }
                if (step == 2) {
                    reset_tos();
                    step++;
                    count = -200;
                    return;
                }

                if (step == 3) {
                    for (loop_a = 0; loop_a < 27; loop_a++) {      // fly off to random spots
                        to_x[loop_a] = rand.nextInt(400);
                        to_y[loop_a] = rand.nextInt(400) + 120;
                    }
                    step = 2;
                    // count -100 means at least 201 frames pass before the next call.
                    count = -100;
                }
            }

            // Pattern 4: each cycle draws a random drop tmpy of 0-249 and places the blocks at
            // home shifted down by it. The middle row of every block starts 800 px to the left and
            // the other rows 800 px to the right, and all fly in (step 1). Step 2 sends each row
            // out on the side opposite to where it entered, and count 50 lets the next entry begin
            // 51 frames later at the earliest.
            if (pattern == 4) {

                tmpy = rand.nextInt(250);
                if (step == 1) {
                    reset_tos();

                    for (loop_a = 0; loop_a < 27; loop_a++) {
                        if ((loop_a == 3) | (loop_a == 4) | (loop_a == 5)| (loop_a == 12)| (loop_a == 13)| (loop_a == 14)| (loop_a == 21)| (loop_a == 22)| (loop_a == 23)) {
                            robotx[loop_a] = to_x[loop_a] - 800; // middle rows fly in from the left
                        } else {
                            robotx[loop_a] = to_x[loop_a] + 800;
                        }
                        to_y[loop_a] = to_y[loop_a] + tmpy;
                        roboty[loop_a] = to_y[loop_a];
                    }
                    step++;
                    count = -200;
                    return;
                }
                if (step == 2) {  // fly off again

                    for (loop_a = 0; loop_a < 27; loop_a++) {
                        if ((loop_a == 3) | (loop_a == 4) | (loop_a == 5)| (loop_a == 12)| (loop_a == 13)| (loop_a == 14)| (loop_a == 21)| (loop_a == 22)| (loop_a == 23)) {
                            to_x[loop_a] = to_x[loop_a] + 800; // middle rows fly off to the right
                        } else {
                            to_x[loop_a] = to_x[loop_a] - 800;
                        }
                    }
                    step = 1;
                    count = 50;
                }
                return;
            }

            // Pattern 5: hides robot 26 and lines up the others off the left edge, 40 px apart at
            // y 150, then moves the line as a snake. Robot 0 starts at x -130 and targets 360;
            // robot 25 starts at -1130.
            if (pattern == 5) {  // robots follow each other in a line
                if (step == 1) {
                    robot_state[26] = 99;
                    enemy_left = 26;
                    for (loop_a = 0; loop_a < 27; loop_a++) {      // line up off screen to the left
                        robotx[loop_a] = -130 - (loop_a * 40);
                        roboty[loop_a] = 150;
                        to_x[loop_a] = robotx[loop_a] + 490;
                        to_y[loop_a] = roboty[loop_a];
                    }
                    step++;
                    count = 50;
                    return;
                }
                if (step == 2) {

                    // Each call passes every target one place down the line, working from the end
                    // so each copy reads the old value, then moves the head's target. Index 27 is
                    // written but is never moved or drawn.
                    for (loop_a = 27; loop_a > 0; loop_a--) {     // each robot takes the target of the one ahead
                        to_x[loop_a] = to_x[loop_a - 1];
                        to_y[loop_a] = to_y[loop_a - 1];
                    }
                    // The head goes down 80 per call from y 150 (230, 310, 390, 470, 550); past
                    // 490 it turns left in 40 px steps to x 40, then up to y 150, then right to x
                    // 360, circling the rectangle from (360,150) to (40,550).
                    to_y[0] = to_y[0] + 80;
                    if (to_y[0] > 490) {
                        step++;
                    }
                    // count 100 lets the next call come as soon as the robots are settled again.
                    count = 100;
                    return;
                }
                if (step == 3) {

                    for (loop_a = 27; loop_a > 0; loop_a--) {
                        to_x[loop_a] = to_x[loop_a - 1];
                        to_y[loop_a] = to_y[loop_a - 1];
                    }
                    to_x[0] = to_x[0] - 40;
                    if (to_x[0] < 50) {
                        step++;
                    }
                    count = 100;
                    return;
                }
                if (step == 4) {

                    for (loop_a = 27; loop_a > 0; loop_a--) {
                        to_x[loop_a] = to_x[loop_a - 1];
                        to_y[loop_a] = to_y[loop_a - 1];
                    }
                    to_y[0] = to_y[0] - 80;
                    if (to_y[0] < 160) {
                        step++;
                    }
                    count = 100;
                    return;
                }
                if (step == 5) {

                    for (loop_a = 27; loop_a > 0; loop_a--) {
                        to_x[loop_a] = to_x[loop_a - 1];
                        to_y[loop_a] = to_y[loop_a - 1];
                    }
                    to_x[0] = to_x[0] + 40;
                    if (to_x[0] > 350) {
                        step = 2;
                    }
                    count = 100;
                    return;
                }
            }

            // Pattern 6, used only at level 6: step 1 shifts every robot 200 px left so they slide
            // back; step 2 lowers all targets by a random 50-249 px; step 3 returns them home,
            // alternating with step 2.
            if (pattern == 6) {
                if (step == 1) {

                    for (loop_a = 0; loop_a < 27; loop_a++) {      // shift all robots to the left
                        robotx[loop_a] = robotx[loop_a]-200;
                    }
                    step++;
                    count = -100;
                    return;
                }
                if (step == 2) {

                    tmpy = rand.nextInt(200) + 50;
                    for (loop_a = 0; loop_a < 27; loop_a++) {      // drop down by a random amount
                        to_y[loop_a] = to_y[loop_a]+tmpy;
                    }
                    count = -100;
                    step++;
                    return;
                }
                if (step == 3) {
                    reset_tos();
                    count = -100;
                    step = 2;
                }
            }
            return;

        }

        /**
         * Exchanges the position and state of two robots and pins both targets to their new
         * positions, so neither robot moves afterwards. tmpy is scratch here, and patterns 4 and 6
         * also use it for their random offsets.
         */
        public void swap_robot(int from_robot, int to_robot) {
            tmpx = robotx[from_robot];
            tmpy = roboty[from_robot];
            tmpstate = robot_state[from_robot];
            robotx[from_robot] = robotx[to_robot];
            roboty[from_robot] = roboty[to_robot];
            robot_state[from_robot] = robot_state[to_robot];

            robotx[to_robot] = tmpx;
            roboty[to_robot] = tmpy;
            robot_state[to_robot] = tmpstate;
            to_x[from_robot] = robotx[from_robot];
            to_y[from_robot] = roboty[from_robot];
            to_x[to_robot] = robotx[to_robot];
            to_y[to_robot] = roboty[to_robot];
        }

        /**
         * Puts robots 0-26 back in three 3 by 3 blocks: left x 10-90, middle x 160-240 and 30 px
         * higher, right x 300-380. It revives them all, clears every shot and bolt, and resets
         * pattern, step, enemy_left and the level banner. Targets are reset separately by
         * reset_tos, and every caller runs both.
         */
        public void reset_robots() {
            robotx[0] = 10;  // position robots
            robotx[1] = 50;
            robotx[2] = 90;
            robotx[3] = 10;
            robotx[4] = 50;
            robotx[5] = 90;
            robotx[6] = 10;
            robotx[7] = 50;
            robotx[8] = 90;
            roboty[0] = 150;
            roboty[1] = 150;
            roboty[2] = 150;
            roboty[3] = 230;
            roboty[4] = 230;
            roboty[5] = 230;
            roboty[6] = 310;
            roboty[7] = 310;
            roboty[8] = 310;

            robotx[9] = 160;  // position robots
            robotx[10] = 200;
            robotx[11] = 240;
            robotx[12] = 160;
            robotx[13] = 200;
            robotx[14] = 240;
            robotx[15] = 160;
            robotx[16] = 200;
            robotx[17] = 240;
            roboty[9] = 120;
            roboty[10] = 120;
            roboty[11] = 120;
            roboty[12] = 200;
            roboty[13] = 200;
            roboty[14] = 200;
            roboty[15] = 280;
            roboty[16] = 280;
            roboty[17] = 280;

            robotx[18] = 300;  // position robots
            robotx[19] = 340;
            robotx[20] = 380;
            robotx[21] = 300;
            robotx[22] = 340;
            robotx[23] = 380;
            robotx[24] = 300;
            robotx[25] = 340;
            robotx[26] = 380;
            roboty[18] = 150;
            roboty[19] = 150;
            roboty[20] = 150;
            roboty[21] = 230;
            roboty[22] = 230;
            roboty[23] = 230;
            roboty[24] = 310;
            roboty[25] = 310;
            roboty[26] = 310;
            for (loop_a = 0; loop_a < 27; loop_a++) {
                robot_state[loop_a] = 0;
            }
            // Clears all 10 slots of both arrays: x -100 keeps them out of the hit tests, and y 0
            // marks them free.
            for (loop_a = 0; loop_a < 10; loop_a++) {
                bombx[loop_a] = -100;
                bomby[loop_a] = 0;
                enemy_bombx[loop_a] = -100;
                enemy_bomby[loop_a] = 0;
            }
            // pattern and step 0 make move_robots do nothing until a caller sets a real pattern.
            pattern = 0;
            step = 0;
            enemy_left = 27;
            new_level = 0;

            // The voice cue plays only during play: on a new game and at each level change, but
            // not from resume, where the status is 0.
            if ((MyApp.soundOn == true) & (MyApp.rockOn == true) & (game_status==1)) {
                soundPool.play(letsrock, 0.5f, 0.5f, 0, 0, 1f);
            }
        }

        /**
         * Sets the targets to the same block layout as reset_robots, so after both calls every
         * robot already stands at its target until move_robots changes it.
         */
        public void reset_tos() {
            to_x[0] = 10;  // position robots
            to_x[1] = 50;
            to_x[2] = 90;
            to_x[3] = 10;
            to_x[4] = 50;
            to_x[5] = 90;
            to_x[6] = 10;
            to_x[7] = 50;
            to_x[8] = 90;
            to_y[0] = 150;
            to_y[1] = 150;
            to_y[2] = 150;
            to_y[3] = 230;
            to_y[4] = 230;
            to_y[5] = 230;
            to_y[6] = 310;
            to_y[7] = 310;
            to_y[8] = 310;

            to_x[9] = 160;  // position robots
            to_x[10] = 200;
            to_x[11] = 240;
            to_x[12] = 160;
            to_x[13] = 200;
            to_x[14] = 240;
            to_x[15] = 160;
            to_x[16] = 200;
            to_x[17] = 240;
            to_y[9] = 120;
            to_y[10] = 120;
            to_y[11] = 120;
            to_y[12] = 200;
            to_y[13] = 200;
            to_y[14] = 200;
            to_y[15] = 280;
            to_y[16] = 280;
            to_y[17] = 280;

            to_x[18] = 300;  // position robots
            to_x[19] = 340;
            to_x[20] = 380;
            to_x[21] = 300;
            to_x[22] = 340;
            to_x[23] = 380;
            to_x[24] = 300;
            to_x[25] = 340;
            to_x[26] = 380;
            to_y[18] = 150;
            to_y[19] = 150;
            to_y[20] = 150;
            to_y[21] = 230;
            to_y[22] = 230;
            to_y[23] = 230;
            to_y[24] = 310;
            to_y[25] = 310;
            to_y[26] = 310;
        }
    }
}
