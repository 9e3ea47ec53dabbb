/*
 * Shows a single-column list of Content items under a gradient toolbar that carries a share
 * button, a back button and a centered title. On material devices, a gradient view as tall as the
 * status bar sits above the toolbar, which is anchored BELOW it by id. The list sits inside a
 * swipe-refresh container. Refresh state and data reach it through overrides of BaseView's
 * setRefreshing and fetch.
 */
package drarotro.view;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import drarotro.R;
import drarotro.activity.StepActivity;
import drarotro.adaptor.ItemAdaptor;
import drarotro.lib.BaseView;
import drarotro.lib.params.RelativeParams;
import drarotro.lib.ui.AppSwipeRefresh;
import drarotro.lib.ui.AppToolbar;
import drarotro.model.Content;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

public class StepView extends BaseView<StepActivity> {

    /**
     * Fixed view ids that serve only as anchors for the RelativeLayout BELOW rules: STATUS_BAR in
     * header() and HEADER in container().
     */
    private static final int HEADER = 541845;
    private static final int STATUS_BAR = 45334353;
    /**
     * Created here and handed to ItemAdaptor. It is only changed in place, never reassigned, and
     * every change is followed by notifyDataSetChanged.
     */
    private ArrayList<Content> sessions;
    private ItemAdaptor adaptor;
    private AppSwipeRefresh refresh;

    public StepView(StepActivity context) {
        super(context);
        this.sessions = new ArrayList<>();
        this.adaptor = new ItemAdaptor(context,4,sessions);

        this.setBackgroundResource(R.color.white);

        if (isMaterial)
            addView(statusBar());

        addView(header());
        addView(container());
    }

    private View statusBar(){
        View statusBar = new View(context);
       statusBar.setId(STATUS_BAR);
        if (isMaterial)
            statusBar.setElevation(8);
        statusBar.setBackgroundResource(R.drawable.gradient);
        RelativeLayout.LayoutParams statusParams = RelativeParams.get(MATCH_PARENT, context.getStatusBarSize());
        statusBar.setLayoutParams(statusParams);
        return statusBar;
    }

    private View header(){

        AppToolbar bar = new AppToolbar(context);
        bar.setId(HEADER);

        // When isMaterial is false the status bar is never added. RelativeLayout ignores a rule
        // whose anchor is not among its children, so the toolbar then sits at the top.
        RelativeLayout.LayoutParams params = RelativeParams.get(MATCH_PARENT, toolbar_size,new long[]{RelativeLayout.BELOW, STATUS_BAR});
        bar.setLayoutParams(params);

        bar.setBackgroundResource(R.drawable.gradient);

        View.OnClickListener share = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares the activity's current step, the same item that fetch() puts first in the
                // list.
                context.share(context.step);
            }
        };

        bar.setButton(R.drawable.icon_share, Gravity.LEFT,share);

        bar.setBackButton(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        bar.setText("\u062c\u0644\u0633\u0627\u062a", Gravity.CENTER);

        return bar;
    }

    private View container(){
        refresh = new AppSwipeRefresh(context);
        refresh.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT,new long[]{RelativeLayout.BELOW, HEADER}));

        RecyclerView grid = new RecyclerView(context);
        grid.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT,MATCH_PARENT));
        LinearLayoutManager manager = new LinearLayoutManager(context);
        grid.setLayoutManager(manager);
        grid.setHasFixedSize(true);
        grid.setAdapter(adaptor);
        refresh.addView(grid);
        return refresh;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        refresh.setRefreshing(refreshing);
    }

    @Override
    public void fetch() {
        super.fetch();
        // Resets the list to just the activity's step. A later fetch(Content[]) appends after it,
        // so the step stays first; for example, fetch() followed by a fetch of 3 items gives 4
        // rows.
        sessions.clear();
        sessions.add(context.step);
        adaptor.notifyDataSetChanged();
    }

    public void fetch(Content[] data) {
        // A null array adds nothing, but the adaptor is still notified.
        if (data != null)
        Collections.addAll(sessions, data);
        adaptor.notifyDataSetChanged();
    }

    public boolean isRefreshing(){
        return refresh.isRefreshing();
    }
}
