/*
 * Builds the main screen in code: a right-side drawer over a content area that holds a small
 * header, a bottom footer bar, a view pager of pages, a taller profile header and a search
 * overlay. The footer bar drives navigation through onSelect, which moves the pager to the item's
 * ordinal and picks which header is shown, while onPageSelected asks the newly selected page to
 * fetch. The adapter builds pages on demand and records them by position in map, and setRefreshing
 * and reCheckUser reach only the pages recorded there. Header buttons open other activities, the
 * drawer or the search bar, and onBackPressed closes the drawer, then the search bar, before
 * handing back to BaseView.
 */
package drarotro.view;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import drarotro.R;
import drarotro.activity.DataListActivity;
import drarotro.activity.DownloadActivity;
import drarotro.activity.MainActivity;
import drarotro.activity.MessageActivity;
import drarotro.activity.ProfileActivity;
import drarotro.activity.ShareActivity;
import drarotro.instance.AppInstance;
import drarotro.lib.BaseView;
import drarotro.lib.params.FrameParams;
import drarotro.lib.params.RelativeParams;
import drarotro.lib.params.ToolbarParams;
import drarotro.lib.ui.AppButton;
import drarotro.lib.ui.AppToolbar;
import drarotro.lib.ui.lock.AppLockPager;
import drarotro.lib.ui.text.AppText;
import drarotro.view.custom.AppAvatar;
import drarotro.view.custom.FooterBar;
import drarotro.view.custom.SearchLayout;
import drarotro.view.custom.dialog.ChargeDialog;
import drarotro.view.main.AboutView;
import drarotro.view.main.CategoryView;
import drarotro.view.main.HomeView;
import drarotro.view.main.MainPage;
import drarotro.view.main.ProfileView;

import java.util.HashMap;

/**
 * Serves as its own footer callback and page-change listener, so the pager position, the visible
 * header and the open overlays are all coordinated inside this one view.
 */
public class MainView extends BaseView<MainActivity> implements FooterBar.CallBack, ViewPager.OnPageChangeListener {

    private FooterBar bar;

    private SearchLayout searchLayout;

    private AppToolbar toolbar, toolbarBig;

    private AppLockPager pager;

    private DrawerLayout drawerLayout;

    public DrawerView drawerView;

    /**
     * View ids for the footer bar and the small header, so the pager and the search layout can be
     * anchored above or below them in the RelativeLayout.
     */
    private static final int HEADER = 548288,
            FOOTER = 541184;

    /**
     * Pages keyed by pager position; a key exists only once the adapter has built that page, and a
     * rebuilt page replaces the old entry.
     */
    private HashMap<Integer, MainPage> map = new HashMap<>();

    public AppText headerText, title, invite_all, invite_correct, identity, creditText;

    public AppButton messagesBtn;

    public AppAvatar imageView;

    /**
     * Computed after BaseView's constructor returns and before the constructor body runs, so the
     * avatar and the invite labels can use it while the views are being built.
     */
    private int size = toPx(90);

    //##################################################################################################################

    public MainView(MainActivity context) {
        super(context);
        setBackgroundResource(R.color.lite);
        addView(drawer());
        // bar is only assigned inside drawer() (through insider() and footer()), so this call must
        // stay after addView(drawer()).
        bar.select(FooterBar.FooterItem.MAIN);
    }

    //##################################################################################################################

    private View drawer() {
        drawerLayout = new DrawerLayout(context);
        drawerLayout.setLayoutParams(RelativeParams.get(-1, -1));
        // DrawerLayout treats its first child as the main content and later children as drawers,
        // so insider() must be added before drawerView().
        drawerLayout.addView(insider());
        drawerLayout.addView(drawerView());
        return drawerLayout;
    }

    //##################################################################################################################

    private View drawerView() {

        // The drawer takes two thirds of dimen[0], capped at toPx(250); for example dimen[0] = 900
        // gives 600, and if toPx(250) is 500 the width becomes 500.
        int _size = (int)(((dimen[0] * 2f) / 3f));
        if(_size > toPx(250))
            _size = toPx(250);

        drawerView = new DrawerView(context);
        DrawerLayout.LayoutParams param = new DrawerLayout.LayoutParams(_size, ViewGroup.LayoutParams.MATCH_PARENT);
        // Right gravity makes this the right-hand drawer, which matches the Gravity.RIGHT used by
        // openDrawer in appButton and by isDrawerOpen and closeDrawer in onBackPressed.
        param.gravity = Gravity.RIGHT;
        drawerView.setLayoutParams(param);
        return drawerView;
    }

