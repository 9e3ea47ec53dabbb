/*
 * Builds spinner entries as a fresh AppText for every call; convertView is never reused. The
 * closed spinner shows one style: white text at toolbar height. Dropdown rows use another: dark
 * grey text in rows 50 dp high. Both share a width of 115 dp, centred text and two lines at most.
 */
package com.drarotro.android.adaptor;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.drarotro.android.R;
import com.drarotro.android.lib.BaseActivity;
import com.drarotro.android.lib.ui.text.AppText;

public class SpinnerAdaptor extends ArrayAdapter<String> {
    private BaseActivity context;
    private String[] list;

    public SpinnerAdaptor(BaseActivity context, String[] list) {
        // Resource id 0 is passed because view() builds each row itself, so ArrayAdapter never
        // inflates a layout.
        super(context, 0, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The count comes from the same array given to super, so it matches the adapter's own
        // data.
        return list.length;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return view(context, position, false);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return view(context, position, true);
    }

    private View view(BaseActivity context, int position, boolean mainView) {
        AppText text = new AppText(context);
        text.setTextColor(mainView ? Color.WHITE : Color.DKGRAY);
        text.setBackgroundResource(mainView ? R.color.transparent : R.color.white);
        text.setMaxLines(2);
        // The background from context.getBackground() is set last, so it is the background the
        // text ends up with.
        text.setBackgroundResource(context.getBackground());
        text.setGravity(Gravity.CENTER);

        try {
            if (mainView) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.5f);
                // The closed spinner takes context.toolbar_size as its height so it fits the
                // toolbar.
                text.setLayoutParams(new AbsListView.LayoutParams(context.toPx(115), context.toolbar_size));
            } else {
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                text.setLayoutParams(new AbsListView.LayoutParams(context.toPx(115), context.toPx(50)));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Position must be inside list; the framework only asks for positions below getCount.
        text.setText(list[position]);

        return text;
    }
}
