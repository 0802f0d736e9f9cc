/*
 * Records page-view events as JSON text, keeps the unsent text in Persistence under TRACKER_DATA,
 * and sends it in batches. The single instance from getInstance restores the saved text. add
 * appends an entry through commit, which saves after every entry. Once the text passes MAX_SIZE
 * characters, commit closes the array, wraps it with device details in a DTOTrack payload on a
 * Request, raises C.ACTION_FETCH through PubSub and starts over empty. doProfileData sends the
 * device details alone through the same request and PubSub, and clear discards both along with any
 * pending events.
 */
package com.zaldenex.framework11.service;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.android.Util;
import com.zaldenex.framework11.android.service.Persistence;
import com.zaldenex.framework11.dto.DTOTrack;
import com.zaldenex.framework11.model.Request;

import java.util.Hashtable;

public class Track  {
	/**
	 * Persistence key under which the unsent event text survives restarts.
	 */
	private static String PERSIST_KEY = "TRACKER_DATA";
	private static Track mThis;
	/**
	 * Open JSON array text: it starts with '[' and is never closed while stored, so restored text
	 * can take more entries after a ','.
	 */
	private StringBuffer mData;
	
	/**
	 * Created lazily and reused for every batch and every profile send; clear sets both this and
	 * mPubSub back to null.
	 */
	private Request mRequest;
	private PubSub mPubSub;

	/**
	 * A length in characters, not a count of events, that triggers a send.
	 */
	private static final int MAX_SIZE = 2048;
	
	/**
	 * Names passed to add. Each value is copied as is into the Name field of an entry, so the
	 * value, not the constant's name, is what gets sent.
	 */
	public static String K_AppOpen      		= "AppOpen";
	public static String K_AppSleep     		= "AppSleep";
	public static String K_AppSuspend   		= "AppSuspend";
	public static String K_AppClose     		= "AppClose";
	public static String K_AppResume    		= "AppResume";
	
	public static String K_Home                 = "Home";
	
	public static String K_Login                = "Login";
	public static String K_CourseList           = "Course List";
	public static String K_CourseListView       = "Courses List View";
	public static String K_CourseMapView        = "Courses Map View";
	public static String K_CourseAnnouncement   = "Courses Announcement";
	public static String K_CourseRoster         = "Courses Roster";
	public static String K_CourseAssignment     = "Courses Assignment";
	public static String K_CourseAssignmentDetail
	                                            = "Courses Assignment Detail";
	public static String K_CourseViewAssignment = "Courses View Assignment";
	public static String K_CourseDiscussions    = "Courses Discussions";
	public static String K_CourseDiscussionDetail
	                       	 					= "Courses Discussion Detail";
	public static String K_CourseViewDiscussion = "Courses View Discussion";
	public static String K_CourseGrades         = "Courses Grades";

	public static String K_ShareProfile         = "Share My Profile";
	
	public static String K_EventsList     		= "Events List";
	public static String K_EventsDetails  		= "Events Details";
	
	public static String K_SportsList     		= "Sports List";
	public static String K_SportsDetails  		= "Sports Details";

	public static String K_NewsList       		= "News List";
	public static String K_NewsDetails    		= "News Details";

	public static String K_VideoList      		= "Video List";
	public static String K_VideoDetails    		= "Video Details";
	
	public static String K_DirectorySearch   	= "Directory Search";
	public static String K_DirectoryDetails		= "Directory Details";
	
	public static String K_MapsList       		= "Maps List";
	public static String K_MapsDetails    		= "Maps Detail";
	public static String K_ViewCampusMap  		= "View Campus Map";
	public static String K_GetDirections  		= "Get Directions";
	
	public static String K_ImportantNumbers  	= "Important Numbers List";
	public static String K_ImportantNumberDetail= "Important Numbers Detail";
	
	public static String K_Share                = "Share";
	
