/*
 * Shows the channels of the current navigation node in a grid. onCreate restores the static
 * selection from the launching intent and restarts the app when the view handler or the selection
 * is missing. It then sizes the grid from EpgChannelView and loads the root node into a
 * ChannelGridAdapter through showServiceList. Because selection is static, every instance shares
 * it and it carries over from one launch to the next.
 */
package com.lormeno.twintv.application;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.lormeno.twintv.R;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.layout.RtlLayout;
import com.lormeno.twintv.ui.views.items.EpgChannelView;

/**
 * ChannelOverview. Gives an overview of the list of channels.
 */
public class ChannelOverview extends TwinTVBaseActivity {

  static NavigationCursor selection;
  /** The title to display at the top of the page. */
  private TextView titleView;
  
  private GridView channelGrid;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    showHelpScreen();
    super.onCreate(savedInstanceState);

    if (AndroidUtilities.isViewHandlerMissing()) {
      AndroidUtilities.restartApp();
    } else {
      selection = takeActionCallback(getIntent(), selection);

      if (selection == null) {
        AndroidUtilities.restartApp();
      } else {
        setContentView(R.layout.channeloverview);

        titleView = (TextView) findViewById(R.id.page_title);
        channelGrid = (GridView) findViewById(R.id.page_gridview);
        // Column width, spacing and count all come from EpgChannelView; the left and right padding
        // both equal the horizontal spacing, and the top padding is 4 density-scaled pixels.
        channelGrid.setColumnWidth(EpgChannelView.getColumnWidth(this));
        channelGrid.setHorizontalSpacing(EpgChannelView.getHorizontalSpacing(this));
        RtlLayout.setMirroredPadding(channelGrid, 
            EpgChannelView.getHorizontalSpacing(this), 
            DisplayUtils.scaleByDensity(4), 
            EpgChannelView.getHorizontalSpacing(this), 0);
        channelGrid.setVerticalSpacing(0);

        channelGrid.setNumColumns(EpgChannelView.getNumColumns(this));
        // Image loading continues during a normal scroll and pauses only during a fling.
        channelGrid.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));

        // The listener overload runs first, then the null call loads the selection's root node
        // into the grid.
        showServiceList(new ChannelOverviewListener(this));

        showServiceList((Catalog) null);
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * Force reload of a node.
   * @param forcedNode the node that should override the default selection
   */
  void showServiceList(final Catalog forcedNode) {
    Catalog selectedNode = forcedNode;

    if (forcedNode == null) {
      selectedNode = selection.getRootNode();
    }

    // The new cursor keeps the previous selection as its parent, and its root node is reset and
    // reloaded before it replaces selection.
    NavigationCursor newSelection = 
        new NavigationCursor(selection.getSection(), selectedNode, selection);
    newSelection.getRootNode().reset();
    newSelection.getRootNode().loadChildren();
    selection = newSelection;
    // When no node is chosen, no adapter or header text is set and the grid keeps its previous
    // state.
    if (selectedNode != null) {
      ChannelGridAdapter adapter = new ChannelGridAdapter(this, selectedNode);
      channelGrid.setAdapter(adapter);

      TextView crtText = ((TextView) findViewById(R.id.page_servicelist));
      crtText.setText(selection.getRootNode().getTitle());
      crtText.setGravity(Gravity.CENTER);
    }
  }


  @Override
  protected final void onScreenReady() {
    // With a service list panel the page title is hidden; otherwise it shows the root node's
    // title.
    if (serviceListPanel != null) {
      titleView.setVisibility(View.GONE);
    } else {
      titleView.setText(selection.getRootNode().getTitle());
    }
  }

  @Override
  public final NavigationCursor getScreenState() {
    return selection;
  }
}
