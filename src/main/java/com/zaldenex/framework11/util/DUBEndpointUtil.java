/*
 * Static client calls for a remote JSON service. Each call appends a fixed path to host, wraps its
 * arguments in a DTODub carrying a SecurityToken built from accessId and sharedHashKey, and blocks
 * in EndpointUtil.synchronousFetch for up to timeout. Photo download and upload skip the DTO and
 * instead sign the raw path with Util.hmac. processError turns each reply into a failure flag and
 * fills the inherited static lastErrorCode and lastErrorText, which callers read after a call
 * fails. GLOBAL_CACHE_FLAG and LAST_REQUEST are static state shared by every call, so LAST_REQUEST
 * holds whichever request was built last.
 */
package com.zaldenex.framework11.util;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.android.Util;
import com.zaldenex.framework11.dto.DTODub;
import com.zaldenex.framework11.model.BinaryModel;
import com.zaldenex.framework11.model.Emails;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.model.Name;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.model.dub.AutopopRequestData;
import com.zaldenex.framework11.model.dub.BadgeData;
import com.zaldenex.framework11.model.dub.ContactData;
import com.zaldenex.framework11.model.dub.CriteriaFilters;
import com.zaldenex.framework11.model.dub.DTOCollection;
import com.zaldenex.framework11.model.dub.ErrorCollection;
import com.zaldenex.framework11.model.dub.IdentifierData;
import com.zaldenex.framework11.model.dub.InvitationData;
import com.zaldenex.framework11.model.dub.JobStatusData;
import com.zaldenex.framework11.model.dub.ListFilterData;
import com.zaldenex.framework11.model.dub.MasterCardPayloadData;
import com.zaldenex.framework11.model.dub.NotificationMessageData;
import com.zaldenex.framework11.model.dub.PersonData;
import com.zaldenex.framework11.model.dub.PrincipleData;
import com.zaldenex.framework11.model.dub.SecurityToken;
import com.zaldenex.framework11.model.dub.SecurityTokenData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DUBEndpointUtil extends EndpointUtil {

  /**
   * It starts as a Request with a null URL, so callers never read null before the first call.
   */
  public static Request LAST_REQUEST = new Request(null);                  // hook for callers to inspect last actual request
  /**
   * Each request copies this into its cache flag when it is built, so a change affects only
   * requests built afterwards.
   */
  public static int GLOBAL_CACHE_FLAG = 0;

  /**
   * Returns whatever BinaryModel.cast makes of the payload, or null when host, accessId,
   * sharedHashKey or cardId is null or no response arrives. Errors don't pass through
   * processError, so lastErrorCode and lastErrorText hold only what synchronousFetch set.
   */
  public static BinaryModel getCardPhoto(String host, String accessId, String sharedHashKey, int priority, long timeout, String cardId) {
    BinaryModel rc = null;
    if (host != null && accessId != null && sharedHashKey != null && cardId != null) {
      String url = host + getCardPhotoPath(cardId, accessId, sharedHashKey);
      Request req = new Request(url);
      // The reply is raw image data, so it uses the binary parser rather than the JSON parser that
      // buildRequest uses.
      req.setParserType(C.TYPE_BINARY);
      req.setPriority(priority);
      req.setCacheFlag(GLOBAL_CACHE_FLAG);
      Response resp = EndpointUtil.synchronousFetch(req, timeout);
      if (resp != null) {
        rc = BinaryModel.cast(resp.getPayload());
      }
      // Here LAST_REQUEST is set after the fetch returns, whereas buildRequest sets it before the
      // fetch.
      LAST_REQUEST = req;
      resp = null; req = null;
    }
    return rc;
  }

  /**
   * Works like getCardPhoto, but builds the path from the contact-image base and contactId.
   */
  public static BinaryModel getContactPhoto(String host, String accessId, String sharedHashKey, int priority, long timeout, String contactId) {
    BinaryModel rc = null;
    if (host != null && accessId != null && sharedHashKey != null && contactId != null) {
      String url = host + getContactPhotoPath(contactId, accessId, sharedHashKey);
      Request req = new Request(url);
      req.setParserType(C.TYPE_BINARY);
      req.setPriority(priority);
      req.setCacheFlag(GLOBAL_CACHE_FLAG);
      Response resp = EndpointUtil.synchronousFetch(req, timeout);
      if (resp != null) {
        rc = BinaryModel.cast(resp.getPayload());
      }
      LAST_REQUEST = req;
      resp = null; req = null;
    }
    return rc;
  }

  /**
   * The boundary line must be identical in header and trailer, where "--" closes it, and match the
   * boundary in the request's Content-Type. The body is header, then the raw JPEG bytes, then
   * trailer.
   */
  private static String DUB_UPLOAD_PHOTO_HEADER = "-----------------------------4664151417711\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"photo.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n";
  private static String DUB_UPLOAD_PHOTO_TRAILER = "\r\n-----------------------------4664151417711--\r\n";

  /**
   * Sends photo as the single multipart form part named "photo". Returns true only when
   * processError finds no error, and false at once if any argument is null.
   */
  public static boolean uploadPhoto(String host, String accessId, String sharedHashKey, int priority, long timeout, String dubId, byte[] photo) {
    boolean rc = false;
    if (host != null && accessId != null && sharedHashKey != null && dubId != null && photo != null) {
      ByteArrayOutputStream baos = null;
      byte[] bytes = null;
      try {
        // 8192 is only the starting capacity, and the stream grows to fit larger photos.
        baos = new ByteArrayOutputStream(8192);
        // getBytes uses the platform default charset, and the header holds only ASCII characters.
        baos.write(DUB_UPLOAD_PHOTO_HEADER.getBytes());
        baos.write(photo);
        baos.write(DUB_UPLOAD_PHOTO_TRAILER.getBytes());
        bytes = baos.toByteArray();
      } catch (IOException e) {
      }
      finally {
        U.closeOut(baos);
      }

      // The path holds dubId, the literal segments shown, accessId and the current time in
      // milliseconds, so each upload signs a different string.
      String url = "/raw/uploadfilev3/photo/" + dubId + "/true/3.0/" + accessId + "/40/" + System.currentTimeMillis();
      // The signature is Util.hmac over accessId followed by the path, keyed by sharedHashKey. For
      // example, accessId "A" signs "A/raw/uploadfilev3/…". The host is prepended only after
      // signing, so it is not part of the signed input.
      url = url + "/" + Util.hmac(accessId + url, sharedHashKey);
      url = host + url;

      Request req = new Request(url);
      req.setParserType(C.TYPE_JSON);
      req.setPriority(priority);
      req.setCacheFlag(GLOBAL_CACHE_FLAG);
      req.setPayload(bytes);
      // Multipart delimiter lines are "--" followed by this boundary, so the lines in the header
      // and trailer must equal this string with two more leading dashes.
      req.addProperty("Content-Type", "multipart/form-data; boundary=---------------------------4664151417711");

      Response resp = EndpointUtil.synchronousFetch(req, timeout);
      // Success means only that processError saw no error, and the JSON body of the reply is not
      // otherwise read.
      if (!processError(resp)) {
        rc = true;
      }
      LAST_REQUEST = req;
      bytes = null;
      resp = null; req = null;
    }
    return rc;
  }

  /**
   * Returns the children of the reply's NotificationMessageData. It returns null when credentials
   * are missing, on error, or when the reply has no such data.
   */
  public static NotificationMessageData.Item[] getNotifications(String host, String accessId, String sharedHashKey, int priority, long timeout) {
    NotificationMessageData.Item[] rc = null;
    DTODub dto = buildDTO(host, accessId, sharedHashKey, "/system/notification/messages/get");
    if (dto != null) {
      Request req = buildRequest(dto, priority);
      Response resp = EndpointUtil.synchronousFetch(req, timeout);
      if (!processError(resp)) {
        DTOCollection dc = DTOCollection.cast(resp.getPayload());
        NotificationMessageData nmd = dc.getNotificationMessageData();
        if (nmd != null) {
          rc = nmd.getChildren();
        }
      }
      resp = null; req = null; dto = null;
    }
    return rc;
  }

  /**
   * Wraps the given item in an IdentifierData and returns the first status item of the reply. It
   * returns null for a null identifierData, missing credentials, an error or an empty array.
   */
  public static JobStatusData.Item getJobStatus(String host, String accessId, String sharedHashKey, int priority, long timeout, IdentifierData.Item identifierData) {
    JobStatusData.Item rc = null;
    DTODub dto = buildDTO(host, accessId, sharedHashKey, "/system/job/status");
    if (dto != null && identifierData != null) {
      IdentifierData id = new IdentifierData(identifierData);
      dto.addDubData(id);
      Request req = buildRequest(dto, priority);
      Response resp = EndpointUtil.synchronousFetch(req, timeout);
      if (!processError(resp)) {
        // Unlike most calls, it casts the payload straight to JobStatusData rather than going
        // through DTOCollection.
        JobStatusData jsd = JobStatusData.cast(resp.getPayload());
        if (jsd != null) {
          JobStatusData.Item[] items = jsd.getChildren();
          if (items.length > 0) {
            rc = items[0];
          }
        }
      }
      resp = null; req = null; dto = null; id = null;
    }
    return rc;
  }

  /**
   * No accessId or sharedHashKey exists before login, so the DTODub is built directly without
   * buildDTO and carries no SecurityToken. The credentials travel in a PrincipleData under the
   * name and value keys. It returns the SecurityTokenData cast from the reply, or null on error.
   */
  public static SecurityTokenData login(String host, int priority, long timeout, String name, String value) {
    SecurityTokenData rc = null;
    String ep = host + "/authentication/startup";
    DTODub dto = new DTODub(ep);
    PrincipleData pd = new PrincipleData();
    pd.set(C.JSON_NAME, name);
    pd.set(C.JSON_VALUE_LOWER, value);
    dto.addDubData(pd);
    Request req = buildRequest(dto, priority);
    Response resp = EndpointUtil.synchronousFetch(req, timeout);
    if (!processError(resp)) {
      DTOCollection dc = DTOCollection.cast(resp.getPayload());
      rc = SecurityTokenData.cast(dc);
    }
    resp = null; req = null; pd = null; dto = null;
    return rc;
  }

  /**
   * Like login, it is unsigned. The address goes under DataToNotifyPerson, and the result is the
   * reply's success flag, false on any error.
   */
  public static boolean resetPassword(String host, int priority, long timeout, String email) {
    boolean rc = false;
    String ep = host + "/authentication/sendresetpassword";
    DTODub dto = new DTODub(ep);
    PersonData pd = new PersonData();
    pd.set("DataToNotifyPerson", email);
    dto.addDubData(pd);
    Request req = buildRequest(dto, priority);
    Response resp = EndpointUtil.synchronousFetch(req, timeout);
    if (!processError(resp)) {
      DTOCollection dc = DTOCollection.cast(resp.getPayload());
      rc = dc.isSuccess();
    }
    resp = null; req = null; pd = null; dto = null;
    return rc;
  }

  /**
   * Returns the whole reply collection rather than one typed part. When credentials are missing it
   * sets only lastErrorText and leaves lastErrorCode as it was.
   */
  public static DTOCollection getContact(String host, String accessId, String sharedHashKey, String contactId, int priority, long timeout) {
    DTOCollection rc = null;
    DTODub dto = buildDTO(host, accessId, sharedHashKey, "/contact/get");
    if (dto != null) {
      IdentifierData id = new IdentifierData();
      id.set("Id", contactId);
      dto.addDubData(id);
      Request req = buildRequest(dto, priority);
      Response resp = EndpointUtil.synchronousFetch(req, timeout);
      if (!processError(resp)) {
        rc = DTOCollection.cast(resp.getPayload());
      }
      resp = null; req = null; id = null; dto = null;
    } else {
      lastErrorText = "Error building DTO";
    }
    return rc;
  }

  /**
   * Posts recipientId as the Id. It returns true only when processError finds no error and the
   * reply reports success.
   */
  public static boolean acceptInvitation(String host, String accessId, String sharedHashKey, String recipientId, int priority, long timeout) {
    boolean rc = false;
    DTODub dto = buildDTO(host, accessId, sharedHashKey, "/invitation/remove/addcontact");
    if (dto != null) {
      IdentifierData id = new IdentifierData();
      id.set("Id", recipientId);
      dto.addDubData(id);
      Request req = buildRequest(dto, priority);
      Response resp = EndpointUtil.synchronousFetch(req, timeout);
      if (!processError(resp)) {
        DTOCollection dc = DTOCollection.cast(resp.getPayload());
        rc = dc.isSuccess();
      }
      resp = null; req = null; id = null; dto = null;
    } else {
      lastErrorText = "Error building DTO";
    }
    return rc;
  }

  /**
   * It follows the same pattern as acceptInvitation, sending notificationId as the Id and
   * returning the reply's success flag.
   */
  public static boolean setNotificationViewed(String host, String accessId, String sharedHashKey, String notificationId, int priority, long timeout) {
    boolean rc = false;
    DTODub dto = buildDTO(host, accessId, sharedHashKey, "/system/notification/messages/set/viewed");
    if (dto != null) {
      IdentifierData id = new IdentifierData();
      id.set("Id", notificationId);
      dto.addDubData(id);
      Request req = buildRequest(dto, priority);
      Response resp = EndpointUtil.synchronousFetch(req, timeout);
      if (!processError(resp)) {
        DTOCollection dc = DTOCollection.cast(resp.getPayload());
        rc = dc.isSuccess();
      }
      resp = null; req = null; id = null; dto = null;
    } else {
      lastErrorText = "Error building DTO";
    }
    return rc;
  }

  /**
   * Returns the received invitations cast from the reply collection, or null when credentials are
   * missing or an error occurs.
   */
  public static InvitationData getInvitations(String host, String accessId, String sharedHashKey, int priority, long timeout) {
    InvitationData rc = null;
    DTODub dto = buildDTO(host, accessId, sharedHashKey, "/invitation/getreceived");
    if (dto != null) {
      Request req = buildRequest(dto, priority);
      Response resp = EndpointUtil.synchronousFetch(req, timeout);
      if (!processError(resp)) {
        DTOCollection dc = DTOCollection.cast(resp.getPayload());
        rc = InvitationData.cast(dc);
      }
      resp = null; req = null; dto = null;
    }
    return rc;
  }

  /**
   * Follows the getInvitations pattern and casts the reply to MasterCardPayloadData.
   */
  public static MasterCardPayloadData getMasterCardPayloadData(String host, String accessId, String sharedHashKey, int priority, long timeout) {
    MasterCardPayloadData rc = null;
    DTODub dto = buildDTO(host, accessId, sharedHashKey, "/card/multi/fields/payload");
    if (dto != null) {
      Request req = buildRequest(dto, priority);
      Response resp = EndpointUtil.synchronousFetch(req, timeout);
      if (!processError(resp)) {
        DTOCollection dc = DTOCollection.cast(resp.getPayload());
        rc = MasterCardPayloadData.cast(dc);
      }
      resp = null; req = null; dto = null;
    }
    return rc;
  }

  /**
   * Invites recipient by email with two payload parts. The first is an InvitationData holding the
   * message, the card id and the notes. The second is a ContactData holding name and one Emails
   * item of type "Other" with the same address. It returns Boolean.TRUE only on success and never
   * returns null.
   */
  public static Boolean sendCard(String host, String accessId, String sharedHashKey, int priority, long timeout, String cardId, String recipient, Name name, String message, String note) {
    Boolean rc = Boolean.FALSE;
    DTODub dto = buildDTO(host, accessId, sharedHashKey, "/invitation/invite/contact");
    if (dto != null) {
      InvitationData id = new InvitationData();
      id.set("DataToNotifyRecipient", recipient);
      id.set("RecipientNotificationTypeName", "Email");
      id.set("InvitationMessage", message);
      id.set("RequestorCardId", cardId);
      id.set("RequestorCardNotes", note);
      ContactData cd = new ContactData();
      cd.set(Name.DTO_TYPE, name);
      Emails.Item item = new Emails.Item();
      item.set(C.JSON_TYPE_LOWER, "Other");
      item.set(C.JSON_VALUE_LOWER, recipient);
      cd.addToArray(Emails.DTO_TYPE, item);
      dto.addDubData(id);
      dto.addDubData(cd);
      Request req = buildRequest(dto, priority);
      Response resp = EndpointUtil.synchronousFetch(req, timeout);
      if (!processError(resp)) {
        rc = Boolean.TRUE;
      }
      resp = null; req = null; cd = null; item = null; id = null; dto = null;
    }
    return rc;
  }

  /**
   * Asks for page 0 with a page size of 1, so only the TotalCount in the returned ListFilterData
   * matters. The filters are updateddate, sent as a decimal string, and isaddedtonab = "true". It
   * returns 0 when credentials are missing or an error occurs.
   */
  public static int getContactDownloadCount(String host, String accessId, String sharedHashKey, int priority, long timeout, long updateddate) {
    int rc = 0;
    DTODub dto = buildDTO(host, accessId, sharedHashKey, "/contact/get/latest");
    if (dto != null) {
      CriteriaFilters cf = new CriteriaFilters();
      cf.addChild(ContactData.DTO_TYPE, "updateddate", Long.toString(updateddate));
      cf.addChild(ContactData.DTO_TYPE, "isaddedtonab", "true");
      ListFilterData lfd = new ListFilterData();
      lfd.setCriteriaFilters(cf);
      lfd.set("PageSize", 1);
      lfd.set(C.JSON_PAGE, 0);
      dto.addDubData(lfd);
      Request req = buildRequest(dto, priority);
      Response resp = EndpointUtil.synchronousFetch(req, timeout);
      if (!processError(resp)) {
        DTOCollection dc = DTOCollection.cast(resp.getPayload());
        // Reads the count from the first ListFilterData child of the reply.
        lfd = ListFilterData.cast(dc.getChildren("ListFilterData")[0]);
        if (lfd != null) {
          rc = lfd.getInt("TotalCount");
        }
      }
      resp = null; req = null; lfd = null; cf = null; dto = null;
    }
    return rc;
  }

  /**
   * Scans the BadgeData children for the first one whose name equals "Contacts", ignoring case,
   * and returns its count. It returns 0 if none matches or the call fails.
   */
  public static int getBadgeCount(String host, String accessId, String sharedHashKey, int priority, long timeout) {
    int rc = 0;
    DTODub dto = buildDTO(host, accessId, sharedHashKey, "/contact/badges/get");
    if (dto != null) {
      Request req = buildRequest(dto, priority);
      Response resp = EndpointUtil.synchronousFetch(req, timeout);
      if (!processError(resp)) {
        DTOCollection dc = DTOCollection.cast(resp.getPayload());
        JsonModel[] badgeItems = dc.getChildren(BadgeData.DTO_TYPE);
        for (int i = 0; i < badgeItems.length; i++) {
          JsonModel item = badgeItems[i];
          String itemName = item.getString(C.JSON_NAME);
          if (itemName != null && itemName.equalsIgnoreCase("Contacts")) {
            rc = item.getInt(C.JSON_COUNT);
            break;
          }
        }
      }
      resp = null; req = null; dto = null;
    }
    return rc;
  }

  /**
   * Sends the same query as getContactDownloadCount, but with updateddate "0" and no isaddedtonab
   * filter, so TotalCount counts contacts regardless of update time.
   */
  public static int getContactCount(String host, String accessId, String sharedHashKey, int priority, long timeout) {
    int rc = 0;
    DTODub dto = buildDTO(host, accessId, sharedHashKey, "/contact/get/latest");
    if (dto != null) {
      CriteriaFilters cf = new CriteriaFilters();
      cf.addChild(ContactData.DTO_TYPE, "updateddate", "0");
      ListFilterData lfd = new ListFilterData();
      lfd.setCriteriaFilters(cf);
      lfd.set("PageSize", 1);
      lfd.set(C.JSON_PAGE, 0);
      dto.addDubData(lfd);
      Request req = buildRequest(dto, priority);
      Response resp = EndpointUtil.synchronousFetch(req, timeout);
      if (!processError(resp)) {
        DTOCollection dc = DTOCollection.cast(resp.getPayload());
        lfd = ListFilterData.cast(dc.getChildren("ListFilterData")[0]);
        if (lfd != null) {
          rc = lfd.getInt("TotalCount");
        }
      }
      resp = null; req = null; lfd = null; cf = null; dto = null;
    }
    return rc;
  }

  /**
   * Requests page 1 of at most 50 contacts matching keyword among those with isaddedtonab "false",
   * while the count queries use page 0. It returns null when keyword is null or credentials are
   * missing.
   */
  public static ContactData.Item[] searchContacts(String host, String accessId, String sharedHashKey, int priority, long timeout, String keyword) {
    ContactData.Item[] rc = null;
    DTODub dto = buildDTO(host, accessId, sharedHashKey, "/contact/search");
    if (dto != null && keyword != null) {
      CriteriaFilters cf = new CriteriaFilters();
      cf.addChild(ContactData.DTO_TYPE, "isaddedtonab", "false");
      ListFilterData lfd = new ListFilterData();
      lfd.setCriteriaFilters(cf);
      lfd.set("PageSize", 50);
      lfd.set(C.JSON_PAGE, 1);
      lfd.set("Keyword", keyword);
      dto.addDubData(lfd);
      Request req = buildRequest(dto, priority);
      Response resp = EndpointUtil.synchronousFetch(req, timeout);
      if (!processError(resp)) {
        // The reply is cast straight to ContactData, and its children are the matching contacts.
        ContactData cd = ContactData.cast(resp.getPayload());
        rc = cd.getChildren();
      }
      resp = null; req = null; lfd = null; dto = null;
    }
    return rc;
  }

  /**
   * FirstName and LastName are sent only when non-null, and each initial group is appended in
   * order to InitialGroups. searchTerm is required, and a null searchTerm returns null without any
   * request.
   */
  public static ContactData.Item[] autopopSearch(String host, String accessId, String sharedHashKey, int priority, long timeout, String firstName, String lastName, String[] initialGroups, String searchTerm) {
    ContactData.Item[] rc = null;
    DTODub dto = buildDTO(host, accessId, sharedHashKey, "/contact/socialIQ/autopop");
    if (dto != null && searchTerm != null) {
      AutopopRequestData data = new AutopopRequestData();
      if (firstName != null) {
        data.set("FirstName", firstName);
      }
      if (lastName != null) {
        data.set("LastName", lastName);
      }
      if (initialGroups != null) {
        for (int i = 0; i < initialGroups.length; i++) {
          data.addToArray("InitialGroups", initialGroups[i]);
        }
      }
      data.set("SearchTerm", searchTerm);
      dto.addDubData(data);
      Request req = buildRequest(dto, priority);
      Response resp = EndpointUtil.synchronousFetch(req, timeout);
      if (!processError(resp)) {
        ContactData cd = ContactData.cast(resp.getPayload());
        rc = cd.getChildren();
      }
      resp = null; req = null; data = null; dto = null;
    }
    return rc;
  }

  /**
   * Builds a JSON request whose payload is dto, sent to dto's endpoint. It stores the request in
   * LAST_REQUEST before the fetch, so the request is visible even while the fetch blocks until
   * timeout.
   */
  private static Request buildRequest(DTODub dto, int priority) {
    Request rc = new Request(dto.getEndpoint());
    rc.setParserType(C.TYPE_JSON);
    rc.setPriority(priority);
    rc.setCacheFlag(GLOBAL_CACHE_FLAG);
    rc.setPayload(dto);
    LAST_REQUEST = rc;
    return rc;
  }

  /**
   * Returns null if host, accessId or sharedHashKey is null, and callers treat that as "make no
   * request". Unlike the photo paths, the SecurityToken receives the full URL including host.
   */
  private static DTODub buildDTO(String host, String accessId, String sharedHashKey, String endpoint) {
    DTODub rc = null;
    if (host != null && accessId != null && sharedHashKey != null) {
      String url = host + endpoint;
      rc = new DTODub(url);
      rc.setSecurityToken(new SecurityToken(accessId, sharedHashKey, url));
    }
    return rc;
  }

  /**
   * Returns true when the call failed. A null response records a timeout. A payload that isn't a
   * DTOCollection copies the response's own error code and text. A non-empty ErrorCollection
   * records a service error with the first entry's FriendlyErrorMessage. Otherwise it returns
   * false and leaves the values set by synchronousFetch.
   */
  private static boolean processError(Response resp) {
    boolean rc = true;
    if (resp != null) {
      DTOCollection dc = DTOCollection.cast(resp.getPayload());
      if (dc != null) {
        ErrorCollection ec = dc.getErrorCollection();
        if (ec != null && ec.getChildren().length > 0) {
          lastErrorCode = C.ERROR_SERVICE;                   /* custom error */
          lastErrorText = ec.getChildren()[0].getString("FriendlyErrorMessage");
        } else {                                             /* a missing or empty error collection is not treated as an error */
          rc = false;
        }
        ec = null;
      } else {                                               /* DTOCollection cast failed */
        lastErrorCode = resp.getErrorCode();
        lastErrorText = resp.getErrorText();
      }
    } else {
      lastErrorCode = C.ERROR_TIMEOUT;                       /* custom error */
      lastErrorText = TIMEOUT_TEXT;
    }
    return rc;
  }

  private static String getCardPhotoPath(String cardId, String accessId, String sharedHashKey) {
    return getPhotoPath("getcardimage", cardId, accessId, sharedHashKey);
  }

  private static String getContactPhotoPath(String contactId, String accessId, String sharedHashKey) {
    return getPhotoPath("getcontactimage", contactId, accessId, sharedHashKey);
  }

  /**
   * For base "getcardimage", id "42" and accessId "A", the path is
   * "/raw/getcardimage/photo/web/42/3_0/A" followed by "/" and Util.hmac of "A" plus that path,
   * keyed by sharedHashKey. With no timestamp, the same id always yields the same path.
   */
  private static String getPhotoPath(String base, String id, String accessId, String sharedHashKey) {
    String rc = "/raw/" + base + "/photo/web/" + id + "/3_0/" + accessId;
    rc += "/" + Util.hmac(accessId + rc, sharedHashKey);
    return rc;
  }
}