    //##################################################################################################################

    private View insider() {
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if(isMaterial)
            layout.addView(statusBar());
        // Children added later are drawn above earlier ones, so the profile header covers the
        // pager and the search layout, added last, covers everything.
        layout.addView(footer());
        layout.addView(header());
        layout.addView(pager());
        layout.addView(bigHeader());
        layout.addView(searchLayout());
        return layout;
    }

    //##################################################################################################################

    private View title() {
        title = new AppText(context);
        // The bottom margin leaves room for the identity line under the name.
        title.setLayoutParams(FrameParams.get(-1, toolbar_size, new int[]{ 0, 0, 0, medium }, Gravity.BOTTOM));
        title.setSingleLine();
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        title.setShadowLayer(line, line, line, Color.GRAY);
        return title;
    }

    //##################################################################################################################

    /**
     * The phone or email line under the name. It is filled by ProfileView.reCheckUser.
     */
    private View identity() {
        identity = new AppText(context);
        identity.setLayoutParams(FrameParams.get(-1, -2, new int[]{ 0, 0, 0, small }, Gravity.BOTTOM));
        identity.setSingleLine();
        identity.setTextColor(Color.WHITE);
        identity.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        identity.setShadowLayer(line, line, line, Color.GRAY);
        return identity;
    }

    //##################################################################################################################

