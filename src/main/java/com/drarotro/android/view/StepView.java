/*
 * Builds a screen for one step: an optional status-bar strip, a toolbar with share and back
 * actions, and a swipe-refresh container holding a RecyclerView fed by ItemAdaptor. The adaptor is
 * created from the activity's step object. fetch later parses a server response and writes its
 * sorted sessions and lock flag into that same object, then asks the adaptor to redraw. The
 * refresh container is a public field but starts disabled.
 */
package com.drarotro.android.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.drarotro.android.R;
import com.drarotro.android.activity.StepActivity;
import com.drarotro.android.adaptor.ItemAdaptor;
import com.drarotro.android.lib.BaseView;
import com.drarotro.android.lib.params.RelativeParams;
import com.drarotro.android.lib.ui.AppSwipeRefresh;
import com.drarotro.android.lib.ui.AppToolbar;
import com.drarotro.android.model.Session;
import com.drarotro.android.model.Step;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StepView extends BaseView<StepActivity> {


    /**
     * View id given to the toolbar and also passed to the refresh container's layout params, so
     * both places must keep using this one value.
     */
    private static final int HEADER = 541845;
    private ItemAdaptor adaptor;
    public AppSwipeRefresh refresh;

    public StepView(StepActivity context) {
        super(context);
        // Created before any child view because container() attaches it to the RecyclerView; it
        // receives context.step, the object fetch later changes in place rather than replaces.
        adaptor = new ItemAdaptor(context,4,context.step);
        setBackgroundResource(R.color.lite);
        // The status strip is added only on material devices, while header() names its id in the
        // toolbar's layout params in every case.
        if (isMaterial) addView(statusBar());
        addView(header());
        addView(container());
    }


    private View statusBar() {
        View view = new View(context);
        view.setId(45334353);
        if (isMaterial) view.setElevation(8);
        view.setBackgroundResource(R.drawable.gradient);
        view.setLayoutParams(RelativeParams.get(-1, context.getStatusBarSize()));
        return view;
    }

    private View header() {
        AppToolbar toolbar = new AppToolbar(context);
        toolbar.setId(HEADER);
        toolbar.setLayoutParams(RelativeParams.get(-1, toolbar_size,3, 45334353));
        toolbar.setBackgroundResource(R.drawable.gradient);
        toolbar.setButton(R.drawable.icon_share, 3, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the share text when tapped, not when the toolbar is built.
                context.share(context.step.getShare_text());
            }
        });

        toolbar.setBackButton(21).setRotation(180);
        toolbar.setText("جلسات", 21);

        return toolbar;
    }

    private View container() {
        refresh = new AppSwipeRefresh(context);
        refresh.setLayoutParams(RelativeParams.get(-1, -1,3, HEADER));
        // Pull-to-refresh starts off; code holding the public field can turn it on.
        refresh.setEnabled(false);
        RecyclerView layout = new RecyclerView(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        layout.setLayoutManager(new LinearLayoutManager(context));
        layout.setHasFixedSize(true);
        layout.setAdapter(adaptor);
        refresh.addView(layout);
        return refresh;
    }


    public void fetch(String response) {
        try {
            final Step step = new Gson().fromJson(response, Step.class);

            // A null parse result leaves context.step unchanged, but the adaptor is still notified
            // below.
            if (step !=null)
            {

                ArrayList<Session> myList = new ArrayList<>();

                // If the response has no sessions array, addAll throws on the null array; the
                // catch below prints it, so context.step keeps its old sessions and the adaptor is
                // not notified.
                Collections.addAll(myList,step.getSessions());
                // Orders sessions by ascending session_index: indices 3, 1, 2 become 1, 2, 3.
                // Equal indices keep their response order because the sort is stable.
                Collections.sort(myList, new Comparator<Session>() {
                    @Override
                    public int compare(Session o1, Session o2) {
                        return Double.compare(o1.getSession_index(),o2.getSession_index());
                    }
                });
                context.step.setSessions(myList.toArray(new Session[myList.size()]));
                context.step.setLock(step.isLock());
                if (context.step.getSessions() != null) for (Session session : context.step.getSessions()) {
                    if (session != null) {
                        // Each session gets its own small Step holding only the parent's name and
                        // id, not its session array, plus the parent's category object.
                        Step step0 = new Step();
                        step0.setStep_name(context.step.getStep_name());
                        step0.setStep_id(context.step.getStep_id());
                        session.setStep_object(step0);
                        session.setCategory_object(context.step.getCategory_object());
                    }
                }
            }

            adaptor.notifyDataSetChanged();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
