/*
 * Decorates a login or signup EditText with a left icon, a clear button and an alert icon. The
 * field's view tag picks an icon pair, and the selected icon shows while the field has focus. The
 * clear button is visible only while the field has focus and holds text. Text and focus listeners
 * keep it in step, and tapping it empties the field. alert() shows the alert icon for three
 * seconds, hides the clear button while it is up, and then restores the clear button by the same
 * rule.
 */
package com.tellano.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.tellano.engine.controller.TellanoController;
import com.tellano.utils.ResourcesUtil;

public class EditTextWrapper
{
  protected ImageView mAlertImage;
  protected ImageView mClearImage;
  protected EditText mEditText;
  /**
   * Stays null when the tag is missing or matches none of the known values, and then the field
   * shows no left icon at all.
   */
  protected Drawable normalIcon;
  protected Drawable selectedIcon;

  public EditTextWrapper(EditText editText, ImageView clearImage, ImageView alertImage)
  {
    this.mEditText = editText;
    this.mClearImage = clearImage;
    this.mAlertImage = alertImage;
    String tag = (String)this.mEditText.getTag();
    Resources resources = editText.getResources();
    // The view tag selects which icon pair is shown next to the field
    if (tag != null)
    {
      // Drawable ids are resolved against the controller's active context, but the drawables
      // themselves are loaded from the field's own resources.
      Context activeContext = TellanoController.getInstance().getActiveContext();
      if (tag.equals("username_old"))
      {
        this.normalIcon = resources.getDrawable(ResourcesUtil.getDrawableId(activeContext, "tellano_icon_username_normal"));
        this.selectedIcon = resources.getDrawable(ResourcesUtil.getDrawableId(activeContext, "tellano_icon_username_selected"));
      }
      else if (tag.equals("password"))
      {
        this.normalIcon = resources.getDrawable(ResourcesUtil.getDrawableId(activeContext, "tellano_icon_password_normal"));
        this.selectedIcon = resources.getDrawable(ResourcesUtil.getDrawableId(activeContext, "tellano_icon_password_selected"));
      }
      else if (tag.equals("email"))
      {

        this.normalIcon = resources.getDrawable(ResourcesUtil.getDrawableId(activeContext, "tellano_icon_mail_normal"));
        this.selectedIcon = resources.getDrawable(ResourcesUtil.getDrawableId(activeContext, "tellano_icon_mail_selected"));

      }
      else if (tag.equals("guest"))
      {

        // The "guest" and "username" tags use the same icon for both states, so focus changes
        // leave them looking the same.
        this.normalIcon = resources.getDrawable(ResourcesUtil.getDrawableId(activeContext, "geust_logo_icon"));
        this.selectedIcon = resources.getDrawable(ResourcesUtil.getDrawableId(activeContext, "geust_logo_icon"));

      }
      else if(tag.equals("username")){
    	  this.normalIcon = resources.getDrawable(ResourcesUtil.getDrawableId(activeContext, "tellano_icon_name"));
          this.selectedIcon = resources.getDrawable(ResourcesUtil.getDrawableId(activeContext, "tellano_icon_name"));
      }
    }
    // setCompoundDrawables draws each drawable at its bounds, so both icons get a 24 dp square
    // first.
    int iconSize = TellanoController.getInstance().dp2px(24);
    if (this.normalIcon != null)
      this.normalIcon.setBounds(0, 0, iconSize, iconSize);
    if (this.selectedIcon != null)
      this.selectedIcon.setBounds(0, 0, iconSize, iconSize);
    this.mEditText.setCompoundDrawables(this.normalIcon, null, null, null);
    this.mEditText.addTextChangedListener(new TextWatcher()
    {
      public void afterTextChanged(Editable editable)
      {
        // Runs after every change, including setText from code, so text set on an unfocused field
        // keeps the clear button hidden.
        EditTextWrapper.this.mClearImage.setVisibility((editable.length() > 0) && (EditTextWrapper.this.mEditText.hasFocus()) ? View.VISIBLE : View.GONE);
      }

      public void beforeTextChanged(CharSequence sequence, int start, int count, int after)
      {
      }

      public void onTextChanged(CharSequence sequence, int start, int before, int count)
      {
      }
    });
    this.mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
    {
      public void onFocusChange(View view, boolean hasFocus)
      {
        // Applies the same rule on focus change: focus with text shows the clear button, and
        // losing focus always hides it.
        if ((hasFocus) && (EditTextWrapper.this.mEditText.getText().length() > 0))
          EditTextWrapper.this.mClearImage.setVisibility(View.VISIBLE);
        else
          EditTextWrapper.this.mClearImage.setVisibility(View.GONE);
        // Swaps the left icon with focus; when the icons are null this clears the left drawable.
        EditTextWrapper.this.mEditText.setCompoundDrawables(hasFocus ? EditTextWrapper.this.selectedIcon : EditTextWrapper.this.normalIcon, null, null, null);
      }
    });
    this.mClearImage.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        // The clear is posted to the view's queue instead of run inside the click. The text change
        // that follows triggers afterTextChanged, which hides the clear button.
        EditTextWrapper.this.mEditText.post(new Runnable()
        {
          public void run()
          {
            EditTextWrapper.this.mEditText.setText("");
          }
        });
      }
    });
  }

  public void alert()
  {
    // The clear button is hidden while the alert icon is up.
    this.mClearImage.setVisibility(View.GONE);
    this.mAlertImage.setVisibility(View.VISIBLE);
    // Hide the alert icon again after three seconds
    this.mAlertImage.postDelayed(new Runnable()
    {
      public void run()
      {
        EditTextWrapper.this.mAlertImage.setVisibility(View.GONE);
        // After the delay the clear button follows the normal focus-and-text rule again, whatever
        // changed in the meantime.
        if ((EditTextWrapper.this.mEditText.hasFocus()) && (EditTextWrapper.this.mEditText.getText().length() > 0))
          EditTextWrapper.this.mClearImage.setVisibility(View.VISIBLE);
        else
          EditTextWrapper.this.mClearImage.setVisibility(View.GONE);
      }
    }
    , 3000L);
  }

  public String getText()
  {
    // Returns a String snapshot of the current text, not the live Editable.
    return this.mEditText.getText().toString();
  }

  public void postInvalidate()
  {
    this.mEditText.postInvalidate();
  }

  public void setInputType(int inputType)
  {
    this.mEditText.setInputType(inputType);
  }

  public void setText(String text)
  {
    this.mEditText.setText(text);
  }

  public void setVisible(int visibility)
  {
    // Visibility applies only to the EditText; the clear and alert icons keep their own state.
    this.mEditText.setVisibility(visibility);
  }
}
