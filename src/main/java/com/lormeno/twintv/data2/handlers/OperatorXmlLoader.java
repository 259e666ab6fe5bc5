/*
 * Builds a UserSession from the operator XML export, and later refreshes the live events of its
 * channels from a second export. load reads the export version, copies the matching device- and
 * language-specific file into a local cache when that version changed, and walks the file with a
 * pull parser. Each element becomes an entity stored in a map under its "x" attribute, and
 * parseChildren turns child tags into lists of entities already stored there. References from
 * buttons and actions to other objects are kept in screenNames and resolved after parsing ends.
 * save reuses the channels of an earlier load, and parseImage reads the static versionedRoot that
 * load sets, so load must run first.
 */
package com.lormeno.twintv.data2.handlers;

import android.content.Context;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;

import com.lormeno.twintv.application.Splash;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.core.LanguageUtils;
import com.lormeno.twintv.data.core.Settings2;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.ActionType;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.BaseItem;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Category;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.ChannelItem;
import com.lormeno.twintv.data.entities.ClientPlatform;
import com.lormeno.twintv.data.entities.Community;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.ImageInfo;
import com.lormeno.twintv.data.entities.Platform;
import com.lormeno.twintv.data.entities.PopupButton;
import com.lormeno.twintv.data.entities.RemoteKey;
import com.lormeno.twintv.data.entities.ScreenInfo;
import com.lormeno.twintv.data.entities.ItemType;
import com.lormeno.twintv.data.entities.TextItem;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.entities.UserSession;
import com.lormeno.twintv.data2.model.ApplicationSettings;
import com.lormeno.twintv.data2.model.CategoryGroup;
import com.lormeno.twintv.data2.model.ChannelMapGroup;
import com.lormeno.twintv.data2.model.Feature;
import com.lormeno.twintv.data2.model.FeatureType;
import com.lormeno.twintv.data2.model.ParentalControl;
import com.lormeno.twintv.data2.model.ProductCatalog;
import com.lormeno.twintv.data2.model.PurchaseType;
import com.lormeno.twintv.data2.model.ServiceGroup;
import com.lormeno.twintv.data2.model.SystemMessage;
import com.lormeno.twintv.data2.model.TitleBarElement;
import com.lormeno.twintv.data2.model.TitleBarItem;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.views.components.TwinTVVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads the operator configuration and the live events from the versioned iView XML export.
 */
public final class OperatorXmlLoader implements EntityStore {

  /**
   * Shared by load and save to turn the start and end attributes of LiveEvent elements into Date
   * values; the trailing Z takes a numeric zone offset such as +0100.
   */
  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

  /**
   * Static so that the static parseImage can prefix image paths with it. Every ImageInfo built
   * during a load points at that load's versioned folder, and a later load replaces the value for
   * all instances.
   */
  private static String versionedRoot;
  // popup buttons and actions mapped to the unique id of the action or screen they refer to
  private Map screenNames = new HashMap();

