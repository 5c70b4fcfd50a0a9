/*
 * Edit text with TEditText's read-only toggle and input setup, plus a date format string. Here the
 * format is only stored and returned, never applied to the text.
 */
package org.project.trunks.mobile.ui;

import android.content.Context;
import android.util.AttributeSet;

import org.project.trunks.mobile.logger.TLogger;

public class TDateEditText extends TEditText {
  static TLogger logger = new TLogger(TDateEditText.class);

  /**
   * Empty until setFormat is called.
   */
  protected String format = "";

  public String getFormat() {
    return format;
  }

  public void setFormat(String format) {
    this.format = format;
  }

  public TDateEditText(Context context) {
    super(context);
  }

  public TDateEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TDateEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

}
