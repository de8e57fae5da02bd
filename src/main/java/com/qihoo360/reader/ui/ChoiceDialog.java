/*
 * Shows a list of labels and reports the picked entry to a ChoiceListener as the code at the same
 * index plus its label. labels and codes are parallel lists, and a static flag tells any caller
 * whether some choice dialog is on screen.
 */
package com.qihoo360.reader.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public class ChoiceDialog extends Dialog implements DialogInterface.OnClickListener, android.widget.AdapterView.OnItemClickListener {
    /**
     * Shared by all instances: show() sets it and onStop() clears it.
     */
    private static boolean showing = false;
    Context context;
    ArrayList items;
    private ArrayList labels;
    private ArrayList codes;
    private ListView listView;
    private ChoiceListener listener;

    public static boolean isAnyShowing() {
        return showing;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Object label = labels.get(which);
        dialog.dismiss();
        int code = ((Integer) codes.get(which)).intValue();
        // A true return from the listener drops it, so later picks only dismiss the dialog.
        if (listener != null && listener.onChoose(code, label))
            listener = null;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int which, long id) {
        Object label = labels.get(which);
        int code = ((Integer) codes.get(which)).intValue();
        if (listener != null) {
            // Dismisses before calling back, so the listener runs with the dialog already closed.
            dismiss();
            if (listener.onChoose(code, label))
                listener = null;
        } else {
            dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        showing = false;

    }

    @Override
    public void show() {
        // With no codes, the list gets no adapter or click listener and shows empty.
        if (codes.size() != 0) {
            ChoiceAdapter choiceAdapter = new ChoiceAdapter(this);
            listView.setAdapter(choiceAdapter);
            listView.setOnItemClickListener(this);
        }
        showing = true;
        super.show();
    }

    protected ChoiceDialog(Context context, ArrayList labels, ArrayList codes, ChoiceListener listener) {
        super(context);
        this.context = context;
        this.labels = labels;
        // items is the same list as labels and is read by ChoiceAdapter.
        this.items = labels;
        this.codes = codes;
        this.listener = listener;
        listView = new ListView(context);
        setContentView(listView);
    }
}
