/*
 * Provides a search overlay: a header holding a close button and a text field, above a
 * swipe-refresh list of results. `toggleSearchBar` opens or closes it with a circular reveal on
 * material devices or an alpha fade otherwise, and locks further toggles until the ANIM delay has
 * passed. Each edit of the field cancels the previous request and starts a new one through
 * `context.oracle().searchApp`. The parsed categories and steps are put into `list`, which the
 * adaptor shares. `showing` records whether the results list is visible, so closing can fade it
 * out.
 */
package com.drarotro.android.view.custom;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.drarotro.android.R;
import com.drarotro.android.activity.MainActivity;
import com.drarotro.android.adaptor.ItemAdaptor;
import com.drarotro.android.lib.BaseView;
import com.drarotro.android.lib.oracle.Rest;
import com.drarotro.android.lib.oracle.ResultInterface;
import com.drarotro.android.lib.params.LinearParams;
import com.drarotro.android.lib.params.RelativeParams;
import com.drarotro.android.lib.ui.AppButton;
import com.drarotro.android.lib.ui.AppSwipeRefresh;
import com.drarotro.android.lib.ui.text.AppEditText;
import com.drarotro.android.model.Category;
import com.drarotro.android.model.Search;
import com.drarotro.android.model.Step;

import java.util.ArrayList;
import java.util.Collections;

public class SearchLayout extends BaseView<MainActivity> {

    /**
     * Reveal or fade length, and also the delay before the post-toggle cleanup runs.
     */
    private static final long ANIM = 400;
    private static final long MINI_ANIM = 250;
    /**
     * Ids used to link views: HEAD anchors the list's BELOW rule, and INPUT is passed to
     * `closeSoftKey`.
     */
    private static final int HEAD = 88710;
    private static final int INPUT = 587178;
    private LinearLayout searchLayout;
    /**
     * `searchEnabled` is the state the bar is moving to, `showing` means results are visible, and
     * `searchInProgress` blocks toggles while an animation runs.
     */
    private boolean searchEnabled, showing, searchInProgress;
    private AppSwipeRefresh refresh;
    /**
     * Mixed Category and Step objects. The adaptor is built on this same list, so code mutates it
     * and then calls `notifyDataSetChanged`.
     */
    private ArrayList<Object> list = new ArrayList<>();
    private ItemAdaptor adaptor;
    /**
     * Centre of the circular reveal, in the header's coordinates.
     */
    private int cx, cy;
    /**
     * The most recent request, kept so the next keystroke can cancel it.
     */
    private Rest rest;

    public SearchLayout(MainActivity context) {
        super(context);
        if (isMaterial) setElevation(10);
        adaptor = new ItemAdaptor(context, 6, list);
        // Half the header height and half the screen width, e.g. 1080 wide gives `cx` = 540.
        cy = (int) (toolbar_size * 1f / 2f);
        cx = (int) (dimen[0] * 1f / 2f);
        addView(header());
        addView(list());
        // Stays hidden until the first `toggleSearchBar`.
        setVisibility(GONE);
    }

