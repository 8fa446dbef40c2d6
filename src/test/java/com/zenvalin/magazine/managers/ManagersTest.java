/*
 * Checks several managers and models against Robolectric's application context. One test stores
 * reader data under a keystore key and reads it back through a fresh model. Others save and reread
 * a note on a page and reread a cache file while counting open descriptors. The rest round-trip
 * preferences and check validation results and screen messages.
 */
package com.zenvalin.magazine.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenvalin.magazine.models.Note;
import com.zenvalin.magazine.models.Reader;
import com.zenvalin.magazine.utils.helper.FileHelper;
import com.zenvalin.magazine.utils.helper.KeystoreWrapper;
import com.zenvalin.stubs.keystore.AndroidKeyStoreProvider;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManagersTest {


    @Test
    public void readerDataIsStoredEncryptedAndReadBackAfterReload() throws Exception {
        // The stub keystore provider is installed before any key is created, so createKey has a
        // provider to work with.
        AndroidKeyStoreProvider.install();
        KeystoreWrapper.getInstance().createKey(RuntimeEnvironment.getApplication());

        // setReaderData persists these fields; the test then reads them only through a new Reader.
        new Reader().setReaderData(new JSONObject()
                .put("id", 12).put("email", "reader@example.com").put("firstname", "Ada").put("token", "t-123"));

        // A second launch keeps the key, so the stored data stays readable.
        KeystoreWrapper.getInstance().createKey(RuntimeEnvironment.getApplication());
        // A fresh instance shows the values come from storage rather than from the first object's
        // fields.
        Reader reloaded = new Reader();
        assertEquals("reader@example.com", reloaded.email);
        assertEquals("Ada", reloaded.firstName);
        assertEquals(12, reloaded.id);
        assertTrue(reloaded.isUserSession());

        // Loads the raw bytes of the reader file from the app's files directory under the name the
        // model uses.
        byte[] stored = FileHelper.loadFile(new FileInputStream(RuntimeEnvironment.getApplication().getFileStreamPath("TPqDn2Q2zTcog6SgsZYeJA")));
        // ISO_8859_1 maps each byte to one char, so a plain-text copy of the address would appear
        // as a substring. Its absence shows the file is not stored as plain text.
        assertFalse(new String(stored, StandardCharsets.ISO_8859_1).contains("reader@example.com"));
    }

    @Test
    public void noteSavedOnAPageIsReadBack() {
        // Page 42 starts without a note.
        assertNull(NoteManager.getInstance().getNoteByPageId(42L));

        // Passing null creates a note, and passing the returned note updates it. The arguments are
        // content, issue id 7, page id 42 and page title.
        Note note = NoteManager.getInstance().updateNote(null, "first thought", 7L, 42L, "Cover");
        note = NoteManager.getInstance().updateNote(note, "second thought", 7L, 42L, "Cover");

        Note readBack = NoteManager.getInstance().getNoteByPageId(42L);
        assertNotNull(readBack);
        // The update replaced the content instead of adding a second note for the page.
        assertEquals("second thought", readBack.getNoteContent());
        assertEquals("Cover", readBack.getPageTitle());
        assertEquals(Long.valueOf(7L), readBack.getIssueId());
        assertNull(NoteManager.getInstance().getNoteByPageId(43L));
    }

    @Test
    public void readingACacheFileLeavesNoFileOpen() throws Exception {
        // The cached object is written once and read back fifty times below.
        LocalDataManager.getInstance().saveCacheData(new JSONObject().put("count", 1), "cache.json");
        int before = openFiles();
        for (int i = 0; i < 50; i++) {
            assertEquals(1, LocalDataManager.getInstance().loadCacheData("cache.json").getInt("count"));
        }
        // If each of the 50 reads left a file open, the count would rise by about 50. A bound of
        // 25 tolerates unrelated descriptors while still catching one leaked per read.
        assertTrue(openFiles() - before < 25);
    }

    private static int openFiles() {
        // On Linux each entry under /proc/self/fd is one open descriptor of this process.
        return new File("/proc/self/fd").list().length;
    }

    @Test
    public void preferencesHoldTheirValues() {
        SharedPreferenceManager preferences = SharedPreferenceManager.getInstance();
        // The default true is returned while nothing is saved under the key.
        assertTrue(preferences.getBooleanWithKey("com.zenvalin.appState", true));

        preferences.saveStringWithKey("user_id", "u-1");
        preferences.saveBooleanWithKey("com.zenvalin.appState", false);

        assertEquals("u-1", preferences.getStringWithKey("user_id"));
        assertFalse(preferences.getBooleanWithKey("com.zenvalin.appState", true));
    }

    @Test
    public void emailAndLengthValidationGiveTheScreensMessages() {
        assertTrue(ValidationManager.isValidEmail("reader@example.com"));
        assertFalse(ValidationManager.isValidEmail("reader@"));
        assertFalse(ValidationManager.isValidEmail(""));
        assertTrue(ValidationManager.isValidLength("secret", 6));
        // "short" has 5 characters and "secret" has 6, so a length equal to the minimum passes.
        assertFalse(ValidationManager.isValidLength("short", 6));

        // The field name is inserted into a fixed sentence.
        assertEquals("Please check the Email field.", MessageManager.messageCheckField("Email"));
        assertEquals("Please check the Redeem Code field.", MessageManager.messageCheckField("Redeem Code"));
    }
}
