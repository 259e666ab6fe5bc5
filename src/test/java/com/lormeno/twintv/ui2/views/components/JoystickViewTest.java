/*
 * Checks that JoystickView reports a drag as a click whose view tag names a direction, judged on
 * the drag's longer axis. Each drag builds a fresh joystick in a new activity and records the tag
 * of each click. It touches down at the centre, then moves twice to the same point, idling the
 * main looper after each event.
 */
package com.lormeno.twintv.ui2.views.components;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.ui.layout.DisplayUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JoystickViewTest {

    @Test
    public void aDragSendsTheKeyOfTheEdgeTheKnobReachesOnItsLongerAxis() {
        // -180 across against 30 down: the horizontal axis is longer, so only "left" is sent. The
        // swapped offsets send only "up".
        assertEquals("[left]", drag(-180, 30));
        assertEquals("[up]", drag(30, -180));
    }

    /** Drags a fresh 400x400 joystick from its centre by (dx, dy), in two moves; returns the tags sent. */
    private static String drag(int dx, int dy) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AndroidUtilities.initialize(activity);
        DisplayUtils.setDisplayMetrics(activity.getResources().getDisplayMetrics());
        JoystickView joystick = new JoystickView(activity);
        final List<Object> sent = new ArrayList<>();
        joystick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sent.add(v.getTag());
            }
        });
        // A 400x400 size puts the centre at (200, 200), where each drag begins.
        activity.setContentView(joystick, new ViewGroup.LayoutParams(400, 400));
        shadowOf(Looper.getMainLooper()).idle();

        touch(joystick, MotionEvent.ACTION_DOWN, 200, 200);
        // the edges are checked against where the previous move put the knob
        touch(joystick, MotionEvent.ACTION_MOVE, 200 + dx, 200 + dy);
        // The second move goes to the same point; the assertion expects exactly one tag for the
        // whole drag.
        touch(joystick, MotionEvent.ACTION_MOVE, 200 + dx, 200 + dy);
        return sent.toString();
    }

    private static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
