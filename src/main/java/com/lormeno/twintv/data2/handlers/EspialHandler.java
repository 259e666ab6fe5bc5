/*
 * Connects the app to a remote TV service through query-string commands. It logs in, optionally
 * exchanging the user's credentials at a separate authentication endpoint first, and registers the
 * device when needed. It also loads the subscribed channel list, resolves play URLs, and holds a
 * playback lease that a Handler renews before it expires. Every remote call goes through
 * sendRequest, which parses the JSON reply into nested Maps and Lists, checks its status, and may
 * log in again once and retry. The singleton shares three pieces of state across calls: the
 * household built at login, the channel map filled by loadChannels, and the current lease id.
 */
package com.lormeno.twintv.data2.handlers;

import android.os.Handler;
import android.text.format.Time;
import android.util.Log;

import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.core.LanguageUtils;
import com.lormeno.twintv.data.core.Settings2;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.ImageInfo;
import com.lormeno.twintv.data.entities.Marker;
import com.lormeno.twintv.data.entities.ScreenInfo;
import com.lormeno.twintv.data.entities.UserSession;
import com.lormeno.twintv.data2.contract.AnalyticsLogger;
import com.lormeno.twintv.data2.contract.ContentProvider;
import com.lormeno.twintv.data2.contract.EntitlementResult;
import com.lormeno.twintv.data2.contract.AccountManager;
import com.lormeno.twintv.data2.contract.PinType;
import com.lormeno.twintv.data2.contract.PlaybackManager;
import com.lormeno.twintv.data2.model.ChannelEvent;
import com.lormeno.twintv.data2.model.ContentItem;
import com.lormeno.twintv.data2.model.FeatureType;
import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.reference.ContentReference;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.views.components.TwinTVVideoView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves account, playback, analytics and content contracts, so state set by one
 * contract (the channel map from login) is read by another (entitlement checks, URL lookup).
 */
