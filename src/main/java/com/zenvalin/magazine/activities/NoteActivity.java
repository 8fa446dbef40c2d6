/*
 * Edits the note for one magazine page, which is identified by the issue and page IDs in the
 * starting intent. A text watcher keeps a dirty flag by comparing the field with the stored note.
 * Any change to that flag or to the field's focus rebuilds the options menu, which shows a single
 * Edit or Save item. Saving passes the text to NoteManager and then asks it to sync the issue's
 * notes. Leaving with unsaved changes first asks whether to save or discard them.
 */
package com.zenvalin.magazine.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.managers.NoteManager;
import com.zenvalin.magazine.models.Note;
import com.zenvalin.magazine.utils.helper.ToolbarHelper;

public class NoteActivity extends BaseActivity {
    private static final String TAG = "NoteActivity";

    /**
     * The stored note for pageId, or null when none exists yet; it is passed to
     * NoteManager.updateNote as it is, null included.
     */
    Note mNote;
    Long issueId;
    Long pageId;
    String pageTitle;

    /**
     * True while the field differs from the stored note; on a page with no stored note, any
     * non-empty text counts as a change.
     */
    Boolean isNoteDirty = false;
    /**
     * Mirrors the note field's focus; the menu uses it to hide Save while the field has focus and
     * nothing has changed.
     */
    Boolean isTextNoteFocus = false;

    @BindView(R.id.image_section)
    ImageView mImageView;

    @BindView(R.id.layout_container)
    LinearLayout mLayoutContainer;

    @BindView(R.id.text_note)
    EditText mTextNote;

    @BindView(R.id.text_page_title)
    TextView mTextTitle;

    /**
     * actionNote picks its action by comparing the item title with sActionEdit and sActionSave, so
     * these two strings must differ.
     */
    @BindString(R.string.ACTION_SAVE)
    String sActionSave;

    @BindString(R.string.ACTION_EDIT)
    String sActionEdit;

    @BindString(R.string.ACTION_EXIT)
    String sActionExit;

    @BindString(R.string.NOTE_CHANGED_CONFIRMATION_TEXT)
    String sConfirmationMessage;

