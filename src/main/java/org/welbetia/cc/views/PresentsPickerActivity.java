/*
 * Shows five preset colour adjustments and returns the one tapped to the caller. onCreate
 * registers this activity as the click listener on each preset item and on the surrounding content
 * view. onClick matches the tapped view's id to a preset and finishes with that preset's bundle,
 * or cancels for any other view.
 */
package org.welbetia.cc.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.welbetia.cc.base.HomeActivityBase;
import org.welbetia.cc.base.OverlayPermissionActivity;
import org.welbetia.cc.model.ColorAdjustment;

import osg.halfcycle.cC.R;

public class PresentsPickerActivity extends OverlayPermissionActivity implements View.OnClickListener {
    /**
     * These are static, so every instance shares them; onClick returns the matching preset's
     * toBundle output as the result.
     */
    private static final ColorAdjustment presetNightShift = new ColorAdjustment(130, 17, 0, 11, 100);
    private static final ColorAdjustment presetCandle     = new ColorAdjustment(165, 38, 11, 10,  37);
    private static final ColorAdjustment presetWarm       = new ColorAdjustment(195, 88,  0, 22,  10);
    private static final ColorAdjustment presetCool       = new ColorAdjustment(  0, 32,203, 19,  36);
    private static final ColorAdjustment presetLamp       = new ColorAdjustment(178, 45, 21, 46,  28);

    private void finishWithResult(Bundle bundle, boolean success) {
        // The intent only carries result extras: setResult hands it to the caller and does not
        // start the HomeActivityBase target.
        Intent intent = new Intent(this, HomeActivityBase.class);

        if (bundle != null) {
            intent.putExtras(bundle);
        }

        // A cancelled result still carries the intent, with no extras when bundle is null.
        setResult(success? RESULT_OK : RESULT_CANCELED, intent);
        finish();
    }

    private View findNightShiftItem() {
        return findViewById(R.id.item_night_shift);
    }

    private View findCandleItem() {
        return findViewById(R.id.item_candle);
    }
    
    private View findWarmItem() {
        return findViewById(R.id.item_warm);
    }

    private View findCoolItem() {
        return findViewById(R.id.item_cool);
    }

    private View findLampItem() {
        return findViewById(R.id.item_lamp);
    }

    private View findContentItem() {
        return findViewById(R.id.content_home);
    }

    @Override
    public void onClick(View view) {
        ColorAdjustment adjustment = null;

        // Ids are looked up again on every click, so the layout must contain every item id or the
        // lookup yields null.
        if (view.getId() == findNightShiftItem().getId()) {
            adjustment = presetNightShift;
        } else if (view.getId() == findCandleItem().getId()) {
            adjustment = presetCandle;
        } else if (view.getId() == findWarmItem().getId()) {
            adjustment = presetWarm;
        } else if (view.getId() == findCoolItem().getId()) {
            adjustment = presetCool;
        } else if (view.getId() == findLampItem().getId()) {
            adjustment = presetLamp;
        } else {
            // This branch is reached for the content view, so tapping outside the preset items
            // cancels with no extras.
            finishWithResult(null, false);
            return;
        }
        
        finishWithResult(adjustment.toBundle(), true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must come before the lookups below, which search this layout.
        setContentView(R.layout.content_home_presents);
        findNightShiftItem().setOnClickListener(this);
        findCandleItem().setOnClickListener(this);
        findWarmItem().setOnClickListener(this);
        findCoolItem().setOnClickListener(this);
        findLampItem().setOnClickListener(this);
        findContentItem().setOnClickListener(this);
    }
}