	public static String K_Notifications        = "Notifications";
	public static String K_NotificationDetail   = "Notifications Detail";
	
	public static String K_Info           		= "Info";
	public static String K_Admissions     		= "Admissions";
	public static String K_AdmissionsTeam 		= "Admissions Team";
	public static String K_AdmissionsRMI  		= "Admissions Request More Information";
	public static String K_AdmissionsCustomHeader1  
											    = "Admissions Custom Header 1";
	public static String K_AdmissionsCustomHeader2  
	     											= "Admissions Custom Header 2";
	public static String K_AdmissionsCustomHeader3  
	     											= "Admissions Custom Header 3";
	
	public static String K_DiningHallList 		= "Dining List";
	public static String K_DiningHallDetails 	= "Dining Details";

	public static String K_RssFeedList 			= "RssFeed List";
	public static String K_RssFeedDetails 		= "RssFeed Details";

	public static String K_ImageList 			= "Image List";
	public static String K_ImageDetails 		= "Image Details";

    public static String K_Help                 = "Help";
    
	/**
	 * Shorter names without spaces. K_News and K_NewsList have different values, so they are
	 * recorded as separate pages.
	 */
	public static String K_News         = "News";
	public static String K_Sports       = "Sports";
	public static String K_Videos       = "Videos";
	public static String K_NewsDetail   = "NewsDetail";
	public static String K_Events       = "Events";
	public static String K_EventDetail  = "EventDetail";
	
	public static String K_ConfSessions         = "ConfSessions";
	public static String K_ConfSessionDetail    = "ConfSessionDetail";
	public static String K_ConfAgenda           = "ConfAgenda";
	public static String K_ConfExhibitors       = "ConfExhibitors";
	public static String K_ConfExhibitorDetail  = "ConfExhibitorDetail";
	public static String K_ConfMaps             = "ConfMaps";
	public static String K_ConfExhibitorRating  = "ConfExhibitorRating";
	
	public static String K_FloorMap             = "FloorMap";
	public static String K_Ratings              = "Ratings";
	
	// DUB
	public static String K_InstitutionSelect    = "InstitutionSelect";
	public static String K_ContactDetail        = "ContactDetail";
	public static String K_Contacts             = "Contacts";
	public static String K_Messages             = "Messages";
	public static String K_Settings             = "Settings";
	public static String K_Profile              = "Profile";

	public static String K_Store                = "Store";
	public static String K_Discussions          = "Discussions";
	public static String K_DiscussionDetail     = "DiscussionDetail";
	public static String K_RatingsList          = "RatingsList";
	
	public static String K_Browser              = "Browser";
	public static String K_Products             = "Products";
	
	public static String K_AgendaAdd            = "AgendaAdd";
	public static String K_AgendaDetail         = "AgendaDetail";
	public static String K_Agenda               = "Agenda";
	public static String K_Attendees            = "Attendees";
	public static String K_ContactTracks        = "ContactTracks";
	
	// DUB Tags
	public static String K_DUBContacts          = "DUBContacts";
	public static String K_DUBLogin             = "DUBLogin";
	public static String K_DUBProfile             = "DUBProfile";
	public static String K_DUBRegistration             = "DUBRegister";
	/**
	 * Has the same value as K_DUBRegistration, so events under either constant arrive under one
	 * name.
	 */
	public static String K_DUBRegister             = "DUBRegister";
	public static String K_DUBTermsAndConditions             = "DUBTermsAndConditions";
	public static String K_DUBSendCard              = "DUBSendCard";
	public static String K_DUBExchange              = "DUBExchange";
	public static String K_DUBOptIn                 = "DUBOptIn";
	public static String K_Exchange                 = "Exchange";
	public static String K_Exhibitors               = "Exhibitors";
	public static String K_ExhibitorDetail          = "ExhibitorDetail";
	public static String K_Map                      = "Map";
	public static String K_ParticipationHistory     = "ParticipationHistory";
	public static String K_Preferences              = "Preferences";
	public static String K_ProductDetail            = "ProductDetail";
	public static String K_ProductInvoice           = "ProductInvoice";
	public static String K_ProfileEdit              = "ProfileEdit";
	public static String K_PurchaseHistoryFilter    = "PurchaseHistoryFilter";
	public static String K_PurchaseHistory          = "PurchaseHistory";
	public static String K_Relationships            = "Relationships";
	public static String K_SessionDetail            = "SessionDetail";
	public static String K_Sessions                 = "Sessions";
	public static String K_TrackAndUpdate           = "TrackAddUpdate";
	public static String K_TrackingDetail           = "TrackingDetail";
	public static String K_Tracks                   = "Tracks";
	public static String K_ContactsMap              = "ContactsMap";

