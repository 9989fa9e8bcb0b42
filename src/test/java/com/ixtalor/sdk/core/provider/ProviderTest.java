/*
 * Checks the SDK FileProvider under AUTHORITY. A file in the external Pictures/XTSDK folder maps
 * to a content URI with its name percent-encoded. A provider created for the same authority
 * reports the type, display name and size for that URI and can open it. A file in the app's
 * internal files dir gets no URI.
 */
package com.ixtalor.sdk.core.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The file provider used for camera and crop.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
    /**
     * getUriForFile and the ProviderInfo must both use this same authority, or the URI will not
     * resolve to this provider.
     */
    private static final String AUTHORITY = "com.ixtalor.sdk.fileprovider";

    @Test
    public void fileUnderConfiguredPathIsServedByContentUri() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/XTSDK");
        // Creates the folder when it is missing, since the photo is written into it.
        assertTrue(dir.isDirectory() || dir.mkdirs());
        // The space in the name exercises the encoding in the URI path and the decoding in the
        // display name.
        File photo = new File(dir, "IMG 1.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        // Three bytes are written, so both the SIZE column and the stat size are expected to be 3.
        out.write(new byte[]{1, 2, 3});
        out.close();

        Uri uri = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), AUTHORITY, photo);
        // The external root appears as the "external" path segment, and the space appears as %20.
        assertEquals("content://" + AUTHORITY + "/external/Pictures/XTSDK/IMG%201.jpg", uri.toString());

        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.grantUriPermissions = true;
        // Builds the provider through Robolectric with the same authority, so it can serve the URI
        // created above.
        FileProvider provider = Robolectric.buildContentProvider(FileProvider.class).create(info).get();
        assertEquals("image/jpeg", provider.getType(uri));
        Cursor cursor = provider.query(uri, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        // DISPLAY_NAME holds the plain file name with its space, not the %20 form.
        assertEquals("IMG 1.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(3, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        cursor.close();
        // not closed: closing a descriptor needs --add-opens java.base/java.io on Java 17
        assertEquals(3, provider.openFile(uri, "r").getStatSize());
    }

    @Test
    public void pathOutsideTheConfiguredRootsIsRefused() {
        // The internal files dir lies outside the provider's roots, so getUriForFile must throw
        // IllegalArgumentException.
        File inner = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.jpg");
        try {
            FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), AUTHORITY, inner);
            fail("files dir is not exposed");
        } catch (IllegalArgumentException expected) {
            // MediaCompatTools catches this and shows its toast
        }
    }
}
