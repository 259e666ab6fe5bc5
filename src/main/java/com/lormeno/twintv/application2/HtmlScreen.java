package com.lormeno.twintv.application2;

import android.os.Bundle;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.data.entities.ChannelItem;
import com.lormeno.twintv.data.entities.ClientPlatform;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.ui2.views.components.MyWebView;

/**
 * Shows the URL of a channel item's first platform in a web view, with the item's title above it.
 */
public class HtmlScreen extends TwinTVBaseActivity {

   /**
    * Static, so it outlives each activity instance and is passed back into takeActionCallback on
    * the next creation of this screen.
    */
   private static NavigationCursor currentState;
   private ChannelItem             htmlEntity;

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      showHelpScreen();

      super.onCreate(savedInstanceState);
      // Restart the app when no usable state is left
      if (AndroidUtilities.isViewHandlerMissing()) {
         AndroidUtilities.restartApp();
         return;
      }
      // Determine action type
      currentState = this.takeActionCallback(getIntent(), currentState);
      if (currentState == null) {
         AndroidUtilities.restartApp();
         return;
      }
      // define screen
      setContentView(R.layout.screen_html);
      // read screenentity
      htmlEntity = (ChannelItem) currentState.getLeafNode();
      // Display content

      MyWebView htmlView = (MyWebView) findViewById(R.id.webview);

      // Only the first platform is used: getItems() must hold at least one entry, and that
      // entry must be a ClientPlatform, whose name is the URL, or the cast fails.
      ClientPlatform platform = (ClientPlatform) htmlEntity.getItems().get(0);
      htmlView.loadUrl(platform.getName());
      // Display pagetitle
      String pageTitle = htmlEntity.getTitle();
      TextView pageTitleView = (TextView) findViewById(R.id.page_title);
      pageTitleView.setSelected(true);
      pageTitleView.setText(pageTitle);

   }

   @Override
   protected void onResume()
   {
      super.onResume();
   }

   @Override
   protected final void onScreenReady()
   {

   }

   @Override
   public void onBackPressed()
   {
      // Runs before super so the shared cursor is already popped when the default back handling
      // closes the screen.
      currentState.pop();
      super.onBackPressed();
   }

   @Override
   public final NavigationCursor getScreenState()
   {
      return HtmlScreen.currentState;
   }

}
