/*
 * Builds views in code with the application context, lays them out by hand so their centres are
 * known, and drives them with the touch, turnWheel and idle helpers of EditorsTest. Each test
 * checks what a view reports to its click listener, its PasswordManager or its listener.
 */
package galvorix.lockscreenapp.view;

import static android.view.MotionEvent.*;
import static galvorix.lockscreenapp.fragment.EditorsTest.touch;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import galvorix.lockscreenapp.fragment.EditorsTest;
import galvorix.lockscreenapp.manager.PasswordManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Views that no screen shows yet, built in code and driven by hand. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void actionBarMadeInCodeGivesItsListenerToItemsAddedLater() {
        CustomActionBar bar = new CustomActionBar(context());
        List<View> clicked = new ArrayList<View>();
        // The listener is set before any item exists.
        bar.setOnClickListener(clicked::add);
        // No attributes are passed; the item is made from code alone.
        ImageView item = new CustomActionBar.CustomActionBarItem(context(), null, "lock");
        bar.addItem(item);
        item.performClick();
        assertEquals(List.of(item), clicked);
    }

    @Test
    public void dialTouchedOnTheCentreLineReportsTheAngleItWasLeftAt() throws Exception {
        RotatedImageView dial = new RotatedImageView(context());
        final List<Object> items = new ArrayList<Object>();
        // Only sendPasswordItem records anything; submit and reset do nothing here.
        dial.setPasswordManager(new PasswordManager<Object>() {
            public void submitEntering() {}
            public void reset() {}
            public void sendPasswordItem(Object item) { items.add(item); }
        });
        // A 400 by 400 layout puts the centre at 200, 200, so the down touch at 100, 200 is
        // straight left of it.
        dial.layout(0, 0, 400, 400);
        // from straight left of the centre, clockwise up to 45 degrees
        touch(dial, ACTION_DOWN, 100, 200);
        touch(dial, ACTION_MOVE, 110, 160);
        // 140, 140 is 60 left of the centre and 60 above it, 45 degrees clockwise from the start.
        touch(dial, ACTION_MOVE, 140, 140);
        touch(dial, ACTION_UP, 140, 140);
        // The value arrives after the touch ends, so this waits up to five seconds, idling as it
        // goes.
        for (int i = 0; i < 50 && items.isEmpty(); i++) {
            Thread.sleep(100);
            EditorsTest.idle();
        }
        // The angle is reported as an Integer, 45.
        assertEquals(List.of(45), items);
    }

    @Test
    public void safeRotatorMadeInCodeReportsMarksWhenTurnedBackPastTheTop() {
        SafeRotatorView rotator = new SafeRotatorView(context());
        final List<Integer> items = new ArrayList<Integer>();
        rotator.setListener(new SafeRotatorView.SafeRotatorListener() {
            public void onItemEntered(int selectedNumber) { items.add(selectedNumber); }
            public void onTimeExpired() {}
        });
        // A 600 by 600 layout, centre at 300, 300.
        rotator.layout(0, 0, 600, 600);
        // 50 degrees clockwise passes 90; turned back past the top it passes 0, then 10
        EditorsTest.turnWheel(rotator, 15, 65);
        EditorsTest.turnWheel(rotator, 65, -45);
        // Each mark is reported once, in the order it was passed.
        assertEquals(List.of(90, 10), items);
    }

    @Test
    public void oldSafeWheelDrawsAndTakesADragFromTheCentreLine() {
        SafeWheelRotatorViewOld wheel = new SafeWheelRotatorViewOld(context());
        new FrameLayout(context()).addView(wheel);
        final List<Long> items = new ArrayList<Long>();
        wheel.setListener(new SafeWheelRotatorViewOld.SafeWheelRotatorListener() {
            public void onItemEntered(long value) { items.add(value); }
            public void onTimeExpired() {}
        });
        wheel.layout(0, 0, 600, 600);
        // Draws onto a 600 by 600 bitmap before the drag.
        wheel.draw(new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)));
        // from straight left of the centre 50 degrees clockwise: 100 - 50 / 3.6 is about 90
        EditorsTest.turnWheel(wheel, 0, 50);
        // The value is reported as a Long, 90.
        assertEquals(List.of(90L), items);
    }
}
