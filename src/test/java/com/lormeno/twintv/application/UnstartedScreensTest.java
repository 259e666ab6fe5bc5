package com.lormeno.twintv.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The two screens nothing in the app starts, opened directly. */
@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest {

    @Test
    public void theUnexpectedErrorScreenClosesOnExit() throws Exception {
        UnexpectedError screen = Robolectric.buildActivity(UnexpectedError.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unexpected error. Please retry. If problem persists, ...", shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theTestScreenListsItsLines() throws Exception {
        com.lormeno.twintv.application.Test screen = Robolectric.buildActivity(com.lormeno.twintv.application.Test.class).setup().get();
        LinearLayout page = (LinearLayout) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) page.getChildAt(0);
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("line 3", ((TextView) list.getAdapter().getView(3, null, list)).getText().toString());
    }
}
