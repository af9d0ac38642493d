// Stand-in for NiceSpinner (org.angmarch.views): a TextView showing the selected item (the first
// one after attachDataSource); a tap lists the items in a dialog and shows the one chosen.
package org.angmarch.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.List;

public class NiceSpinner extends TextView {
    private CharSequence[] items = new CharSequence[0];

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (items.length == 0) return;
                // The library drops a popup list down under the view; this stub opens a dialog
                // instead and only sets the text.
                new AlertDialog.Builder(getContext())
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setText(items[which]);
                            }
                        })
                        .show();
            }
        });
    }

    public <T> void attachDataSource(List<T> list) {
        items = new CharSequence[list.size()];
        for (int i = 0; i < items.length; i++) items[i] = String.valueOf(list.get(i));
        setText(items.length > 0 ? items[0] : "");
    }
}
