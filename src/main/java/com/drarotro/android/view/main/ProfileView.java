/*
 * Builds a profile page inside the main activity: a spacer at the top, then a pull-to-refresh
 * scroll area holding three action cards, a heading, and a box that first shows a spinner and
 * later one card per category progress entry. A request starts from fetch() or a pull gesture.
 * sendRequest() asks the activity's oracle for the profile and parses the JSON into user with
 * Gson. A non-null result goes to fetchViews(), which updates widgets owned by the activity's
 * mainView (message icon, drawer, invite counters, avatar) and, a second later, fills the box with
 * progress cards. The user field is the shared state: null means nothing has loaded yet.
 */
package com.drarotro.android.view.main;

import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.Toast;

import com.google.gson.Gson;
import com.drarotro.android.R;
import com.drarotro.android.activity.CategoryActivity;
import com.drarotro.android.activity.CounterActivity;
import com.drarotro.android.activity.DownloadActivity;
import com.drarotro.android.activity.MainActivity;
import com.drarotro.android.instance.AppInstance;
import com.drarotro.android.instance.UserInstance;
import com.drarotro.android.lib.oracle.ResultInterface;
import com.drarotro.android.lib.params.FrameParams;
import com.drarotro.android.lib.params.LinearParams;
import com.drarotro.android.lib.params.RelativeParams;
import com.drarotro.android.lib.ui.AppProgress;
import com.drarotro.android.lib.ui.AppSwipeRefresh;
import com.drarotro.android.lib.ui.text.AppClickableText;
import com.drarotro.android.lib.ui.text.AppText;
import com.drarotro.android.model.Category;
import com.drarotro.android.model.Progress;
import com.drarotro.android.model.User;

public class ProfileView extends MainPage {

    // View id of the spacer that the refresh layout is placed below
    private static final int FAKE = 651458;

    /**
     * The refreshing state of this layout also gates fetch(), so a second request is not started
     * while one is showing.
     */
    private AppSwipeRefresh refresh;
    /**
     * Assigned only in box(), so it holds the inner box whose children fetchViews replaces. The
     * constructor's local of the same name is the outer list and does not touch this field.
     */
    private LinearLayout layout;
    /**
     * Null until the first result arrives. It is replaced by an empty User when parsing yields
     * null, which still stops fetch() from asking again.
     */
    public User user;

