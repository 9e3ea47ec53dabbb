/*
 * Supplies spinner rows for an array of strings, building a fresh AppText on every call instead of
 * reusing convertView. getView draws the closed spinner's selected item as a fixed prefix plus the
 * label in 12 dp black text. getDropDownView draws each entry of the open list as the bare label
 * in 15 dp dark grey text. Both go through view.
 */
package drarotro.adaptor;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import drarotro.R;
import drarotro.lib.BaseActivity;
import drarotro.lib.ui.text.AppText;

public class SpinnerAdaptor extends ArrayAdapter<String> {
    private BaseActivity context;
    private String[] list;

    public SpinnerAdaptor(BaseActivity context, String[] objects) {
        super(context, 0, objects);
        this.context = context;
        this.list = objects;
    }

    @Override
    public int getCount() {
        // The count comes from the array given to the constructor.
        return list.length;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return view(context,position,false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return view(context,position,true);
    }

    private View view(BaseActivity context,int position,boolean title){
        AppText text = new AppText(context);
        text.setTextColor(title ? Color.BLACK : Color.DKGRAY);
        text.setBackgroundResource(R.color.white);
        text.setMaxLines(1);
        text.setLayoutParams(new AbsListView.LayoutParams(-1,context.toPx(40)));
        // This background replaces the white one set above, so the row ends up with
        // context.getBackground().
        text.setBackgroundResource(context.getBackground());
        text.setGravity(Gravity.CENTER);
        text.bold();

        // An out-of-range position is printed and leaves the text empty, but a view is still
        // returned.
        try{
            if(title){
                text.setText("● فیلتر بر اساس: " + list[position]);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
            }
            else
            {
                text.setText(list[position]);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
            }
        }
        catch (Throwable e){
            e.printStackTrace();
        }

        text.setPadding(0,0,0,0);

        return text;
    }
}
