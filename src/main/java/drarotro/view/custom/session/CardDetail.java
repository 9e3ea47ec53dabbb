/*
 * Builds the main card of a session screen. From top to bottom it holds a title row with the
 * duration, the parent's title, a view count, an expandable description, a hidden downloader and
 * two side-by-side action buttons. card() creates every view in the constructor and keeps
 * references in fields. fetch then copies values from context.session and calls fetchMedia, which
 * decides which buttons to show. The tap-to-expand behavior of the description is set up once, on
 * the first fetch after context.isFetched is true, and it toggles the expanded flag held on
 * context.sessionView. Download results come back through fetchMedia, and release passes teardown
 * on to the downloader.
 */
package drarotro.view.custom.session;

import android.animation.Animator;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import drarotro.R;
import drarotro.activity.SessionActivity;
import drarotro.lib.BaseActivity;
import drarotro.lib.BaseView;
import drarotro.lib.oracle.interfaces.ResultClass;
import drarotro.lib.params.FrameParams;
import drarotro.lib.params.LinearParams;
import drarotro.lib.params.RelativeParams;
import drarotro.lib.ui.text.AppClickableText;
import drarotro.lib.ui.text.AppText;
import drarotro.view.custom.dialog.CommentDialog;

public class CardDetail extends BaseView<SessionActivity> {
    /**
     * Both buttons are assigned inside function and start GONE; only fetchMedia makes them
     * visible.
     */
    private FrameLayout summaryBtn;
    private FrameLayout downloadBtn;
    /**
     * Created in downloader(). The offline-save button calls start on it, and release forwards to
     * it.
     */
    private Downloader downloader;
    private AppText description;
    private AppText title;
    private AppText views;
    private AppText detail;
    private AppClickableText time;
    /**
     * Toggle under the description; it is shown only when the text lays out to more than six
     * lines.
     */
    private AppClickableText more;

    public CardDetail(SessionActivity context) {
        super(context);
        addView(card());
    }

    private View card() {
        CardView card = new CardView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        params.setMargins(medium, medium, medium, small);
        card.setLayoutParams(params);
        card.setRadius(context.small);
        card.setCardElevation(context.tiny);
        card.setCardBackgroundColor(Color.WHITE);

        LinearLayout linear = new LinearLayout(context);
        linear.setLayoutParams(FrameParams.get(-1, -2));
        linear.setOrientation(LinearLayout.VERTICAL);
        linear.addView(detail());
        linear.addView(aboutView(true));
        linear.addView(aboutView(false));
        linear.addView(description());
        linear.addView(downloader());
        linear.addView(functions());
        card.addView(linear);

        return card;
    }

    /**
     * توابع عمومی کاربر
     */
    private View functions() {
        LinearLayout functions = new LinearLayout(context);
        functions.setOrientation(LinearLayout.HORIZONTAL);
        functions.setLayoutParams(LinearParams.get(LayoutParams.MATCH_PARENT, -2));

        functions.addView(function(true));
        functions.addView(function(false));
        return functions;
    }

    /**
     * ابزار دانلود
     */
    private View downloader() {
        // When the download reports a result, the server records the download and the media section
        // is refreshed so the offline button disappears once the file exists.
        downloader = new Downloader(context, new ResultClass() {
            @Override
            public void onResult(String result) {
                super.onResult(result);
                context.setState(SessionActivity.StateType.DOWNLOAD);
                context.sessionView.fetchMedia();
            }
        });

        downloader.setLayoutParams(LinearParams.get(-1, -2, new int[]{0, 0, 0, medium}));
        // The downloader view itself starts GONE.
        downloader.setVisibility(GONE);
        return downloader;
    }