    public ProfileView(MainActivity context) {
        super(context);

        // The spacer must be added first so the refresh layout below can anchor to its id; its
        // height is toPx(200).
        addView(fake());

        refresh = new AppSwipeRefresh(context);
        // The rule pair RelativeLayout.BELOW, FAKE places the refresh layout under the spacer
        // added above.
        refresh.setLayoutParams(RelativeParams.get(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, new long[]{RelativeLayout.BELOW, FAKE}));
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always reloads, even when a profile is already held, unlike fetch().
                sendRequest();
            }
        });

        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollView.setVerticalScrollBarEnabled(false);

        // This local shadows the layout field; the field is set later by box().
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);

        // The action cards are added in order 0, 1, 2; function treats 2, and any other number, as
        // the share card.
        layout.addView(function(0));
        layout.addView(function(1));
        layout.addView(function(2));
        layout.addView(title());

        // The box is the last child because its contents are swapped out when the profile arrives.
        layout.addView(box());

        scrollView.addView(layout);

        refresh.addView(scrollView);

        addView(refresh);
    }

    private View box() {

        // Calling box() again would point the field at a new box and leave the earlier one
        // unreachable by fetchViews.
        layout = new LinearLayout(context);
        layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);

        ProgressBar progressBar = new ProgressBar(context);
        // This spinner stays until fetchViews clears the box and adds the progress cards.
        progressBar.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{0, margin, 0, 0}, Gravity.CENTER_HORIZONTAL));
        layout.addView(progressBar);

        return layout;

    }

    private View fake() {
        Space space = new Space(context);
        space.setId(FAKE);
        space.setLayoutParams(RelativeParams.get(FrameLayout.LayoutParams.MATCH_PARENT, toPx(200)));
        return space;
    }

    private View title() {
        AppText textView = new AppText(context);
        textView.setTextColor(Color.GRAY);
        textView.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, toPx(40), new int[]{0, medium, 0, 0}));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setText("\u062f\u0631\u0635\u062f \u067e\u06cc\u0634\u0631\u0641\u062a \u062f\u0631 \u0647\u0631 \u062d\u0648\u0632\u0647");
        return textView;
    }

    /**
     * Returns an action card chosen by num. 0 is an accent card that opens CounterActivity. 1 is a
     * primary card that opens DownloadActivity, or shows a toast when no collections are saved.
     * Any other value is a green card that calls showHelper on mainView.
     */
    private View function(int num) {

        CardView cardView = getCard(true);

        AppClickableText textView = new AppClickableText(context);
        textView.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        textView.setTextColor(Color.WHITE);
        textView.setRules(new int[]{medium, 0, medium, 0}, new long[]{RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.CENTER_VERTICAL});

        if (num == 0) {
            cardView.setCardBackgroundColor(color(R.color.colorAccent));
            textView.setText("\u0631\u0648\u0632\u0647\u0627\u06cc \u067e\u0627\u06a9\u06cc \u062e\u0648\u062f \u0631\u0627 \u062b\u0628\u062a \u06a9\u0646\u06cc\u062f.");
            textView.setIcon(margin, R.drawable.ic_date);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.redirect(CounterActivity.class);
                }
            });
        } else if (num == 1) {
            cardView.setCardBackgroundColor(color(R.color.colorPrimary));
            textView.setText("\u062c\u0644\u0633\u0627\u062a \u0630\u062e\u06cc\u0631\u0647 \u0634\u062f\u0647 \u0631\u0627 \u0645\u062f\u06cc\u0631\u06cc\u062a \u06a9\u0646\u06cc\u062f.");
            textView.setIcon(margin, R.drawable.ic_save);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A saved-collection count of zero shows a short toast instead of redirecting.
                    if (UserInstance.getCollections(context).size() == 0)
                        context.toast("\u062c\u0644\u0633\u0647 \u0627\u06cc \u0630\u062e\u06cc\u0631\u0647 \u0646\u0634\u062f\u0647 \u0627\u0633\u062a.", Toast.LENGTH_SHORT);
                    else
                        context.redirect(DownloadActivity.class);
                }
            });
        } else {
            cardView.setCardBackgroundColor(color(R.color.green));
            textView.setText("\u0627\u067e\u0644\u06cc\u06a9\u06cc\u0634\u0646 \u0631\u0627 \u0628\u0647 \u062f\u0648\u0633\u062a\u0627\u0646 \u062e\u0648\u062f \u0645\u0639\u0631\u0641\u06cc \u06a9\u0646\u06cc\u062f.");
            textView.setIcon(margin, R.drawable.ic_share);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) context).mainView.showHelper();
                }
            });
        }

        cardView.addView(textView);

        return cardView;

    }

    /**
     * Small cards get a fixed toPx(50) height with tiny elevation and a small radius, for the
     * action cards. Otherwise the card wraps its content with line elevation, for progress cards.
     * Both share the same margins.
     */
    private CardView getCard(boolean isSmall) {
        CardView cardView = new CardView(context);
        if (isSmall) {
            cardView.setCardElevation(tiny);
            cardView.setRadius(small);
            cardView.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, toPx(50), new int[]{margin, medium, margin, tiny}));
        } else {
            cardView.setCardElevation(line);
            cardView.setRadius(tiny);
            cardView.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{margin, medium, margin, tiny}));
        }
        return cardView;
    }

    private View progressCard(final Progress progress) {

        // A CardView stacks its children, so the titles row and the bar overlap unless the bar is
        // pushed down by its own margin.
        CardView cardView = getCard(false);

        cardView.addView(titles(progress));
        cardView.addView(progress(progress));

        // The whole card is the click target, not just its text.
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the id is set on the Category, and it is stored in the shared AppInstance
                // before the redirect.
                Category category = new Category(progress.getCategory_id());
                AppInstance.getInstance().setCategory(category);
                context.redirect(CategoryActivity.class);
            }
        });

        return cardView;
    }

    private View titles(Progress progress) {
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.MATCH_PARENT, toPx(45), new int[]{medium, 0, medium, 0}));
        layout.addView(title(true, progress));
        layout.addView(title(false, progress));
        return layout;
    }

    private View progress(Progress progress) {
        AppProgress progressBar = new AppProgress(context);
        // The top margin toPx(45) equals the titles row height, so the bar sits just beneath the
        // name and percent.
        progressBar.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.MATCH_PARENT, toPx(15), new int[]{medium, toPx(45), medium, margin}));
        progressBar.setMax(100);
        // The cast truncates; a percent of 67.9 shows as 67 on a 0..100 scale.
        progressBar.setProgress((int) progress.getPercent());
        return progressBar;
    }

    /**
     * With isName true, returns the category name, right-aligned, dark gray, size 14. Otherwise
     * returns the percent, left-aligned, gray, size 13, for example "%67". This is separate from
     * the no-argument title() heading.
     */
    private View title(boolean isName, Progress progress) {
        AppText textView = new AppText(context);
        textView.setLayoutParams(RelativeParams.get(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT, new long[]{isName ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT}));
        textView.setTextColor(isName ? Color.DKGRAY : Color.GRAY);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, isName ? 14 : 13);
        textView.setGravity(Gravity.CENTER);
        textView.setText(isName ? progress.getCategory_name() : "%" + (int) progress.getPercent());
        return textView;
    }

    @Override
    public void fetch() {
        // Loads only when no profile is held and no refresh is already running, so repeated page
        // visits do not resend.
        if(user == null && !refresh.isRefreshing()) sendRequest();
    }

    private void sendRequest() {
        context.oracle().getProfile(new ResultInterface() {
            @Override
            public void onBefore() {
                // Shows the spinner before the request goes out.
                refresh.setRefreshing(true);
            }

            @Override
            public void onResult(String result) {

                // A null parse leaves the views unchanged but still stores an empty User, so
                // fetch() will not retry on its own.
                user = new Gson().fromJson(result, User.class);
                if (user == null) {
                    user = new User();
                } else {
                    fetchViews();
                }

                context.hideSnack();

                // The spinner is stopped 1000 ms later rather than at once.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refresh.setRefreshing(false);
                    }
                }, 1000);

            }

            @Override
            public void onError(String error) {
                // The callback itself goes to the snack; its onRetry below reissues the request.
                context.showErrorSnack(this, error);
                refresh.setRefreshing(false);
            }

            @Override
            public void onConnection() {
                context.showConnectionSnack(this);
                refresh.setRefreshing(false);
            }

            @Override
            public void onRetry() {
                // Each retry calls sendRequest(), which builds a fresh callback.
                sendRequest();
            }
        });

    }

    private void fetchViews() {
        // The updates are queued with post rather than run inside the result callback.
        post(new Runnable() {
            @Override
            public void run() {

                // Header widgets update first; the category cards follow after the delay below.
                setViews();
                setParams();
                setImage();

                // After 1000 ms the box is cleared of the spinner, or of cards from an earlier
                // load, so a pull refresh does not duplicate cards.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (layout.getChildCount() > 0) layout.removeAllViews();
                        // An empty category list leaves the box blank, with no spinner.
                        for (Progress progress : user.getCategories()) {
                            layout.addView(progressCard(progress));
                        }
                    }
                }, 1000);

            }
        });
    }

    /**
     * Shows the two invite counters, using span types 2 and 3; types 0 and 1 are not used in this
     * file.
     */
    private void setParams() {
        ((MainActivity) context).mainView.invite_all.setVisibility(View.VISIBLE);
        ((MainActivity) context).mainView.invite_correct.setVisibility(View.VISIBLE);
        ((MainActivity) context).mainView.invite_all.setText(getSpan(2));
        ((MainActivity) context).mainView.invite_correct.setText(getSpan(3));
    }

    /**
     * The message icon switches to its "on" variant only when new_messages is above zero.
     */
    private void setViews() {
        ((MainActivity) context).mainView.messagesBtn.setImageResource(user.getNew_messages() > 0 ? R.mipmap.icon_messages_on : R.mipmap.icon_messages);
        ((MainActivity) context).mainView.drawerView.updateUser(user, 4);
    }

    private void setImage() {
        // Records whether a remote avatar load was started, so the finally block knows whether to
        // fall back.
        boolean imageSet = false;
        try {
            if (user.getUser_avatar() != null) {
                context.loadImage(user.getUser_avatar(), ((MainActivity) context).mainView.imageView.getImage());
                imageSet = true;
            } else {
                ((MainActivity) context).mainView.imageView.setImage(R.mipmap.avatar_default);
            }
        } catch (Throwable t) {
            // Any Throwable, including one from loadImage, is printed and then handled by the
            // finally fallback.
            t.printStackTrace();
        } finally {
            // Fall back to the default avatar whenever no remote image was loaded
            if (!imageSet) ((MainActivity) context).mainView.imageView.setImage(R.mipmap.avatar_default);
        }
    }

    /**
     * Builds a number, a newline and a label, then shrinks everything from the newline on to 12
     * dip. For example, 5 invites gives "5\n" plus the label, with the span starting at index 1.
     */
    private SpannableString getSpan(int type) {

        String text;

        switch (type) {
            case 0: {
                text = user.getCounter() + "\n" + "\u0631\u0648\u0632\u0647\u0627\u06cc \u067e\u0627\u06a9\u06cc";
                break;
            }
            case 1: {
                text = user.getRanking() + "\n" + "\u0631\u062a\u0628\u0647";
                break;
            }
            case 2: {
                text = user.getAll_invites() + "\n" + "\u062f\u0648\u0633\u062a\u0627\u0646 \u062f\u0639\u0648\u062a \u0634\u062f\u0647";
                break;
            }
            default: {
                text = user.getInvited_counter() + "\n" + "\u062f\u0639\u0648\u062a \u0647\u0627\u06cc \u0645\u0648\u062b\u0631";
                break;
            }
        }

        SpannableString spannableString = new SpannableString(text);
        // indexOf always finds a newline, because every case inserts one; the span covers the
        // newline and the label.
        spannableString.setSpan(new AbsoluteSizeSpan(12, true), text.indexOf("\n"), text.length(), 0);

        return spannableString;

    }

    @Override
    public void fetchCategories() {
        // The parent work runs first; the local message state is then cleared.
        super.fetchCategories();
        if (user != null) {
            // With the count forced to 0, the icon choice below always picks the plain icon, and
            // the drawer receives the updated user.
            user.setNew_messages(0);
            ((MainActivity) context).mainView.messagesBtn.setImageResource(user.getNew_messages() > 0 ? R.mipmap.icon_messages_on : R.mipmap.icon_messages);
            ((MainActivity) context).mainView.drawerView.updateUser(user, 4);
        }
    }


}