    @BindString(R.string.ALERT_MESSAGE_CONFIRMATION_TITLE)
    String sConfirmationTitle;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        ButterKnife.bind(this);
        setupActionBar();
        setup();
        // Called after setup so the first menu reflects the loaded note.
        updateMenuItemState();
    }

    @Override
    public void onBackPressed() {
        // System back also goes through close, so unsaved text brings up the confirmation dialog.
        close();
    }

    private void setup() {
        Intent intent = getIntent();
        // Missing extras default to 0.
        issueId = intent.getLongExtra("issueID",0L);
        pageId = intent.getLongExtra("pageID",0L);
        pageTitle = intent.getStringExtra("pageTitle");

        mNote = NoteManager.getInstance().getNoteByPageId(pageId);
        mTextTitle.setText(pageTitle);

        mImageView.setBackgroundColor(com.zenvalin.magazine.models.Bundle.getInstance().getAppNavBackgroundColor());

        if(mNote != null)
        {
            String noteString = mNote.getNoteContent();
            // An empty stored note leaves the field blank.
            if(noteString.length()>0) {
                mTextNote.setText(noteString);
            }
        }

        // Tapping outside the field hides the keyboard and clears focus, and the focus listener
        // turns that into a menu refresh.
        mLayoutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissKeyboard();
            }
        });


        // Added after the stored text is put in the field, so loading the note does not mark it
        // dirty.
        mTextNote.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Dirty is set first and then recomputed below; on a page with no stored note,
                // non-empty text keeps it true.
                if(!isNoteDirty){
                    isNoteDirty = true;
                }

                String text = s.toString();

                // Example: with no stored note, typing a and then deleting it clears the flag;
                // with stored note abc, typing abc again also clears it.
                if(text.isEmpty())
                {
                    if(mNote != null)
                        isNoteDirty = !(mNote.getNoteContent().equals(text));
                    else
                        isNoteDirty = false;
                }
                else
                {
                    if(mNote != null)
                        isNoteDirty = !(mNote.getNoteContent().equals(text));
                }

                updateMenuItemState();
            }
        });


        mTextNote.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                isTextNoteFocus = hasFocus;

                updateMenuItemState();
            }
        });
    }

    private void setupActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(com.zenvalin.magazine.models.Bundle.getInstance().getAppNavBackgroundColor()));
            final Drawable d = getResources().getDrawable(R.drawable.ic_ab_close, getTheme());
            ToolbarHelper.colorizeActionbarWithIcon(actionBar, com.zenvalin.magazine.models.Bundle.getInstance().getAppNavButtonColor(), d, this);
        }
    }

    /**
     * The soft keyboard is shown only if the view actually took focus.
     */
    public void showKeyboard(View view) {
        // show keyboard
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void dismissKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
        }
    }

    private void updateMenuItemState(){
        invalidateOptionsMenu();
    }

    /**
     * Finishes at once when nothing changed. Otherwise Save stores the note and finishes, and Exit
     * finishes without saving the edits. Dismissing the dialog without pressing a button keeps the
     * activity open.
     */
    private void close(){
        if(this.isNoteDirty) {
            new AlertDialog.Builder(this)
                    .setTitle(sConfirmationTitle)
                    .setMessage(sConfirmationMessage)
                    .setPositiveButton(sActionSave, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            saveNote();
                            finish();
                        }
                    })
                    .setNegativeButton(sActionExit, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    }).show();
        }
        else {
            finish();
        }
    }

    /**
     * Passes the stored note, possibly null, with the text and IDs to NoteManager and syncs the
     * issue's notes. It then clears the flag so the next close finishes without asking.
     */
    private void saveNote()
    {
        String text = this.mTextNote.getText().toString();
        NoteManager.getInstance().updateNote(mNote, text, issueId, pageId, pageTitle);

        syncNotesWithIssueId(issueId);

        this.isNoteDirty = false;
    }

    private void syncNotesWithIssueId(Long issueId) {
        // The issue ID is sent as its decimal string, so a missing extra sends 0.
        NoteManager.getInstance().syncNoteWithIssueId(String.valueOf(issueId));
    }

    /**
     * Edit focuses the field and opens the keyboard; Save stores the note and closes. saveNote has
     * already cleared the dirty flag, so close then finishes without the dialog.
     */
    private void actionNote(MenuItem item){

        if(item.getTitle().toString().equals(sActionEdit))
        {
            showKeyboard(mTextNote);
        }
        else if(item.getTitle().toString().equals(sActionSave))
        {
            saveNote();
            close();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_note, menu);
        for (int i = 0; i < menu.size(); i++) {
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                drawable.mutate();
                drawable.setColorFilter(com.zenvalin.magazine.models.Bundle.getInstance().getAppNavButtonColor(), PorterDuff.Mode.SRC_ATOP);
            }
            final MenuItem menuItem = menu.getItem(i);

            // Changed text shows Save. The focus branch runs only when isNoteDirty is false, so
            // there the item is hidden. Otherwise Edit is shown.
            if(menuItem.getItemId() == R.id.action_note) {
                if (isNoteDirty)
                {
                    menuItem.setTitle(sActionSave);
                    menuItem.setVisible(true);
                }
                else if(isTextNoteFocus)
                {
                    menuItem.setTitle(sActionSave);
                    menuItem.setVisible(isNoteDirty);
                }
                else {
                    menuItem.setTitle(sActionEdit);
                    menuItem.setVisible(true);
                }


                // The title is rebuilt as a span in the nav button colour, because the colour
                // filter above only tints the icon.
                SpannableString s = new SpannableString(menuItem.getTitle().toString());
                int color = com.zenvalin.magazine.models.Bundle.getInstance().getAppNavButtonColor();
                s.setSpan(new ForegroundColorSpan(color), 0, s.length(), 0);
                menuItem.setTitle(s);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            this.close();
            return true;
        } else if (itemId == R.id.action_note) {
            this.actionNote(item);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
