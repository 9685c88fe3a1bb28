/*
 * EditText that shows a clear icon in its right compound-drawable slot only while the field has
 * focus and holds text, and empties the field when that icon is tapped. init runs from every
 * constructor: it takes the icon from an XML drawableRight or a default resource, hides it, and
 * registers the view as its own focus and text listener. The hasFocus field is shared between the
 * two callbacks, so typing can only reveal the icon on a focused field.
 */
package com.huawei.secoclient.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.huawei.secoclient.R;

/**
 * EditText component with erasing function
 */
public class ClearEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {
    /**
     * The icon is kept here even while hidden, because setClearIconVisible takes it out of the
     * compound drawables and later needs this reference to put it back.
     */
    private Drawable clearIconDrawable;
    private boolean hasFocus;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Obtain the DrawableRight component. If it does not exist, default component is used.
        clearIconDrawable = getCompoundDrawables()[2];
        if (clearIconDrawable == null) {
            clearIconDrawable = getResources().getDrawable(R.mipmap.ic_clear_edit_normal);
        }
        // setCompoundDrawables draws with the drawable's current bounds, so without setting them
        // the icon would have zero size.
        clearIconDrawable.setBounds(0, 0, clearIconDrawable.getIntrinsicWidth(),
                clearIconDrawable.getIntrinsicHeight());
        //Set the default icon of deleting buttons to invisible.
        setClearIconVisible(false);
        // A view holds one OnFocusChangeListener, so a later setOnFocusChangeListener call
        // elsewhere replaces this one and the icon stops tracking focus.
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (hasFocus) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // The icon spans from width minus totalPaddingRight to width minus paddingRight;
                // with width 400, paddingRight 10 and totalPaddingRight 60, a lift at x between
                // 340 and 390, exclusive, clears the text.
                boolean isInnerWidth = (event.getX() > (getWidth() - getTotalPaddingRight()))
                        && (event.getX() < (getWidth() - getPaddingRight()));
                if (isInnerWidth) {
                    // Clearing fires onTextChanged with length 0, which hides the icon again while
                    // the field is focused.
                    setText("");
                }
            }
        }
        // The event is still passed on, so normal cursor and focus handling runs even after
        // clearing.
        return super.onTouchEvent(event);
    }

    //Set the visibility of DrawableRight.
    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIconDrawable : null;
        // The other three slots are read back each time so that only the right drawable changes.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right,
                getCompoundDrawables()[3]);
    }
}