    /**
     * توابع عمومی کاربر
     */
    private View function(final boolean isSummary) {
        FrameLayout button = new FrameLayout(context);
        // A width of 0 with weight 1 splits the row evenly between the two buttons, or gives the
        // whole row to one when the other is GONE.
        button.setLayoutParams(LinearParams.get(0, context.toPx(40f), 1f));
        AppText text = new AppText(context);
        text.setLayoutParams(FrameParams.get(-1, -1));
        text.setTypeface(context.getTypeface(), Typeface.BOLD);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
        text.setBackgroundResource(context.getBackground());
        text.setPadding(0, 0, 0, 0);
        text.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The summary button opens a CommentDialog for the session. The other
                        // button starts the downloader, which fetchMedia gave the session content
                        // before making that button visible.
                        if(isSummary)
                            new CommentDialog(context, context.session, true).show();
                        else downloader.start();
                    }
                }
        );

        if (isSummary) {
            text.setText("ارسال تجربه");
            button.setBackgroundResource(R.color.green);
            summaryBtn = button;
        } else {
            text.setText("ذخیره آفلاین");
            button.setBackgroundResource(R.color.blue);
            downloadBtn = button;
        }
        button.addView(text);
        button.setVisibility(GONE);
        return button;
    }

    /**
     * قسمت توضیحات
     */
    private View description() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(LinearParams.get(-1, -2, new int[]{0, small, 0, 0}));

        description = new AppText(context);
        description.setLayoutParams(LinearParams.get(-1, -2, new int[]{medium, medium, medium, medium}));
        description.setTextColor(Color.DKGRAY);
        description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
        description.setGravity(Gravity.RIGHT);
        description.setEllipsize(TextUtils.TruncateAt.END);
        // The line limit starts effectively unlimited, so the first layout after fetch sets the
        // text measures the full line count. The posted runnable then clamps it to six.
        description.setMaxLines(1000);

        more = new AppClickableText(context, true);
        more.setLayoutParams(LinearParams.get(toPx(120f), toPx(32f), new int[]{medium, 0, 0, medium}, Gravity.LEFT));
        more.setMaxLine(1);
        more.setIcon(margin, R.drawable.ic_arrow_up_white);
        // A rotation of 180 marks the collapsed state and 0 the expanded one, matching the toggle
        // in fetch.
        more.setRotationIcon(180);
        more.setTextColor(context.color(R.color.green));
        more.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
        more.setBackgroundResource(R.drawable.button_accent_outline);
        // Hidden until the posted check in fetch finds more than six lines.
        more.setVisibility(GONE);
        more.setScaleX(0.9f);
        more.setScaleY(0.9f);
        more.setText("مشاهده بیشتر");

        layout.addView(description);
        layout.addView(more);
        return layout;
    }

    /**
     * قسمت اطلاعات موضوع
     */
    private View aboutView(boolean isDetail) {
        AppText view = new AppText(context);
        view.setLayoutParams(LinearParams.get(-1, -2, new int[]{context.medium, 0, context.medium, 0},
                Gravity.CENTER_VERTICAL));
        view.setSingleLine();
        view.setGravity(Gravity.RIGHT);
        // true builds the parent-title line (detail) and false builds the view-count line (views);
        // both are single-line and right-aligned.
        if (isDetail) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
            view.setTextColor(Color.DKGRAY);
            detail = view;
        } else {
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
            view.setTextColor(Color.GRAY);
            views = view;
        }

        return view;
    }

    /**
     * قسمت عنوان، زمان
     */
    private View detail() {
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(LinearParams.get(-1, -2, new int[]{medium, medium, medium, small}));
        layout.addView(aboutTitle());
        layout.addView(aboutTime());
        return layout;
    }

    /**
     * نام و عنوان اصلی
     */
    private View aboutTitle() {
        title = new AppText(context);
        // The 1666600 entry matches the id that aboutTime gives the time view, so the title's
        // placement rule refers to that view.
        title.setLayoutParams(RelativeParams.get(-1, LayoutParams.WRAP_CONTENT, new int[]{margin, 0, 0, 0}, new long[]{
                RelativeLayout.RIGHT_OF,
                1666600L,
                RelativeLayout.ALIGN_PARENT_TOP
        }));
        title.setId(65403686);
        title.setTextColor(Color.BLACK);
        title.setMaxLines(5);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        title.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        return title;
    }

    /**
     * زمان برگزاری مدیا
     */
    private View aboutTime() {
        time = new AppClickableText(context, true);
        time.setLayoutParams(RelativeParams.get(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{0, tiny, 0, 0}, new long[]{
                RelativeLayout.ALIGN_PARENT_LEFT,
                RelativeLayout.ALIGN_PARENT_TOP
        }));
        time.setId(1666600);
        time.setIcon(context.medium + context.small, R.mipmap.icon_time);
        time.setTextColor(Color.DKGRAY);
        time.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
        time.setMaxLine(1);
        return time;
    }

    /**
     * نمایش وضعیت دانلود مدیا
     */
    public void fetchMedia() {
        // Both buttons are hidden first, so each call starts fresh and only the checks below can
        // show them again.
        summaryBtn.setVisibility(GONE);
        downloadBtn.setVisibility(GONE);

        // Nothing is shown until the activity has fetched the session and accessible is explicitly
        // true; a null value counts as not accessible.
        if (context.isFetched && context.session.getAccessible() != null && context.session.getAccessible()) {

            // نمایش دکمه ذخیره تجربیات
            if ((context.session.getStats() == null || context.session.getStats().getRecord_summarized() == null || !context.session.getStats().getRecord_summarized())
                    && context.session.isUnderStep()) {
                summaryBtn.setVisibility(VISIBLE);
            }

            // نمایش دکمه ذخیره آفلاین
            if (Downloader.getFile(context.session.getContent_id(), context) == null
                    && (context.session.getContent_format().intValue() == 1 || context.session.getContent_format().intValue() == 0)) {
                downloadBtn.setVisibility(VISIBLE);
                // The session is handed to the downloader only here, just before its button
                // becomes visible.
                downloader.setContent(context.session);
            }
        }
    }

    @Override
    public void fetch() {
        super.fetch();

        title.setText(context.session.getContent_title());
        // The view count is unboxed with longValue and formatted by BaseActivity.format before the
        // label is appended.
        views.setText(BaseActivity.format(context.session.getContent_views().longValue()) + " بازدید");

        // The parent line shows only when a parent exists and has a title; otherwise it is GONE
        // and takes no space.
        if (context.session.getParent() != null && context.session.getParent().getContent_title() != null) {
            detail.setText(context.session.getParent().getContent_title());
            detail.setVisibility(VISIBLE);
        } else detail.setVisibility(GONE);

        // A null or whitespace-only duration makes time INVISIBLE rather than GONE, so it keeps
        // its space in the row where the title is placed relative to it.
        if (context.session.getContent_duration() != null && context.session.getContent_duration().trim().length() > 0) {
            time.setText(context.session.getContent_duration());
            time.setVisibility(VISIBLE);
        } else time.setVisibility(INVISIBLE);

        fetchMedia();

        // نمایش توضیحات محصول
        if (context.isFetched && getTag() == null) {
            setTag("View");

            // One listener is shared by the description and the more button, so tapping either
            // toggles the same state.
            final View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (more == null || description == null)
                        return;

                    // The text fades out over 200 ms. At the end of the fade it switches the line
                    // limit, label and arrow, then fades back in over 200 ms.
                    YoYo.with(Techniques.FadeOut).duration(200).onEnd(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            // The expanded flag lives on context.sessionView, not in this card, so
                            // the state is read and written there.
                            if (!context.sessionView.expanded) {
                                context.sessionView.expanded = true;
                                more.setText("مشاهده کمتر ");
                                more.setRotationIcon(0);
                                description.setMaxLines(1000);
                            } else {
                                context.sessionView.expanded = false;
                                more.setText("مشاهده بیشتر");
                                more.setRotationIcon(180);
                                description.setMaxLines(6);
                            }
                            YoYo.with(Techniques.FadeIn).duration(200).playOn(description);
                        }
                    }).playOn(description);
                }

            };

            description.setOnClickListener(listener);
            description.setText(context.session.getContent_description());
            // Posting defers this work to a later pass of the UI message queue, after the text set
            // above has been laid out, so getLineCount reflects it. For example, 9 lines shows
            // more and 4 lines hides it; either way the text is then clamped to six lines.
            post(new Runnable() {
                @Override
                public void run() {
                    // more only receives the shared listener here, at the same time its visibility
                    // is decided.
                    more.setOnClickListener(listener);
                    if (description.getLineCount() > 6) {
                        more.setVisibility(VISIBLE);
                    } else more.setVisibility(GONE);

                    description.setMaxLines(6);

                    // The session's scroll view is revealed with a 350 ms FadeInUp only after the
                    // description has been measured and clamped.
                    context.sessionView.scrollView.setVisibility(VISIBLE);
                    YoYo.with(Techniques.FadeInUp).duration(350).playOn(context.sessionView.scrollView);
                }
            });
        }
    }

    public void release() {
        // The downloader is private to this card, so its cleanup can only be reached through this
        // method.
        downloader.release();
    }
}
