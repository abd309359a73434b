package org.welbetia.cc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.welbetia.cc.views.HomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import osg.halfcycle.cC.R;

/**
 * Starts the colour filter under Robolectric, its host here: the Application and HomeActivity,
 * the main looper idled so the options menu is built; prints the screen's texts and writes
 * target/color-filter.png, then the same with the drawer open (color-filter-drawer.png). The host's Play Store part is the billing stand-in, registered for
 * IabHelper's bind. Run by the README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorFilterStart {

    /** The host's Play Store part: the billing stand-in answers IabHelper's bind. */
    public static PlayBillingStandIn registerBillingStandIn() {
        Application app = RuntimeEnvironment.getApplication();
        PlayBillingStandIn billing = new PlayBillingStandIn(app);
        // Robolectric hands billing back as the bound service only for a bind with this action and
        // package.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
                billing);
        return billing;
    }

    /** Prints the texts of the view and its visible descendants. */
    public static void printTexts(View view, String indent) {
        // CompoundButton is tested first because it is itself a TextView. It prints its checked
        // state, even when its text is empty.
        if (view instanceof CompoundButton) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText()
                    + (((CompoundButton) view).isChecked() ? " [on]" : " [off]"));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                // GONE and INVISIBLE children are skipped along with their whole subtree.
                if (child.getVisibility() == View.VISIBLE) printTexts(child, indent + "  ");
            }
        }
    }

    public static void writePng(View view, String name) throws Exception {
        // The view must be laid out: a width or height of 0 makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory. FileOutputStream creates no directories,
        // so target must exist.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file.getAbsolutePath());
    }

    @Test
    public void start() throws Exception {
        // The billing service is registered before the activity's setup() runs.
        registerBillingStandIn();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs the posted work that builds the options menu before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getTitle() + " ==");
        printTexts(screen, "");
        writePng(screen, "color-filter.png");

        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        // One second of clock lets the drawer finish opening before it is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("== drawer ==");
        printTexts(activity.findViewById(R.id.nav_view), "");
        writePng(screen, "color-filter-drawer.png");
    }
}
