/*
 * Builds the message inbox screen: a gradient status bar (only when isMaterial), a toolbar, and a
 * swipe-refresh layout wrapping a RecyclerView bound through ItemAdaptor to one shared list. The
 * activity fetches pages and hands results to fetch, which clears the list on page 0, appends
 * otherwise and refreshes the adapter. Scrolling to the bottom advances the activity's page
 * counter and asks it for the next request, while setRefreshing keeps the spinner in step, which
 * also gates that paging.
 */
package drarotro.view;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import drarotro.R;
import drarotro.activity.MessageActivity;
import drarotro.adaptor.ItemAdaptor;
import drarotro.instance.UserInstance;
import drarotro.lib.BaseView;
import drarotro.lib.params.RelativeParams;
import drarotro.lib.ui.AppSwipeRefresh;
import drarotro.lib.ui.AppToolbar;
import drarotro.model.Handshake;
import drarotro.model.Message;

@SuppressLint("ViewConstructor")
public class MessageView extends BaseView<MessageActivity> {

    /**
     * Same instance passed to ItemAdaptor, so changes here only appear after notifyDataSetChanged.
     */
    private  ArrayList<Message> list = new ArrayList<>();
    private  ItemAdaptor adaptor ;

    private AppSwipeRefresh refreshLayout ;

    public MessageView(MessageActivity context) {
        super(context);
        adaptor = new ItemAdaptor(context, 5, list);
        setBackgroundResource(R.color.white) ;
        if(isMaterial) addView(statusBar());
        addView(toolbar()) ;
        addView(list());
    }

    private View statusBar(){
        View view = new View(context) ;
        view.setId(45334353);
        if(isMaterial) view.setElevation(8f);
        view.setBackgroundResource(R.drawable.gradient);
        view.setLayoutParams(RelativeParams.get(-1, context.getStatusBarSize()));
        return view ;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    private View list() {
        refreshLayout = new AppSwipeRefresh(context) ;
        // Anchored below the toolbar's id and starts refreshing, so paging stays blocked until the
        // activity calls setRefreshing(false).
        refreshLayout.setLayoutParams(RelativeParams.get(-1, -1, new long[]{RelativeLayout.BELOW, 45354548}));
        refreshLayout.setRefreshing(true);

        RecyclerView view = new RecyclerView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        view.setLayoutManager(new LinearLayoutManager(context));
        view.setHasFixedSize(true);
        view.setAdapter(adaptor);
        view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // load the next page once the list is scrolled to the bottom
                if (!recyclerView.canScrollVertically(1) && !refreshLayout.isRefreshing() && (list.size() > 1)) {
                    // The page advances before the request, so fetch appends rather than clears
                    // since page is no longer 0; requiring more than one item keeps a lone welcome
                    // entry from triggering paging.
                    context.page++;
                    context.sendRequest();
                }
            }
        });
        refreshLayout.addView(view);
        return refreshLayout ;
    }

    private View toolbar() {
        AppToolbar toolbar = new AppToolbar(context) ;
        toolbar.setId(45354548);
        toolbar.setBackgroundColor(Color.WHITE);
        toolbar.setLayoutParams(RelativeParams.get(-1, toolbar_size, new long[]{RelativeLayout.BELOW, 45334353}));
        toolbar.setBackButton(5);
        toolbar.setBackgroundResource(R.drawable.gradient);
        toolbar.setText("صندوق پیام", 17);
        return toolbar ;
    }

    public void fetch(Message[] messages ){

        Handshake root = UserInstance.getHandshake(context);

        if(context.page == 0)list.clear();

        Collections.addAll(list, messages);

        // The tag is a once-only flag: the first empty response, on any page, appends a single
        // welcome built from the handshake default, and later empty responses add nothing.
        if((messages.length == 0) && (getTag() == null)){
            setTag("View");
            list.add(Message.welcome(root.getMessages_default()));
        }

        context.log(list.size());
        adaptor.notifyDataSetChanged();
    }

    @Override
    public void setRefreshing(boolean status) {
        super.setRefreshing(status);
        refreshLayout.setRefreshing(status);
    }
}
