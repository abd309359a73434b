package org.welbetia.cc.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.welbetia.cc.config.Prefs;
import org.welbetia.cc.model.ColorAdjustment;
import org.welbetia.cc.model.ScheduleItem;

import osg.halfcycle.cC.R;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    static int progress(HomeActivity activity, int id) {
        return ((SeekBar) activity.findViewById(id)).getProgress();
    }

    @Test
    public void opensWithTheStoredDefaultProfileOnItsBars() {
        Context app = RuntimeEnvironment.getApplication();
        ScheduleItem profile = new ScheduleItem();
        profile.setColorAdjustment(new ColorAdjustment(40, 30, 20, 15, 10));
        Prefs.saveProfile(app, profile);

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(40, progress(activity, R.id.seekBarR));
        assertEquals(30, progress(activity, R.id.seekBarG));
        assertEquals(20, progress(activity, R.id.seekBarB));
        assertEquals(15, progress(activity, R.id.seekBarContrast));
        assertEquals(10, progress(activity, R.id.seekBarBrightness));
        assertFalse(activity.getActivatorSwitch().isChecked());
        assertEquals("Default", activity.getTitle().toString());
        assertEquals(5, ((Spinner) activity.findViewById(R.id.language_selector_phone)).getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.schedule_activation).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_buy).getVisibility());
        assertEquals("Colour Filter 1.5.4 ", ((Button) activity.findViewById(R.id.about_text)).getText().toString());
    }
}
