/*
 * A fake contacts provider for Robolectric tests. install registers it under the contacts
 * authority and grants the app READ_CONTACTS. Every query then returns one row per name and number
 * pair, in the caller's projection.
 */
package com.lordemex.ui.customer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import static org.robolectric.Shadows.shadowOf;

/** The phone's contacts provider, holding the given name, number pairs; read permission granted. */
public class PhoneBook extends ContentProvider {
    /**
     * Names and numbers alternate: even indexes hold names and the odd index after each holds that
     * name's number.
     */
    private final String[] rows;

    private PhoneBook(String[] rows) {
        this.rows = rows;
    }

    public static void install(String... nameNumber) {
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new PhoneBook(nameNumber));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The cursor's columns are exactly the caller's projection, so the query needs a
        // projection; selection, args and order are ignored.
        MatrixCursor c = new MatrixCursor(projection);
        // i + 1 < rows.length skips a trailing name with no number: with {"A","1","B"} only A
        // becomes a row. The NUMBER column gets the number and every other column gets the name.
        for (int i = 0; i + 1 < rows.length; i += 2) {
            Object[] row = new Object[projection.length];
            for (int k = 0; k < projection.length; k++)
                row[k] = projection[k].equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? rows[i + 1] : rows[i];
            c.addRow(row);
        }
        return c;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String s, String[] a) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues v, String s, String[] a) {
        return 0;
    }
}
