/*
 * Provides a hidden search overlay: a header row with a close button and a text field, and below
 * it a swipe-refresh list of results. toggleSearchBar() reveals or hides the header with a
 * circular reveal or a fade, and keeps the overlay visible until the closing animation ends. Every
 * text change calls search(), which cancels any pending request and then either clears the results
 * for empty text or asks context.oracle() for matching contents. Those results fill the shared
 * list that the adapter renders. The flags searchEnabled, searchInProgress and showing track
 * whether the bar is open, whether a toggle is running and whether results are on screen.
 */
package drarotro.view.custom;

import android.animation.Animator;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import drarotro.R;
import drarotro.activity.MainActivity;
import drarotro.adaptor.ItemAdaptor;
import drarotro.lib.BaseView;
import drarotro.lib.oracle.Rest;
import drarotro.lib.oracle.interfaces.ResultInterface;
import drarotro.lib.params.LinearParams;
import drarotro.lib.params.RelativeParams;
import drarotro.lib.ui.AppButton;
import drarotro.lib.ui.AppSwipeRefresh;
import drarotro.lib.ui.text.AppEditText;
import drarotro.model.Content;
import drarotro.model.Filter;

public class SearchLayout extends BaseView<MainActivity> {

    /**
     * View ids: HEAD lets the result list be placed below the header, and INPUT lets closeSoftKey
     * target the text field.
     */
    private static final int HEAD = 88710;
    private static final int INPUT = 587178;

    /**
     * ANIM times both the reveal and the delayed cleanup in toggleSearchBar(), so the two finish
     * together.
     */
    private static final long ANIM = 400;
    private static final long MINI_ANIM = 250;

    private LinearLayout searchLayout;
    private AppSwipeRefresh refresh;

    /**
     * Shared with the adapter; search() edits this list in place and then notifies the adapter.
     */
    private ArrayList<Content> list = new ArrayList<>();
    private ItemAdaptor adaptor;

    private Rest rest;

    private boolean searchEnabled;
    /**
     * True while a toggle animation runs; further toggles are ignored until the delayed task
     * clears it.
     */
    private boolean searchInProgress;
    /**
     * True while results are visible, so a close fades the list only when it is on screen.
     */
    private boolean showing;

    /**
     * Reveal center at the middle of the header: half of dimen[0] across and half of toolbar_size
     * down.
     */
    private int cx, cy;

    public SearchLayout(MainActivity context) {
        super(context);
        if(isMaterial) {
            setElevation(10);
        }
        adaptor = new ItemAdaptor(context, 6, list);

        cy = (int)(toolbar_size * 1f / 2f);
        cx = (int)(dimen[0] * 1f / 2f);

        addView(header());
        addView(list());

        // Hidden until the first toggleSearchBar().
        setVisibility(View.GONE);
    }

    private View list() {
        refresh = new AppSwipeRefresh(context);
        // Placed below the view whose id is HEAD, so header() must set that id; the list stays
        // gone until results arrive.
        refresh.setLayoutParams(RelativeParams.get(-1, -1,
                new long[] {RelativeLayout.BELOW, HEAD}));

        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setBackgroundResource(R.color.white);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adaptor);

        refresh.addView(recyclerView);
        refresh.setVisibility(View.GONE);