    /**
     * The wallet text at the top centre, between the button pairs. It is filled by
     * ProfileView.reCheckUser, and a tap on it opens the wallet top-up.
     */
    private View credit() {
        creditText = new AppText(context);
        creditText.setLayoutParams(FrameParams.get(-2, toolbar_size, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        creditText.setTextColor(Color.WHITE);
        creditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        creditText.setMaxLines(2);
        creditText.setShadowLayer(line, line, line, Color.GRAY);
        creditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ChargeDialog(context).show();
            }
        });
        return creditText;
    }

    //##################################################################################################################

    private View image() {
        imageView = new AppAvatar(context);
        if(isMaterial)
            imageView.setElevation(5);
        // The avatar is centred in the big header, and the invite labels are sized from the same
        // size so that they fill the space on either side of it.
        imageView.setLayoutParams(FrameParams.get(size, size, Gravity.CENTER));
        imageView.setImage(R.color.white);
        imageView.setEditable(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar and the name are edited on the profile screen.
                context.redirect(ProfileActivity.class);
            }
        });
        return imageView;
    }

    //##################################################################################################################

    private View button(int gravity) {

        AppButton button = new AppButton(context);

        // Cases 1 and 16 are plain keys for the edit and share buttons, which pin their own
        // gravity, while the Gravity.RIGHT and Gravity.LEFT cases reuse the argument in their
        // layout gravity.
        switch (gravity) {
            case 1:
                // The left margin of toolbar_size - medium - small puts this button just inside
                // the logout button in the left corner; if toolbar_size were 56, medium 16 and
                // small 8, it would start 32 pixels from the edge, so the two overlap slightly.
                button.setLayoutParams(FrameParams.get(toolbar_size, toolbar_size, new int[]{ (toolbar_size - medium - small), 0, 0, 0 }, Gravity.TOP | Gravity.LEFT));
                button.setImageResource(R.drawable.ic_edit);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.redirect(ProfileActivity.class);
                    }
                });
                break;

            case Gravity.RIGHT:
                button.setLayoutParams(FrameParams.get(toolbar_size, toolbar_size, Gravity.TOP | gravity));
                button.setImageResource(R.mipmap.icon_messages);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.redirect(MessageActivity.class);
                    }
                });
                // Kept in a public field so that code outside this view can reach the messages
                // button.
                messagesBtn = button;
                break;

            case Gravity.LEFT:
                button.setLayoutParams(FrameParams.get(toolbar_size, toolbar_size, Gravity.TOP | gravity));
                button.setImageResource(R.drawable.ic_logout);
                // Turns the logout icon through 180 degrees so that it points the other way.
                button.setRotation(180);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showExit();
                    }
                });
                break;

            case 16:
                // Mirrors case 1 on the right side: the same toolbar_size - medium - small offset,
                // measured from the messages button in the right corner.
                button.setLayoutParams(FrameParams.get(toolbar_size, toolbar_size, new int[]{ 0, 0, (toolbar_size - medium - small), 0 }, Gravity.TOP | Gravity.RIGHT));
                button.setImageResource(R.drawable.ic_share);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showHelper();
                    }
                });
                break;
        }

        return button;
    }

    //##################################################################################################################

    private View footer() {

        bar = new FooterBar(context, this);
        // The pager and the search layout refer to this id to stay above the footer.
        bar.setId(FOOTER);

        if (context.isMaterial)
            bar.setElevation(30);

        bar.setLayoutParams(RelativeParams.get(-1, context.toolbar_size,
                new long[] { RelativeLayout.ALIGN_PARENT_BOTTOM }));

        return bar;
    }

    //##################################################################################################################

    private View pager() {

        pager = new AppLockPager(context);
        pager.setLayoutParams(RelativeParams.get(-1, -1, new long[] { RelativeLayout.ABOVE, FOOTER, RelativeLayout.BELOW, HEADER }));
        // Keeps up to five pages on each side of the current one attached, so pages built by
        // createView are not destroyed as long as the adapter has no more than six.
        pager.setOffscreenPageLimit(5);
        pager.addOnPageChangeListener(this);

        pager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                // The page count comes from FooterBar.LIST, so every footer entry needs a matching
                // branch in createView and getPageTitle.
                return FooterBar.LIST.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the page view itself as the key object, so a page
                // belongs to a key only when the two are the same instance.
                return object == view;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = createView(position);
                // Inserted at child index 0 of the pager.
                container.addView(view, 0);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View)object);
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                // These titles must follow the same position order as createView: 3 is HomeView, 2
                // is CategoryView, 1 is ProfileView, and anything else is AboutView. onSelect
                // shows the title for item.ordinal(), so the order of FooterBar.FooterItem must
                // match too.
                String title;
                switch (position) {
                    case 3:
                        title = "   مس به طلا   ";
                        break;
                    case 2:
                        title = "   دسته بندی ها   ";
                        break;
                    case 1:
                        title = "   حساب کاربری   ";
                        break;
                    default:
                        title = "   درباره مس به طلا   ";
                        break;
                }
                return title;
            }
        });

        return pager;
    }

    //##################################################################################################################

    private View createView(int pos) {

        MainPage view;

        switch (pos) {
            case 3:
                view = new HomeView(context);
                break;

            case 2:
                view = new CategoryView(context);
                break;

            case 1:
                view = new ProfileView(context);
                break;

            default:
                view = new AboutView(context);
                break;
        }

        // Every page fills the pager.
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        // Being clickable, a page consumes touches that land on its empty areas rather than
        // letting them fall through to views behind it.
        view.setClickable(true);
        // Recording the page here is what lets onPageSelected, setRefreshing and reCheckUser reach
        // it later.
        map.put(pos, view);
        return view;
    }

    //##################################################################################################################

    private View statusBar() {
        View view = new View(context);
        // header() and bigHeader() both refer to this id in a BELOW rule, placing them under the
        // status bar strip.
        view.setId(45334353);
        if(isMaterial)
            view.setElevation(8);
        view.setBackgroundResource(R.drawable.gradient);
        // As tall as the system status bar, filled with the same gradient as the headers.
        view.setLayoutParams(RelativeParams.get(-1, context.getStatusBarSize()));
        return view;
    }

    //##################################################################################################################

    private View bigHeader() {

        toolbarBig = new AppToolbar(context);
        // A toPx(200) tall header placed under the status bar strip, which covers the top of the
        // pager while it is visible.
        toolbarBig.setLayoutParams(RelativeParams.get(-1, toPx(200), new long[] { RelativeLayout.BELOW, 45334353 }));
        toolbarBig.setBackgroundResource(R.drawable.gradient);

        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(ToolbarParams.get(-1, -1));

        // The messages and logout buttons take the two top corners, the edit and share buttons sit
        // just inside them, and the avatar, labels and texts come later so that they are drawn
        // above the buttons.
        layout.addView(button(Gravity.RIGHT));
        layout.addView(button(Gravity.LEFT));
        layout.addView(button(1));
        layout.addView(button(16));
        layout.addView(image());
        layout.addView(invite(Gravity.RIGHT));
        layout.addView(invite(Gravity.LEFT));
        layout.addView(title());
        layout.addView(identity());
        layout.addView(credit());

        toolbarBig.addView(layout);
        // Kept hidden until onSelect receives PROFILE.
        toolbarBig.setVisibility(View.GONE);

        return toolbarBig;
    }

    //##################################################################################################################

    private View invite(int gravity) {
        AppText view = new AppText(context);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        view.setGravity(Gravity.CENTER);
        // Each label is half of dimen[0] minus half the avatar, so one label fills each side of
        // the centred avatar; for example dimen[0] = 1080 and size = 270 give 540 - 135 = 405.
        view.setLayoutParams(FrameParams.get((int)(((dimen[0] / 2f) - (((float)size) * 1f / 2f))), -2, Gravity.CENTER_VERTICAL | gravity));
        view.setMaxLines(2);
        view.setEllipsize(TextUtils.TruncateAt.END);

        // The right label goes into invite_all and any other gravity into invite_correct.
        if(gravity == Gravity.RIGHT)
            invite_all = view;
        else
            invite_correct = view;

        // INVISIBLE, unlike GONE, keeps the label's space in the layout while it has nothing to
        // show.
        view.setVisibility(View.INVISIBLE);
        return view;
    }

    //##################################################################################################################

    private View header() {

        toolbar = new AppToolbar(context);
        // The pager refers to this id to stay below the header.
        toolbar.setId(HEADER);
        toolbar.setLayoutParams(RelativeParams.get(-1, toolbar_size, new long[] { RelativeLayout.BELOW, 45334353 }));
        toolbar.setBackgroundResource(R.drawable.gradient);

        toolbar.addView(buttons());

        return toolbar;
    }

    //##################################################################################################################

    private View buttons() {

        FrameLayout layout = new FrameLayout(context);
        // Holds the four header icons plus the title text, laid across the width of the toolbar.
        layout.setLayoutParams(ToolbarParams.get(-1, -2, Gravity.LEFT | Gravity.CENTER_VERTICAL));

        layout.addView(appButton(0));
        layout.addView(appButton(1));
        layout.addView(appButton(2));
        layout.addView(appButton(3));
        layout.addView(appTitle());

        return layout;
    }

    //##################################################################################################################

    private View appTitle() {
        headerText = new AppText(context);
        headerText.setTextColor(Color.WHITE);
        headerText.setEllipsize(TextUtils.TruncateAt.END);
        // The right margin of toolbar_size - margin keeps the title clear of the menu button in
        // the right corner.
        headerText.setLayoutParams(FrameParams.get(-2, -2,
                new int[] { 0, 0, toolbar_size - margin, 0 }, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        headerText.setShadowLayer(line, line, line, Color.GRAY);
        headerText.setMaxLines(1);
        // Starting text only; onSelect replaces it with the page title whenever the small header
        // is shown.
        headerText.setText("مس به طلا");
        return headerText;
    }

    //##################################################################################################################

    private View appButton(int index) {

        AppButton view = new AppButton(context);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // index is captured from the enclosing call, so each listener runs only the action
                // for its own button.
                switch (index) {
                    case 0:
                        searchLayout.toggleSearchBar();
                        break;
                    case 1: {
                        // The list type is stored on the shared AppInstance before redirecting to
                        // the list screen.
                        AppInstance.getInstance().setType(DataListActivity.Type.FAVORITE);
                        context.redirect(DataListActivity.class);
                        break;
                    }
                    case 2:
                        // With no saved downloads, DownloadActivity shows a toast and closes.
                        context.redirect(DownloadActivity.class);
                        break;
                    case 3:
                        // Opens the right-hand drawer built in drawerView().
                        drawerLayout.openDrawer(Gravity.RIGHT);
                        break;
                }
            }
        });

        switch (index) {
            case 0:
                view.setScale(0.95f);
                view.setImageResource(R.mipmap.icon_search);
                // The search icon sits in the far left corner with no offset, while the menu icon
                // at index 3 takes the far right corner.
                view.setLayoutParams(FrameParams.get(toolbar_size, toolbar_size, new int[]{ 0, 0, 0, 0 }, Gravity.LEFT | Gravity.CENTER_VERTICAL));
                break;
            case 1:
                view.setScale(1.2f);
                view.setImageResource(R.drawable.ic_favorite);
                // Favorite and download are offset from the left so they follow the search icon
                // and overlap it a little; if toolbar_size were 56, medium 16 and small 8,
                // favorite would start at 40 and download at 56 + 56 - 16 - 8 = 88.
                view.setLayoutParams(FrameParams.get(toolbar_size, toolbar_size, new int[]{ (toolbar_size - medium), 0, 0, 0 }, Gravity.LEFT | Gravity.CENTER_VERTICAL));
                break;
            case 2:
                view.setImageResource(R.drawable.ic_download);
                view.setLayoutParams(FrameParams.get(toolbar_size, toolbar_size, new int[]{ (toolbar_size + toolbar_size - medium - small), 0, 0, 0 }, Gravity.LEFT | Gravity.CENTER_VERTICAL));
                break;
            case 3:
                view.setImageResource(R.drawable.ic_menu);
                view.setLayoutParams(FrameParams.get(toolbar_size, toolbar_size, new int[]{ 0, 0, 0, 0 }, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
                break;
        }

        return view;
    }

    //##################################################################################################################

    private View searchLayout() {
        searchLayout = new SearchLayout(context);
        // The overlay reaches down to the footer, and when isMaterial is set its top margin equals
        // the status bar height so it leaves the status bar strip uncovered.
        searchLayout.setLayoutParams(RelativeParams.get(-1, -1,
                new int[] { 0, (isMaterial ? context.getStatusBarSize() : 0), 0, 0 }, new long[] { RelativeLayout.ABOVE, FOOTER }));
        return searchLayout;
    }

    //##################################################################################################################

    @Override
    public boolean onBackPressed() {
        // Back closes the open drawer first, then an open search bar; only when neither is open
        // does it go to BaseView, and true is returned whenever this view handled it.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.RIGHT))
            drawerLayout.closeDrawer(Gravity.RIGHT);
        else if (searchLayout != null && searchLayout.isSearchEnabled())
            searchLayout.toggleSearchBar();
        else
            return super.onBackPressed();
        return true;
    }

    //##################################################################################################################

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only a page the adapter has already built is asked to fetch; an unbuilt position is
        // skipped.
        if(map.containsKey(position))
            map.get(position).fetch();

        // Positions 0 and 1 are the About and profile pages in createView, and moving to either
        // closes an open search bar.
        if((position == 0 || position == 1) && searchLayout != null && searchLayout.isSearchEnabled())
            searchLayout.toggleSearchBar();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onSelect(FooterBar.FooterItem item) {
        // The pager index equals the footer item's ordinal, so the order of FooterBar.FooterItem
        // must match the positions in createView.
        pager.setCurrentItem(item.ordinal());
        // ABOUT hides both headers, PROFILE shows only the big header, and every other item shows
        // the small header with that page's title.
        if(item == FooterBar.FooterItem.ABOUT) {
            toolbar.setVisibility(View.GONE);
            toolbarBig.setVisibility(View.GONE);
        }
        else if(item == FooterBar.FooterItem.PROFILE) {
            toolbar.setVisibility(View.GONE);
            toolbarBig.setVisibility(View.VISIBLE);
        } else {
            headerText.setText(pager.getAdapter().getPageTitle(item.ordinal()));
            toolbar.setVisibility(View.VISIBLE);
            toolbarBig.setVisibility(View.GONE);
        }
    }

    //##################################################################################################################

    public void setRefreshing(boolean flag) {
        // Only positions 3 and 2 (HomeView and CategoryView in createView) receive the refreshing
        // flag, and only when they have been built.
        if(map.containsKey(3) && map.get(3) != null)
            map.get(3).setRefreshing(flag);
        if(map.containsKey(2) && map.get(2) != null)
            map.get(2).setRefreshing(flag);
    }

    //##################################################################################################################

    /**
     * Passes the current context.user on to the drawer and to every page built so far. The profile
     * page fills the big header (title, identity, creditText, invite labels, avatar) from it.
     */
    @Override
    public void reCheckUser() {
        // BaseView's own update runs first, then the drawer, then each page built so far; pages
        // built later receive no call from here.
        super.reCheckUser();
        drawerView.reCheckUser();
        for(MainPage page : map.values())
            page.reCheckUser();
    }

    //##################################################################################################################

    /**
     * Opens the invite screen. The drawer's share item, the profile page's invite card and the
     * share button in the profile header all come here.
     */
    public void showHelper() {
        context.redirect(ShareActivity.class);
    }

    //##################################################################################################################

    public void showExit() {
        // Asks for confirmation first; context.logout() runs only from the listener passed with
        // the confirming button's label.
        context.showAlertMessage("آیا از حساب کاربری خود خارج میشوید؟", "بله", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                context.logout();
            }
        });
    }

    //##################################################################################################################
}
