/*
 * Builds a scrollable about page: an app icon with a version label, a row of social icons filled
 * in by fetch, four collapsible cards with texts from the activity's handshake data, and a bar of
 * three actions. The actions open two web pages and dial support. A card's header and arrow button
 * share one toggle from handle. The index-keyed maps connect that toggle to the card's description
 * and arrow, and the animate flag blocks new toggles while a fade runs. fetch loads the socials
 * through the activity's oracle and sets the view's tag after a parsed result so later calls
 * return early.
 */
package drarotro.view.main;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.cardview.widget.CardView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import drarotro.R;
import drarotro.activity.MainActivity;
import drarotro.lib.BaseView;
import drarotro.lib.oracle.interfaces.ResultInterface;
import drarotro.lib.params.FrameParams;
import drarotro.lib.params.LinearParams;
import drarotro.lib.params.RelativeParams;
import drarotro.lib.ui.AppButton;
import drarotro.lib.ui.text.AppText;
import drarotro.model.Social;

public class AboutView extends MainPage {
    private LinearLayout socials;
    /**
     * Description text per card index 0 to 3, filled by desc and read by handle.
     */
    private HashMap<Integer, AppText> map = new HashMap<>();
    /**
     * Arrow button per card index, filled by button so handle can swap its icon.
     */
    private HashMap<Integer, AppButton> sideMap = new HashMap<>();
    private final int height = toPx(50);
    private final int size = toPx(40);
    /**
     * True while a card fade runs; handle ignores clicks until the fade's end callback clears it.
     */
    private boolean animate;

    /**
     * The order of addView calls fixes the top-to-bottom layout; the social row stays empty until
     * fetch adds items.
     */
    public AboutView(MainActivity context) {
        super(context);
        ScrollView mainScroll = new ScrollView(context);
        mainScroll.setVerticalScrollBarEnabled(false);
        mainScroll.setLayoutParams(RelativeParams.get(MATCH_PARENT, WRAP_CONTENT));

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        container.addView(icon());
        container.addView(social());
        // Sections: 0 about us, 1 free services, 2 special services, 3 about me
        container.addView(field(0));
        container.addView(field(1));
        container.addView(field(2));
        container.addView(field(3));
        container.addView(func());

        mainScroll.addView(container);
        addView(mainScroll);
    }

    /**
     * Kept in a field so fetch can append items once the network result arrives.
     */
    private View social() {
        socials = new LinearLayout(context);
        socials.setOrientation(LinearLayout.HORIZONTAL);
        socials.setLayoutParams(LinearParams.get(WRAP_CONTENT, size, new int[]{0, 0, 0, +medium}, 1));
        return socials;
    }

