/*
 * Shows the three game options as check boxes filled from MyApp's shared fields, and copies all
 * three back into those fields whenever any box is toggled. The listeners are attached only after
 * setChecked, so filling the boxes in onCreate does not call onCheckedChanged.
 */
package com.weltaza.robotinvaders;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * The settings screen. Each box shows one of MyApp's choices and sets it when changed; the game's
 * Panel.pause() saves them.
 */
public class settings extends Activity implements CompoundButton.OnCheckedChangeListener {

    private CheckBox sound;
    private CheckBox back;
    private CheckBox rock;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        sound = findViewById(R.id.sound);
        back = findViewById(R.id.back);
        rock = findViewById(R.id.rock);
        sound.setChecked(MyApp.soundOn);
        back.setChecked(MyApp.backOn);
        rock.setChecked(MyApp.rockOn);
        sound.setOnCheckedChangeListener(this);
        back.setOnCheckedChangeListener(this);
        rock.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // All three boxes are read rather than only the one passed in, so one handler serves every
        // box and the fields always match the screen.
        MyApp.soundOn = sound.isChecked();
        MyApp.backOn = back.isChecked();
        MyApp.rockOn = rock.isChecked();
    }
}
