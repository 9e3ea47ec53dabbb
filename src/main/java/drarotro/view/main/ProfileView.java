/*
 * Builds a profile page: a fixed-height spacer on top and, positioned against it, a
 * pull-to-refresh scroll list of six coloured cards, each of which opens another screen or the
 * main view's helper. reCheckUser copies fields of context.user into header widgets owned by
 * context.mainView: message icon, invite counts, name, contact, credit and avatar. A pull to
 * refresh calls sendRequest. It fetches the user through context.oracle(), stores the result with
 * UserInstance, broadcasts UPDATE_USER, calls fetch(), and clears the spinner one second later.
 * setRefreshing keeps the base page state and the swipe indicator in step.
 */
package drarotro.view.main;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Space;

import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import drarotro.R;
import drarotro.activity.CounterActivity;
import drarotro.activity.DataListActivity;
import drarotro.activity.DownloadActivity;
import drarotro.activity.MainActivity;
import drarotro.activity.ProfileActivity;
import drarotro.instance.AppInstance;
import drarotro.instance.UserInstance;
import drarotro.lib.BaseActivity;
import drarotro.lib.BaseView;
import drarotro.lib.oracle.interfaces.ResultInterface;
import drarotro.lib.params.FrameParams;
import drarotro.lib.params.LinearParams;
import drarotro.lib.params.RelativeParams;
import drarotro.lib.ui.AppSwipeRefresh;
import drarotro.lib.ui.text.AppClickableText;
import drarotro.model.User;

public class ProfileView extends MainPage {

    /**
     * Used both as the spacer's view id and as the anchor value in the refresh container's layout
     * rule, so the two must stay equal.
     */
    private static final int FAKE = 651458;

    private AppSwipeRefresh refresh;

    public ProfileView(MainActivity context) {
        super(context);
        // The spacer is added before the list, and reCheckUser runs only after both exist, so the
        // header is filled as soon as the page is built.
        addView(fake());
        addView(container());
        reCheckUser();
    }

