/*
 * Shows the activity_main2 layout on an otherwise empty screen that handles no input and keeps no
 * state.
 */
package com.ralnevex.rtfa;

import android.app.Activity;
import android.os.Bundle;

/**
 * The about screen that click_e1 opens.
 */
public class Main2Activity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
    }
}
