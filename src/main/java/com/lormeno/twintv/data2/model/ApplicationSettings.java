package com.lormeno.twintv.data2.model;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data2.async.VariableParser;
import com.lormeno.twintv.data2.handlers.ErrorCode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Application-wide settings: start, secondary and fallback screens, system messages keyed by error
 * key, and per-feature flags.
 */
public final class ApplicationSettings extends Application {

  private Catalog startScreen;

  private Catalog secondaryScreen;

  private Catalog fallbackScreen;

  private int selectedIndex;

  private Map systemMessages;

  /**
   * All feature flags start enabled; only the setters below turn them off.
   */
  boolean catchupEnabled = true;

  boolean restartEnabled = true;

  boolean serviceListsEnabled = true;

  boolean searchEnabled = true;

  boolean selfCareEnabled = true;


  public Catalog updateLanguageStrings() {
    return startScreen;
  }

  public void setStartScreen(Catalog startScreen) {
    this.startScreen = startScreen;
  }

  public void setSecondaryScreen(Catalog catalog) {
    this.secondaryScreen = catalog;
  }

  /**
   * The operator export's VOD catalog, set through setSecondaryScreen.
   */
  public Catalog getVodCatalog() {
    return this.secondaryScreen;
  }

  public Catalog getFallbackScreen() {
    return this.fallbackScreen;
  }
  
  public void setFallbackScreen(Catalog _fallbackScreen) {
    this.fallbackScreen = _fallbackScreen;
  }

  /*
   * Return applicable system message for error message associates. 1. Lookup the last key starting with [errMessage]
   * 2. Lookup android specific default based on [errMessage] prefix [vmx:android_undefined or player:android_undefined]
   * 3. Lookup generic default using key [undefined]
   */
  public SystemMessage getSystemMessage(String errMessage) {
    SystemMessage result = null;

    // Force a catch all "undefined" message if settings do not contain default for undefined
    if (this.systemMessages == null || this.systemMessages.get(ErrorCode.undefined.getMessage()) == null) {
      // Registers a catch-all under the key "undefined" when the map is missing or has nothing
      // under ErrorCode.undefined's message key. This also creates the map, so the loop below
      // never meets a null map.
      addSystemMessage(new SystemMessage("Misconfiguration!", "There have been no SystemMessages defined in the portal.($ERRORMESSAGE$)", Arrays
          .asList(new String[] {"undefined"})));
    }

    // A null errMessage matches nothing. With several matches, later ones overwrite earlier ones,
    // so the last in HashMap iteration order wins, which is not insertion order.
    for (Iterator i = this.systemMessages.entrySet().iterator(); i.hasNext();) {
      Map.Entry pairs = (Map.Entry) i.next();
      // The key must start with errMessage, not the other way round: errMessage "vmx:android_12"
      // matches the key "vmx:android_1234".
      if (errMessage != null && ((String) pairs.getKey()).startsWith(errMessage)) {
        result = (SystemMessage) pairs.getValue();
      }
    }
    // Platform fallbacks, tried only when no key matched by prefix. For example, "vmx:android_99"
    // falls back to "vmx:android_undefined".
    if (result == null && errMessage != null && errMessage.startsWith("vmx:android_")) {
      result = (SystemMessage) this.systemMessages.get("vmx:android_undefined");
    }
    if (result == null && errMessage != null && errMessage.startsWith("player:android_")) {
      result = (SystemMessage) this.systemMessages.get("player:android_undefined");
    }
    if (result == null) {
      result = (SystemMessage) this.systemMessages.get(ErrorCode.undefined.getMessage());
    }
    // Returns a fresh message rather than the stored one. VariableParser fills in variables in the
    // text, such as ERRORMESSAGE, with errMessage.
    return new SystemMessage(result.getTitle(), VariableParser.parseVariables(result.getMessage(), new ErrorMessageResolver(
        this, errMessage)), result.getKeys());
  }

  /**
   * Indexes the message under each of its keys, replacing any message already stored under that
   * key. The map is created on first use.
   */
  public void addSystemMessage(SystemMessage systemMessage) {
    if (systemMessages == null) {
      this.systemMessages = new HashMap();
    }
    for (String key : (List<String>) systemMessage.getKeys()) {
      this.systemMessages.put(key, systemMessage);
    }
  }

  /**
   * @param catchupEnabled the catchupEnabled to set
   */
  public void setCatchupEnabled(boolean catchupEnabled) {
    this.catchupEnabled = catchupEnabled;
  }

  /**
   * @param restartEnabled the restartEnabled to set
   */
  public void setRestartEnabled(boolean restartEnabled) {
    this.restartEnabled = restartEnabled;
  }

  /**
   * @param serviceListsEnabled the serviceListsEnabled to set
   */
  public void setServiceListsEnabled(boolean serviceListsEnabled) {
    this.serviceListsEnabled = serviceListsEnabled;
  }

  /**
   * @param searchEnabled the searchEnabled to set
   */
  public void setSearchEnabled(boolean searchEnabled) {
    this.searchEnabled = searchEnabled;
  }

  /**
   * @param selfCareEnabled the selfCareEnabled to set
   */
  public void setSelfCareEnabled(boolean selfCareEnabled) {
    this.selfCareEnabled = selfCareEnabled;
  }

  /**
   * @return the catchupEnabled
   */
  public boolean isCatchupEnabled() {
    return catchupEnabled;
  }

  /**
   * @return the restartEnabled
   */
  public boolean isRestartEnabled() {
    return restartEnabled;
  }

  /**
   * @return the serviceListsEnabled
   */
  public boolean isServiceListsEnabled() {
    return serviceListsEnabled;
  }

  /**
   * @return the searchEnabled
   */
  public boolean isSearchEnabled() {
    return searchEnabled;
  }

  /**
   * @return the selfCareEnabled
   */
  public boolean isSelfCareEnabled() {
    return selfCareEnabled;
  }


  public void setSelectedIndex(int i) {
    selectedIndex = i;
  }

  public int getSelectedIndex() {
    return selectedIndex;
  }

  private String customerId;

  private int eventPollingInterval;

  private boolean anonymousUsageAllowed;

  private boolean channelTitlesVisible;

  private List communities;

  /**
   * The operator's Application name; it names the customer's EPG and VOD files.
   */
  public void setCustomerId(String customerId) {
    this.customerId = customerId;
  }

  public String getCustomerId() {
    return customerId;
  }

  /**
   * In minutes; -1 when the operator data gives none.
   */
  public void setEventPollingInterval(int minutes) {
    this.eventPollingInterval = minutes;
  }

  public int getEventPollingInterval() {
    return eventPollingInterval;
  }

  public void setAnonymousUsageAllowed(boolean allowed) {
    this.anonymousUsageAllowed = allowed;
  }

  /**
   * True when the app may be used without a login.
   */
  public boolean isAnonymousUsageAllowed() {
    return anonymousUsageAllowed;
  }

  public void setChannelTitlesVisible(boolean visible) {
    this.channelTitlesVisible = visible;
  }

  public boolean isChannelTitlesVisible() {
    return channelTitlesVisible;
  }

  /**
   * The communities used when the household has none.
   */
  public void setCommunities(List communities) {
    this.communities = communities;
  }

  public List getCommunities() {
    return communities;
  }

  public boolean hasCommunities() {
    return communities != null && communities.size() > 0;
  }



}
