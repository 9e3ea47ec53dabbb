/*
 * Shows a list of messages under a header, inside a pull-to-refresh container whose pull calls the
 * activity's sendRequest. fetch takes a response string, parses it with Gson as a MessageList,
 * refills the list given to the adaptor and then notifies the adaptor.
 */
package com.drarotro.android.view;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.drarotro.android.R;
import com.drarotro.android.activity.MessageActivity;
import com.drarotro.android.adaptor.ItemAdaptor;
import com.drarotro.android.lib.BaseView;
import com.drarotro.android.lib.params.RelativeParams;
import com.drarotro.android.lib.ui.AppSwipeRefresh;
import com.drarotro.android.lib.ui.AppToolbar;
import com.drarotro.android.model.Message;
import com.drarotro.android.model.MessageList;

import java.util.ArrayList;
import java.util.Collections;

public class MessageView extends BaseView<MessageActivity> {

    /**
     * The same list object is passed to the adaptor in the constructor; this class mutates it in
     * place in fetch and never reassigns it.
     */
    private ArrayList<Message> list = new ArrayList<>();
    public AppSwipeRefresh refresh;
    private ItemAdaptor adaptor;
    private static final int HEADER = 5415846;

    public MessageView(final MessageActivity context) {
        super(context);
        adaptor = new ItemAdaptor(context, 5, list);
        setBackgroundResource(R.color.lite);
        if (isMaterial) {
            addView(statusBar());
        }
        addView(header());
        addView(container());
    }

    private View statusBar() {
        final View view = new View(context);
        // The header's BELOW rule refers to this id; when isMaterial is false this view is not
        // added, and no child carries the id.
        view.setId(45334353);
        if (isMaterial) {
            view.setElevation(8);
        }
        view.setBackgroundResource(R.drawable.gradient);
        view.setLayoutParams(RelativeParams.get(-1, context.getStatusBarSize()));
        return view;
    }

    private View header() {
        final AppToolbar header = new AppToolbar(context);
        header.setId(HEADER);
        header.setLayoutParams(RelativeParams.get(-1, toolbar_size, new long[]{RelativeLayout.BELOW, 45334353}));
        header.setBackgroundResource(R.drawable.gradient);
        header.setBackButton(Gravity.RIGHT | Gravity.CENTER_VERTICAL).setRotation(180);
        header.setText("صندوق پیامها", Gravity.RIGHT | Gravity.CENTER_VERTICAL).setMaxLines(1);
        return header;
    }

    private View container() {
        refresh = new AppSwipeRefresh(context);
        refresh.setLayoutParams(RelativeParams.get(-1, -1, new long[]{RelativeLayout.BELOW, HEADER}));
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                context.sendRequest();
            }
        });
        final RecyclerView recycler = new RecyclerView(context);
        recycler.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        recycler.setLayoutManager(new LinearLayoutManager(context));
        // Fixed size tells RecyclerView that adapter changes don't alter its own size, which holds
        // here because it matches its parent.
        recycler.setHasFixedSize(true);
        recycler.setAdapter(adaptor);
        refresh.addView(recycler);
        return refresh;
    }

    public void fetch(final String result) {
        // Cleared first, so a null, unparsable or message-less response leaves the list empty
        // rather than showing old entries: for example, a null result makes Gson return null, and
        // "{}" yields no messages array.
        list.clear();
        try {
            final MessageList response = new Gson().fromJson(result, MessageList.class);
            if (response != null && response.getMessages() != null && response.getMessages().length > 0) {
                Collections.addAll(list, response.getMessages());
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
        // Called even after a failure, so the adaptor redraws the now-empty list.
        adaptor.notifyDataSetChanged();
    }

}
