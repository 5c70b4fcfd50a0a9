/*
 * ImageButton carrying a boolean hiddenable flag. The flag is read from the
 * TImageButton_hiddenable XML attribute when the button is inflated from a layout, and can be
 * changed in code.
 */
package org.project.trunks.mobile.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageButton;

import org.project.trunks.mobile.R;

public class TImageButton extends ImageButton {

  protected boolean hiddenable;

  /**
   * Built without attributes, so hiddenable stays false until setHiddenable is called.
   */
  public TImageButton(Context context) {
    super(context);
  }

  public TImageButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs);
  }

  public TImageButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(attrs);
  }

  private void init(AttributeSet attrs) {
    // A missing attribute gives false. recycle frees the TypedArray and must come after the last
    // read.
    TypedArray attributes = this.getContext().obtainStyledAttributes(attrs, R.styleable.TImageButton);
    hiddenable = attributes.getBoolean(R.styleable.TImageButton_hiddenable, false);
    attributes.recycle();
  }

  public boolean isHiddenable() {
    return hiddenable;
  }

  public void setHiddenable(boolean hiddenable) {
    this.hiddenable = hiddenable;
  }
}
