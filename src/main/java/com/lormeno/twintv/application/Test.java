/*
 * Test activity that shows a full-window ListView inside a LinearLayout, backed by a
 * TestListAdapter built with this activity.
 */
package com.lormeno.twintv.application;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

public class Test extends Activity {
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        LinearLayout ll = new LinearLayout(this);
        ListView lv = new ListView(this);
        ll.addView(lv);
        lv.setAdapter(new TestListAdapter(this));
        setContentView(ll);
    }
}