	public static String K_ContactsList             = "ContactsList";
	public static String K_TipDetail                = "TipDetail";
	
	public static String K_ContactDetailEdit        = "ContactDetailEdit";
	public static String K_ContactDetailSave        = "ContactDetailSave";
	public static String K_ContactDetailCancel      = "ContactDetailCancel";
	public static String K_ContactAdd               = "ContactAdd";							

	// DUB home group events
	public static String K_HomeGroupsRecent			= "HomeGroupsRecent";
	public static String K_HomeGroupsBusiness		= "HomeGroupsBusiness";
	public static String K_HomeGroupsFamily			= "HomeGroupsFamily";
	public static String K_HomeGroupsJobs			= "HomeGroupsJobs";
	public static String K_HomeGroupsVIP			= "HomeGroupsVIP";
	public static String K_HomeGroupsCoworkers		= "HomeGroupsCoworkers";
	public static String K_HomeGroupsSOS			= "HomeGroupsSOS";
	
	// DUB home tools events
	public static String K_HomeToolsFavorites		= "HomeToolsFavorites";
	public static String K_HomeToolsRecent			= "HomeToolsRecent";
	public static String K_HomeToolsNotifications	= "HomeToolsNotifications";
	public static String K_HomeToolsDialer			= "HomeToolsDialer";

	// DUB home menu events
	public static String K_HomeShare				= "HomeShare";
	public static String K_HomeSearch				= "HomeSearch";
	
	// DUB notification events
	public static String K_NotificationCardUpdate			= "NotificationCardUpdate";
	public static String K_NotificationVerification			= "NotificationVerification";
	public static String K_NotificationIntroduction			= "NotificationIntroduction";
	public static String K_NotificationInvitation			= "NotificationInvitation";
	public static String K_NotificationRecommended			= "NotificationRecommended";
	public static String K_NotificationConnected			= "NotificationConnected";

	/**
	 * Creates the instance on the first call, which also loads the saved event text; later calls
	 * return that same object.
	 */
	public static Track getInstance() {
		if (mThis == null) {
			mThis = new Track();
		}
		
		return mThis;
	}
	
	/**
	 * A null name is ignored and nothing is saved.
	 */
	public void add(String pPageName) {
		if (pPageName != null) {
			commit(pPageName);
		}
	}
	
	/**
	 * Dropping the request and PubSub makes the next send create fresh ones. The empty string
	 * saved here is read back by the constructor as a new buffer.
	 */
	public void clear() {
		mRequest = null;
		mPubSub = null;
		mData.setLength(0);
		Persistence.getInstance().put(PERSIST_KEY, mData.toString());
	}
	
