/*
 * Drop-down picker on a TextView. attachDataSource fills the item list and shows the first item; a
 * click opens a fresh ListPopupWindow built from each item's String.valueOf text passed through
 * the formatter. Picking a row updates the selection and text, closes the popup and only then
 * calls the listener, so the listener already sees getSelectedIndex updated.
 */
package com.talletia.ai.speak.common.view.nicespinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A TextView that drops down a list of its items on a click; the chosen item's text (its
 * toString(), through the formatter) is shown and the listener is told.
 */
public class NiceSpinner extends TextView {
    private final List<Object> items = new ArrayList<>();
    private SpinnerTextFormatter formatter = new SimpleSpinnerTextFormatter();
    private AdapterView.OnItemSelectedListener onItemSelectedListener;
    private ListPopupWindow popup;
    private int selectedIndex;

    public NiceSpinner(Context context) {
        super(context);
        init();
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no items the click does nothing.
                if (!items.isEmpty()) {
                    showDropDown();
                }
            }
        });
    }

    public <T> void attachDataSource(List<T> list) {
        items.clear();
        items.addAll(list);
        // Resets the selection to the first item without calling the listener; an empty list
        // leaves the current text unchanged.
        selectedIndex = 0;
        if (!items.isEmpty()) {
            setText(formatter.format(String.valueOf(items.get(0))));
        }
    }

    /** Shows the item at index without telling the listener. */
    public void setSelectedIndex(int index) {
        // Indexes outside the list are ignored, leaving the selection and the text as they were.
        if (index >= 0 && index < items.size()) {
            selectedIndex = index;
            setText(formatter.format(String.valueOf(items.get(index))));
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    private void showDropDown() {
        List<CharSequence> texts = new ArrayList<>();
        for (Object item : items) {
            texts.add(formatter.format(String.valueOf(item)));
        }
        // A new popup is built on each opening, so it always reflects the current items; the field
        // lets the click handler dismiss it.
        popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setModal(true);
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, texts));
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selection is set before the listener runs, so the listener reads the new index.
                setSelectedIndex(position);
                popup.dismiss();
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(parent, view, position, id);
                }
            }
        });
        popup.show();
    }
}