    private View container() {

        refresh = new AppSwipeRefresh(context);
        // The rule array pairs with FAKE, the spacer's id, so the list's position depends on the
        // spacer built in fake().
        refresh.setLayoutParams(RelativeParams.get(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, new long[]{3, FAKE}));
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe goes straight to the network reload. The spinner is then driven by the
                // request callbacks rather than by the swipe itself.
                sendRequest();
            }
        });

        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        scrollView.setVerticalScrollBarEnabled(false);

            // Cards are stacked vertically in index order 0 to 5. The ScrollView holds this single
            // child, which is what lets the list scroll.
            LinearLayout group = new LinearLayout(context);
            group.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            group.setOrientation(LinearLayout.VERTICAL);
            group.addView(function(0));
            group.addView(function(1));
            group.addView(function(2));
            group.addView(function(3));
            group.addView(function(4));
            group.addView(function(5));
            scrollView.addView(group);

        refresh.addView(scrollView);

        return refresh;
    }

    private View fake() {
        Space space = new Space(context);
        space.setId(FAKE);
        // Fixed height of 200 units, converted by toPx, reserving the space above the list.
        space.setLayoutParams(RelativeParams.get(LayoutParams.MATCH_PARENT, toPx(200)));
        return space;
    }

    private SpannableString getSpan(boolean invites, User user){

        // With invites true the label is followed by getUser_invites(); with false, by
        // getUser_purchased_invites(). Both label literals end in a colon, which the span below
        // relies on.
        String text = invites ? "\u062f\u0648\u0633\u062a\u0627\u0646 \u062f\u0639\u0648\u062a \u0634\u062f\u0647: " + user.getUser_invites() : "\u062f\u0639\u0648\u062a \u0647\u0627\u06cc \u0645\u0648\u062b\u0631: " + user.getUser_purchased_invites();
        SpannableString spannableString = new SpannableString(text);
        // The 12dip size covers index 0 through the colon inclusive, so only the label shrinks
        // while the count keeps the widget's size. For example, in "A: 7" indexOf(":") is 1, so
        // the span is 0 to 2 and covers "A:".
        spannableString.setSpan(new AbsoluteSizeSpan(12, true), 0, text.indexOf(":")+1, 0);
        return spannableString;

    }

    /**
     * Builds one 50-unit-high card whose colour, text, icon and click action depend on position. A
     * position outside 0 to 5 matches no case and yields a card with only the shared styling and
     * no action.
     */
    private View function(int position) {

        CardView cardView = new CardView(context);
        cardView.setCardElevation(tiny);
        cardView.setRadius(small);
        cardView.setLayoutParams(LinearParams.get(LayoutParams.MATCH_PARENT, toPx(50), new int[]{margin, medium, margin, tiny}));

        AppClickableText clickableText = new AppClickableText(context);
        clickableText.setLayoutParams(FrameParams.get(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        clickableText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        clickableText.setTextColor(Color.WHITE);
        // Passes the margins plus RelativeLayout's right-align and vertical-centre rules, so the
        // label sits at the right edge, centred in the card.
        clickableText.setRules(new int[]{medium, 0, medium, 0}, new long[]{RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.CENTER_VERTICAL});
        switch (position) {
            case 0:{
                cardView.setCardBackgroundColor(color(R.color.colorAccent));
                clickableText.setText("\u0631\u0648\u0632\u0647\u0627\u06cc \u067e\u0627\u06a9\u06cc \u062e\u0648\u062f \u0631\u0627 \u062b\u0628\u062a \u06a9\u0646\u06cc\u062f.");
                clickableText.setIcon(margin, R.drawable.ic_date);
                clickableText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        context.redirect(CounterActivity.class);
                    }
                });
                break;
            }
            case 1:{
                cardView.setCardBackgroundColor(color(R.color.colorPrimary));
                clickableText.setText("\u062c\u0644\u0633\u0627\u062a \u0630\u062e\u06cc\u0631\u0647 \u0634\u062f\u0647 \u0631\u0627 \u0645\u062f\u06cc\u0631\u06cc\u062a \u06a9\u0646\u06cc\u062f.");
                clickableText.setIcon(margin, R.drawable.ic_save);
                clickableText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        context.redirect(DownloadActivity.class);
                    }
                });
                break;
            }
            case 2:{
                cardView.setCardBackgroundColor(color(R.color.purple));
                clickableText.setText("\u067e\u0631\u0648\u0641\u0627\u06cc\u0644 \u0634\u062e\u0635\u06cc \u062e\u0648\u062f \u0631\u0627 \u0645\u062f\u06cc\u0631\u06cc\u062a \u0646\u0645\u0627\u06cc\u06cc\u062f.");
                clickableText.setIcon(margin, R.drawable.ic_account);
                clickableText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        context.redirect(ProfileActivity.class);
                    }
                });
                break;
            }
            case 3:{
                cardView.setCardBackgroundColor(color(R.color.green));
                clickableText.setText("\u0627\u067e\u0644\u06cc\u06a9\u06cc\u0634\u0646 \u0631\u0627 \u0628\u0647 \u062f\u0648\u0633\u062a\u0627\u0646 \u062e\u0648\u062f \u0645\u0639\u0631\u0641\u06cc \u06a9\u0646\u06cc\u062f.");
                clickableText.setIcon(margin, R.drawable.ic_share);
                clickableText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Unlike the other cards, this one opens a helper on the main view instead
                        // of redirecting.
                        context.mainView.showHelper();
                    }
                });
                break;
            }
            case 4:{
                cardView.setCardBackgroundColor(color(R.color.blue));
                clickableText.setText("\u062f\u0631\u0635\u062f \u067e\u06cc\u0634\u0631\u0641\u062a \u062e\u0648\u062f \u0631\u0627 \u062f\u0631 \u0647\u0631 \u062d\u0648\u0632\u0647 \u0645\u0634\u0627\u0647\u062f\u0647 \u06a9\u0646\u06cc\u062f.");
                clickableText.setIcon(margin, R.drawable.ic_stats);
                clickableText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cards 4 and 5 open the same activity and differ only in the type stored
                        // on the shared AppInstance, so it is set before the redirect.
                        AppInstance.getInstance().setType(DataListActivity.Type.STATS);
                        context.redirect(DataListActivity.class);
                    }
                });
                break;
            }
            case 5:{
                cardView.setCardBackgroundColor(color(R.color.orange));
                clickableText.setText("\u062a\u0627\u0631\u06cc\u062e\u0686\u0647 \u062a\u0631\u0627\u06a9\u0646\u0634 \u0647\u0627\u06cc \u0645\u0627\u0644\u06cc \u0631\u0627 \u0645\u0634\u0627\u0647\u062f\u0647 \u06a9\u0646\u06cc\u062f.");
                clickableText.setIcon(margin, R.drawable.ic_credit_card_black_24dp);
                clickableText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppInstance.getInstance().setType(DataListActivity.Type.TRANSACTIONS);
                        context.redirect(DataListActivity.class);
                    }
                });
                break;
            }
        }

        cardView.addView(clickableText);

        return cardView;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        refresh.setRefreshing(refreshing);
    }

    @Override
    public void reCheckUser() {
        super.reCheckUser();
        // With no user loaded, the header is left as it is.
        if (context.user != null){
            // Shows the "on" messages icon only when the unread count is above zero.
            context.mainView.messagesBtn.setImageResource(context.user.getUnreadMessages().intValue() > 0 ? R.mipmap.icon_messages_on : R.mipmap.icon_messages);
            context.mainView.drawerView.updateUser(4);
            // Both invite views are made visible here, before they receive their spans.
            context.mainView.invite_all.setVisibility(VISIBLE);
            context.mainView.invite_correct.setVisibility(VISIBLE);
            context.mainView.invite_all.setText(getSpan(true, context.user));
            context.mainView.invite_correct.setText(getSpan(false, context.user));
            context.mainView.title.setText(context.user.getUsername());
            // The phone number is preferred, and the email is used only when the phone is null.
            context.mainView.identity.setText(context.user.getPhone() != null ? context.user.getPhone() : context.user.getEmail());
            // The text has a label line, then the wallet amount formatted by context.formatPrice,
            // then a fixed suffix.
            String text = "\u0627\u0639\u062a\u0628\u0627\u0631 \u0645\u0646:\n" + context.formatPrice(context.user.getUser_wallet().intValue()) + " \u062a\u0648\u0645\u0627\u0646";
            SpannableString spannableString = new SpannableString(text);
            // The 17dip span runs from the newline up to the start of the suffix, enlarging the
            // formatted amount and the space after it while the label and suffix keep the default
            // size.
            spannableString.setSpan(new AbsoluteSizeSpan(17, true), text.indexOf("\n"), text.indexOf("\u062a\u0648\u0645\u0627\u0646"), 0);
            context.mainView.creditText.setText(spannableString);
            // Any Throwable from loading the avatar falls back to the default image, so a bad
            // avatar does not abort the rest of the header update.
            try{
                // A non-null avatar is loaded into the main view's image; a null one uses the
                // default avatar.
                if (context.user.getUser_avatar() != null)
                    context.loadImage(context.user.getUser_avatar(), context.mainView.imageView.getImage());
                else
                    context.mainView.imageView.setImage(R.mipmap.avatar_default);
            }catch (Throwable e){
                e.printStackTrace();
                context.mainView.imageView.setImage(R.mipmap.avatar_default);
            }
        }
    }

    private void sendRequest() {
        context.oracle().getUser(new ResultInterface() {
            @Override
            public void onBefore() {
                // Shows the spinner for both swipe-started and retried requests, since each passes
                // through this callback.
                setRefreshing(true);
            }

            @Override
            public void onResult(String json) {
                // The response is parsed with the shared GSON instance from BaseView into a User
                // wrapper whose payload is read with getData().
                User model = BaseView.GSON.fromJson(json, User.class);
                // The user is stored and the broadcast sent only when both the wrapper and its
                // data are present. An empty payload still reaches fetch() below.
                if (model != null && model.getData() != null) {
                    UserInstance.set(model.getData(), context);
                    // The pages and the header are filled from context.user, which the activity
                    // reloads on UPDATE_USER.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BaseActivity.UPDATE_USER));
                }
                fetch();
                // The spinner stays visible for 1000 ms after the result, even when parsing
                // yielded no data.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshing(false);
                    }
                }, 1000);
            }

            @Override
            public void onError(String msg) {
                // Errors and connection failures only hide the spinner; the stored user stays
                // unchanged.
                setRefreshing(false);
            }

            @Override
            public void onConnection() {
                setRefreshing(false);
            }

            @Override
            public void onRetry() {
                // A retry runs the whole request again, including onBefore, so the spinner
                // reappears.
                sendRequest();
            }

            @Override
            public void onPermit(int permitLevel) {

            }
        });
    }

}