    /**
     * The avatar is loaded through the activity. A long press toasts the title and returns false,
     * leaving the event unconsumed, and a tap opens the item's URL through the activity.
     */
    private View socialItem(Social item) {
        CircleImageView view = new CircleImageView(context);
        view.setBackgroundResource(R.drawable.shape_circle_white);

        if (isMaterial)
            view.setElevation(tiny);
        view.setLayoutParams(LinearParams.get(margin + small, margin + small, new int[]{small, small, small, small}));
        context.loadImage(item.getSocial_avatar(), view);

        view.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                context.toast("" + item.getSocial_title());
                return false;
            }
        });

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                context.intentBrowse(item.getSocial_url());
            }
        });

        return view;
    }

    /**
     * Three action labels separated by white one-pixel lines on a gradient bar.
     */
    private View func() {
        LinearLayout container = new LinearLayout(context);
        if (isMaterial)
            container.setElevation(tiny);
        container.setLayoutParams(LinearParams.get(MATCH_PARENT, height, new int[]{+medium, +tiny, +medium, +medium}));
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setBackgroundResource(R.drawable.button_gradient);

        container.addView(func(0));
        container.addView(separator());
        container.addView(func(1));
        container.addView(separator());
        container.addView(func(2));

        return container;
    }

    private View separator() {
        View view = new View(context);
        view.setBackgroundColor(Color.WHITE);
        view.setLayoutParams(LinearParams.get(1, MATCH_PARENT, new int[]{0, medium, 0, medium}));

        return view;
    }

    /**
     * Index 0 and index 1 open fixed web pages, and index 2 dials the support number from
     * handshake, doing nothing when handshake is null. Any other index gets no text and a click
     * that does nothing.
     */
    private View func(int index) {
        AppText view = new AppText(context);
        view.setLayoutParams(LinearParams.get(0, MATCH_PARENT, 1f, new int[]{0, 0, 0, 0}, Gravity.CENTER_VERTICAL));
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.5f);
        view.setMaxLines(2);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundResource(context.getBackground());

        switch (index) {
            case 0:
                view.setText("حریم شخصی\nPrivacy Policy");

                break;

            case 1:

                view.setText("قوانین و مقررات\nTerms & conditions");
                break;

            case 2:

                view.setText("تماس با پشتیبانی\nCall Support");
                break;
        }

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (index) {
                    case 0:

                        openLink("https://company.example/privacy-policy");
                        break;

                    case 1:


                        openLink("https://company.example/terms-and-conditions");
                        break;

                    case 2:

                        if (context.handshake != null)
                            call(context.handshake.getSupport_number());
                        break;
                }
            }
        });

        return view;
    }

    /**
     * Each card has a clickable header (title plus arrow) above a description. The header and the
     * arrow each receive their own handle(index) listener, and both toggle the same description.
     */
    private View field(int index) {
        CardView view = new CardView(context);
        view.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{medium, small, medium, medium}));
        view.setRadius(small);
        view.setCardElevation(tiny);

        RelativeLayout tempContainer = new RelativeLayout(context);
        tempContainer.setLayoutParams(FrameParams.get(MATCH_PARENT, height));
        tempContainer.addView(title(index));
        tempContainer.addView(button(index));
        tempContainer.setBackgroundResource(background());
        tempContainer.setOnClickListener(handle(index));
        view.addView(tempContainer);
        view.addView(desc(index));

        return view;
    }

    /**
     * Registered in sideMap so the toggle can switch between the down and up arrows.
     */
    private View button(int index) {
        AppButton view = new AppButton(context);
        view.setLayoutParams(RelativeParams.get(height, height));
        view.setImageResource(R.drawable.ic_arrow_bottom);
        view.setOnClickListener(handle(index));
        view.setScale(0.5f);
        sideMap.put(index, view);

        return view;
    }

    /**
     * Indices 0 to 3 each get their section title; any other index leaves the title empty.
     */
    private View title(int index) {
        AppText title = new AppText(context);
        title.setLayoutParams(RelativeParams.get(WRAP_CONTENT, MATCH_PARENT, new int[]{+medium, 0, +medium, 0}, new long[]{RelativeLayout.ALIGN_PARENT_RIGHT}));
        title.setSingleLine();
        title.setTextColor(Color.DKGRAY);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);

        switch (index) {
            case 0:

                title.setText("درباره اپ نمونه");
                break;

            case 1:
                title.setText("خدمات رایگان");
                break;

            case 2:
                title.setText("خدمات ویژه");
                break;

            case 3:
                title.setText("درباره من");
                break;

        }

        return title;
    }

    /**
     * Starts GONE, and its tag, null or an empty string, later records whether the card is open.
     * The text comes from handshake and stays empty when handshake is null. Web URLs and phone
     * numbers become links in the primary dark color, and any error from that step is logged and
     * ignored.
     */
    private View desc(int index) {
        AppText desc = new AppText(context);
        desc.setTextColor(Color.DKGRAY);
        desc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
        desc.setMaxLines(1000);
        desc.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{+medium, height, +medium, +medium}));
        desc.setGravity(Gravity.RIGHT);
        desc.setVisibility(View.GONE);

        if (context.handshake != null)
            switch (index) {
                case 0:
                    desc.setText(context.handshake.getAbout_us());
                    break;

                case 1:
                    desc.setText(context.handshake.getFree_services());
                    break;

                case 2:
                    desc.setText(context.handshake.getSpecial_services());
                    break;

                case 3:
                    desc.setText(context.handshake.getAbout_me());
                    break;

            }


        try {
            desc.setLinkTextColor(context.color(R.color.colorPrimaryDark));
            Linkify.addLinks(desc, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
            Linkify.addLinks(desc, Linkify.ALL);

        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Must be stored before any click, since handle looks the description up by index.
        map.put(index, desc);
        return desc;
    }

    private View icon() {
        // This local 120dp size shadows the 40dp field of the same name; the version text sits
        // over the bottom centre of the icon.
        int size = toPx(120);

        FrameLayout container = new FrameLayout(context);
        container.setLayoutParams(LinearParams.get(size, size, new int[]{0, +medium, 0, +medium}, Gravity.CENTER_HORIZONTAL));

        ImageView icon = new ImageView(context);
        icon.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT, 1));
        icon.setImageResource(R.mipmap.app_icon);

        AppText version = new AppText(context);
        version.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        version.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        version.setTextColor(context.color(R.color.colorPrimary));
        version.setMaxLines(1);
        version.setText("2.2.4.0");

        container.addView(icon);
        container.addView(version);

        return container;
    }

    /**
     * Open state is read from the description's tag, where null means closed. A click on a closed
     * card sets the tag, shows the text, switches to the up arrow and fades it in over 200 ms. A
     * click on an open card clears the tag, switches to the down arrow and fades out over 100 ms,
     * hiding the text only when the fade ends.
     */
    private OnClickListener handle(int index) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animate)
                    return;
                final AppText tv = map.get(index);
                final AppButton button = sideMap.get(index);

                // Set before the fade starts so a second tap during it returns early; each end
                // callback resets it.
                animate = true;
                if (tv.getTag() == null) {
                    tv.setTag("");

                    tv.setVisibility(View.VISIBLE);
                    button.setImageResource(R.drawable.ic_arrow_up);
                    YoYo.with(Techniques.FadeIn)
                            .duration(200)
                            .onEnd(new YoYo.AnimatorCallback() {
                                @Override
                                public void call(Animator animator) {
                                    animate = false;
                                }
                            })
                            .playOn(tv);

                } else {
                    tv.setTag(null);
                    button.setImageResource(R.drawable.ic_arrow_bottom);
                    YoYo.with(Techniques.FadeOut)
                            .duration(100)
                            .onEnd(new YoYo.AnimatorCallback() {
                                @Override
                                public void call(Animator animator) {
                                    tv.setVisibility(View.GONE);
                                    animate = false;
                                }
                            })
                            .playOn(tv);
                }
            }
        };
    }

    @Override
    public void fetch() {
        // A non-null view tag marks a load that has already added the socials, so this returns
        // early instead of adding them twice. Errors, connection failures and unparsed results
        // leave the tag null, so a later call or onRetry fetches again. Every outcome except
        // onPermit stops the refresh indicator.
        if (getTag() != null)
            return;
        context.oracle().getSocials(new ResultInterface() {
            @Override
            public void onPermit(int state) {

            }

            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                Social social = null;
                try {
                    social = BaseView.GSON.fromJson(result, Social.class);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                setRefreshing(false);
                if (social == null)
                    return;
                setTag("View");
                if (social.getData() != null)
                    for (Social item : social.getData())
                        socials.addView(socialItem(item));
            }

            @Override
            public void onError(String message) {
                setRefreshing(false);
            }

            @Override
            public void onConnection() {
                setRefreshing(false);
            }

            @Override
            public void onRetry() {
                fetch();
            }
        });
    }

    /**
     * Opens the dialer with the number filled in instead of placing the call; any failure to start
     * it is logged.
     */
    private void call(String number) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + number));
            context.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Any failure to start the viewer, such as having no app able to open the URL, is logged and
     * ignored.
     */
    private void openLink(String url) {
        try {
            Intent browse = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            context.startActivity(browse);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
