package com.zenvalin.magazine.managers;

import android.util.Log;

import com.zenvalin.magazine.models.Note;
import com.zenvalin.magazine.models.Reader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the reader's page notes in a private file, one per page id, and syncs them with the
 * server while a reader is signed in. A note is sent and received as
 * {"issue_id", "page_id", "page_title", "content", "updated_at" (epoch ms)}; on sync, the newer
 * of the local and the server copy of a page's note is kept, then the local notes are sent.
 */
public class NoteManager {
    private static final String TAG = "NoteManager";
    private static final String NOTES_FILE = "notes.json";

    private static final NoteManager ourInstance = new NoteManager();

    public static NoteManager getInstance() {
        return ourInstance;
    }

    private NoteManager() {
    }

    /**
     * Returns the note of the page, or null when the page has none.
     */
    public synchronized Note getNoteByPageId(Long pageId) {
        JSONObject noteData = loadNotes().optJSONObject(String.valueOf(pageId));
        if (noteData == null) {
            return null;
        }
        return new Note(noteData.isNull("issue_id") ? null : noteData.optLong("issue_id"), pageId,
                noteData.optString("page_title", null), noteData.optString("content", ""), noteData.optLong("updated_at"));
    }

    /**
     * Saves the text as the page's note, in the given note or, when it is null, a new one.
     */
    public synchronized Note updateNote(Note note, String text, Long issueId, Long pageId, String pageTitle) {
        if (note == null) {
            note = new Note();
        }
        note.setIssueId(issueId);
        note.setPageId(pageId);
        note.setPageTitle(pageTitle);
        note.setNoteContent(text);
        note.setNoteUpdated(System.currentTimeMillis());

        JSONObject notes = loadNotes();
        try {
            notes.put(String.valueOf(pageId), toJson(note));
        } catch (JSONException e) {
            Log.e(TAG, "updateNote - " + e);
        }
        LocalDataManager.getInstance().saveCacheData(notes, NOTES_FILE);
        return note;
    }

    /**
     * Syncs all notes of the reader.
     */
    public void syncNote() {
        sync(null);
    }

    /**
     * Syncs the reader's notes of one issue.
     */
    public void syncNoteWithIssueId(String issueId) {
        sync(issueId);
    }

    private void sync(final String issueId) {
        if (!Reader.getInstance().isUserSession()) {
            return;
        }
        final String readerId = String.valueOf(Reader.getInstance().id);
        final Map<String, String> parameters = new HashMap<>();
        if (issueId != null) {
            parameters.put("issue_id", issueId);
        }

        NetworkManager.getInstance().appNotes(readerId, new HashMap<>(parameters), new NetworkManager.NetworkManagerCallback() {
            @Override
            public void onNetworkManagerResponse(Object response) {
                List<Map<String, Object>> localNotes = mergeNotes(response, issueId);
                NetworkManager.getInstance().appNotesUpdate(readerId, parameters, new NetworkManager.NoteParameters(localNotes), new NetworkManager.NetworkManagerCallback() {
                    @Override
                    public void onNetworkManagerResponse(Object response) {
                    }

                    @Override
                    public void onNetworkManagerFailure(Throwable t) {
                        Log.w(TAG, "appNotesUpdate failed - " + t.getMessage());
                    }
                });
            }

            @Override
            public void onNetworkManagerFailure(Throwable t) {
                Log.w(TAG, "appNotes failed - " + t.getMessage());
            }
        });
    }

    /**
     * Takes the server notes ({"notes":[...]} or a plain array) that are newer than the local
     * ones, and returns the local notes of the issue (all issues when issueId is null).
     */
    private synchronized List<Map<String, Object>> mergeNotes(Object response, String issueId) {
        JSONObject notes = loadNotes();
        JSONArray serverNotes = response instanceof JSONArray ? (JSONArray) response
                : response instanceof JSONObject ? ((JSONObject) response).optJSONArray("notes") : null;
        try {
            for (int i = 0; serverNotes != null && i < serverNotes.length(); i++) {
                JSONObject serverNote = serverNotes.getJSONObject(i);
                String pageKey = String.valueOf(serverNote.getLong("page_id"));
                JSONObject localNote = notes.optJSONObject(pageKey);
                if (localNote == null || localNote.optLong("updated_at") < serverNote.optLong("updated_at")) {
                    notes.put(pageKey, serverNote);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "mergeNotes - " + e);
        }
        LocalDataManager.getInstance().saveCacheData(notes, NOTES_FILE);

        List<Map<String, Object>> localNotes = new ArrayList<>();
        Iterator<String> keys = notes.keys();
        while (keys.hasNext()) {
            JSONObject note = notes.optJSONObject(keys.next());
            if (note != null && (issueId == null || issueId.equals(note.optString("issue_id")))) {
                Map<String, Object> noteMap = new HashMap<>();
                Iterator<String> fields = note.keys();
                while (fields.hasNext()) {
                    String field = fields.next();
                    noteMap.put(field, note.opt(field));
                }
                localNotes.add(noteMap);
            }
        }
        return localNotes;
    }

    private JSONObject toJson(Note note) throws JSONException {
        JSONObject noteData = new JSONObject();
        noteData.put("issue_id", note.getIssueId());
        noteData.put("page_id", note.getPageId());
        noteData.put("page_title", note.getPageTitle());
        noteData.put("content", note.getNoteContent());
        noteData.put("updated_at", note.getNoteUpdated());
        return noteData;
    }

    private JSONObject loadNotes() {
        JSONObject notes = ApplicationManager.getInstance().getFileStreamPath(NOTES_FILE).exists()
                ? LocalDataManager.getInstance().loadCacheData(NOTES_FILE) : null;
        return notes != null ? notes : new JSONObject();
    }
}
