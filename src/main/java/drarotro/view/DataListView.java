/*
 * Builds a list screen whose toolbar title, row adaptor, empty-state message and optional
 * transaction filter all depend on the activity's type. The constructor creates one shared row
 * list and its adaptor, then adds, in order, a status-bar spacer (material only), the toolbar, the
 * filter (transactions only), a swipe-refresh RecyclerView and a centred empty-state holder,
 * positioned with relative rules chained by fixed view ids. The filter and the bottom-of-list
 * scroll listener change the activity's page and paymentType fields and call its sendRequest.
 * fetch takes a JSON response string, parses it by type, replaces or extends the rows and shows
 * the holder when nothing is left.
 */
package drarotro.view;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import drarotro.R;
import drarotro.activity.DataListActivity;
import drarotro.adaptor.ItemAdaptor;
import drarotro.adaptor.SpinnerAdaptor;
import drarotro.lib.BaseView;
import drarotro.lib.params.RelativeParams;
import drarotro.lib.ui.AppHolder;
import drarotro.lib.ui.AppSwipeRefresh;
import drarotro.lib.ui.AppToolbar;
import drarotro.model.Comment;
import drarotro.model.Content;
import drarotro.model.Payment;
import drarotro.model.User;
import drarotro.model.UserList;

public class DataListView extends BaseView<DataListActivity> {

    /**
     * Toolbar view id; the filter, or otherwise the refresh container, is placed BELOW it.
     */
    private static final int HEADER = 491848;

    /**
     * The adaptor holds this same list, and fetch edits it in place before notifying, so it must
     * not be reassigned once the adaptor exists.
     */
    private ArrayList<Object> list;
    private ItemAdaptor adaptor;
    /**
     * Set only inside holder(), which the constructor calls; fetch relies on it being non-null.
     */
    private AppHolder holder;
    /**
     * Null until container() runs, which is why setRefreshing checks it.
     */
    private AppSwipeRefresh refresh;

    public DataListView(DataListActivity context) {
        super(context);

        list = new ArrayList<>();

        // the second argument selects the item layout used by the adaptor
        switch (context.type) {
            case TRANSACTIONS:
                adaptor = new ItemAdaptor(context, 8, list);
                break;
            case CONTENTS:
            case FAVORITE:
            case RECENT:
            case PACKS:
                adaptor = new ItemAdaptor(context, 7, list);
                break;
            case REFER:
                adaptor = new ItemAdaptor(context, 10, list);
                break;
            case SUMMARIES:
                adaptor = new ItemAdaptor(context, 0, list);
                break;
            case STATS:
                adaptor = new ItemAdaptor(context, 9, list);
                break;
        }
        list.clear();

        setBackgroundResource(R.color.white);

        if (isMaterial)
            addView(statusBar());

        addView(header());

        // When the filter is present, container() anchors the list below the filter's id instead
        // of the toolbar's.
        if (context.type == DataListActivity.Type.TRANSACTIONS)
            addView(filter());

        addView(container());
        // Added last so the holder sits above the list; the rules place it centred in the parent.
        addView(holder());
    }

    private View holder() {

        // Every type not named here, the content-style types, shares the default message.
        switch (context.type) {
            case TRANSACTIONS:
                holder = new AppHolder(context, "تراکنشی ثبت نشده است");
                break;
            case REFER:
                holder = new AppHolder(context, "کاربری ثبت نشده است");
                break;
            default:
                holder = new AppHolder(context, "متاسفانه محتوایی پیدا نشد");
                break;
        }

        holder.setLayoutParams(RelativeParams.get(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                new long[]{RelativeLayout.CENTER_IN_PARENT}
        ));

        return holder;
    }