        return refresh;
    }

    private View header() {
        searchLayout = new LinearLayout(context);
        // A clickable header consumes taps instead of passing them to views beneath it.
        searchLayout.setClickable(true);
        searchLayout.setId(HEAD);
        searchLayout.setBackgroundResource(R.color.white);
        searchLayout.setLayoutParams(RelativeParams.get(-1, toolbar_size));
        searchLayout.setOrientation(LinearLayout.HORIZONTAL);

        searchLayout.addView(searchButton());
        searchLayout.addView(searchInput());

        return searchLayout;
    }

    private View searchButton() {
        AppButton button = new AppButton(context);
        button.setLayoutParams(LinearParams.get(toolbar_size, toolbar_size));
        button.setImageResource(R.mipmap.icon_cancel);
        button.setScale(.3f);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel icon calls the toggle, so it closes the bar when the bar is open.
                toggleSearchBar();
            }
        });

        return button;
    }

    private View searchInput() {
        final AppEditText editText = new AppEditText(context);
        editText.setId(INPUT);
        editText.setLayoutParams(LinearParams.get(-1, -1));
        editText.setTextColor(Color.DKGRAY);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        editText.setHintTextColor(Color.GRAY);
        editText.setBackgroundResource(R.color.transparent);
        editText.setHint("جستجوی جلسات و آموزه\u200cهای مس به طلا ...");
        editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        editText.setSingleLine();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field shows the hint at 13dip, right-aligned; typed text is 14dip with
                // only vertical centering.
                if(editable.length() == 0) {
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }
                else {
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    editText.setGravity(Gravity.CENTER_VERTICAL);
                }

                // Runs on every edit, including clearing the field, which empties the results.
                search(editable.toString());
            }
        });
        editText.setPadding(margin, 0, margin, 0);

        return editText;
    }

    public void toggleSearchBar() {
        // Ignores taps while the previous open or close is still animating.
        if(searchInProgress) return;
        searchInProgress = true;

        // Made visible in both directions so the closing animation can be seen before the delayed
        // task hides the overlay.
        setVisibility(View.VISIBLE);

        if(isMaterial) {
            // The radius is the full diagonal of a width-by-toolbar box, e.g. cx 540 and cy 84
            // give hypot(1080, 168) ≈ 1092, enough to cover the header from its center.
            int radius = (int) Math.hypot(cx * 2, cy * 2);
            Animator animator;
            // Opening grows the circle from 0 to the radius; closing shrinks it back to 0.
            if (!searchEnabled) animator = ViewAnimationUtils.createCircularReveal(searchLayout, cx, cy, 0f, radius);
            else animator = ViewAnimationUtils.createCircularReveal(searchLayout, cx, cy, radius, 0f);

            animator.setDuration(ANIM);
            animator.start();
        }
        else {
            if(searchEnabled) searchLayout.animate().setDuration(ANIM).alpha(0);
            else searchLayout.animate().setDuration(ANIM).alpha(1);
        }


        // On close, the results fade out over MINI_ANIM if they are showing, and the keyboard for
        // INPUT is dismissed.
        if(searchEnabled) {
            if(showing) refresh.animate().setDuration(MINI_ANIM).alpha(0);

            context.closeSoftKey(new int[] { INPUT });
        }

        // Flipped before the delayed task runs, and that task reads the new value: after a close
        // it restores the list's alpha for next time and hides the whole overlay.
        searchEnabled = !searchEnabled;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!searchEnabled) {
                    refresh.setAlpha(1);
                    setVisibility(View.GONE);
                }
                searchInProgress = false;
            }
        }, ANIM);
    }

    public boolean isSearchEnabled() {
        return searchEnabled;
    }

    private void search(final String text) {
        // A pending request is cancelled so that an older query's result cannot replace the list
        // for newer text.
        if(rest != null && !rest.isCanceled())
            rest.cancel();

        // Empty text clears and hides the results without calling the server.
        if(text.length() == 0) {
            list.clear();
            adaptor.notifyDataSetChanged();
            refresh.setVisibility(View.GONE);
            showing = false;
            refresh.setRefreshing(false);
        }
        else {
            // Asks for up to 15 matches ordered by create_at with sort des.
            Filter filter = new Filter();
            filter.setLimit_by(15);
            filter.setOrder_by("create_at");
            filter.setSort_by("des");
            filter.setSearch_by(text);

            rest = context.oracle().getContents(new ResultInterface() {
                @Override
                public void onBefore() {
                    refresh.setRefreshing(true);
                }

                @Override
                public void onResult(String out) {
                    refresh.setRefreshing(false);
                    context.hideSnack();

                    list.clear();
                    // The result JSON is parsed as Content, and its data array replaces the list;
                    // an empty array hides the list again.
                    Content temp = BaseView.GSON.fromJson(out, Content.class);
                    Collections.addAll(list, temp.getData());
                    adaptor.notifyDataSetChanged();

                    if(list.size() == 0) {
                        refresh.setVisibility(View.GONE);
                        showing = false;
                    }
                    else {
                        refresh.setVisibility(View.VISIBLE);
                        showing = true;
                    }
                }

                @Override
                public void onPermit(int number) {

                }

                @Override
                public void onError(String error) {
                    refresh.setRefreshing(false);
                    context.showErrorSnack(this, error);
                }

                @Override
                public void onConnection() {
                    refresh.setRefreshing(false);
                    context.showConnectionSnack(this);
                }

                // Retry repeats the search with the same text captured when this request was made.
                @Override
                public void onRetry() {
                    search(text);
                }
            }, filter);
        }
    }

}