    @SuppressLint("NewApi")
    private View list() {
        refresh = new AppSwipeRefresh(context);
        // Placed below the header through its HEAD id.
        refresh.setLayoutParams(RelativeParams.get(-1, -1, new long[]{RelativeLayout.BELOW, HEAD}));
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setBackgroundResource(R.color.white);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adaptor);
        refresh.addView(recyclerView);
        // Hidden until a search returns at least one item.
        refresh.setVisibility(GONE);
        return refresh;
    }

    @SuppressLint("NewApi")
    private View header() {
        searchLayout = new LinearLayout(context);
        // Clickable, so taps on the header are consumed here rather than reaching views behind it.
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
        button.setBackgroundResource(R.mipmap.icon_cancel);
        button.setScale(0.7f);
        // The cancel button only toggles, which closes the bar when it is open.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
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
        editText.setHint("\u0646\u0627\u0645 \u062f\u0648\u0631\u0647 \u06cc\u0627 \u0645\u0642\u0627\u0645 \u0631\u0627 \u062c\u0633\u062a\u062c\u0648 \u06a9\u0646\u06cc\u062f");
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
            public void afterTextChanged(Editable s) {
                // An empty field shows the right-aligned hint at 13dip. Typed text drops the right
                // alignment and grows to 14dip.
                if (s.length() == 0) {
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                } else {
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    editText.setGravity(Gravity.CENTER_VERTICAL);
                }
                // Every change, including clearing the field, goes through `search`. An empty
                // string clears the results.
                search(s.toString());
            }
        });
        editText.setPadding(margin, 0, margin, 0);
        return editText;
    }

    @SuppressLint("NewApi")
    public void toggleSearchBar() {
        // Taps during a running toggle are ignored; the flag is released in the delayed runnable
        // below.
        if (!searchInProgress) {
            searchInProgress = true;
            // Made visible first so that the closing animation can be seen.
            setVisibility(VISIBLE);
            if (isMaterial) {
                Animator reveal;
                // Radius is the full header diagonal, e.g. hypot(1080, 168) ≈ 1092, which covers
                // the header from its centre.
                int radius = (int) Math.hypot(cx * 2, cy * 2);
                // `searchEnabled` still holds the old state here: false grows the reveal from 0
                // (opening), and true shrinks it to 0 (closing).
                if (!searchEnabled) {
                    reveal = ViewAnimationUtils.createCircularReveal(searchLayout, cx, cy, 0, radius);
                } else {
                    reveal = ViewAnimationUtils.createCircularReveal(searchLayout, cx, cy, radius, 0);
                }
                reveal.setDuration(ANIM);
                reveal.start();
            } else {
                if (searchEnabled) searchLayout.animate().setDuration(ANIM).alpha(0);
                else searchLayout.animate().setDuration(ANIM).alpha(1);
            }
            // On closing, visible results fade in MINI_ANIM and the keyboard for the input is
            // dismissed.
            if (searchEnabled) {
                if (showing) refresh.animate().setDuration(MINI_ANIM).alpha(0);
                context.closeSoftKey(new int[]{INPUT});
            }
            // Flipped only after the animation direction has been chosen from the old value.
            searchEnabled = !searchEnabled;
            // After ANIM ms, a closed bar resets the list's alpha for the next open and hides the
            // whole layout. Either way, the toggle lock is released.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!searchEnabled) {
                        refresh.setAlpha(1.0f);
                        setVisibility(GONE);
                    }
                    searchInProgress = false;
                    /*
                     * When its disabled it will be GONE
                     */
                }
            }, ANIM);
        }
    }

    /**
     * Reports the target state, so it is true as soon as an opening toggle starts, before its
     * animation ends.
     */
    public boolean isSearchEnabled() {
        return searchEnabled;
    }

    private void search(final String input) {
        // Any still-active earlier request is cancelled, so only the latest input has a live
        // request.
        if (rest != null && !rest.isCanceled()) rest.cancel();
        // Empty input makes no request: results are cleared and hidden, and the spinner stops.
        if (input.length() == 0) {
            list.clear();
            adaptor.notifyDataSetChanged();
            refresh.setVisibility(GONE);
            showing = false;
            refresh.setRefreshing(false);
        } else {
            rest = context.oracle().searchApp(new ResultInterface() {
                @Override
                public void onBefore() {
                    refresh.setRefreshing(true);
                }

                @Override
                public void onResult(String response) {
                    refresh.setRefreshing(false);
                    context.hideSnack();
                    // Old results are cleared only once a new response arrives, then refilled with
                    // categories first and steps after.
                    list.clear();
                    Search search = new Gson().fromJson(response, Search.class);
                    if (search.getCategories() != null && search.getCategories().length > 0)
                        Collections.addAll(list, search.getCategories());
                    if (search.getSteps() != null && search.getSteps().length > 0) {
                        // Each step gets a Category built from its own category name and id before
                        // it is added.
                        for (Step step : search.getSteps()) {
                            Category category = new Category();
                            category.setCategory_name(step.getCategory_name());
                            category.setCategory_id(step.getCategory_id());
                            step.setCategory_object(category);
                        }
                        Collections.addAll(list, search.getSteps());
                    }
                    adaptor.notifyDataSetChanged();
                    // The list is shown only when the response produced at least one item.
                    if (list.size() == 0) {
                        refresh.setVisibility(GONE);
                        showing = false;
                    } else {
                        refresh.setVisibility(VISIBLE);
                        showing = true;
                    }
                }

                @Override
                public void onError(String response) {
                    refresh.setRefreshing(false);
                    // The snack receives this callback; its retry path calls `onRetry`, which
                    // repeats the search with the same input.
                    context.showErrorSnack(this, response);
                }

                @Override
                public void onConnection() {
                    refresh.setRefreshing(false);
                    context.showConnectionSnack(this);
                }

                @Override
                public void onRetry() {
                    search(input);
                }
            }, new Search(input.toLowerCase()));
        }
    }
}