    private View statusBar() {
        View v = new View(context);
        // Fixed id that header() names in its BELOW rule.
        v.setId(45334353);

        if (isMaterial)
            v.setElevation(8.0F);

        v.setBackgroundResource(R.drawable.gradient);
        // Height comes from the activity's reported status bar size.
        v.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, context.getStatusBarSize()));

        return v;
    }

    private View header() {
        AppToolbar header = new AppToolbar(context);
        header.setId(HEADER);

        header.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, toolbar_size,
                new long[]{RelativeLayout.BELOW, 45334353L}));
        header.setBackgroundResource(R.drawable.gradient);
        header.setBackButton(21).setRotation(180);

        switch (context.type) {
            case TRANSACTIONS:
                header.setText("تراکنش‌های مالی", 17);
                break;
            case CONTENTS:
                // For CONTENTS the title is read from the activity's content object, so that must
                // be set before this view is built.
                header.setText(context.content.getContent_title(), 17);
                break;
            case REFER:
                header.setText("لیست دعوت شدگان من", 17);
                break;
            case SUMMARIES:
                header.setText("تجربه‌های منتخب کاربران", 17);
                break;
            case STATS:
                header.setText("روند پیشرفت من", 17);
                break;
            case FAVORITE:
                header.setText("مورد علاقه‌های من", 17);
                break;
            case RECENT:
                header.setText("جدیدترین محتوا", 17);
                break;
            case PACKS:
                header.setText("دوره‌های آموزشی مس به طلا", 17);
                break;
        }

        return header;
    }

    private View filter() {
        String[] items = {
                "افزایش اعتبار",
                "خرید محتوای آموزشی",
                "پورسانت خرید توسط دعوت شده",
                "پورسانت خرید توسط دعوت شده(بلاک شده)",
                "هدیه نصب دعوت شده",
                "هدیه اولین خرید دعوت شده",
                "حمایت از دوره",
                "همه تراکنش ها"
        };

        AppCompatSpinner filter = new AppCompatSpinner(context);
        // Fixed id that container() names in its BELOW rule for transactions.
        filter.setId(456548411);
        filter.setBackgroundColor(Color.WHITE);

        if (isMaterial) filter.setElevation(small);
        filter.setLayoutParams(RelativeParams.get(
                ViewGroup.LayoutParams.MATCH_PARENT,
                toPx(40),
                new int[]{0, 0, 0, 0},
                new long[]{RelativeLayout.BELOW, HEADER}
        ));

        filter.setAdapter(new SpinnerAdaptor(context, items));
        filter.setPadding(0, 0, 0, 0);
        // Starts on index 7, the last entry, which the listener turns into a null paymentType.
        filter.setSelection(7);
        filter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 6 are passed through unchanged as paymentType, e.g. picking index
                // 2 sets it to 2; index 7 or any other position clears it.
                switch (position) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        context.paymentType = position;
                        break;
                    default:
                        context.paymentType = null;
                        break;
                }

                // Resetting the page to 0 makes fetch clear the old rows before adding the newly
                // filtered ones, instead of appending them.
                context.page = 0;
                context.sendRequest();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return filter;
    }

    private View container() {
        refresh = new AppSwipeRefresh(context);
        // Transactions anchor below the filter spinner; every other type anchors below the
        // toolbar.
        if (context.type == DataListActivity.Type.TRANSACTIONS)
            refresh.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                    new long[]{RelativeLayout.BELOW, 456548411L}));
        else
            refresh.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                    new long[]{RelativeLayout.BELOW, HEADER}));

        RecyclerView container = new RecyclerView(context);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayoutManager linear = new LinearLayoutManager(context);
        container.setLayoutManager(linear);
        container.setHasFixedSize(true);
        container.setAdapter(adaptor);

        // STATS gets no paging listener, so it shows only what fetch receives for the current
        // page.
        if (context.type != DataListActivity.Type.STATS)
            container.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                    super.onScrollStateChanged(recyclerView, state);

                    // load the next page when the list is scrolled to the bottom
                    if (!recyclerView.canScrollVertically(1))
                        if (!refresh.isRefreshing())
                            if (list.size() > 0) {
                                // Requires the spinner to be idle and at least one row present;
                                // e.g. at page 2 with rows shown, reaching the bottom requests
                                // page 3.
                                context.page++;
                                context.sendRequest();
                            }
                }
            });


        refresh.addView(container);
        return refresh;
    }

    @Override
    public void setRefreshing(boolean b) {
        // Calls can arrive before container() has created the refresh view; they are ignored then.
        if (refresh == null) return;
        refresh.setRefreshing(b);
    }

    /**
     * Parses result as the model type matching the activity's type, adds its data array to the
     * shared list, notifies the adaptor, then toggles the empty-state holder.
     */
    public void fetch(String result) {

        // Page 0 means a fresh load or a new filter, so earlier rows are dropped; later pages
        // append.
        if (context.page == 0)
            list.clear();

        switch (context.type) {
            case REFER:
                User[] users = GSON.fromJson(result, UserList.class).getData();
                Collections.addAll(list, users);
                break;
            case CONTENTS:
            case FAVORITE:
            case RECENT:
            case PACKS:
                Content[] packs = GSON.fromJson(result, Content.class).getData();

                // The activity's packages are prepended only while the list is empty, so on a
                // fresh load they appear once, ahead of the parsed content.
                if (list.size() == 0)
                    if (context.packages != null)
                        if (context.packages.length > 0)
                            list.addAll(Arrays.asList(context.packages));

                Collections.addAll(list, packs);
                break;
            case TRANSACTIONS:
                Payment[] payments = GSON.fromJson(result, Payment.class).getData();
                Collections.addAll(list, payments);
                break;
            case SUMMARIES:
                Comment[] comments = GSON.fromJson(result, Comment.class).getData();
                Collections.addAll(list, comments);
                break;
            case STATS:
                Content[] pack2s = GSON.fromJson(result, Content.class).getData();

                // Keeps only entries whose total and progress are both non-null and whose total is
                // positive; an entry with total 0 is dropped.
                for (Content stats : pack2s)
                    if (stats.getTotal() != null)
                        if (stats.getProgress() != null)
                            if (stats.getTotal() > 0)
                                list.add(stats);
                break;
        }

        // Refreshes every row, since rows may have been cleared as well as added.
        adaptor.notifyDataSetChanged();

        // For CONTENTS the holder's visibility is never changed here, even when the list is empty.
        if (context.type == DataListActivity.Type.CONTENTS) return;

        // An empty list after parsing, e.g. page 0 returning no rows, shows the type-specific
        // message; any row hides it.
        if (list.size() == 0)
            holder.setVisibility(View.VISIBLE);
        else
            holder.setVisibility(View.GONE);
    }
}
