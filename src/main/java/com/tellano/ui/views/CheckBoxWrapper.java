/*
 * Draws a tick box with an ImageView and keeps its state in a flag. The constructor draws the
 * starting state and takes clicks on the whole layout. Each click flips the flag, redraws the
 * image, and then tells the listener if one is set.
 */
package com.tellano.ui.views;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.tellano.utils.ResourcesUtil;

/**
 * A tick box drawn with an image: a tap on the layout toggles the state, swaps the image and calls
 * the listener with the new state (and a null button). Its callers read true as "not ticked", so
 * true is drawn unticked.
 */
public class CheckBoxWrapper {
	protected View mLayout;
	protected ImageView mBox;
	protected boolean mState;
	protected CompoundButton.OnCheckedChangeListener mListener;

	public CheckBoxWrapper(View layout, ImageView box, boolean state) {
		this.mLayout = layout;
		this.mBox = box;
		this.mState = state;
		updateImage();
		this.mLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mState = !mState;
				updateImage();
				if (mListener != null) {
					// The listener is read at click time, so one set after construction still
					// hears later taps.
					mListener.onCheckedChanged(null, mState);
				}
			}
		});
	}

	protected void updateImage() {
		mBox.setImageResource(ResourcesUtil.getDrawableId(mBox.getContext(), mState ? "tellano_checkbox_normal" : "tellano_checkbox_checked"));
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		this.mListener = listener;
	}
}
