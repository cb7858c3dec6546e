/*
 * Tests ContactHelper against a stub contacts provider that is installed before each test. setUp
 * makes two groups and three contacts: Ann in Friends, Bob in Work and Cid in no group. Duplicate
 * and empty phone numbers and emails are included, so the tests can check that the helper drops
 * empty values and merges duplicates. They also check that it links each contact to its group and
 * counts group members. Contacts are looked up by display name, so their order is never relied on.
 */
package aljx.android.util;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import contacts.stub.ContactsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactHelperTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    /**
     * Row ids of the two groups made in setUp, used to add memberships and to check the ids the
     * helper reports.
     */
    private long friends;
    private long work;

    /**
     * pairs alternate column name and value and must have even length; an odd count makes pairs[i
     * + 1] throw. Each value is stored as text through String.valueOf, so 1 becomes "1".
     */
    private long insert(Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        // parseId reads the number at the end of the URI that the insert returns, which becomes
        // the new row's id.
        return ContentUris.parseId(resolver.insert(uri, values));
    }

    private long contact(String name, long group, String[] phones, String[] emails) {
        // HAS_PHONE_NUMBER follows the phone count, so Cid gets 0 and Ann gets 1.
        long id = insert(ContactsContract.Contacts.CONTENT_URI, ContactsContract.Contacts.DISPLAY_NAME, name,
                ContactsContract.Contacts.HAS_PHONE_NUMBER, phones.length > 0 ? 1 : 0);
        // Each phone and email gets its own row, with duplicates and empty strings kept, so
        // merging them is left to the helper.
        for (String phone : phones) insert(Phone.CONTENT_URI, Phone.CONTACT_ID, id, Phone.NUMBER, phone);
        for (String email : emails) insert(Email.CONTENT_URI, Email.CONTACT_ID, id, Email.DATA, email);
        // A group id of 0 means no membership row, as for Cid.
        if (group > 0) {
            // A membership is a generic data row, tied to the group by the group-membership MIME
            // type and the group's row id.
            insert(ContactsContract.Data.CONTENT_URI, ContactsContract.Data.CONTACT_ID, id,
                    ContactsContract.Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE, GroupMembership.GROUP_ROW_ID, group);
        }
        return id;
    }

    @Before
    public void setUp() {
        // The stub must be registered under the contacts authority before any insert reaches the
        // resolver.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // Friends gets account and source columns and Work only a title, so the tests can check
        // that these columns pass through to Group.
        friends = insert(ContactsContract.Groups.CONTENT_URI, ContactsContract.Groups.TITLE, "Friends",
                ContactsContract.Groups.ACCOUNT_NAME, "me@example.com", ContactsContract.Groups.ACCOUNT_TYPE, "com.example",
                ContactsContract.Groups.SOURCE_ID, "src1");
        work = insert(ContactsContract.Groups.CONTENT_URI, ContactsContract.Groups.TITLE, "Work");
        // "+100" twice plus "" is expected to come back as the single number "+100".
        contact("Ann", friends, new String[]{"+100", "+100", ""}, new String[]{"ann@example.com"});
        contact("Bob", work, new String[]{"+200"}, new String[]{"bob@example.com", "", "bob@example.com"});
        // Cid has no phones, emails or group, which covers the empty case for all three.
        contact("Cid", 0, new String[0], new String[0]);
    }

    /**
     * Display names are unique in the fixture, so no entry overwrites another.
     */
    private static HashMap<String, ContactHelper.Contact> byName(List<ContactHelper.Contact> contacts) {
        HashMap<String, ContactHelper.Contact> map = new HashMap<>();
        for (ContactHelper.Contact contact : contacts) map.put(contact.getDisplayName(), contact);
        return map;
    }

    @Test
    public void profile() {
        // Before any profile row exists, the helper must return null rather than an empty contact.
        assertNull(ContactHelper.getProfileInfo(RuntimeEnvironment.getApplication()));
        long id = insert(ContactsContract.Profile.CONTENT_URI, ContactsContract.Profile.DISPLAY_NAME, "Me",
                ContactsContract.Profile.PHOTO_ID, 7, ContactsContract.Profile.PHOTO_URI, "content://photos/7",
                ContactsContract.Profile.PHOTO_THUMBNAIL_URI, "content://photos/7/thumb",
                ContactsContract.Profile.HAS_PHONE_NUMBER, 1);
        ContactHelper.Contact me = ContactHelper.getProfileInfo(RuntimeEnvironment.getApplication());
        assertEquals(id, me.getId());
        assertEquals("Me", me.getDisplayName());
        // The photo id was stored as the text "7" and must come back as Long 7.
        assertEquals(Long.valueOf(7), me.getPhotoId());
        assertEquals(Uri.parse("content://photos/7"), me.getPhotoUri());
        assertEquals(Uri.parse("content://photos/7/thumb"), me.getPhotoThumbnailUri());
        assertTrue(me.hasPhoneNumber());
    }

    @Test
    public void allContactsWithTheirGroups() {
        HashMap<String, ContactHelper.Contact> contacts = byName(ContactHelper.getContacts(RuntimeEnvironment.getApplication()));
        assertEquals(new HashSet<>(Arrays.asList("Ann", "Bob", "Cid")), contacts.keySet());
        ContactHelper.Contact ann = contacts.get("Ann");
        // The numbers are compared as a set, so duplicates and the empty number must be gone.
        assertEquals(new HashSet<>(Arrays.asList("+100")), ann.getPhoneNumberList());
        assertEquals(new HashSet<>(Arrays.asList("ann@example.com")), ann.getEmailList());
        assertTrue(ann.hasPhoneNumber());
        // The group linked to a contact carries the group row's columns, the account name
        // included.
        assertEquals("Friends", ann.getGroup().title);
        assertEquals("me@example.com", ann.getGroup().accountName);
        assertEquals(new HashSet<>(Arrays.asList("bob@example.com")), contacts.get("Bob").getEmailList());
        assertEquals("Work", contacts.get("Bob").getGroup().title);
        assertNull(contacts.get("Cid").getGroup());
        // Cid has no group and neither phones nor emails, even though HAS_PHONE_NUMBER was
        // written.
        assertFalse(contacts.get("Cid").hasPhones() || contacts.get("Cid").hasEmails());
    }

    @Test
    public void contactsOfOneGroup() {
        // true asks for the group with its contact id list attached; the false case in groups is
        // checked to have none.
        ContactHelper.Group group = ContactHelper.getGroups(RuntimeEnvironment.getApplication(), "Work", true).get(0);
        List<ContactHelper.Contact> contacts = ContactHelper.getContacts(RuntimeEnvironment.getApplication(), group);
        assertEquals(1, contacts.size());
        assertEquals("Bob", contacts.get(0).getDisplayName());
        assertEquals(new HashSet<>(Arrays.asList("+200")), contacts.get(0).getPhoneNumberList());
        // assertSame requires the contacts to hold the very Group instance that was passed in.
        assertSame(group, contacts.get(0).getGroup());

        insert(ContactsContract.Groups.CONTENT_URI, ContactsContract.Groups.TITLE, "Empty");
        ContactHelper.Group empty = ContactHelper.getGroups(RuntimeEnvironment.getApplication(), "Empty", true).get(0);
        // A group with no members must give an empty list.
        assertTrue(ContactHelper.getContacts(RuntimeEnvironment.getApplication(), empty).isEmpty());
    }

    @Test
    public void groups() {
        List<ContactHelper.Group> groups = ContactHelper.getGroups(RuntimeEnvironment.getApplication());
        // Only the two groups from setUp exist, because the group inserted in contactsOfOneGroup
        // does not carry over to this test.
        assertEquals(2, groups.size());
        List<String> titles = new ArrayList<>();
        for (ContactHelper.Group group : groups) {
            titles.add(group.title);
            // Ann is the only member of Friends and Bob the only member of Work.
            assertEquals(1, group.getContactCount());
        }
        assertEquals(new HashSet<>(Arrays.asList("Friends", "Work")), new HashSet<>(titles));

        List<ContactHelper.Group> friendsOnly = ContactHelper.getGroups(RuntimeEnvironment.getApplication(), "Friends", false);
        assertEquals(1, friendsOnly.size());
        // Group ids are strings, so the numeric row id is compared as text.
        assertEquals(String.valueOf(friends), friendsOnly.get(0).id);
        assertEquals("src1", friendsOnly.get(0).sourceId);
        assertFalse(friendsOnly.get(0).isContactIdListAttached());
        // A title that matches no group gives an empty list.
        assertTrue(ContactHelper.getGroups(RuntimeEnvironment.getApplication(), "Nobody", true).isEmpty());

        // A Group with an empty id must be refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new ContactHelper.Group("", "t", null, null, null));
    }
}
