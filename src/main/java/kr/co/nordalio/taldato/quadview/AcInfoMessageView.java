/*
 * A VR panel that shows an icon and a message text from its inflated layout.
 * setTextUpdateNotAllowed locks the text so later setText calls are dropped, while
 * setImageDrawable always applies; both redraw the view after a change.
 */
package kr.co.nordalio.taldato.quadview;

import app.vr.geometry.BaseControlView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.nordalio.taldato.R;

public class AcInfoMessageView extends BaseControlView
{
  @Override
  // this will decide view to be enabled or not
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
  }

  public AcInfoMessageView(Context context) {
    super(context);
  }

  public AcInfoMessageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setImageDrawable(Drawable data) {

    ImageView imageView = findViewById(R.id.info_image);

    imageView.setImageDrawable(data);
    invalidate();
  }

  /**
   * While true, setText returns at once and the shown text stays as it is.
   */
  public boolean textUpdateNotAllowed = false;

  public void setTextUpdateNotAllowed( boolean notAllowed ) {
    textUpdateNotAllowed = notAllowed;
  }

  public void setText(String value) {
    if ( textUpdateNotAllowed ) {
      return;
    }
    TextView textView = findViewById(R.id.info_message_text);

    textView.setText(value);
    invalidate();
  }
}
