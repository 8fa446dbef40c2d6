/*
 * Wires NoteActivity's note screen to its layout. The constructor first lets the base binding bind
 * the shared fields, then looks up four views in the given root and reads five strings from that
 * root's context resources into the activity. unbind clears only the four views before handing
 * over to the base unbind, and a second call throws because the target reference is cleared on the
 * first.
 */
package com.zenvalin.magazine.activities;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.zenvalin.magazine.R;

public class NoteActivity_ViewBinding extends BaseActivity_ViewBinding {
  private NoteActivity target;

  public NoteActivity_ViewBinding(NoteActivity target) {
    // With no root given, the activity window's decor view is searched, so the layout must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  public NoteActivity_ViewBinding(NoteActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mLayoutContainer = Utils.findRequiredViewAsType(source, R.id.layout_container, "field 'mLayoutContainer'", LinearLayout.class);
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.image_section, "field 'mImageView'", ImageView.class);
    target.mTextTitle = Utils.findRequiredViewAsType(source, R.id.text_page_title, "field 'mTextTitle'", TextView.class);
    target.mTextNote = Utils.findRequiredViewAsType(source, R.id.text_note, "field 'mTextNote'", EditText.class);

    // Strings come from the root view's context, so that context decides which resources, such as
    // the locale variant, are used.
    Context context = source.getContext();
    target.sActionSave = context.getResources().getString(R.string.ACTION_SAVE);
    target.sActionEdit = context.getResources().getString(R.string.ACTION_EDIT);
    target.sActionExit = context.getResources().getString(R.string.ACTION_EXIT);
    target.sConfirmationTitle = context.getResources().getString(R.string.ALERT_MESSAGE_CONFIRMATION_TITLE);
    target.sConfirmationMessage = context.getResources().getString(R.string.NOTE_CHANGED_CONFIRMATION_TEXT);
  }

  @Override
  public void unbind() {
    NoteActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutContainer = null;
    target.mImageView = null;
    target.mTextTitle = null;
    target.mTextNote = null;

    super.unbind();
  }
}