  /**
   * Returns a new session filled from the export. An IOException from version reading, language
   * loading or opening the file propagates. An XmlPullParserException ends parsing early, and the
   * entities built so far are still returned.
   */
  @Override public final UserSession load() throws IOException {
    long ms = System.currentTimeMillis();
    Map objects = new HashMap();
    Map eventProductMap = new HashMap();
    String webRoot = Settings2.getConfigValue("iview.web_root", null);
    String lastVersion = Settings2.getSetting("lastVersion", "-1");
    // The version is the raw text of version.txt under the web root and names the subfolder that
    // holds this export, so versionedRoot becomes webRoot, a separator, then that text.
    String nextVersion = readVersion(webRoot);
    versionedRoot = webRoot + File.separatorChar + nextVersion  ;
   
    boolean refresh = false;
   

    // The stored default "-1" makes the first run copy the export, unless version.txt itself holds
    // exactly -1.
    if (!lastVersion.equals(nextVersion)) {
      refresh = true;
    }
    ApplicationSettings customer = new ApplicationSettings();
    UserSession op = new UserSession();
    op.setCustomer(customer);
    // These lists collect entities by kind during the pass and are handed over only after parsing.
    // Features become sub-features, screens become guide items, channels the history, communities
    // the favorites, catalogs the pending list and categories the language entries.
    List filters = new ArrayList();
    List allScreens = new ArrayList();
    List fav = new ArrayList();
    List anonymous = new ArrayList();
    List catalogs = new ArrayList();
    List pending = new ArrayList();
    try {
      // The language is chosen from a separate languages file before the main export is opened,
      // because the language is part of the export file name.
      String language = loadLanguage2(versionedRoot);
      customer.setLanguage(language);
      // The name combines a directory chosen by whether a web key exists, the screen class, the
      // capped density name and the language. For example, a large screen with density name hdpi,
      // language en and no web key gives xml/out_tablet_hdpi_en.zip.
      String filename = (LanguageUtils.hasWebKey() ? "sxml" : "xml") + "/out_" + (DisplayUtils.isLargeScreen() ? "tablet" : "phone")+"_"+DisplayUtils.getCappedDpiName()+ "_" + language + ".zip";
      String message = "IViewXMLBackendService.loadOperator(): filename: " + filename;
      InputStream in;
      // Any failure while copying or while opening the cached copy falls back to reading the same
      // relative path directly under versionedRoot.
      try {
        // The new version is saved only after the copy succeeds. A failed copy throws before
        // saveSetting, so the stored version stays old and the next start tries the copy again.
        if ( refresh ) {
          copyToCache(versionedRoot, filename);
          Settings2.saveSetting("lastVersion", "" + nextVersion);
        }
        in = LanguageUtils.openInputStream("file://" + getCachePath() + File.separator + filename, true, LanguageUtils.hasWebKey());
      }
      catch(Exception e) {
        in = LanguageUtils.openInputStream(versionedRoot + File.separator + filename, true, LanguageUtils.hasWebKey());
      }
      long s = System.currentTimeMillis();
      try {
      // A namespace-aware parser is used, and attributes are always read with a null namespace, so
      // only unprefixed attribute names match.
      XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
      factory.setNamespaceAware(true);
      XmlPullParser xpp = factory.newPullParser();
      xpp.setInput(in, null);
      int eventType = xpp.getEventType();

      // Holds the most recent TNavigatorScrn screen, whose action lists later screens inherit when
      // they define none of their own. A navigator screen must appear before any other screen that
      // leaves one of its lists empty.
      ScreenInfo lastWorking = null;
      // Each START_TAG is dispatched by name. Branches that call parseChildren consume the element
      // up to its end tag, so the next call to next lands after it. Branches without parseChildren
      // leave any nested tags to later rounds of this loop.
      while (eventType != XmlPullParser.END_DOCUMENT) {

        if (eventType == XmlPullParser.START_TAG) {
          String name = xpp.getName();
          // The "id" attribute goes into each entity's constructor. The "x" attribute is the key
          // under which the entity is stored and by which child tags elsewhere refer to it.
          String idd = xpp.getAttributeValue(null, "id");
          String uniqueId = xpp.getAttributeValue(null, "x");
          // The AnonymousCommunity children must already be stored when this element is reached,
          // because parseChildren only looks up objects registered earlier in the pass.
          if (name.equals("Application")) {
            String appName = xpp.getAttributeValue(null, "name");
            String appType = xpp.getAttributeValue(null, "applicationType");
            String moduleLicense = xpp.getAttributeValue(null, "lormenoModuleLicense");
            String anonymous1 = xpp.getAttributeValue(null, "anonymousUsageAllowed");
            boolean anon = Boolean.parseBoolean(anonymous1);
            customer.setCustomerId(appName);
            customer.setAnonymousUsageAllowed(anon);
            customer.setLicenseFile(moduleLicense);
            // All attributes of Application are read before this call, because parseChildren moves
            // the parser past the start tag. After that, getAttributeValue no longer refers to
            // this element; the same order holds in every branch below.
            Map children = parseChildren(xpp, objects);
            customer.setCommunities((List) children.get("AnonymousCommunity"));
            
          } else if (name.equals("UiControl")) {
            String topLabel = xpp.getAttributeValue(null, "name");
            String bottomLabel = xpp.getAttributeValue(null, "title");
            String presenceCondition1 = xpp.getAttributeValue(null, "condition");
            String action1 = xpp.getAttributeValue(null, "uiControlsActions");
            PopupButton popupItem1 = new PopupButton(idd, topLabel, bottomLabel, presenceCondition1);
            // Only the action's x id is kept here. The Action object is attached after the whole
            // document has been parsed.
            screenNames.put(popupItem1, action1);
            objects.put(uniqueId, popupItem1);
            // The image and selectedImage attributes each give an ImageInfo, or null when missing;
            // the selected image is passed through setSubMenu.
            popupItem1.setImage(parseImage(xpp, "image"));
            popupItem1.setSubMenu(parseImage(xpp, "selectedImage"));
          } else if (name.equals("Product")) {
            String productTitle = xpp.getAttributeValue(null, "name");
            String productLabel = xpp.getAttributeValue(null, "title");
            String description = parseLongDescription(xpp);
            PurchaseType type;
            try {
              // productKind is lowercased before matching a PurchaseType constant, so an
              // upper-case value such as ABC resolves like abc. A missing attribute, or a value
              // with no constant, gives unknown.
              if (xpp.getAttributeValue(null, "productKind") != null) {
                type = PurchaseType.valueOf(xpp.getAttributeValue(null, "productKind").toLowerCase());
              }
              else {
                type = PurchaseType.unknown;
              }
            } catch (Exception e) {
              e.printStackTrace();
              type = PurchaseType.unknown;
            }
            ProductCatalog prod = new ProductCatalog(idd, productTitle, productLabel, description, type);
            objects.put(uniqueId, prod);
            prod.setImage(parseImage(xpp, "image"));
            Map children = parseChildren(xpp, objects);
            List items = (List) children.get( "Item" );
            prod.setChildren(items);
            // Walks the product's items, including nested catalogs, and registers the product on
            // every channel, asset and live event found. The event lookup needs the channels
            // carrying those events to have been parsed before this product.
            linkProductItems(prod, items, eventProductMap);
          } else if (name.equals("Feature")) {
            String featureTitle = xpp.getAttributeValue(null, "name");
            String featureTypeS = xpp.getAttributeValue(null, "featureType");
            try {
              // The value must match a FeatureType constant exactly, including case. An unknown
              // value is logged and the feature skipped; known ones are merged into the session's
              // own features after parsing.
              FeatureType featureType = FeatureType.valueOf(featureTypeS);
              filters.add(new Feature(idd, featureType));
            } catch (IllegalArgumentException iae) {
              Log.e("TWINTV", "FeatureType: " + featureTypeS + " for name: " + featureTitle + "is not correct or is unkown");
            } catch (Exception e) {
              e.printStackTrace();
            }
          } else if (name.equals("Action")) {
            RemoteKey selectionKey = null;
            String actionDescription = xpp.getAttributeValue(null, "name");
            String keyString = null;
            try {
              // A missing keyEventCode makes toUpperCase throw. The exception is caught and leaves
              // the key null, so the action then matches none of the OK, OPTIONS or MENU checks in
              // the Screen branch.
              keyString = xpp.getAttributeValue(null, "keyEventCode").toUpperCase();
              selectionKey = RemoteKey.valueOf(keyString);
            } catch (Exception e) {
              e.printStackTrace();
            }
            ItemType selectionState = null;
            // When stateType is "None", selectionState is ignored. Otherwise its value is
            // uppercased and matched to an ItemType, staying null if missing or unknown.
            if (!"None".equals(xpp.getAttributeValue(null, "stateType"))) {
              try {
                String state = xpp.getAttributeValue(null, "selectionState");
                if (state != null)
                  selectionState = ItemType.valueOf(state.toUpperCase());
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
            ActionType actionType = null;
            try {
              // The action attribute is matched to ActionType after uppercasing; a missing or
              // unknown value leaves actionType null.
              actionType = ActionType.valueOf(xpp.getAttributeValue(null, "action").toUpperCase());
            } catch (Exception e) {
              e.printStackTrace();
            }
            boolean logged = Boolean.parseBoolean(xpp.getAttributeValue(null, "log"));
            String screenName = xpp.getAttributeValue(null, "actionsScreen");
            Action action = new Action(idd, actionDescription, selectionKey, selectionState, actionType, logged);
            screenNames.put(action, screenName);
            objects.put(uniqueId, action);
            // Only the first Catalog child is attached to the action; any further ones are
            // ignored.
            List actionCatalogs = (List) parseChildren(xpp, objects).get("Catalog");
            if (actionCatalogs != null && actionCatalogs.size() > 0)
              action.setItems((Catalog) actionCatalogs.get(0));
          } else if (name.equals("Screen")) {
            String type = xpp.getAttributeValue(null, "screenType");
            String classLabel = xpp.getAttributeValue(null, "name");
            ScreenInfo screen = new ScreenInfo(idd, classLabel, type);
            objects.put(uniqueId, screen);
            // Each navigator screen replaces the fallback for every non-navigator screen parsed
            // after it.
            if (type.equals("TNavigatorScrn"))
              lastWorking = screen;
            List okAction = new ArrayList();
            List popupActions1 = new ArrayList();
            List selectionAction = new ArrayList();
            List moreActions = new ArrayList();
            Map children = parseChildren(xpp, objects);
            List actions = (List) children.get("Action");
            if (actions != null) {
              // OK actions become the screen's parent items and POPUPITEM actions its breadcrumbs.
              // For OPTIONS and MENU the list is replaced by the children of that action's
              // catalog, so a later action with the same key wins. One action can land in two
              // groups, such as an OK key whose type is POPUPITEM.
              for (Action action : (List<Action>) actions) {
                if (action.getSource() == RemoteKey.OK)
                  okAction.add(action);
                if (action.getSource() == RemoteKey.OPTIONS)
                  selectionAction = action.getItems2().loadChildren();
                if (action.getSource() == RemoteKey.MENU)
                  moreActions = action.getItems2().loadChildren();
                if (action.getActionType() == ActionType.POPUPITEM)
                  popupActions1.add(action);
              }
            }
            List titleLabels = (List) children.get("ScreenConfiguration");
            // Only the first ScreenConfiguration child becomes the screen's title bar item.
            if (titleLabels != null && titleLabels.size() > 0)
              screen.setProduct((TitleBarItem) titleLabels.get(0));
            if (type.equals("TNavigatorScrn")) {
              screen.setChildItems(moreActions);
              screen.setParentItems(okAction);
              screen.setSelectedItems(selectionAction);
            } else {
              // other screens fall back to the actions of the last navigator screen
              screen.setChildItems(moreActions.size() > 0 ? moreActions : lastWorking.getChildItems());
              // Each list falls back separately. A screen with OK actions but no MENU action keeps
              // its own parent items and takes the child items of the last navigator screen.
              screen.setParentItems(okAction.size() > 0 ? okAction : lastWorking.getParentItems());
              screen.setSelectedItems(selectionAction.size() > 0 ? selectionAction : lastWorking.getSelectedItems());
              if (popupActions1.size() <= 0)
                popupActions1 = lastWorking.getBreadcrumbs();
            }
            screen.setBreadcrumbs(popupActions1);
            allScreens.add(screen);
          } else if (name.equals("ScreenConfiguration")) {
            boolean freeDiskSpace = Boolean.parseBoolean(xpp.getAttributeValue(null, "showFreeDiskSpace"));
            // The title bar style defaults to ScreenTitle when titleBarStyle is missing or names
            // no TitleBarElement constant.
            TitleBarElement element = TitleBarElement.ScreenTitle;
            String titleBar = xpp.getAttributeValue(null, "titleBarStyle");
            if (titleBar != null) {
              try {
                element = TitleBarElement.valueOf(titleBar);
              } catch (Exception ex) {
                ex.printStackTrace();
              }
            }
            TitleBarItem titleLabels = new TitleBarItem(idd, element, freeDiskSpace);
            objects.put(uniqueId, titleLabels);
          } else if (name.equals("Asset")) {
            String classLabel = xpp.getAttributeValue(null, "name");
            String externalId = xpp.getAttributeValue(null, "contentReference");
            String title = xpp.getAttributeValue(null, "title");
            String needsEntitlementS = xpp.getAttributeValue(null, "needsEntitlement");
            boolean needsEntitlement = Boolean.parseBoolean(needsEntitlementS);
            // The Asset is built with the id attribute; setId then gives it the contentReference
            // value.
            Asset asset = new Asset(idd, title, null, needsEntitlement);
            asset.setId(externalId);
            String actors = xpp.getAttributeValue(null, "actors");
            String director = xpp.getAttributeValue(null, "directors");
            String year = xpp.getAttributeValue(null, "year");
            String countryOfOrigin = xpp.getAttributeValue(null, "countryOfOrigin");
            String description = parseLongDescription(xpp);
            String runTime = xpp.getAttributeValue(null, "duration");
            // A missing duration defaults to 90 * 60 = 5400. A non-numeric value throws
            // NumberFormatException, which is not caught here and leaves load.
            int duration = runTime == null ? 90 * 60 : Integer.parseInt(runTime);
            // A missing rating defaults to 12.
            String rating = xpp.getAttributeValue(null, "rating");
            String url = xpp.getAttributeValue(null, "url");
            // A missing url is replaced by a built-in default stream URL, so update never receives
            // a null URL.
            if (url == null)
              url = "http://203.0.113.11/hls/movie4/movie4_multi.m3u8";
            if (year == null)
              year = "";
            // Year and country are merged into one text. Year Y with country C gives "Y, C", no
            // year gives just "C", and no country leaves the year, or an empty string when both
            // are missing.
            if (countryOfOrigin != null){
              if (year.length() > 0)
                year += ", ";
              year += countryOfOrigin;
            }
            // The merged year-and-country text goes in the year position. A non-numeric rating
            // throws NumberFormatException out of load.
            asset.update(null, actors, director, description, duration, year, url, rating == null ? 12 : Integer.parseInt(rating), null,null,null);
            asset.setImage(parseImage(xpp, "image"));
            objects.put(uniqueId, asset);
          } else if (name.equals("Channel")) {
            String externalId = xpp.getAttributeValue(null, "contentReference");
            String classLabel = xpp.getAttributeValue(null, "title");
            String description = parseLongDescription(xpp);
            String classLabel1 = xpp.getAttributeValue(null, "name");
            String urlOtt = xpp.getAttributeValue(null, "urlOTT");
            // needsWatchEntitlement, catchupTVEnabled, restartTVEnabled and recordingEnabled are
            // passed to Channel in that order. Only the exact content value "Radio" marks a radio
            // channel.
            String entitlementS = xpp.getAttributeValue(null, "needsWatchEntitlement");
            boolean needsEntitlement = Boolean.parseBoolean(entitlementS);
            String restartTVEnabled = xpp.getAttributeValue(null, "catchupTVEnabled");
            boolean restartTV = Boolean.parseBoolean(restartTVEnabled);
            String restart2TVEnabled = xpp.getAttributeValue(null, "restartTVEnabled");
            boolean restart2TV = Boolean.parseBoolean(restart2TVEnabled);
            String recEnabled = xpp.getAttributeValue(null, "recordingEnabled");
            boolean recEnabledB = Boolean.parseBoolean(recEnabled);

            String content = xpp.getAttributeValue(null, "content");
            boolean radio = "Radio".equals(content);
            Channel service = new Channel(idd, classLabel1, classLabel, urlOtt, needsEntitlement, restartTV, restart2TV, recEnabledB, radio, description);
            service.setId(externalId);
            objects.put(uniqueId, service);
            service.setImage(parseImage(xpp, "image"));
            Map children = parseChildren(xpp, objects);
            // LiveEvent children become the channel's events. Each event is mapped to this channel
            // in eventProductMap, so a product listing the event later can find its channel;
            // events that were never registered appear as null entries.
            List events = (List) children.get("LiveEvent");
            service.setEvents(events);
            if (events != null) {
              for (Event e : (List<Event>) events)
                eventProductMap.put(e, service);
            }
            List groups = (List) children.get("Contract");
            // Only the first Contract child becomes the channel group. A channel without one may
            // later receive its provider's main contract in the ChannelProvider branch.
            if (groups != null)
              service.setChannelGroup((ParentalControl) groups.get(0));
            fav.add(service);
          } else if (name.equals("Catalog")) {
            String externalId = xpp.getAttributeValue(null, "contentReference");
            String classLabel = xpp.getAttributeValue(null, "name");
            String title = xpp.getAttributeValue(null, "title");
            String type = xpp.getAttributeValue(null, "catalogType");
            String hideIfEmptyS = xpp.getAttributeValue(null, "hideIfEmpty");
            boolean hideIfEmpty = Boolean.parseBoolean(hideIfEmptyS);
            String messageIFEmpty = xpp.getAttributeValue(null, "messageIfEmpty");
            // hideIfEmpty is stored through setNeedsRefresh and messageIfEmpty through
            // setFallbackId.
            boolean expandIntoParent = Boolean.parseBoolean(xpp.getAttributeValue(null, "expandIntoParentCatalog"));
            String featureDependency = xpp.getAttributeValue(null, "featureDependency");
            FeatureType fType = FeatureType.none;
            // Without featureDependency the catalog's kind stays FeatureType.none; an unknown
            // value is logged and also leaves none.
            if (featureDependency != null) {
              try {
                fType = FeatureType.valueOf(featureDependency);
              } catch (IllegalArgumentException iae) {
                Log.e("TWINTV", "FeatureType: [" + featureDependency + "] for name: [" + classLabel + "] is not correct or is unkown");
              } catch (Exception e) {
                e.printStackTrace();
              }

            }
            Catalog catalog = new Catalog(idd, classLabel, title, type);
            catalog.setId(externalId);
            catalog.setNeedsRefresh(hideIfEmpty);
            catalog.setFallbackId(messageIFEmpty);
            catalog.setExpanded(expandIntoParent);
            catalog.setKind(fType);
            objects.put(uniqueId, catalog);
            Map children = parseChildren(xpp, objects);
            // A targeted catalog keeps its Item list as target items, null entries included, and
            // gets no children. Other catalogs drop the nulls left by unregistered references
            // before storing the list as children.
            if ( type.equals("TargetedItemsCatalog") ) {
              catalog.setTargetItems( (List) children.get("Item") );
            }
            else {
              List items = (List) children.get("Item");
              if (items != null) {
                items.removeAll(Collections.singleton(null));
                catalog.setChildren(items);
              }
            }
            catalogs.add(catalog);
          } else if (name.equals("Community")) {
            String externalId = xpp.getAttributeValue(null, "name");
            String language1 = xpp.getAttributeValue(null, "defaultLanguage");
            String messageIfEmpty = xpp.getAttributeValue(null, "phoneSupport");
            // The phoneSupport attribute becomes the last constructor argument.
            Community community = new Community(idd, externalId, language1, messageIfEmpty);
            objects.put(uniqueId, community);
            Map children = parseChildren(xpp, objects);
            community.setCatalogs((List) children.get("Catalog"));
            anonymous.add(community);
          } else if (name.equals("Operator")) {
            String classLabel = xpp.getAttributeValue(null, "name");
            op.setToken(classLabel);
          } else if (name.equals("Category")) {
            String dvbGenre = xpp.getAttributeValue(null, "dvbGenre");
            String tvaGenre = xpp.getAttributeValue(null, "tvaGenre");
            String title = xpp.getAttributeValue(null, "title");
            Category cat = new Category(idd, dvbGenre, tvaGenre, title);
            objects.put(uniqueId, cat);
            // Categories are not linked to anything here. They are collected and handed to the
            // settings as language entries after parsing.
            pending.add(cat);
          } else if (name.equals("ScreenLanguageConfiguration")) {
            // One slot exists per TextKey constant, filled from the attribute named exactly like
            // the constant. Backslashes are removed, so Don\'t becomes Don't, and a missing
            // attribute leaves null in that slot.
            String[] labels = new String[TextKey.values().length];
            for (int i = 0; i < TextKey.values().length; ++i) {
              labels[i] = xpp.getAttributeValue(null, TextKey.values()[i].toString());
              if (labels[i] != null)
                labels[i] = labels[i].replace("\\","");
            }
            customer.setAppStrings(labels);
          } else if (name.equals("Configuration")) {
            String eventPollingInterval = xpp.getAttributeValue(null, "eventBlockingPollingInterval");
            // Both polling intervals default to -1 when absent; the message interval is stored
            // through setSelectedIndex.
            if ( eventPollingInterval != null )
              customer.setEventPollingInterval(Integer.parseInt(eventPollingInterval));
            else
              customer.setEventPollingInterval(-1);
            String messageInterval = xpp.getAttributeValue(null, "messagePollingInterval");
            if ( messageInterval != null )
              customer.setSelectedIndex(Integer.parseInt(messageInterval));
            else
              customer.setSelectedIndex(-1);
            String supportedLanguages = xpp.getAttributeValue(null, "supportedLanguages");
            // supportedLanguages is split on commas with each entry trimmed, giving an empty list
            // when the attribute is missing.
            customer.setLanguages(splitList(supportedLanguages, ","));
            String idefaultLanguage = xpp.getAttributeValue(null, "defaultLanguage");
            customer.setForcedLanguage(idefaultLanguage);
            boolean channelTitlesVisible = Boolean.parseBoolean(xpp.getAttributeValue(null, "channelTitlesVisible"));
            customer.setChannelTitlesVisible(channelTitlesVisible);
            boolean eventTitlesCap = Boolean.parseBoolean(xpp.getAttributeValue(null, "eventTitlesCapitalized"));
            customer.setUppercaseTitles(eventTitlesCap);
            String actionMenuTimeout = xpp.getAttributeValue(null, "actionMenuTimeout");
            // A missing actionMenuTimeout becomes -1; a non-numeric one throws out of load.
            int timeout = actionMenuTimeout == null ? -1 : Integer.parseInt(actionMenuTimeout);
            customer.setTimeoutSeconds(timeout);
            // The five flags are passed on as read: transaction to catchup, geo blocking to
            // restart, bookmarks to service lists, playback sessions to search and logging to self
            // care. Each is false unless its attribute is "true", ignoring case.
            String enableIViewTransaction = xpp.getAttributeValue(null, "enableIViewTransaction");
            boolean cu = Boolean.parseBoolean(enableIViewTransaction);
            String enableIViewGeoBlocking = xpp.getAttributeValue(null, "enableIViewGeoBlocking");
            boolean restart = Boolean.parseBoolean(enableIViewGeoBlocking);
            String enableIViewBookmarks = xpp.getAttributeValue(null, "enableIViewBookmarks");
            boolean sl = Boolean.parseBoolean(enableIViewBookmarks);
            String enableIViewPlaybackSessions = xpp.getAttributeValue(null, "enableIViewPlaybackSessions");
            boolean search = Boolean.parseBoolean(enableIViewPlaybackSessions);
            String enableIViewLogging = xpp.getAttributeValue(null, "enableIViewLogging");
            boolean selfcare = Boolean.parseBoolean(enableIViewLogging);
            customer.setCatchupEnabled(cu);
            customer.setRestartEnabled(restart);
            customer.setServiceListsEnabled(sl);
            customer.setSearchEnabled(search);
            customer.setSelfCareEnabled(selfcare);
            Map children = parseChildren(xpp, objects);
            // StartScreen and StartCatalog children are required. Without them, get is called on a
            // null list and load ends with an exception.
            ScreenInfo startScreen = ((List<ScreenInfo>) children.get("StartScreen")).get(0);
            Catalog startCatalog = ((List<Catalog>) children.get("StartCatalog")).get(0);
            customer.setHomeScreen(startScreen);
            customer.setStartItem(startCatalog);
            // The remaining children are optional, and only the first of each is used.
            List serviceListCatalogs = ( List ) children.get("OperatorServiceLists");
            if ( serviceListCatalogs != null )
              customer.setStartScreen((Catalog) serviceListCatalogs.get(0));
            List iSearchResult = (List) children.get("SearchResultsScreen");
            if (iSearchResult != null)
              customer.setSecondaryScreen((ScreenInfo) iSearchResult.get(0));
            List persistentCatalog = (List) children.get("AppStore");
            if (persistentCatalog != null)
              customer.setFallbackScreen((Catalog) persistentCatalog.get(0));
            // SearchResultsScreen and VODCatalog both go through setSecondaryScreen; when both
            // exist, the VOD catalog is passed last.
            List pending1 = (List) children.get("VODCatalog");
            if (pending1 != null)
              customer.setSecondaryScreen((Catalog) pending1.get(0));
          } else if (name.equals("LiveEvent")) {
            try {
            String classLabel = xpp.getAttributeValue(null, "name");
            String  needsWatchEntitlementS = xpp.getAttributeValue(null, "needsWatchEntitlement");
            boolean needsWatchEntitlement = Boolean.parseBoolean(needsWatchEntitlementS);
            // Only events that need a watch entitlement are built and stored. Other LiveEvent
            // elements register nothing, so child lists that refer to them get null entries.
            if ( needsWatchEntitlement ) {
              String start = xpp.getAttributeValue(null, "start");
              String end = xpp.getAttributeValue(null, "end");
              // A missing or unparsable start or end throws inside the try, and the event is
              // skipped. Parsed dates are carried into Android Time objects by their epoch
              // milliseconds.
              Date d = dateFormat.parse(start);
              Date d2 = dateFormat.parse(end);
              Time st = new Time();
              st.set(d.getTime());
              Time et = new Time();
              et.set(d2.getTime());
              Event event = new Event(idd, classLabel,st, et);
              objects.put(uniqueId, event);
            }
            }
            catch ( Exception e ) {
              e.printStackTrace();
            }
          } else if (name.equals("Promotion")) {
            String classLabel = xpp.getAttributeValue(null, "name");
            String title = xpp.getAttributeValue(null, "title");
            String description = parseLongDescription(xpp);
            TextItem item = new TextItem(idd, classLabel, title);
            item.setSubtitle(description);
            ImageInfo image = parseImage(xpp, "image");
            item.setImage(image);
            Map children = parseChildren(xpp, objects);
            List assets = (List) children.get("Item");
            // Nulls from unregistered references are removed first, so the first real item is the
            // one used.
            if (assets != null)
              assets.removeAll(Collections.singleton(null));
            // With at least one item, the promotion text becomes the details of the first item,
            // and the promotion's x key maps to that item itself. References to the promotion then
            // resolve to the item; otherwise they resolve to the plain TextItem.
            if ( assets != null && assets.size() > 0 ) {
              BaseItem asset = (BaseItem) assets.get( 0 );
              asset.setDetails(item);
              objects.put(uniqueId, assets.get(0));
            }
            else {
              objects.put(uniqueId, item);
            }
          } else if (name.equals("App")) {
            String classLabel = xpp.getAttributeValue(null, "name");
            String title = xpp.getAttributeValue(null, "title");
            String description = parseLongDescription(xpp);
            String needsEntitlementS = xpp.getAttributeValue(null, "needsEntitlement");
            boolean needsEntitlement = Boolean.parseBoolean(needsEntitlementS);
            ImageInfo image = parseImage(xpp, "image");
            Map children = parseChildren(xpp, objects);
            List implementations = (List) children.get("AppImplementation");
            // Only Android and HTML implementations are kept. An App with no AppImplementation
            // children, or none for those platforms, is never stored, so references to it resolve
            // to null.
            if(implementations != null) {
              Iterator it = implementations.iterator();
              while(it.hasNext()) {
                ClientPlatform implementation = (ClientPlatform) it.next();
                if(implementation.getPlatform() != Platform.Android && implementation.getPlatform() != Platform.HTML) {
                  it.remove();
                }
              }
              if(implementations.size() > 0) {
                ChannelItem item = new ChannelItem(idd, classLabel, title, description, needsEntitlement);
                item.setItems(implementations);
                item.setImage(image);
                objects.put(uniqueId, item);
                // The first Contract child, if any, becomes the item's key. Items without one may
                // take the provider's main contract in the AppProvider branch.
                List keys = (List) children.get("Contract");
                if (keys != null)
                  item.setKey((ParentalControl) keys.get(0));
              }
            }
          } else if (name.equals("AppImplementation")) {
            String platform = xpp.getAttributeValue(null, "appImplementationType");
            String url = xpp.getAttributeValue(null, "url");
            try {
              // ClientPlatform gets the url and the raw type text. If construction throws, the
              // implementation is skipped and references to it resolve to null.
              objects.put(uniqueId, new ClientPlatform(url, platform));
            } catch (Exception e) {
              e.printStackTrace();
            }
          } else if (name.equals("Contract")) {
            String classLabel = xpp.getAttributeValue(null, "name");
            ParentalControl contract = new ParentalControl(idd, classLabel);
            objects.put(uniqueId, contract);
            Map children = parseChildren(xpp, objects);
            // A missing AllowedCommunity or BlockedCommunity child list is passed on as null.
            contract.setAllowedCommunities((List<Community>) children.get("AllowedCommunity"));
            contract.setBlockedCommunities((List<Community>) children.get("BlockedCommunity"));
          } else if (name.equals("AssetProvider")) {
            String classLabel = xpp.getAttributeValue(null, "name");
            ChannelMapGroup group = new ChannelMapGroup(idd, classLabel);
            objects.put(uniqueId, group);
            Map children = parseChildren(xpp, objects);
            // The first MainContract becomes the group's default parental control. Contracts are
            // indexed by getId into a map, which is set only when Contract children exist.
            List mainContracts = (List<ParentalControl>) children.get("MainContract");
            if (mainContracts != null)
              group.setParentalControl((ParentalControl) mainContracts.get(0));
            List contracts = (List) children.get("Contract");
            Map contractsMap = new HashMap();
            if ( contracts != null ) {
              for (ParentalControl control : (List<ParentalControl>)contracts )
                contractsMap.put(control.getId(), control);
              group.setProperties(contractsMap);
            }
            // The group is stored on the session, then assets with no asset type take the main
            // contract, which is null when there is no MainContract.
            op.putType(group);
            List okAction = (List) children.get("Asset");
            if ( okAction != null ) {
              for (Asset asset : (List<Asset>)okAction ) {
                if (asset.getAssetType() == null)
                  asset.setAssetType(group.getParentalControl());
              }
            }
          } else if (name.equals("AppProvider")) {
            String classLabel = xpp.getAttributeValue(null, "name");
            ServiceGroup group = new ServiceGroup(idd, classLabel);
            objects.put(uniqueId, group);
            Map children = parseChildren(xpp, objects);
            List mainContracts = (List<ParentalControl>) children.get("MainContract");
            if (mainContracts != null)
              group.setParentalControl((ParentalControl) mainContracts.get(0));
            List contracts = (List) children.get("Contract");
            Map contractsMap = new HashMap();
            if ( contracts != null ) {
              for (ParentalControl control : (List<ParentalControl>)contracts )
                contractsMap.put(control.getId(), control);
              group.setProperties(contractsMap);
            }
            op.putMedia(group);
            List serviceList = (List) children.get("App");
            if ( serviceList != null ) {
              // The App list can hold nulls for Apps that were never stored, hence the null check
              // before the default contract is applied.
              for (ChannelItem service : (List<ChannelItem>)serviceList ) {
                if ( service != null ) {
                  if (service.getKey() == null)
                    service.setKey(group.getParentalControl());
                }
              }
            }
          } else if (name.equals("ChannelProvider")) {
            String classLabel = xpp.getAttributeValue(null, "name");
            CategoryGroup group = new CategoryGroup(idd, classLabel);
            objects.put(uniqueId, group);
            Map children = parseChildren(xpp, objects);
            List mainContracts = (List<ParentalControl>) children.get("MainContract");
            if (mainContracts != null)
              group.setParentalControl((ParentalControl) mainContracts.get(0));
            List contracts = (List) children.get("Contract");
            Map contractsMap = new HashMap();
            if ( contracts != null ) {
              for (ParentalControl control : (List<ParentalControl>)contracts )
                contractsMap.put(control.getId(), control);
            }
            // Unlike the asset and app providers, the channel provider always receives a contracts
            // map, empty when there are no Contract children.
            group.setProperties(contractsMap);
            op.putTag(group);
            List channels = (List) children.get("Channel");
            if ( channels != null ) {
              // Channels with no channel group of their own take the provider's main contract.
              for (Channel channel : (List<Channel>)channels ) {
                if (channel.getChannelGroup() == null)
                  channel.setChannelGroup(group.getParentalControl());
              }
            }
          } else if (name.equals("SystemMessage")) {
              String title = xpp.getAttributeValue(null, "title");
              String description = xpp.getAttributeValue(null, "description");
              // externalIds is split on commas without trimming, so "a, b" yields "a" and " b". A
              // message without ids is dropped.
              String externalId = xpp.getAttributeValue(null, "externalIds");
              if (externalId != null && externalId.length() > 0) {
                List<String> externalIds = Arrays.asList(externalId.split(","));
                SystemMessage systemMessage = new SystemMessage(title, description, externalIds);
                customer.addSystemMessage(systemMessage);
              }
          } else if (!name.equals("ParentalRating") && !name.equals("License")
              && !name.equals("TwinTV") && !name.equals("TwinTV-Operator")) {
            new RuntimeException("Unsupported class:" + name).printStackTrace();
          }
        }
        eventType = xpp.next();
      }
      } finally {
        // The input is closed whether parsing ends normally or by an exception.
        in.close();
      }
      String parseLog = "Parsing XML took " + (System.currentTimeMillis() - s) + " ms.";
    } catch (XmlPullParserException e) {
      e.printStackTrace();
    }

    // The device identifier is stored once, the first time no deviceId setting exists.
    if(Settings2.getSetting("deviceId", null) == null) {
      Context ctx = AndroidUtilities.getActivity();
      Settings2.saveSetting("deviceId", TwinTVVideoView.getUniqueIdentifier(ctx));
    }
    op.setPending(catalogs);
    op.setHistory(fav);
    op.setFavorites(anonymous);
    customer.setLanguageEntries(pending);
    customer.setGuideItems(allScreens);
    // Each parsed feature becomes a sub-feature of the first session feature with the same
    // FeatureType. A parsed feature with no matching type is dropped.
    for (Feature filter : (List<Feature>) filters) {
      for (Feature f : (List<Feature>) op.getFilters()) {
        if (f.getFeatureType().equals(filter.getFeatureType())) {
          f.addSubFeature(filter);
          break;
        }
      }
    }
    // Each button receives the Action stored under its uiControlsActions id, and each action the
    // ScreenInfo stored under its actionsScreen id. An id with no stored object gives null.
    for (Object obj : screenNames.keySet()) {
      if ( obj instanceof PopupButton )
        ( (PopupButton)obj ).setAction((Action) objects.get(screenNames.get(obj)));
      else if ( obj instanceof Action )
        ( (Action)obj ).setScreen((ScreenInfo)objects.get(screenNames.get(obj)));
    }
    // From here on, the session's own features are configured, not the parsed sub-features.
    filters = op.getFilters();
    InputStream propsIn = null;
    try {
      String log = "Reading licensed features file from: " + versionedRoot + File.separator + customer.getLicenseFile();
      // The license file named by the Application element is read as properties. For a feature
      // type named X, X.condition gives the condition, and X.status must equal "enabled" to enable
      // it; any other or missing value disables it.
      propsIn = LanguageUtils.openInputStream(versionedRoot + File.separator + customer.getLicenseFile(), false, false);
      if (propsIn != null) {
        Properties props = new Properties();
        props.load(propsIn);
        for (Feature f : (List<Feature>) filters) {
          f.setCondition(props.getProperty(f.getFeatureType().name() + ".condition"));
          f.setEnabled("enabled".equals(props.getProperty(f.getFeatureType().name() + ".status")));
          log = "Feature read: " + f.toString();
        }
      }
    }
    catch ( Exception e ) {
      // Any failure reading the license file disables every session feature, including those
      // already set before the failure.
      e.printStackTrace();
      for ( Feature f : (List<Feature>) filters ) {
        f.setEnabled(false);
      }
    }
    finally {
      // The stream is closed here; an IOException from close leaves load.
      if ( propsIn != null )
        propsIn.close();
    }
    op.setFilters(filters);
    String log = "<<<IViewXMLBackendService.loadOperator() STARTUP parsing ttook " + (System.currentTimeMillis() - ms) + "/" + (System.currentTimeMillis() - Splash.startTime) + " ms.";
    // Logs the time spent in load for the startup measurement.
    Splash.logStartup("  loadOperator() took " + (System.currentTimeMillis() - ms));
    return op;
  }

  /**
   * Reads the languages file directly from the given root, never from the cache, and returns the
   * chosen language in lower case. The document must contain the languages root element; otherwise
   * language is still null when toLowerCase runs.
   */
  private static String loadLanguage2(String root) throws IOException, XmlPullParserException {
    long ms = System.currentTimeMillis();
    String defLang;
    String language;
    InputStream ins;
    String filename = (LanguageUtils.hasWebKey() ? "sxml" : "xml") + "/out_languages.xml";
    ins = LanguageUtils.openInputStream(root + File.separator + filename, false, LanguageUtils.hasWebKey());
    try {
    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    factory.setNamespaceAware(true);
    XmlPullParser xpp = factory.newPullParser();
    xpp.setInput(ins, null);
    int eventType = xpp.getEventType();
    defLang = null;
    language = null;
    while (eventType != XmlPullParser.END_DOCUMENT) {
      if (eventType == XmlPullParser.START_TAG) {
        String name = xpp.getName();
        if (name.equals("TwinTV-languages")) {
          defLang = xpp.getAttributeValue(null, "defaultLanguage");
          String supportedLang = xpp.getAttributeValue(null, "supportedLanguages");
          List langdefaults = splitList(supportedLang, ",");
          // keep the stored language if supported, else the default or the first supported one
          language = Settings2.getSetting("language", null);
          // Example: supported "en,de", stored "fr", default "de" gives "de"; with default "it" it
          // gives the first supported entry, "en". Matching is case-sensitive on trimmed entries;
          // only the result is lowercased. An empty supported list with no usable stored value
          // makes get(0) throw.
          if (language == null || !langdefaults.contains(language)) {
            if (defLang != null && langdefaults.contains(defLang)) {
              language = defLang;
            } else {
              language = (String) langdefaults.get(0);
            }
          }           
        }
      }
      eventType = xpp.next();
    }
    } finally {
      ins.close();
    }
    Splash.logStartup("  loadLanguage() took " + (System.currentTimeMillis() - ms));
    return language.toLowerCase();
  }

  /**
   * Attaches a product to the entities it covers, recursing through nested catalogs so that items
   * reached through several catalog levels are covered.
   */
  private void linkProductItems(ProductCatalog service, List items, Map eventProductMap) {
    if (items != null) {
      for (Entity obj : (List<Entity>) items) {
        if (obj instanceof Catalog) {
          Catalog catalog = (Catalog) obj;
          // Targeted catalogs are followed through their target items and others through their
          // children. Null entries match no instanceof test and are skipped.
          if ("TargetedItemsCatalog".equals(catalog.getType()))
            linkProductItems(service, catalog.getTargetItems(), eventProductMap);
          else
            linkProductItems(service, catalog.getChildren(), eventProductMap);
        }
        if (obj instanceof Channel) {
          ((Channel) obj).addProduct(service);
        }
        // The event's channel comes from eventProductMap as filled in the Channel branch of load.
        // An event not listed under any channel parsed earlier has no entry there.
        if (obj instanceof Event) {
          ((Channel) eventProductMap.get(obj)).addEventProduct((Event) obj, service);
        }
        if (obj instanceof Asset) {
          ((Asset) obj).addProduct(service);
        }
      }
    }
  }

  /**
   * Builds a map from each event to the list of products covering it, for use by save. Nothing is
   * attached to entities here, because save applies the lists only after each channel's events are
   * replaced.
   */
  private void collectEventProducts(ProductCatalog product, List items, Map eventProductMap) {
    if (items != null) {
      for (Entity obj : (List<Entity>) items) {
        if (obj instanceof Catalog) {
          Catalog catalog = (Catalog) obj;
          if (catalog.getType().equals("TargetedItemsCatalog"))
            collectEventProducts(product, catalog.getTargetItems(), eventProductMap);
          else
            collectEventProducts(product, catalog.getChildren(), eventProductMap);
        }
        if (obj instanceof Event) {
          Event event = (Event) obj;
          List products = (List) eventProductMap.get(event);
          if (products == null) {
            products = new ArrayList();
            eventProductMap.put(event, products);
          }
          products.add(product);
        }
      }
    }
  }

  /**
   * Re-reads live events from the export under iview.web_liveevents and applies them to the
   * channels already in the session's history. Only LiveEvent, Channel, Catalog and Product tags
   * are handled, and every failure is printed rather than thrown.
   */
  @Override public final void save(UserSession session) {
    long ms = System.currentTimeMillis();
    try {
      String webRoot = Settings2.getConfigValue("iview.web_liveevents", null);
      String lastVersion = Settings2.getSetting("lastVersionLiveEvents", "-1");
      String nextVersion = readVersion(webRoot);
      boolean refresh = false;
     
      if (!lastVersion.equals(nextVersion)) {
        refresh = true;
      }
      // The folder is webRoot, a separator, the version and a trailing separator; the live-events
      // file is always read from there, never from the cache.
      String theverRef = webRoot + File.separatorChar + nextVersion+File.separatorChar;
      
      Map objects = new HashMap();
      Map livechannels = new HashMap();
      Map eventProductMap = new HashMap();
      String language = LanguageUtils.hasWebKey() ? "sxml" : "xml";
      InputStream in = LanguageUtils.openInputStream(theverRef + File.separator + language + "/out_liveevents.xml", false, LanguageUtils.hasWebKey());
      try {
      XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
      factory.setNamespaceAware(true);
      XmlPullParser xpp = factory.newPullParser();
      xpp.setInput(in, null);
      int eventType = xpp.getEventType();

      while (eventType != XmlPullParser.END_DOCUMENT) {

        if (eventType == XmlPullParser.START_TAG) {
          String name = xpp.getName();
          String idd = xpp.getAttributeValue(null, "id");
          String uniqueId = xpp.getAttributeValue(null, "x");
          if (name.equals("LiveEvent")) {
            // Same rule as in load: only events needing a watch entitlement are built and stored,
            // and unparsable times skip the event.
            try {
              String classLabel = xpp.getAttributeValue(null, "name");
              String  needsWatchEntitlementS = xpp.getAttributeValue(null, "needsWatchEntitlement");
              boolean needsWatchEntitlement = Boolean.parseBoolean(needsWatchEntitlementS);
              if ( needsWatchEntitlement ) {
                String start = xpp.getAttributeValue(null, "start");
                String end = xpp.getAttributeValue(null, "end");
                Date d = dateFormat.parse(start);
                Date d2 = dateFormat.parse(end);
                Time st = new Time();
                st.set(d.getTime());
                Time et = new Time();
                et.set(d2.getTime());
                Event event = new Event(idd, classLabel,st, et);
                objects.put(uniqueId, event);
              }
            }
            catch ( Exception e ) {
              e.printStackTrace();
            }
          } 
          if (name.equals("Channel")) {
            List channels = session.getHistory();
            Channel channel = null;
            
            for ( Channel c: (List<Channel>)channels ) {
              // A session channel is matched when its getUniqueId equals the element's id
              // attribute. parseChildren still runs without a match, so the element is consumed
              // either way.
              if ( c.getUniqueId().equals( idd )) {
                channel = c;
                break;
              }
            }

            Map children = parseChildren(xpp, objects);
            List events = (List) children.get("LiveEvent");
            // Only channels that exist in the session and carry LiveEvent children get an entry to
            // update.
            if ( events != null && channel != null ) {
              livechannels.put(channel, events);
            }
          } else if (name.equals("Catalog")) {
            String classLabel = xpp.getAttributeValue(null, "name");
            String type = xpp.getAttributeValue(null, "catalogType");
            boolean hideIfEmpty = Boolean.parseBoolean(xpp.getAttributeValue(null, "hideIfEmpty"));
            // Catalogs here get an empty title and keep null entries; they let products reach
            // their events through nested catalogs.
            Catalog catalog = new Catalog(idd, classLabel, "", type);
            catalog.setNeedsRefresh(hideIfEmpty);
            objects.put(uniqueId, catalog);
            Map children = parseChildren(xpp, objects);
            if ( "TargetedItemsCatalog".equals(type) ) {
              catalog.setTargetItems( (List) children.get("Item") );
            }
            else {
              List items = (List) children.get("Item");
              if (items != null) {
                catalog.setChildren(items);
              }
            }
          } else if (name.equals("Product")) {
            String productTitle = xpp.getAttributeValue(null, "name");
            String productLabel = xpp.getAttributeValue(null, "title");
            String description = parseLongDescription(xpp);
            PurchaseType type;
            try {
              if (xpp.getAttributeValue(null, "productKind") != null) {
                type = PurchaseType.valueOf(xpp.getAttributeValue(null, "productKind").toLowerCase());
              }
              else {
                type = PurchaseType.unknown;
              }
            } catch (Exception e) {
              e.printStackTrace();
              type = PurchaseType.unknown;
            }
            ProductCatalog prod = new ProductCatalog(idd, productTitle, productLabel, description, type);
            objects.put(uniqueId, prod);
            // Products here only feed collectEventProducts; no image is read and nothing is
            // attached to channels yet.
            Map children = parseChildren(xpp, objects);
            List items = (List) children.get( "Item" );
            prod.setChildren(items);
            collectEventProducts(prod, items, eventProductMap);
          }
        }
        eventType = xpp.next();
      }
      } finally {
        in.close();
      }
      // For each session channel with new events, the channel's monitor is held while its event
      // list is replaced and each event's products are cleared and rebuilt from eventProductMap.
      // Channels without an entry keep their current events.
      for ( Channel c : (List<Channel>)session.getHistory() )
        synchronized (c) {
          List events = (List) livechannels.get(c);
          if ( events == null )
            continue;
          c.setEvents(events);
          if (events != null) {
            for (Event event : (List<Event>) events) {
              c.clearEventProducts(event);
              List products = (List) eventProductMap.get(event);
              if (products != null) {
                for (ProductCatalog catalog : (List<ProductCatalog>) products)
                  c.addEventProduct(event, catalog);
              }
            }
          }
        }
    } catch (Exception e) {
      e.printStackTrace();
    }
    Splash.logStartup("  loadLiveEvents() took "+(System.currentTimeMillis() - ms));
  }

  /**
   * Returns the first 20 bytes of version.txt at most, decoded with the default charset and not
   * trimmed. A file holding "42" plus a line break yields that whole text, which is then both
   * compared and used as a folder name.
   */
  public static String readVersion(String root) throws IOException {
    String version;
    InputStream in = LanguageUtils.openStream(root + File.separator + "version.txt");
    try {

    byte[] bytes = new byte[20];
    int b;
    int cnt = 0;
    while (cnt < bytes.length && (b = in.read()) != -1) {
      bytes[cnt++] = (byte) b;
    }
    version = new String(bytes, 0, cnt);
    } finally {
      in.close();
    }
    return version;
  }

  /**
   * Collects the objects referenced by the child tags of the current element, grouped by tag name,
   * until the element's end tag is reached.
   */
  private static Map parseChildren(XmlPullParser xpp, Map objects) throws IOException, XmlPullParserException {
    // Every start tag before the closing tag is collected under its own name, nested ones
    // included. Scanning stops at the first end tag whose name equals the parent's, ignoring case,
    // so a descendant with the same name ends it early. For a Channel with LiveEvents x=1 and x=2
    // and Contract x=3, the result is LiveEvent → [e1, e2] and Contract → [c3]; ids with no stored
    // object add null.
    Map objs = new HashMap();
    String name = xpp.getName();
    while (true) {
      int eventType = xpp.next();
      String childName = xpp.getName();
      if (eventType == XmlPullParser.START_TAG) {
        String uniqueId = xpp.getAttributeValue(null, "x");
        Object obj = objects.get(uniqueId);
        List items = (List) objs.get(childName);
        if (items == null) {
          items = new ArrayList();
          objs.put(childName, items);
        }
        items.add(obj);
      }

      if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase(childName)) {
        break;
      }
    }
    return objs;
  }

  /**
   * For s = "image", the attributes image, imageFocalX and imageFocalY are read. A missing focal
   * value becomes -1, a non-numeric one throws NumberFormatException, and a missing path returns
   * null. The image is rooted at the versionedRoot set by the latest load.
   */
  private static ImageInfo parseImage(XmlPullParser xpp, String s) {
    ImageInfo image;
    int fx = -1;
    int fy = -1;
    String path = xpp.getAttributeValue(null, s);
    if (path != null) {
      String focusX = xpp.getAttributeValue(null, s + "FocalX");
      String focusY = xpp.getAttributeValue(null, s + "FocalY");
      fx = focusX == null ? -1 : Integer.parseInt(focusX);
      fy = focusY == null ? -1 : Integer.parseInt(focusY);
      image = new ImageInfo(versionedRoot, path, fx, fy);
    } else {
      image = null;
    }
    return image;
  }

  /**
   * The /%/ marker in longDescription stands for a line break, so "One/%/Two" becomes two lines; a
   * missing attribute stays null.
   */
  private static String parseLongDescription(XmlPullParser xpp) {
    String descr = xpp.getAttributeValue(null, "longDescription");
    if (descr != null)
      descr = descr.replace("/%/", "\n");
    return descr;
  }

  /**
   * Null or empty input gives an empty list. Consecutive delimiters are skipped, so "en,,de" gives
   * [en, de], while a blank token as in "en, ,de" is trimmed to an empty string.
   */
  private static List splitList(String list, String delim) {
    List l = new ArrayList();
    if (list != null && list.length() > 0) {
      StringTokenizer st = new StringTokenizer(list, delim);
      while (st.hasMoreTokens()) {
        l.add(st.nextToken().trim());
      }
    }
    return l;
  }

  /**
   * Copies the file under root into the cache under the same relative name, creating parent
   * folders first. Any Throwable deletes the partial target and is rethrown as an IOException
   * carrying only the message, which makes load fall back to the remote copy.
   */
  private static void copyToCache( String root, String filename ) throws IOException {
    InputStream is = null;
    FileOutputStream os = null;
    try {
      File f = new File(getCachePath() + File.separator + filename);
      f.getParentFile().mkdirs();
      is = LanguageUtils.openInputStream( root + File.separator + filename, false, false );
      os = new FileOutputStream(f);
      byte[] buffer = new byte[1024];
      int read;
      // The loop stops when read returns 0 or -1.
      while ((read = is.read(buffer)) > 0) {
        os.write(buffer, 0, read);
      }
    } catch (Throwable e) {
      File f = new File(getCachePath() + File.separator + filename);
      f.delete();
      throw new IOException( e.getMessage() );
    } finally {
      // Errors while closing are ignored, so they cannot replace the outcome of the copy.
      if (is != null) try {
        is.close();
      } catch (Exception e) {
      }
      if (os != null) try {
        os.close();
      } catch (Exception e) {
      }
    }

  }

  /**
   * When external storage is mounted, the path is the external cache folder, then the package
   * name, then "cache". Otherwise it is the internal cache folder with a trailing separator. The
   * context comes from AndroidUtilities.getActivity, and a null internal cache folder throws
   * IOException.
   */
  private static String getCachePath() throws IOException {
    String cacheDir;
    Context ctx = AndroidUtilities.getActivity();
    String state = Environment.getExternalStorageState();

    if (Environment.MEDIA_MOUNTED.equals(state)) {
      cacheDir = ctx.getExternalCacheDir().getAbsolutePath() + File.separator + ctx.getPackageName() + File.separator + "cache";
    } else {
      File f = ctx.getCacheDir();
      if (f == null)
        throw new IOException("no local cache?");
      cacheDir = f.getAbsolutePath() + File.separator;
    }
    return cacheDir;
  }
}
