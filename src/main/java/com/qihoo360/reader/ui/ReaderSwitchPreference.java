/*
 * A clickable row holding a switch-styled checkbox that stores its state under a preference key. A
 * click anywhere on the row flips the box, writes the new value with AppSettings.putBoolean and
 * then tells the SwitchChangeListener. setKey must be called before the first click; otherwise the
 * box still flips but nothing is stored and an error is logged. setOriginalChecked shows an
 * initial state without writing it.
 */
package com.qihoo360.reader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.qihoo360.reader.AppSettings;
import com.qihoo360.reader.R;
import com.qihoo360.reader.util.LogUtils;

public class ReaderSwitchPreference extends LinearLayout implements View.OnClickListener {
    private CheckBox checkBox;
    private String key;
    private SwitchChangeListener switchListener;

    public ReaderSwitchPreference(Context context) {
        this(context, null);
    }

    public ReaderSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.rd_custom_switch_preference, this);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        // Styled once here; after a day/night change refreshStyle has to be called again.
        refreshStyle();
        setOnClickListener(this);
    }

    public void refreshStyle() {
        // The same drawable serves as both background and button image.
        checkBox.setBackgroundResource(AppSettings.isNightMode() ? R.drawable.rd_switch_nightly : R.drawable.rd_switch);
        checkBox.setButtonDrawable(AppSettings.isNightMode() ? R.drawable.rd_switch_nightly : R.drawable.rd_switch);
    }


    @Override
    public void onClick(View v) {
        boolean status = !checkBox.isChecked();
        // setChecked also fires any listener set through setOnCheckedChangeListener, so that
        // listener runs before the value is stored and before switchListener.
        checkBox.setChecked(status);
        if (key != null) {
            AppSettings.putBoolean(key, status);
            if (switchListener != null)
                switchListener.onSwitchChanged(status);
        } else {
            // The error is thrown and caught at once just to get a stack trace for the log.
            try {
                throw new IllegalAccessError("key should be setted");
            } catch (Throwable e) {
                LogUtils.logError(this.getClass(), LogUtils.stackTraceToString(e));
            }
        }
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkBox.setOnCheckedChangeListener(listener);
    }

    public void setOnSwitchChangedListener(SwitchChangeListener listener) {
        switchListener = listener;
    }

    /**
     * Also fires the checkbox's change listener when one is set and the state actually changes.
     */
    public void setOriginalChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

}
