/*
 * AppCompat edit text that can switch between read-only and editable. After inflation it forces
 * text input without suggestions, and on every focus change it moves the cursor to the end.
 */
package org.project.trunks.mobile.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.method.KeyListener;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import org.project.trunks.mobile.R;
import org.project.trunks.mobile.logger.TLogger;

public class TEditText extends AppCompatEditText {
  static TLogger logger = new TLogger(TEditText.class);

  /**
   * Saved by setReadonly and restored by setEditable. They stay null until setReadonly runs, so
   * calling setEditable first changes nothing.
   */
  KeyListener defaultKeyListener = null;
  Drawable defaultBackground = null;

  public TEditText(Context context) {
    super(context);
  }

  public TEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setReadonly() {
    // Removing the key listener stops typing. The saved listener and background let setEditable
    // undo both changes.
    defaultKeyListener = getKeyListener();
    setKeyListener(null);

    defaultBackground = getBackground();
    setBackgroundDrawable(getResources().getDrawable(R.drawable.view_disabled));
  }

  public void setEditable() {
    if (defaultKeyListener!=null)
      setKeyListener(defaultKeyListener);
    if (defaultBackground!=null) {
      setBackgroundDrawable(defaultBackground);
    }
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    // Permet de rajouter TYPE_TEXT_FLAG_NO_SUGGESTIONS et TYPE_CLASS_TEXT au TYPE concerné
    if (!isInEditMode()) {
      // Keeps the existing flags and adds NO_SUGGESTIONS; the text class is added only when no
      // class is set. For example, an inflated inputType of 0 becomes
      // TYPE_CLASS_TEXT|NO_SUGGESTIONS, while a number field keeps TYPE_CLASS_NUMBER. isInEditMode
      // skips this in the layout editor.
      setInputType(getInputType() |InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |((getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_NULL ? InputType.TYPE_CLASS_TEXT : 0));
    }
  }

  @Override
  protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
    super.onFocusChanged(focused, direction, previouslyFocusedRect);
    // Runs on both gaining and losing focus and puts the caret after the last character.
    this.setSelection(getText().length());
  }
}