	private void commit(String pPageName) {
		// The timestamp goes in as the text /Date(millis)/, for example /Date(1000)/ when the
		// clock reads 1000 ms.
		String createDate = "/Date(" + System.currentTimeMillis() + ")/";

		// The first entry opens the array and later ones are preceded by a comma. For example,
		// add("Home") on an empty buffer gives [{"Name":"Home","CreatedDate":"/Date(1000)/"}, and
		// a second add appends ,{...}.
		if (mData.length() == 0) {
			mData.append('[');
		} else {
			mData.append(',');
		}
		mData.append("{\"Name\":\"" + pPageName + "\",\"CreatedDate\":\"" + createDate + "\"}");
		
		// The length is checked after appending, so the batch that goes out includes the entry
		// that crossed 2048 characters and can be longer than that limit.
		if (mData.length() > MAX_SIZE) {
			// Only a batch about to be sent gets its closing bracket. Saved text never has one,
			// because the buffer is emptied before the save below.
			mData.append(']');
			
			if (mRequest == null) {
				mRequest = new Request(C.TRACK_USAGE_ENDPOINT);
			}
			
			// Device and app details sent with every batch. A null C.SERVICE_TAG or C.ORGANIZATION
			// becomes an empty string, and Role is always empty.
			Hashtable data = new Hashtable();
			data.put("Platform", Util.getPlatform());
			data.put("OS", Util.getOSVersion());
			data.put("AppName", C.SERVICE_TAG == null ? "" : C.SERVICE_TAG);
			data.put("AppVersion", Util.getAppVersion());
			data.put("Organization", C.ORGANIZATION == null ? "" : C.ORGANIZATION);
			data.put("Role", "");
			
			// Each batch sets the cache flag and payload afresh on the reused request, without the
			// reset that doProfileData does.
			mRequest.setCacheFlag(Request.CACHE_NEVER);
			mRequest.setPayload(new DTOTrack(C.TRACK_USAGE_ENDPOINT, mData, data));
			
			if (mPubSub == null) {
				mPubSub = new PubSub();
			}
			
			// The batch leaves through PubSub as a C.ACTION_FETCH event carrying mRequest.
			mPubSub.raise(C.ACTION_FETCH, mRequest);
			
			mData.setLength(0);
		}
		
		// Saved on every call, whether or not a batch went out, so a restart resumes from the
		// current text.
		Persistence.getInstance().put(PERSIST_KEY, mData.toString());
	}
	
	/**
	 * Static, and does nothing until getInstance has created the instance. It sends only the
	 * device details, with null in place of event text, through the same request and PubSub that
	 * the batches use.
	 */
	public static void doProfileData() {
		if (mThis != null) {
			Hashtable data = new Hashtable();
			data.put("Platform", Util.getPlatform());
			data.put("OS", Util.getOSVersion());
			data.put("AppName", C.SERVICE_TAG == null ? "" : C.SERVICE_TAG);
			data.put("AppVersion", Util.getAppVersion());
			data.put("Organization", C.ORGANIZATION == null ? "" : C.ORGANIZATION);
			data.put("Role", "");
			
			if (mThis.mRequest == null) {
				mThis.mRequest = new Request(C.TRACK_USAGE_ENDPOINT);
			} else {
				// An existing request, possibly last used by commit, is reset and then given the
				// endpoint URI, cache flag and payload again.
				mThis.mRequest.reset();
			}
			
			mThis.mRequest.setUri(C.TRACK_USAGE_ENDPOINT);
			mThis.mRequest.setCacheFlag(Request.CACHE_NEVER);
			mThis.mRequest.setPayload(new DTOTrack(C.TRACK_USAGE_ENDPOINT, null, data));
			
			if (mThis.mPubSub == null) {
				mThis.mPubSub = new PubSub();
			}
			
			mThis.mPubSub.raise(C.ACTION_FETCH, mThis.mRequest);
			
			data = null;
		} 
	}

	/**
	 * Private, so instances come only from getInstance. A missing or empty saved value starts an
	 * empty buffer, which makes the next commit open a new array.
	 */
	private Track() {
		String s = Persistence.getInstance().getString(PERSIST_KEY);
		if (s == null || s.length() == 0) {
			mData = new StringBuffer();
		} else {
			mData = new StringBuffer(s);
		}
	}
}
