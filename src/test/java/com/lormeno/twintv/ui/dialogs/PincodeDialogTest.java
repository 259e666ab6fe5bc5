package com.lormeno.twintv.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.UserSession;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.data2.model.ApplicationSettings;
import com.lormeno.twintv.data2.model.TriggerType;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.layout.LoginThrottle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PincodeDialogTest {

    private BackendServer backend;

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    /** As the player asks for the PIN of an age-rated programme: keypad, OK, then the check. */
    @Test
    public void aWrongPinTypedOnTheKeypadIsRefused() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AndroidUtilities.setContext(activity);
        AndroidUtilities.initialize(activity);
        DisplayUtils.setDisplayMetrics(activity.getResources().getDisplayMetrics());
        DisplayUtils.setDisplayMetrics(activity.getResources().getDisplayMetrics());
        backend = BackendServer.start();
        new UserSession().setCustomer(new ApplicationSettings());
        IViewHandler.createInstance();
        PincodeDialog dialog = new PincodeDialog(activity);
        dialog.showWithButton(TriggerType.content, "Film");

        for (int key : new int[] {R.id.d_pincode_1, R.id.d_pincode_2, R.id.d_pincode_3, R.id.d_pincode_5, R.id.d_pincode_9}) {
            dialog.findViewById(key).performClick();
        }
        dialog.findViewById(R.id.d_pincode_ok).performClick();

        assertFalse(dialog.isShowing());
        assertFalse(dialog.cancelled);
        assertEquals("1235", dialog.pin);
        assertFalse(LoginThrottle.getInstance().checkAttempt(dialog.pin, "1234"));
    }
}
