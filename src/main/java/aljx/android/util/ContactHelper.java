/*
 * Reads contacts, contact groups and the device owner's profile from the Android contacts provider
 * and turns the rows into Contact and Group objects. Groups are read from the Groups table first.
 * When attachment is requested, one membership query on the Data table fills each group's set of
 * contact ids. Contacts are collected in a map keyed by id string through three queries: base
 * info, then phones, then emails. Each query creates entries for ids it has not seen yet, and each
 * contact is then linked to a group whose id set holds it. The private print and show methods only
 * write provider rows to the log through Tracer.
 */
package aljx.android.util;

import aljx.java.util.debug.Tracer;
import aljx.java.util.text.SqlStringHelper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import static android.os.Build.VERSION_CODES.HONEYCOMB;
import static android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH;

/**
 * Helper to get contact information from {@link android.provider.ContactsContract ContactsContract}
 * 
 */
public class ContactHelper {

	/**
	 * The group name is bound as a selection argument to this single placeholder, not pasted into
	 * the SQL, so quotes in a title need no escaping.
	 */
	private static final String GROUPS_TITLE_SELECTION = ContactsContract.Groups.TITLE + " = ?";
	protected static final boolean PRINT_LOG = false;

	/**
	 * Returns the contact information of current device user
	 * 
	 * @param context
	 * @return
	 */
	public static Contact getProfileInfo(Context context) {
		// When OsVersionHelper.have reports false for ICE_CREAM_SANDWICH, the method returns null
		// without querying, because the Profile table is read only from that level on.
		if (!OsVersionHelper.have(ICE_CREAM_SANDWICH)) {
			return null;
		}
		// Stays null when the profile has no row or the query throws, which makes the method
		// return null further down.
		ContentValues contentValues = null;
		String[] projection = {ContactsContract.Profile._ID, ContactsContract.Profile.DISPLAY_NAME,
			ContactsContract.Profile.PHOTO_ID, ContactsContract.Profile.PHOTO_URI,
			ContactsContract.Profile.PHOTO_THUMBNAIL_URI, ContactsContract.Profile.HAS_PHONE_NUMBER};
		ContentResolver contentResolver = context.getContentResolver();
		// No selection is given, and only the first returned row is used.
		Cursor cursor = contentResolver.query(ContactsContract.Profile.CONTENT_URI, projection, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				contentValues = new ContentValues();
				// The row is copied into ContentValues so that the later steps can test each
				// column with containsKey instead of juggling column indexes.
				DatabaseUtils.cursorRowToContentValues(cursor, contentValues);
			}
		} catch (Exception e) {
			// The error is logged and not rethrown. Whatever was copied before the failure is
			// still used below.
			Tracer.e(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (contentValues == null) {
			return null;
		}
		Long id = null;
		// getAsLong gives null for a value it cannot convert, so a missing or non-numeric id ends
		// in the null return below.
		if (contentValues.containsKey(ContactsContract.Profile._ID)) {
			id = contentValues.getAsLong(ContactsContract.Profile._ID);
		}
		// A Contact needs a long id, so no object is built without one.
		if (id == null) {
			return null;
		}
		Contact contact = new Contact(id);
		// Empty names are skipped, so the contact keeps a null display name rather than an empty
		// string.
		if (contentValues.containsKey(ContactsContract.Profile.DISPLAY_NAME)) {
			String displayName = contentValues.getAsString(ContactsContract.Profile.DISPLAY_NAME);
			if (!TextUtils.isEmpty(displayName)) {
				contact.setDisplayName(displayName);
			}
		}
		if (contentValues.containsKey(ContactsContract.Profile.PHOTO_ID)) {
			// photoId is a Long, so the Long overload runs and stores a null as is. The String
			// overload would parse the value instead.
			Long photoId = contentValues.getAsLong(ContactsContract.Profile.PHOTO_ID);
			contact.setPhotoId(photoId);
		}
		if (contentValues.containsKey(ContactsContract.Profile.PHOTO_URI)) {
			// Both photo strings go through the String setters, which parse them into Uri objects.
			String photoUriString = contentValues.getAsString(ContactsContract.Profile.PHOTO_URI);
			if (!TextUtils.isEmpty(photoUriString)) {
				contact.setPhotoUri(photoUriString);
			}
		}
		if (contentValues.containsKey(ContactsContract.Profile.PHOTO_THUMBNAIL_URI)) {
			String photoThumbnailUriString = contentValues.getAsString(ContactsContract.Profile.PHOTO_THUMBNAIL_URI);
			if (!TextUtils.isEmpty(photoThumbnailUriString)) {
				contact.setPhotoThumbnailUri(photoThumbnailUriString);
			}
		}
		// The projection asks for the column, so the copied row holds it whenever the provider has it.
		if (contentValues.containsKey(ContactsContract.Profile.HAS_PHONE_NUMBER)) {
			boolean hasPhoneNumber = contentValues.getAsBoolean(ContactsContract.Profile.HAS_PHONE_NUMBER);
			contact.setHasPhoneNumber(hasPhoneNumber);
		}
		return contact;

	}


	/**
	 * Returns all contacts from all groups
	 * 
	 * @param context
	 * @return
	 */
	public static ArrayList<Contact> getContacts(Context context) {
		// Groups come with their id sets attached, but onlyFromGroupList is false. That means no
		// id filter: every contact is loaded, and the groups only decide which group each contact
		// gets.
		ArrayList<Group> groupList = ContactHelper.getGroups(context);
		return ContactHelper.getContacts(context, groupList, false);
	}

	/**
	 * Returns all contact from single group
	 * 
	 * @param context
	 * @param group
	 * @return
	 */
	public static ArrayList<Contact> getContacts(Context context, Group group) {
		// With onlyFromGroupList true, only ids in this group's attached set are loaded. A group
		// whose set was never attached therefore gives an empty list.
		List<Group> groupList = Arrays.asList(group);
		return ContactHelper.getContacts(context, groupList, true);
	}


	/**
	 * Returns all contact from specified list of groups
	 * 
	 * @param context
	 * @param groupList
	 * @param onlyFromGroupList
	 * @return
	 */
	public static ArrayList<Contact> getContacts(Context context, List<Group> groupList, boolean onlyFromGroupList) {
		// Null means no id filter. An empty set means a filter that matches nothing.
		HashSet<String> contactIdSet = null;
		if (onlyFromGroupList) {
			contactIdSet = new HashSet<String>();
			for (Group group : groupList) {
				// Groups without an attached set add no ids. If none of the groups is attached,
				// the filter stays empty and so does the result.
				if (group.isContactIdListAttached()) {
					contactIdSet.addAll(group.getContactIdList());
				}
			}
		}
		// The map already holds an entry for every filtered id. Entries for other ids are added
		// while rows arrive.
		HashMap<String, Contact> contactsMap = getContactsById(context, contactIdSet);
		// setGroup overwrites, so a contact in several groups keeps the last one in list order.
		// Example: contact 7 is in groups A and B and the list is [A, B], so the contact ends with
		// B.
		for (Group group : groupList) {
			HashSet<String> groupContactsSet = group.getContactIdList();
			if (groupContactsSet == null) {
				continue;
			}
			for (String id : groupContactsSet) {
				// Member ids with no loaded contact are skipped instead of creating new entries
				// here.
				if (contactsMap.containsKey(id)) {
					contactsMap.get(id).setGroup(group);
				}
			}
		}
		// The order follows HashMap iteration, which is not the provider's order.
		return new ArrayList<Contact>(contactsMap.values());
	}

	/**
	 * Returns all groups
	 * 
	 * @param context
	 * @return
	 */
	public static ArrayList<Group> getGroups(Context context) {
		// A null name selects all groups, and each group gets its member ids attached.
		return getGroups(context, null, true);
	}

	/**
	 * Returns the groups with specified groupName
	 * 
	 * @param context
	 * @param groupName whether it is null or empty, getGroups returns all available groups
	 * @param attachContacts whether the each group should contain associated contacts
	 * @return
	 */
	public static ArrayList<Group> getGroups(Context context,
			String groupName, boolean attachContacts) {
		ArrayList<Group> groupList = new ArrayList<Group>();
		String selection = null;
		String selectionArgs[] = null;
		// Null and empty names are treated alike: no selection, so every group row is returned.
		if (TextUtils.isEmpty(groupName)) {
			selection = null;
			selectionArgs = null;
		} else {
			selection = GROUPS_TITLE_SELECTION;
			selectionArgs = new String[]{groupName};
		}
		String[] projection = new String[]{ContactsContract.Groups._ID,
			ContactsContract.Groups.TITLE,
			ContactsContract.Groups.ACCOUNT_NAME,
			ContactsContract.Groups.ACCOUNT_TYPE,
			ContactsContract.Groups.SOURCE_ID};
		Uri contentUri = ContactsContract.Groups.CONTENT_URI;
		ContentResolver resolver = context.getContentResolver();
		// No sort order is given, so groups keep the provider's row order.
		Cursor cursor = resolver.query(contentUri, projection, selection, selectionArgs, null);
		// Column indexes are looked up once, before the loop, and reused for every row.
		int idColumnIndex = cursor.getColumnIndex(ContactsContract.Groups._ID);
		int titleColumnIndex = cursor.getColumnIndex(ContactsContract.Groups.TITLE);
		int accountNameColumnIndex = cursor.getColumnIndex(ContactsContract.Groups.ACCOUNT_NAME);
		int accountTypeColumnIndex = cursor.getColumnIndex(ContactsContract.Groups.ACCOUNT_TYPE);
		int sourceIdColumnIndex = cursor.getColumnIndex(ContactsContract.Groups.SOURCE_ID);
		while (cursor.moveToNext()) {
			String groupId = cursor.getString(idColumnIndex);
			String title = cursor.getString(titleColumnIndex);
			String accountName = cursor.getString(accountNameColumnIndex);
			String accountType = cursor.getString(accountTypeColumnIndex);
			String sourceId = cursor.getString(sourceIdColumnIndex);
			// The Group constructor throws IllegalArgumentException for a row with an empty id.
			Group group = new Group(groupId, title, accountName, accountType, sourceId);
			groupList.add(group);
		}
		// The cursor is closed before attachment, which runs a separate query of its own.
		cursor.close();
		if (attachContacts) {
			ContactHelper.attachContactsToGroups(context, groupList);
		}
		return groupList;
	}

	/**
	 * Builds the result map keyed by the contact id string. A null id set means no filter: all
	 * contacts, phones and emails are loaded. Otherwise each of the three queries gets an IN clause
	 * with one placeholder per id, and all three share the same argument array, so an empty set
	 * matches no row. The order of ids in that array is whatever order toArray gives.
	 */
	private static HashMap<String, Contact> getContactsById(Context context, HashSet<String> contactIdSet) {
		String selection1 = null;
		String selection2 = null;
		String selection3 = null;
		String selectionArgs[] = null;
		if (contactIdSet != null) {
			int size = contactIdSet.size();
			// Contactables._ID is the _id column name, which on the Contacts table queried by
			// getBaseContactInfo is the contact id.
			selection1 = SqlStringHelper.createInStatement(ContactsContract.CommonDataKinds.Contactables._ID, size);
			selection2 = SqlStringHelper.createInStatement(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, size);
			// Phone.CONTACT_ID names the same contact_id column that the email query filters on.
			selection3 = SqlStringHelper.createInStatement(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, size);
			selectionArgs = contactIdSet.toArray(new String[size]);
		}
		HashMap<String, Contact> contactsMap = new HashMap<String, Contact>();
		// Pre-creating entries puts every requested id into the result, even when no row matches
		// it; such a contact has only its id set. Contact(String) parses the id, so a non-numeric
		// id throws NumberFormatException here.
		if (contactIdSet != null) {
			for (String contactId : contactIdSet) {
				contactsMap.put(contactId, new Contact(contactId));
			}
		}
		//get base info, phone and email data
		getBaseContactInfo(context, contactsMap, selection1, selectionArgs);
		// All three steps share one map, so phones and emails land on the same Contact objects
		// that the base step filled.
		getContactPhones(context, contactsMap, selection2, selectionArgs);
		getContactEmails(context, contactsMap, selection3, selectionArgs);
		return contactsMap;
	}

	/**
	 * Reads every matching row of the Contacts table, with all columns because the projection is
	 * null. Each row sets the name, phone flag and photo fields on the map entry for its id, and
	 * the entry is created if missing.
	 */
	private static void getBaseContactInfo(Context context, HashMap<String, Contact> contactsMap,
			String selection,
			String[] selectionArgs) {
		Cursor contacts = null;
		ContentResolver resolver = context.getContentResolver();
		contacts = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, selection, selectionArgs, null);
		int displayNameIndex = contacts.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
		int hasPhoneNumberIndex = contacts.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
		final int idIndex = contacts.getColumnIndex(ContactsContract.Contacts._ID);
		final int photoIdIndex = contacts.getColumnIndex(ContactsContract.Contacts.PHOTO_ID);

		int photoUriIndex = contacts.getColumnIndex(ContactsContract.Contacts.PHOTO_URI);
		int photoThumbnailUriIndex = contacts.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI);
		while (contacts.moveToNext()) {
			String displayName = contacts.getString(displayNameIndex);
			String id = contacts.getString(idIndex);
			String photoId = contacts.getString(photoIdIndex);
			// The provider stores the flag as an integer, so any value above zero counts as having
			// a phone number.
			boolean hasPhoneNumber = contacts.getInt(hasPhoneNumberIndex) > 0;

			if (!contactsMap.containsKey(id)) {
				contactsMap.put(id, new Contact(id));
			}

			Contact contact = contactsMap.get(id);
			contact.setDisplayName(displayName);
			contact.setHasPhoneNumber(hasPhoneNumber);
			// photoId is a String, so the String overload runs: an empty or unparsable value
			// leaves the earlier photo id unchanged.
			contact.setPhotoId(photoId);

			// The photo URI columns are read only when OsVersionHelper.have reports HONEYCOMB.
			// Their indexes were looked up above in every case.
			if (OsVersionHelper.have(HONEYCOMB)) {
				String photoUri = contacts.getString(photoUriIndex);
				String photoThumbnailUri = contacts.getString(photoThumbnailUriIndex);
				contact.setPhotoUri(photoUri);
				contact.setPhotoThumbnailUri(photoThumbnailUri);
			}
		}
		contacts.close();
	}

	/**
	 * Adds every number from the matching phone rows to the contact with the same contact id,
	 * creating the entry when no base row produced one.
	 */
	private static void getContactPhones(Context context, HashMap<String, Contact> contactsMap,
			String selection,
			String[] selectionArgs) {
		Cursor phones = null;
		ContentResolver resolver = context.getContentResolver();
		phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, selection, selectionArgs, null);
		final int numberIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
		final int contactIdIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
		while (phones.moveToNext()) {
			String number = phones.getString(numberIndex);
			String id = phones.getString(contactIdIndex);
			if (!contactsMap.containsKey(id)) {
				contactsMap.put(id, new Contact(id));
			}
			Contact contact = contactsMap.get(id);
			// The numbers are kept in a set: two rows with the same number leave one entry, and
			// empty numbers are dropped.
			contact.addPhoneNumber(number);
		}
		phones.close();
	}

	/**
	 * Works like getContactPhones, but over the email rows, adding addresses through addEmail.
	 */
	private static void getContactEmails(Context context, HashMap<String, Contact> contactsMap,
			String selection,
			String[] selectionArgs) {
		Cursor emails = null;
		ContentResolver resolver = context.getContentResolver();
		emails = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, selection, selectionArgs, null);
		// Email.DATA is the column that holds the address itself.
		final int emailIndex = emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
		final int contactIdIndex = emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID);
		while (emails.moveToNext()) {
			String email = emails.getString(emailIndex);
			String id = emails.getString(contactIdIndex);
			if (!contactsMap.containsKey(id)) {
				contactsMap.put(id, new Contact(id));
			}
			Contact contact = contactsMap.get(id);
			contact.addEmail(email);
		}
		emails.close();
	}

	/**
	 * Gives every group a fresh, empty id set. This happens even for groups with no members, so
	 * all of them report as attached. Member contact ids are then gathered with one Data query,
	 * matching DATA1 of group-membership rows against all the group ids at once.
	 */
	private static void attachContactsToGroups(Context context, ArrayList<Group> groupList) {
		Cursor memberships = null;
		HashMap<String, Group> groupMap = new HashMap<String, Group>();
		String[] projection = new String[]{ContactsContract.Data.DATA1, ContactsContract.Data.CONTACT_ID};
		int size = groupList.size();
		// One slot is reserved after the group ids for the MIME type, matching the placeholder
		// order of the selection below. Example: group ids "3" and "5" give {"3", "5", membership
		// MIME type}.
		String[] selectionArgs = new String[size + 1];
		selectionArgs[size] = ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE;
		for (int i = 0; i < size; i++) {
			Group group = groupList.get(i);
			// A fresh set replaces any earlier one, so calling this twice does not pile up ids
			// from both runs.
			group.setContactIdList(new HashSet<String>());
			String groupId = group.id;
			selectionArgs[i] = groupId;
			groupMap.put(groupId, group);
		}
		// The IN list needs exactly size placeholders, followed by one for the MIME type, to line
		// up with selectionArgs.
		String selection = SqlStringHelper.createInStatement(ContactsContract.Data.DATA1, size)
				+ " AND " + ContactsContract.Data.MIMETYPE + " = ?";
		memberships = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, null);
		final int groupIdIndex = memberships.getColumnIndex(ContactsContract.Data.DATA1);
		final int contactIdIndex = memberships.getColumnIndex(ContactsContract.Data.CONTACT_ID);
		while (memberships.moveToNext()) {
			String id = memberships.getString(contactIdIndex);
			String groupIdString = memberships.getString(groupIdIndex);
			// DATA1 of every returned row equals one of the requested group ids, so the map
			// always holds its group.
			Group group = groupMap.get(groupIdString);
			// addContactId throws IllegalArgumentException for an empty contact id, and the set
			// drops duplicates.
			group.addContactId(id);
		}
		memberships.close();
	}



	/**
	 * Holds one contact. The id is fixed at construction, while emails and phone numbers are sets,
	 * so repeated values collapse. The set getters return the live sets, so a caller's changes
	 * show up in the contact.
	 */
	public static class Contact implements Cloneable {
		private final long mId;
		private String mDisplayName;
		private Group mGroup;
		/**
		 * Both sets start empty and are never null, so the has and size checks need no null test.
		 */
		private HashSet<String> mEmailList = new HashSet<String>();
		private HashSet<String> mPhoneNumberList = new HashSet<String>();
		/**
		 * A Long rather than a long, so null can stand for no photo id.
		 */
		private Long mPhotoId;
		private Uri mPhotoUri;
		private Uri mPhotoThumbnailUri;
		private boolean mHasPhoneNumber;



		public Contact(long id) {
			mId = id;
		}

		public Contact(String id) {
			// Long.parseLong throws NumberFormatException for a null or non-numeric id.
			this(Long.parseLong(id));
		}

		/**
		 * @return the contact id
		 */
		public long getId() {
			return mId;
		}

		/**
		 * @return the name
		 */
		public String getDisplayName() {
			return mDisplayName;
		}

		/**
		 * @param displayName the name to set
		 */
		public void setDisplayName(String displayName) {
			mDisplayName = displayName;
		}

		/**
		 * @return the photoId
		 */
		public Long getPhotoId() {
			return mPhotoId;
		}

		/**
		 * @param photoId the photoId to set
		 */
		public void setPhotoId(Long photoId) {
			mPhotoId = photoId;
		}

		/**
		 * @return the photoUri
		 */
		public Uri getPhotoUri() {
			return mPhotoUri;
		}

		/**
		 * @param photoUri the photoUri to set
		 */
		public void setPhotoUri(Uri photoUri) {
			mPhotoUri = photoUri;
		}

		/**
		 * @return the thumbUri
		 */
		public Uri getPhotoThumbnailUri() {
			return mPhotoThumbnailUri;
		}

		/**
		 * @param thumbUri the thumbUri to set
		 */
		public void setPhotoThumbnailUri(Uri thumbUri) {
			mPhotoThumbnailUri = thumbUri;
		}

		/**
		 * @return the group
		 */
		public Group getGroup() {
			return mGroup;
		}

		/**
		 * @param group the group to set
		 */
		public void setGroup(Group group) {
			mGroup = group;
		}

		/**
		 * @return whether the contact has a phone number
		 */
		public boolean hasPhoneNumber() {
			return mHasPhoneNumber;
		}

		/**
		 * @param hasPhoneNumber whether the contact has a phone number
		 */
		public void setHasPhoneNumber(boolean hasPhoneNumber) {
			mHasPhoneNumber = hasPhoneNumber;
		}

		/**
		 * Empty input leaves the current value. A parse failure is ignored, which also leaves the
		 * value unchanged.
		 */
		public void setPhotoId(String photoId) {
			if (!TextUtils.isEmpty(photoId)) {
				try {
					mPhotoId = Long.parseLong(photoId);
				} catch (Exception e) {
				}
			}
		}

		/**
		 * Empty input leaves the current URI, and any exception from parsing is ignored.
		 */
		public void setPhotoUri(String photoUriString) {
			if (!TextUtils.isEmpty(photoUriString)) {
				try {
					mPhotoUri = Uri.parse(photoUriString);
				} catch (Exception e) {
				}
			}
		}

		public void setPhotoThumbnailUri(String photoThumbnailUriString) {
			if (!TextUtils.isEmpty(photoThumbnailUriString)) {
				try {
					mPhotoThumbnailUri = Uri.parse(photoThumbnailUriString);
				} catch (Exception e) {
				}
			}
		}

		/**
		 * Null and empty addresses are dropped, and an address that is already in the set is not
		 * added twice.
		 */
		public void addEmail(String emailAddress) {
			if (!TextUtils.isEmpty(emailAddress)) {
				mEmailList.add(emailAddress);
			}
		}

		public void addPhoneNumber(String phoneNumber) {
			if (!TextUtils.isEmpty(phoneNumber)) {
				mPhoneNumberList.add(phoneNumber);
			}
		}

		/**
		 * @return the emails
		 */
		public HashSet<String> getEmailList() {
			// This is the live set, not a copy.
			return mEmailList;
		}

		/**
		 * Counts the stored numbers, which is separate from the provider flag behind
		 * hasPhoneNumber.
		 */
		public boolean hasPhones() {
			return mPhoneNumberList.size() > 0;
		}

		public boolean hasEmails() {
			return mEmailList.size() > 0;
		}

		/**
		 * @return the phones
		 */
		public HashSet<String> getPhoneNumberList() {
			return mPhoneNumberList;
		}


		/**
		 * Only the number set is cleared; mHasPhoneNumber keeps its value.
		 */
		public void clearPhones() {
			mPhoneNumberList.clear();
		}

		@Override
		public Contact clone() {
			// Builds a new contact with its own copies of both sets and its own clone of the
			// group. The strings and Uri objects are shared, which Java's immutable String and
			// Android's immutable Uri allow.
			Contact contact = new Contact(mId);
			contact.mDisplayName = mDisplayName;
			// HashSet.clone returns Object, hence the unchecked cast to HashSet.
			contact.mEmailList = (HashSet<String>) mEmailList.clone();
			if (mGroup != null) {
				contact.mGroup = mGroup.clone();
			}
			contact.mHasPhoneNumber = mHasPhoneNumber;
			contact.mPhoneNumberList = (HashSet<String>) mPhoneNumberList.clone();
			contact.mPhotoId = mPhotoId;
			contact.mPhotoThumbnailUri = mPhotoThumbnailUri;
			contact.mPhotoUri = mPhotoUri;
			return contact;
		}

		@Override
		public String toString() {
			// Writes one field per tab-indented line, then each email and number on its own line
			// under a count.
			StringBuilder sb = new StringBuilder();
			sb.append("Contact:\n");
			sb.append("\tid:").append(mId).append("\n");
			sb.append("\tdisplayName:").append(mDisplayName).append("\n");
			sb.append("\tphotoId:").append(mPhotoId).append("\n");
			sb.append("\tphotoUri:").append(mPhotoUri).append("\n");
			sb.append("\tphotoThumbnailUri:").append(mPhotoThumbnailUri).append("\n");
			sb.append("\tgroup:").append(mGroup).append("\n");
			sb.append("\thasPhoneNumber:").append(mHasPhoneNumber).append("\n");
			sb.append("\temails(").append(mEmailList.size()).append("):\n");
			for (String email : mEmailList) {
				sb.append("\t\t").append(email).append("\n");
			}
			sb.append("\tphoneNumbers(").append(mPhoneNumberList.size()).append("):\n");
			for (String phoneNumber : mPhoneNumberList) {
				sb.append("\t\t").append(phoneNumber).append("\n");
			}
			return sb.toString();
		}
	}

	/**
	 * Holds one provider group. The identity fields are public and final; only the member id set
	 * can change. A null set means the members were never attached, which differs from an empty
	 * set.
	 */
	public static class Group implements Cloneable {
		public final String id;
		public final String title;
		public final String accountName;
		public final String accountType;
		public final String sourceId;
		private HashSet<String> mContactIdList;

		public Group(String groupId, String groupTitle, String groupAccountName,
				String groupAccountType, String groupSourceId) {
			// Null and empty ids are both rejected, so every Group carries a usable id.
			if (TextUtils.isEmpty(groupId)) {
				throw new IllegalArgumentException("Group id should not be empty");
			}
			this.id = groupId;
			this.title = groupTitle;
			this.accountName = groupAccountName;
			this.accountType = groupAccountType;
			this.sourceId = groupSourceId;
		}

		/**
		 * Used only by clone, so that the copied id set is set after the normal id check.
		 */
		private Group(String groupId, String groupTitle, String groupAccountName, String groupAccountType,
				String groupSourceId, HashSet<String> contactIdList) {
			this(groupId, groupTitle, groupAccountName, groupAccountType, groupSourceId);
			mContactIdList = contactIdList;
		}

		@Override
		protected Group clone() {
			// The copy keeps null as null, so a cloned group reports the same attached state as
			// its source.
			HashSet<String> idList = (HashSet<String>) ((mContactIdList != null) ? mContactIdList.clone() : null);
			return new Group(id, title, accountName, accountType, sourceId, idList);
		}


		@Override
		public String toString() {
			// Passes false, so the public string never lists member ids.
			return toString(false);
		}

		private String toString(boolean printContactInfo) {
			StringBuilder sb = null;
			boolean contactIdListAttached = isContactIdListAttached();
			sb = new StringBuilder("Group [id=").append(id).append(", title=").append(title).append(", accountName=").append(accountName)
			.append(", accountType=").append(accountType).append(", sourceId=").append(sourceId)
			.append(", contactIdListAttached=").append(contactIdListAttached);
			// Ids are printed only when the set exists and the caller asked for them.
			if (contactIdListAttached && printContactInfo) {
				sb.append("\n\tcontacts(").append(mContactIdList.size()).append("):");
				for (String id : mContactIdList) {
					sb.append("\n\t\t").append(id);
				}
			}
			sb.append("\n]");
			return sb.toString();
		}

		public int getContactCount() {
			// Returns zero for a group that was never attached as well as for one with no members.
			return mContactIdList != null ? mContactIdList.size() : 0;
		}

		/**
		 * @return the contactIdList
		 */
		public HashSet<String> getContactIdList() {
			// Returns the live set, or null when nothing was attached.
			return mContactIdList;
		}

		/**
		 * The set is created lazily, so the first added id also marks the group as attached.
		 */
		public void addContactId(String id) {
			if (TextUtils.isEmpty(id)) {
				throw new IllegalArgumentException("Contact id should not be empty");
			}
			if (mContactIdList == null) {
				mContactIdList = new HashSet<String>();
			}
			mContactIdList.add(id);
		}

		/**
		 * @param contactIdList the contactIdList to set
		 */
		public void setContactIdList(HashSet<String> contactIdList) {
			// Passing null detaches the group, and isContactIdListAttached then reports false.
			mContactIdList = contactIdList;
		}

		public boolean isContactIdListAttached() {
			return mContactIdList != null;
		}
	}


	/**
	 * Logs the profile, every contact and every group, then the total number of group memberships.
	 */
	private static void printTestContactSend(Context context, boolean fullInfo) {
		Tracer.i("==================================================");
		Tracer.print("fullInfo = " + fullInfo);
		Contact info = getProfileInfo(context);
		Tracer.i("profile info = " + info);
		ArrayList<Contact> contacts = getContacts(context);
		getGroups(context, null, true);
		Tracer.i("received contacts " + contacts.size());
		for (Contact contact : contacts) {
			Tracer.i(contact.toString());
		}
		ArrayList<Group> groups = getGroups(context);
		Tracer.i("received groups " + groups.size());
		int contactCountInGroups = 0;
		for (Group group : groups) {
			Tracer.i(group.toString());
			// Counts are summed per group, so a contact in two groups is counted twice.
			contactCountInGroups += group.getContactCount();
		}
		Tracer.i("contact count in groups: " + contactCountInGroups);
		Tracer.i("========================");
	}

	private static void printAllInfo(Context context) {
		Tracer.i("contacts data listing");
		// Lists every Data row of every kind, sorted by DATA1.
		Cursor c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{
				ContactsContract.Data.DISPLAY_NAME,
				ContactsContract.Data.CONTACT_ID,
				ContactsContract.Data.DATA1
		}, null, null, ContactsContract.Data.DATA1);
		Tracer.i("Contacts count = " + c.getCount());
		DatabaseUtils.dumpCursor(c);
		c.close();

		Cursor cursor = context.getContentResolver().query(ContactsContract.Groups.CONTENT_URI,
				new String[]{
				ContactsContract.Groups._ID, ContactsContract.Groups.TITLE
		}, null, null, null);
		while (cursor.moveToNext()) {
			String groupId = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups._ID));
			Tracer.i("groupId = " + groupId);
			// For each group, its members are found through membership rows whose DATA1 equals the
			// group id. Each member then costs one email query and one phone query.
			Cursor contactCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
					new String[]{
					ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.CONTACT_ID
			}, ContactsContract.Data.DATA1 + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
					new String[]{groupId, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE}, null);

			Tracer.i("contacts count = " + contactCursor.getCount());
			while (contactCursor.moveToNext()) {
				String contactId = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
				String displayName = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
				Tracer.i("Contact id: " + contactId + " name: " + displayName);

				Cursor emails = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
						null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactId}, null);
				Tracer.i("\tEmails(" + (emails == null ? "not available" : emails.getCount()) + "):");
				while (emails.moveToNext()) {
					String email = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
					Tracer.i("\t\t" + email);
				}
				emails.close();

				Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
				Tracer.i("\tPhones(" + (phones == null ? "not available" : phones.getCount()) + "):");
				while (phones.moveToNext()) {
					String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					Tracer.i("\t\t" + number);
				}
				phones.close();
			}
			contactCursor.close();
		}
		cursor.close();

		printContacts(context);


		// Each call dumps every column of every row under that URI, since no projection or
		// selection is passed.
		printDataForUri(context, ContactsContract.Groups.CONTENT_URI);
		if (OsVersionHelper.have(HONEYCOMB)) {
			printDataForUri(context, ContactsContract.Directory.CONTENT_URI);
		}
		printDataForUri(context, ContactsContract.RawContactsEntity.CONTENT_URI);
		printDataForUri(context, ContactsContract.Data.CONTENT_URI);
		printDataForUri(context, ContactsContract.Contacts.CONTENT_URI);
		printDataForUri(context, ContactsContract.Contacts.CONTENT_FILTER_URI);
		printDataForUri(context, ContactsContract.RawContacts.CONTENT_URI);
		printDataForUri(context, ContactsContract.Contacts.CONTENT_GROUP_URI);
		printDataForUri(context, ContactsContract.Contacts.CONTENT_LOOKUP_URI);
		printDataForUri(context, ContactsContract.Contacts.CONTENT_STREQUENT_FILTER_URI);
		printDataForUri(context, ContactsContract.Contacts.CONTENT_STREQUENT_URI);
		printDataForUri(context, ContactsContract.Contacts.CONTENT_VCARD_URI);
		printDataForUri(context, ContactsContract.Data.CONTENT_URI);
		printDataForUri(context, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		printDataForUri(context, ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI);
		printDataForUri(context, ContactsContract.CommonDataKinds.Email.CONTENT_URI);
		printDataForUri(context, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI);



	}

	/**
	 * Logs each contact with an index, then its emails, then its phones when the contact's flag
	 * says it has any.
	 */
	private static void printContacts(Context context) {
		ContentResolver cr = context.getContentResolver();
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		Tracer.i("Contacts count = " + cur.getCount());
		int i = 0;
		while (cur.moveToNext()) {
			String displayName = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
			// The flag is read as a string and parsed to an int before the comparison.
			boolean hasPhoneNumber = Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0;
			Tracer.i("Contact " + (i++) + " id: " + id + " name: " + displayName + " hasPhoneNumber: " + hasPhoneNumber);

			Cursor emails = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
					null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);
			Tracer.i("\tEmails(" + (emails == null ? "not available" : emails.getCount()) + "):");
			while (emails.moveToNext()) {
				String email = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
				String emailType = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
				Tracer.i("\t\t" + email + "\t" + emailType);
			}
			emails.close();

			// The phone query runs only for contacts flagged as having a number.
			if (hasPhoneNumber) {
				Cursor pCur = cr.query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
						new String[]{id}, null);
				Tracer.i("\tPhones(" + (pCur == null ? "not available" : pCur.getCount()) + "):");
				while (pCur.moveToNext()) {
					String phone = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					String displayNameForPhone = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
					Tracer.i("\t\t" + phone + "\t" + displayNameForPhone);
				}
				pCur.close();
			}

		}
		cur.close();
	}

	private static void printDataForUri(Context context, Uri contentUri) {
		// A null projection and selection return all columns and all rows for the URI.
		Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
		Tracer.i("contentUri: " + contentUri);
		DatabaseUtils.dumpCursor(cursor);
		cursor.close();
	}

	/**
	 * Logs name parts from every Data row of one contact, using all mimetypes.
	 */
	private static void showNames(Context ctx, String contactId) {
		Cursor cursor = ctx.getContentResolver()
				.query(
				ContactsContract.Data.CONTENT_URI,
				null,
				ContactsContract.Data.CONTACT_ID + " = ?",
				new String[]{contactId},
				null
				);
		// The StructuredName constants name generic data columns, so on rows of another kind these
		// indexes read that row's own data. getColumnIndexOrThrow throws IllegalArgumentException
		// if a column is absent.
		int nameIdx = cursor.getColumnIndexOrThrow(StructuredName.GIVEN_NAME);
		int familyNameIdx = cursor.getColumnIndexOrThrow(StructuredName.FAMILY_NAME);
		int displayNameIdx = cursor.getColumnIndexOrThrow(StructuredName.DISPLAY_NAME);
		int idIdx = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID);
		while (cursor.moveToNext()) {
			// A failure on one row is logged, and the loop goes on with the next row.
			try {
				String name = cursor.getString(nameIdx);
				String familyName = cursor.getString(familyNameIdx);
				String displayName = cursor.getString(displayNameIdx);
				String id = cursor.getString(idIdx);
				Tracer.e("names. given:" + name + " family:" + familyName + " display:" + displayName + " id:" + id);
			} catch (Exception e) {
				Tracer.e(e);
			}
		}
		cursor.close();
	}

}