public class EspialHandler implements AccountManager,
		PlaybackManager,
		AnalyticsLogger,
		ContentProvider {

	/**
	 * Created lazily by getInstance and dropped by reset; the next getInstance after a reset
	 * starts with no channel map, household or lease id.
	 */
	private static EspialHandler instance = null;



	/**
	 * Per-channel record built by loadChannels. url starts null and is filled and cached by
	 * lazyLoad on first use; entitled is set during loading from the channel's subscription list.
	 */
	private class EspialInfo {

		public String channelId;
		public String url;
		public boolean entitled;

	}


	/**
	 * Milliseconds taken off the time left on a lease, so renewal is posted that long before
	 * expiry.
	 */
	static int leaseMargin = 10000;

	/**
	 * Shared handler on which leaseRenewer is posted; stopLease removes it from the same handler.
	 */
	static Handler handler = AndroidUtilities.getHandler();
	/**
	 * Map from channel id to EspialInfo, null until loadChannels succeeds; while null, isEntitled
	 * ends in its catch and answers noLicense for channels.
	 */
	private Map channels = null;
	private ContentItem household = null;
	/**
	 * Id of the active lease; set by startLease and renewLease, cleared by stopLease, and null
	 * when no lease is held.
	 */
	String leaseId = null;
	/**
	 * The same Runnable instance is posted for every renewal, which lets stopLease cancel a
	 * pending one with removeCallbacks.
	 */
	Runnable leaseRenewer = new EspialStartTask(this);


	// Renews the current lease and schedules the next renewal
	static void renewLease(EspialHandler espialHandler) throws ServiceException {
		// Renewal sends the current lease id, then stores whatever id the reply carries and
		// schedules the next renewal from the new expiry.
		String ep = Settings2.getConfigValue("espial.root", null) + "?cmd=tv_play_lease_renew"
				+ LanguageUtils.buildQueryParam("lease", espialHandler.leaseId);

		Map rp = espialHandler.sendRequest(ep, null, true);

		Map lease = (Map)rp.get("mediaPlayLease");
		espialHandler.leaseId = (String)lease.get("id");
		long expiry = (Long)lease.get("expiry");
		long sysTime = (Long)rp.get("sysTime");
		// Delay is the server's remaining lease time minus the margin, e.g. expiry 1000060000 and
		// sysTime 1000000000 give 60000 ms left, so renewal runs after 50000 ms.
		handler.postDelayed(espialHandler.leaseRenewer, expiry - sysTime - leaseMargin);
	}


	private EspialHandler() {
	}


	public static EspialHandler getInstance() {
		if (instance == null) {
			instance = new EspialHandler();
		}
		return instance;
	}


	@Override
	public ImageInfo getImage(Entity dli) {
		return null;
	}


	@Override
	public EntitlementResult isEntitled(Object object) {
		// Starts at noLicense and is overwritten per type: FeatureType.none, every Marker and
		// every Event give ok; remote control stays noLicense; other features keep the default.
		EntitlementResult erRet = EntitlementResult.noLicense;
		if (object instanceof FeatureType) {
			FeatureType feature = (FeatureType)object;
			if (feature == FeatureType.none) {
				erRet = EntitlementResult.ok;
			}
			if (feature==FeatureType.fRemoteControl) {
				erRet = EntitlementResult.noLicense;
			}
		}

		if (object instanceof Marker) {



			erRet = EntitlementResult.ok;



		}
		if (object instanceof Event) {
			erRet = EntitlementResult.ok;
		}

		try {
			if (object instanceof Channel) {
				Channel ci = (Channel) object;


				// The reference's target id is the service's channel id, the same key loadChannels
				// used. An unknown channel or one without an OTT subscription leaves noLicense,
				// and any exception is printed and also leaves noLicense.
				String svcRef = new ContentReference(ci.getId()).getTarget().getId();

				EspialInfo ei = (EspialInfo) channels.get(svcRef);
				if (ei != null) {
					if (ei.entitled)
						erRet = EntitlementResult.ok;
				}


			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		return erRet;
	}

	public static void reset() {
		instance = null;
	}


	@Override
	public ContentItem getHousehold() {
		return household;
	}


	@Override
	public ContentItem login() throws ServiceException {
		// Uses the service credentials saved by login(user, pass). Without them no request is made
		// and the current household is returned; sendRequest also calls this method to renew an
		// expired session.
		String espUser = Settings2.getSetting("espial.userName", null);
		String espPass = Settings2.getSetting("espial.password", null);
		if (espUser != null && espPass != null) { // Normal startup

			Map np = requestLogin(espUser, espPass);
			// Cleared before the check, so after this call household is non-null only when the
			// device is reported authorized.
			household = null;

			boolean ready = false;
			// A missing deviceAuthorized field counts as not authorized; channels are still loaded
			// in that case.
			if (np.get("deviceAuthorized") != null) {
				ready = (Boolean) np.get("deviceAuthorized");
			}

			if (ready) {
				createHousehold(espUser, espPass);
			}

			loadChannels();
		}

		return household;
	}

	private void createHousehold(String espUser, String espPass) {

		// A fresh random id is drawn on every call, so each login yields a household with a
		// different id.
		String uid = UUID.randomUUID().toString();
		String accountNumber = espUser;
		// Removes the 12-character prefix, e.g. "isp.example\\abc" becomes account number "abc";
		// other names are kept whole.
		if(accountNumber.startsWith("isp.example\\")) accountNumber = accountNumber.substring(12);
		String pin = "1234";
		household = new ContentItem(uid,
				accountNumber,
				accountNumber,
				espPass,
				pin,
				false, //offline
				null,
				0);

		List favorites = UserSession.getInstance().getFavorites();

		for(Object fSet : favorites) {
		}

		// The user session's favorites become the household's children.
		household.setChildren(favorites);
	}


	@Override
	public void updateHousehold(ContentItem tHH) {
	}


	@Override
	public ContentItem login(String user, String pass) throws ServiceException {

		String tmpAccount = user;
		String tmpPin = pass;


		String[] loginResp = authenticate(tmpAccount, tmpPin);
		String espUser = loginResp[0];
		String espPass = loginResp[1];

		// Saved before the login request, so later calls to login() and resetAccount use this pair
		// even when a later step throws.
		Settings2.saveSetting("espial.userName", espUser);
		Settings2.saveSetting("espial.password", espPass);


		Map np = requestLogin(espUser, espPass);

		boolean ready = false;
		if (np.get("deviceAuthorized") != null) {
			ready = (Boolean) np.get("deviceAuthorized");
		}

		if (!ready) {
			String root = Settings2.getConfigValue("espial.root", null);
			String uid = TwinTVVideoView.getUniqueIdentifier(AndroidUtilities.getActivity());

			// devmdlt is TABLET when DisplayUtils reports a large screen, otherwise SMART_PHONE;
			// devname joins brand and model with a slash.
			String ep = root + "?cmd=act_adm_ottdev_reg"
					+ LanguageUtils.buildQueryParam("device", uid)
					+ LanguageUtils.buildQueryParam("devname", android.os.Build.BRAND + "/" + android.os.Build.MODEL)
					+ LanguageUtils.buildQueryParam("devmdlost", "GOOGLE_ANDROID")
					+ LanguageUtils.buildQueryParam("devosver", android.os.Build.VERSION.RELEASE)
					+ LanguageUtils.buildQueryParam("devmdlname", android.os.Build.MODEL)
					+ LanguageUtils.buildQueryParam("devmdlt", DisplayUtils.isLargeScreen() ? "TABLET" : "SMART_PHONE")
					+ LanguageUtils.buildQueryParam("devmdlvndr", "UNKNOWN")
					+ LanguageUtils.buildQueryParam("cadrm", "vmx/omi3");

			// Status 1913 is accepted besides 0; any other failing status throws out of login
			// before the household is built.
			Map rp = sendRequest(ep, new long[]{1913}, true);

		}

		createHousehold(user, tmpPin);
		loadChannels();

		return household;
	}


	@Override
	public void logout() throws ServiceException {
		// Sent with reLogin false, so a session-expired status is not answered by logging in
		// again; saved credentials and household are left as they are.
		String root = Settings2.getConfigValue("espial.root", null);

		String ep = root + "?cmd=logout";

		Map rp = sendRequest(ep, null, false);

	}


	@Override
	public void resetAccount() throws ServiceException {
		// With saved credentials, first verifies them with the server and then deletes this
		// device's registration. If verification throws, credentials and household are cleared
		// before the exception is rethrown. If the deletion throws, the method exits before the
		// clearing below; without saved credentials, only the clearing runs.
		String espUser = Settings2.getSetting("espial.userName", null);
		String espPass = Settings2.getSetting("espial.password", null);

		if (espUser != null && espPass != null) {
			try {
				String root = Settings2.getConfigValue("espial.root", null);
				String loginUser = Settings2.getSetting("espial.userName", null);
				String loginPass = Settings2.getSetting("espial.password", null);

				String ep = root + "?cmd=act_adm_verify_enter"
						+ LanguageUtils.buildQueryParam("uid", loginUser)
						+ LanguageUtils.buildQueryParam("psw", loginPass)
						+ "&dur=30";

				Map rp = sendRequest(ep, null, true);
			} //end of try
			catch (ServiceException se) {
				Settings2.saveSetting("espial.userName", null);
				Settings2.saveSetting("espial.password", null);
				household = null;
				throw se;
			}

			String root = Settings2.getConfigValue("espial.root", null);
			String uid = TwinTVVideoView.getUniqueIdentifier(AndroidUtilities.getActivity());

			String ep = root + "?cmd=act_adm_ottdev_del"
					+ LanguageUtils.buildQueryParam("device", uid);
			Map rp = sendRequest(ep, null, true);
		}


		Settings2.saveSetting("espial.userName", null);
		Settings2.saveSetting("espial.password", null);
		household = null;

	}


	@Override
	public boolean isSupported(PinType cdt) {
		if (cdt == PinType.MASTERPIN)
			return false;
		return false;
	}



	// Dispatches to the get<Type> method matching the reference's type
	@Override
	public List getItems(ContentReference ref) {
		// Builds "get" plus the reference type and invokes the first declared method whose name
		// matches ignoring case. For example type "channels" gives "getchannels", which matches
		// getChannels. No match or any reflection failure is logged and yields an empty list. A
		// ServiceException thrown by the target arrives wrapped in InvocationTargetException and
		// only its cause is printed.
		String methodName = "get" + ref.getTarget().getType();
		try {
			Method[] methods = this.getClass().getDeclaredMethods();
			for (Method method : methods) {
				if (method.getName().equalsIgnoreCase(methodName)) {
					return (List)method.invoke(this, ref);
				}
			}
			Log.e("TWINTV", "The following method [" + methodName + "] could not be resolved for: " + ref.toString() + " in EspialHandler");
		} catch (IllegalArgumentException iaex) {
			Log.e("TWINTV", "Something went wrong when trying to resolved contentreference: " + ref + " in EspialHandler");
			iaex.printStackTrace();
		} catch (IllegalAccessException iaex) {
			Log.e("TWINTV", "Something went wrong when trying to resolved contentreference: " + ref + " in EspialHandler");
			iaex.printStackTrace();
		} catch (InvocationTargetException itex) {
			Log.e("TWINTV", "Something went wrong when trying to resolved contentreference: " + ref + " in EspialHandler");
			if (itex.getCause() != null) {
				itex.getCause().printStackTrace();
			} else {
				itex.printStackTrace();
			}
		}
		return new ArrayList();
	}


	public List getEvents(ContentReference contentReference) throws ServiceException {

		// Only the keywords parameter is used; without it the list stays empty.
		List events = new ArrayList();
		Map contentIdentifierParams = contentReference.getParameters();

		String keyWordPart = (String) contentIdentifierParams.get("keywords");
		if (keyWordPart != null) {
			events.addAll(searchEvents(keyWordPart));
		}

		return events;
	}



	public List getAssets(ContentReference contentReference) {
		ArrayList assets = new ArrayList();

		Map contentIdentifierParams = contentReference.getParameters();

		String keyWordPart = (String) contentIdentifierParams.get("keywords");
		return assets;
	}


	public List getApps(ContentReference contentReference) {
		ArrayList appItems = new ArrayList();

		Map contentIdentifierParams = contentReference.getParameters();

		String keyWordPart = (String) contentIdentifierParams.get("keywords");

		return appItems;
	}



	// A channel's events (zw:channels/<id>/events) are not Espial's: loadChildren adds every provider's answer.
	public List getChannels(ContentReference contentReference) {
		// A reference without a child type, such as "zw:channels/<id>" built in searchEvents, gets
		// IViewHandler's static channel list. Any child segment yields an empty list.
		return contentReference.getTarget().getChildType() == null ? IViewHandler.getStaticChannels(contentReference) : new ArrayList();
	}



	@Override
	public List getKeywordSuggestions(ContentReference contentReference) throws ServiceException {

		// Suggestions are the distinct event titles from searchKeywords; without a keywords
		// parameter the list is empty.
		List suggestions = new ArrayList();
		Map contentIdentifierParams = contentReference.getParameters();

		String keyWordPart = (String) contentIdentifierParams.get("keywords");

		if(keyWordPart != null) {
			suggestions.addAll(searchKeywords(keyWordPart));
		}

		return suggestions;
	}


	@Override
	public void lazyLoad(Entity lli) {
		// Load channel playback URL's
		if (lli instanceof Channel) {
			// Errors are not thrown to the caller but posted through
			// TwinTVBaseActivity.postServiceEvent. EAGC2 means the channel is not in the map, and
			// EAGC1 means the reply had no usable URL.
			Channel ci = (Channel)lli;
			try {
				String channelId = new ContentReference(ci.getId()).getTarget().getId();
				EspialInfo ei = (EspialInfo) channels.get(channelId);
				if (ei == null) {
					throw new ServiceException("EAGC2_" + channelId);
				}
				// The URL is requested only once per channel and cached in the record; later calls
				// reuse it without a request.
				if (ei.url == null) {
					String ep1;
					ep1 = Settings2.getConfigValue("espial.root", null) + "?cmd=tv_get_channel_url"
							+ LanguageUtils.buildQueryParam("chn", channelId)
							;
					Map rp1 = sendRequest(ep1, null, true);

					// Requires playURLs to be present, non-empty, and its first entry's url to be
					// a String; only that first URL is used.
					if (rp1.get("playURLs") != null && ((List)rp1.get("playURLs")).size()>0 && ((Map)((List)rp1.get("playURLs")).get(0)).get("url") instanceof String) {
						ei.url =(String)((Map)((List)rp1.get("playURLs")).get(0)).get("url");
					}
					else throw new ServiceException("EAGC1_" + channelId);
				}
				// The playback URL is handed to the channel through setLogoUrl.
				ci.setLogoUrl(ei.url);
			} catch (ServiceException se) {
				TwinTVBaseActivity.postServiceEvent(se);
			}
		}
	}


	@Override
	public void startPlayback(Entity ei) throws ServiceException {
		// A ChannelEvent leases its channel and a Channel leases itself; other entity types start
		// nothing.
		if (ei instanceof ChannelEvent) {
			ChannelEvent ce = (ChannelEvent)ei;
			startLease(ce.getChannel());
		}
		if (ei instanceof Channel) {
			Channel ci = (Channel)ei;
			startLease(ci);
		}
	}

	@Override
	public void stopPlayback(Entity ei) throws ServiceException {
		// Either type cancels the single stored lease; which channel is passed does not matter.
		if (ei instanceof ChannelEvent) {
			stopLease();
		}
		if (ei instanceof Channel) {
			stopLease();
		}
	}



	@Override
	public void logScreenOpen(Trigger t, ScreenInfo si, Entity ei1, Entity ei2) {
	}

	@Override
	public void logScreenClose(Trigger t, ScreenInfo si) {
	}

	@Override
	public void logPlayStart(Trigger t, Entity ei1, int em) {
	}


	@Override
	public void logPlayStop(Trigger t, Entity ci) {
	}


	@Override
	public void logAction(Trigger t, String actionName, String[] properties) {
	}


	private Map requestLogin(String loginUser, String loginPass) throws ServiceException {
		String root = Settings2.getConfigValue("espial.root", null);
		// The device id comes from TwinTVVideoView, so login and registration send the same id.
		String uid = TwinTVVideoView.getUniqueIdentifier(AndroidUtilities.getActivity());

		String ep = root + "?cmd=login"
				+ LanguageUtils.buildQueryParam("uid", loginUser)
				+ LanguageUtils.buildQueryParam("psw", loginPass)
				+ LanguageUtils.buildQueryParam("device", uid)
				+ LanguageUtils.buildQueryParam("devosver", "6.1")
				;

		// Status 100 is accepted besides 0, so callers read deviceAuthorized rather than getting
		// an exception for it.
		Map rp = sendRequest(ep, new long[]{100}, true);
		return rp;
	}

	/**
	 * Fetches the subscribed channels only when the map is still null, so repeated logins reuse
	 * the first list. A channel is entitled if any subscription equals "OTT" ignoring case, e.g.
	 * ["SAT","ott"] gives true. A repeated id keeps the last record.
	 */
	private void loadChannels() throws ServiceException {
		if (channels == null) {
			String ep1 = Settings2.getConfigValue("espial.root", null)
					+ "?cmd=tv_get_channels"
					+ LanguageUtils.buildQueryParam("type", "SUBSCRIBED");
			Map rp1 = sendRequest(ep1, null, true);
			// The map is assigned only after the request succeeds, so a failed request leaves it
			// null and the next login tries again.
			channels = new HashMap();
			for (Object cmp : (List)rp1.get("channels")) {
				Map cm = (Map)cmp;
				EspialInfo ei = new EspialInfo();
				ei.channelId = (String)cm.get("id");
				ei.entitled = false;
				if (cm.get("subscribed") != null)
				{
					// The list can contain more than one subscription, e.g. OTT and SAT
					for (Object stmp : (List)cm.get("subscribed"))
					{
						String ssvc = (String)stmp;
						if ("OTT".equalsIgnoreCase(ssvc))
						{
							ei.entitled = true;
						}
					}
				}
				channels.put(ei.channelId, ei);
			}
		}
	}


	/**
	 * Calls a separate service under the tele2.root config value. Status 0 yields the service uid
	 * and password. Any other status throws with that number as message, e.g. "3"; null content or
	 * JSON that fails before the status is read gives "-1".
	 */
	private static String[] authenticate(String loginUser, String loginPass) throws ServiceException {
		String ep0 = Settings2.getConfigValue("tele2.root", null) + "AuthenticationService/Authenticate?"
				+ LanguageUtils.buildQueryParam("username", loginUser)
				+ LanguageUtils.buildQueryParam("password", loginPass);
		String pre0 = LanguageUtils.readContent(ep0);

		int errNum = -1;
		if (pre0 != null) {
			try {
				// Parse the JSON
				JSONObject jo0 = new JSONObject(pre0);
				errNum = jo0.getInt("status");
				if (errNum == 0) {		// 0 = success
					String[] loginResp = new String[2];
					loginResp[0] = jo0.getString("uid");
					loginResp[1] = jo0.getString("psw");

					return loginResp;
				}
			} catch (JSONException jsex) {
			}
		}
		// Fail
		throw new ServiceException("" + errNum);
	}


	private void startLease(Channel ci) throws ServiceException {
		// Request a lease
		String root = Settings2.getConfigValue("espial.root", null);
		// The target id of the channel reference is the channel id sent as chn, the same key used
		// in the channel map.
		String svcRef = new ContentReference(ci.getId()).getTarget().getId();
		String uid = TwinTVVideoView.getUniqueIdentifier(AndroidUtilities.getActivity());

		String ep = root + "?cmd=tv_play_lease_new"
				+ LanguageUtils.buildQueryParam("chn", svcRef)
				+ LanguageUtils.buildQueryParam("device", uid);

		Map rp = sendRequest(ep, null, true);

		// Save the lease id
		Map lease = (Map)rp.get("mediaPlayLease");
		// The reply has the same shape as a renewal, so the id and delay are handled the same way
		// as in renewLease.
		leaseId = (String)lease.get("id");
		// Schedule renewal
		long expiry = (Long)lease.get("expiry");
		long sysTime = (Long)rp.get("sysTime");
		handler.postDelayed(leaseRenewer, expiry - sysTime - leaseMargin);
	}



	/**
	 * Pending renewal is removed before the cancel request, so the renewer cannot fire for a lease
	 * being cancelled. If the cancel request throws, leaseId stays set and a later stop retries.
	 */
	private void stopLease() throws ServiceException {
		if (leaseId != null) {
			// Cancel any pending renewals
			handler.removeCallbacks(leaseRenewer);
			// Stop the lease
			String root = Settings2.getConfigValue("espial.root", null);
			String ep = root + "?cmd=tv_play_lease_cancel"
					+ LanguageUtils.buildQueryParam("lease", leaseId);
			Map rp = sendRequest(ep, null, true);
			// Done
			leaseId = null;
		}
	}



	private List searchEvents(String keywordPart) throws ServiceException {
		List events = new ArrayList();
		String root = Settings2.getConfigValue("espial.root", null);
		String uid = TwinTVVideoView.getUniqueIdentifier(AndroidUtilities.getActivity());

		// Search window settings: epg.days defaults to 2 days and epg.days.offset to 0.
		int ndays = Integer.parseInt(Settings2.getConfigValue("epg.days", "2"));
		int offset = Integer.parseInt(Settings2.getConfigValue("epg.days.offset", "0"));

		// Seconds since the epoch as an int; the window bounds stay in seconds until they are
		// multiplied by 1000L for the request.
		int utcNow = (int) (System.currentTimeMillis() / 1000);

		// The window starts at the day boundary DateTimeUtilities computes for now, moved by
		// offset days, and ends ndays later. With the defaults it covers two days from that
		// boundary.
		int dayStart = DateTimeUtilities.getBoundaryTime(utcNow, 0, TimeZone.getDefault());
		int startTime = DateTimeUtilities.addDays(dayStart, offset, TimeZone.getDefault());
		int endTime = DateTimeUtilities.addDays(startTime, ndays, TimeZone.getDefault());

		String ep = root + "?cmd=tv_search_events"
				+ LanguageUtils.buildQueryParam("kwds", keywordPart)
				+ LanguageUtils.buildQueryParam("nmax", "200")
				+ LanguageUtils.buildQueryParam("from", "" + (Long) (startTime * 1000l))
				+ LanguageUtils.buildQueryParam("to", "" + (Long) (endTime * 1000l))
				+ LanguageUtils.buildQueryParam("ntwk", "OTT");
		Map rp = sendRequest(ep, null, true);

		// At most 200 events are requested (nmax), limited to the OTT network.
		for (Object em : (List) rp.get("events")) {
			Map m = (Map) em;
			String eventId = (String) m.get("id");
			String title = (String) m.get("title");
			String channelId = (String) m.get("channelID");

			//checkchannel
			ContentReference channelRef = new ContentReference("zw:channels/" + channelId);
			List channelList = getChannels(channelRef);
			if (channelList == null) {
				continue;
			}

			// Start and end arrive in milliseconds, the unit Time.set(long) expects.
			long iStart = (Long) m.get("startDateTime");
			long iEnd = (Long) m.get("endDateTime");

			Time st = new Time();
			st.set(iStart);

			Time et = new Time();
			et.set(iEnd);

			Event pi = new Event(eventId, //id of the event
					title, //programTitle
					st, et,
					channelId, //relatedContentId
					0); //relatedContentType
			String shortDesc = "";
			// A missing or JSON-null shortDesc is not a String, so the description falls back to
			// empty.
			if (m.get("shortDesc") instanceof String) {
				shortDesc = (String) m.get("shortDesc");
			}
			pi.setDetails("", //fsk for parentalrating
					"", //genre
					shortDesc, //shortDescription
					""); //episodenr for description details
			pi.setDuration(0);
			pi.setBroadcastDate(null);


			events.add(pi);
		}

		return events;

	}

	/**
	 * Runs the same windowed search as searchEvents but keeps only distinct titles, sorted in
	 * natural order. For example, titles News, Cars, News give [Cars, News].
	 */
	private List searchKeywords(String keywordPart) throws ServiceException {
		List keywords = new ArrayList();
		String root = Settings2.getConfigValue("espial.root", null);
		String uid = TwinTVVideoView.getUniqueIdentifier(AndroidUtilities.getActivity());

		int ndays = Integer.parseInt(Settings2.getConfigValue("epg.days", "2"));
		int offset = Integer.parseInt(Settings2.getConfigValue("epg.days.offset", "0"));

		int utcNow = (int) (System.currentTimeMillis() / 1000);

		int dayStart = DateTimeUtilities.getBoundaryTime(utcNow, 0, TimeZone.getDefault());
		int startTime = DateTimeUtilities.addDays(dayStart, offset, TimeZone.getDefault());
		int endTime = DateTimeUtilities.addDays(startTime, ndays, TimeZone.getDefault());

		String ep = root + "?cmd=tv_search_events"
				+ LanguageUtils.buildQueryParam("kwds", keywordPart)
				+ LanguageUtils.buildQueryParam("flds","1") //1 returns only titles
				+ LanguageUtils.buildQueryParam("nmax", "200")
				+ LanguageUtils.buildQueryParam("from", "" + (Long) (startTime * 1000l))
				+ LanguageUtils.buildQueryParam("to", "" + (Long) (endTime * 1000l))
				+ LanguageUtils.buildQueryParam("ntwk", "OTT");

		Map rp = sendRequest(ep, null, true);

		for (Object em : (List) rp.get("events")) {
			Map m = (Map) em;


			//checkchannel
			ContentReference channelRef = new ContentReference("zw:channels/" + m.get("channelID"));
			List channelList = getChannels(channelRef);
			if (channelList == null) {
				continue;
			}

			if(!keywords.contains((String) m.get("title")))
			{
				keywords.add((String)m.get("title"));
			}
		}

		Collections.sort(keywords);
		return keywords;
	}


	/**
	 * Synchronized so requests run one at a time; Java monitors are reentrant, so the nested login
	 * and retry below run in the same thread without blocking. ServiceExceptions from reading pass
	 * through, other exceptions become "EASR" plus their message, and null content gives "EASR".
	 */
	final synchronized Map sendRequest(String req, long[] expStatus, boolean reLogin) throws ServiceException {

		long start = System.currentTimeMillis();
		String err = ">>>EspialHandler.espSendRequest(1) request:" + req;
		String pre;
		Map rp;
		try {
			pre = LanguageUtils.readContent(req);
			err = "EspialHandler.espSendRequestv(2) response: " + pre;
			if (pre != null) {
				rp = parseResponse(pre);
			} else {
				rp = null;
			}
		} catch (ServiceException se) {
			err = "EspialHandler.espSendRequest() request failed1:" + req;
			se.printStackTrace();
			throw se;
		} catch (Exception e) {
			err = "EspialHandler.espSendRequest() request failed2:" + req;
			e.printStackTrace();
			throw new ServiceException("EASR" + e.getMessage());
		}

		long now = System.currentTimeMillis();
		long elapsed = now - start;

		if (rp == null) {
			throw new ServiceException("EASR");
		}
		// status is a Long because toMap widens Integers. A status of 0 or one listed in expStatus
		// returns the reply unchanged.
		long npStatus = (Long)rp.get("status");
		if (npStatus != 0) {
			boolean statusGood = false;
			if (expStatus != null) {
				for (long s : expStatus) {
					if (npStatus == s) {
						statusGood = true;
					}
				}
			}
			if (!statusGood) {
				// With reLogin set, statuses 101 and 9110 trigger login() and one retry with
				// reLogin false, so a second failure throws its status, e.g. "101". Every other
				// status throws its number as the message.
				if (reLogin && (npStatus == 101 || npStatus == 9110)) {
					login();
					rp = sendRequest(req, expStatus, false);
				} else {
					err = "EspialHandler.espSendRequest() " + req + " failed3:" + rp.get("message") + "(" + rp.get("status") + ")";
					throw new ServiceException("" + npStatus);
				}
			}
		}

		return rp;
	}






	/**
	 * Malformed JSON is reported as ServiceException "EAPJ"; valid text becomes nested Maps via
	 * toMap.
	 */
	private Map parseResponse(String msg) throws ServiceException {
		Map msgMap = null;
		try {
			JSONObject jo = new JSONObject(msg);
			msgMap = toMap(jo);
		} catch (JSONException jsex) {
			jsex.printStackTrace();
			throw new ServiceException("EAPJ");
		}
		return msgMap;
	}

	/**
	 * Converts nested objects to Maps and arrays to Lists; Integer values in objects become Long,
	 * so callers can cast numbers to Long. Elements inside arrays are not widened, and nested
	 * arrays stay JSONArray. For example {"a":[1,{"b":2}]} gives a = [Integer 1, {b=Long 2}]. JSON
	 * null is kept as JSONObject.NULL.
	 */
	private Map toMap(JSONObject object) throws JSONException {
		Map map = new HashMap();

		Iterator keysItr = object.keys();
		while(keysItr.hasNext()) {
			String key = (String) keysItr.next();
			Object value = object.get(key);

			if (value instanceof JSONObject) {
				value = toMap((JSONObject) value);
			} else if (value instanceof JSONArray) {
				JSONArray ja = (JSONArray)value;
				List al = new ArrayList();
				// The list is stored before it is filled, and value is set to null afterwards so
				// the later put skips it.
				map.put(key, al);
				for (int i = 0; i < ja.length(); i++) {
					Object joInt = ja.get(i);
					if (joInt instanceof JSONObject) {
						al.add(toMap((JSONObject)joInt));
					}
					else al.add(joInt);
				}
				value = null;
			}
			if (value instanceof Integer) {
				value = new Long(((Integer)value).intValue());
			}
			if (value!=null) {
				map.put(key, value);
			}
		}
		return map;
	}

}
