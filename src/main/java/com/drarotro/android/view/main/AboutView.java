/*
 * Builds a scrolling about page in the constructor: an app icon, a row of social-account buttons,
 * four expandable cards and a bar of three policy and support buttons. Each card's header and
 * arrow button share one click handler from handle(id), which finds that card's description and
 * arrow in two maps keyed by the same id. desc() and button() fill those maps while the card is
 * built. One animate flag, shared by every card, ignores any new toggle until the running fade
 * ends. Card text comes from the handshake held by AppInstance when the page is built, and button
 * taps leave the app as view or dial intents.
 */
package com.drarotro.android.view.main;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.CardView;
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
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.drarotro.android.R;
import com.drarotro.android.activity.MainActivity;
import com.drarotro.android.instance.AppInstance;
import com.drarotro.android.lib.params.FrameParams;
import com.drarotro.android.lib.params.LinearParams;
import com.drarotro.android.lib.params.RelativeParams;
import com.drarotro.android.lib.ui.AppButton;
import com.drarotro.android.lib.ui.text.AppText;
import com.drarotro.android.model.Handshake;

import java.util.HashMap;

public class AboutView extends MainPage {

    /**
     * True while a card's fade runs. handle() sets it, and only the animation end callback clears
     * it, so a tap on any card during a fade is ignored.
     */
    private boolean animate;

    /**
     * Arrow button of each card by card id, filled by button(). handle() swaps its drawable
     * between the down and up arrows.
     */
    private HashMap<Integer, View> sideMap = new HashMap<>();
    /**
     * Description text of each card by card id, filled by desc(). field() calls both button() and
     * desc(), so both maps hold an entry for an id before its handler can run.
     */
    private HashMap<Integer, AppText> map = new HashMap<>();
    /**
     * Height in pixels of each card header, its arrow button and the bottom bar. desc() also uses
     * it as the description's top offset so the text starts below the header.
     */
    private int height = toPx(50.0F);
    /**
     * Order in which social() adds the buttons. It differs from the enum's declaration order, so
     * reorder the buttons here rather than in the enum.
     */
    public static final SocialAccount[] LIST = new SocialAccount[]{
            SocialAccount.INSTAGRAM,
            SocialAccount.WEBSITE,
            SocialAccount.LINKDIN,
            SocialAccount.GOOGLEPLUS,
            SocialAccount.YOUTUBE,
            SocialAccount.FACEBOOK,
            SocialAccount.TWITTER,
    };

    /**
     * Children are added to main in their on-screen order from top to bottom. main is the scroll
     * view's only direct child, since a ScrollView hosts just one.
     */
    public AboutView(final MainActivity context) {
        super(context);

        ScrollView view = new ScrollView(context);
        view.setVerticalScrollBarEnabled(false);
        view.setLayoutParams(RelativeParams.get(-1, -2));

        LinearLayout main = new LinearLayout(context);
        main.setOrientation(LinearLayout.VERTICAL);
        main.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
        main.addView(icon());
        main.addView(social());
        main.addView(field(0));
        main.addView(field(1));
        main.addView(field(2));
        main.addView(field(3));
        main.addView(func());

        view.addView(main);
        addView(view);
    }


    /**
     * Row sized to its content and centred horizontally, holding one button for each LIST entry in
     * LIST order.
     */
    private View social() {
        LinearLayout social = new LinearLayout(context);
        social.setOrientation(LinearLayout.HORIZONTAL);
        social.setLayoutParams(LinearParams.get(-2, -2, new int[]{0, 0, 0, medium}, Gravity.CENTER_HORIZONTAL));
        for (SocialAccount account : LIST)
            social.addView(socialItem(account));
        return social;
    }

    /**
     * A tap opens the account's link through openLink. A long press shows the account's label as a
     * short toast and returns true, which consumes the press so no tap follows it.
     */
    private View socialItem(final SocialAccount socialAccount) {

        int length = toPx(30.0F);
        AppButton button = new AppButton(context);
        button.setLayoutParams(LinearParams.get(length, length, Gravity.CENTER_VERTICAL));
        button.setImageResource(socialAccount.getResource());
        button.setScale(2.0F);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink(socialAccount.getLink());
            }
        });
        button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                context.toast(socialAccount.getHyper(), Toast.LENGTH_SHORT);
                return true;
            }
        });
        return button;
    }

    /**
     * Bottom bar of three text buttons split by white separators. Elevation is set only when
     * isMaterial holds.
     */
    private View func() {
        LinearLayout func = new LinearLayout(context);
        if (isMaterial) func.setElevation(tiny);
        func.setLayoutParams(LinearParams.get(-1, height, new int[]{medium, tiny, medium, medium}));
        func.setOrientation(LinearLayout.HORIZONTAL);
        func.setBackgroundResource(R.drawable.button_gradient);
        func.addView(func(0));
        func.addView(separator());
        func.addView(func(1));
        func.addView(separator());
        func.addView(func(2));
        return func;
    }

    private View separator() {
        View view = new View(context);
        view.setBackgroundColor(Color.WHITE);
        view.setLayoutParams(LinearParams.get(1, -1, new int[]{0, medium, 0, medium}));
        return view;
    }

    private View func(final int index) {
        AppText button = new AppText(context);
        // Zero width with weight 1 gives each of the three buttons an equal share of the bar's
        // width.
        button.setLayoutParams(LinearParams.get(0, -1, 1.0F, new int[]{0, 0, 0, 0}, Gravity.CENTER_VERTICAL));
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.5f);
        button.setMaxLines(2);
        button.setEllipsize(TextUtils.TruncateAt.END);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundResource(context.getBackground());

        // Each label is two lines joined by a newline, which setMaxLines(2) allows. An index
        // outside 0 to 2 leaves no text set.
        switch (index) {
            case 0:
                button.setText("حریم شخصی\nPrivacy Policy");
                break;
            case 1:
                button.setText("قوانین و مقررات\nTerms & conditions");
                break;
            case 2:
                button.setText("تماس با پشتیبانی\nCall Support");
                break;
        }


        // Index 2 dials the phone number held in the handshake. If no handshake is stored when the
        // button is tapped, the tap does nothing.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (index) {
                    case 0:
                        openLink("https://brand.example/privacy-policy");
                        break;
                    case 1:
                        openLink("https://brand.example/terms-and-conditions");
                        break;
                    case 2:
                        Handshake handshake = AppInstance.getInstance().getHandshake();
                        if (handshake != null)
                            call(handshake.getPhone_umber());
                        break;
                }
            }
        });
        return button;


    }

    /**
     * Card made of a fixed-height header, holding the title and the arrow, with the description
     * layered in the same CardView. The header and the arrow both get handle(id), so tapping
     * either one toggles the description.
     */
    private View field(final int id) {

        CardView cardView = new CardView(context);
        cardView.setLayoutParams(LinearParams.get(-1, -2, new int[]{medium, tiny, medium, medium}));
        cardView.setRadius(small);
        cardView.setCardElevation(line);

        RelativeLayout card = new RelativeLayout(context);
        card.setLayoutParams(FrameParams.get(-1, height));

        card.addView(title(id));
        card.addView(button(id));
        card.setBackgroundResource(background());
        card.setOnClickListener(handle(id));

        // The header goes in before the description, and the description's top offset of height
        // keeps the two from overlapping.
        cardView.addView(card);
        cardView.addView(desc(id));
        return cardView;

    }

    /**
     * Registers the arrow in sideMap so handle(id) can flip it. It starts as the down arrow to
     * match the hidden description.
     */
    private View button(final int id) {
        AppButton button = new AppButton(context);
        button.setLayoutParams(RelativeParams.get(height, height));
        button.setBackgroundResource(R.drawable.ic_arrow_bottom);
        button.setOnClickListener(handle(id));

        sideMap.put(id, button);
        return button;
    }

    private View title(int id) {

        AppText text = new AppText(context);
        text.setLayoutParams(RelativeParams.get(-2, -1, new int[]{medium, 0, medium, 0}, new long[]{11L}));
        text.setSingleLine();
        text.setTextColor(Color.DKGRAY);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        switch (id) {
            case 0:
                text.setText("درباره برنامه نمونه");
                break;
            case 1:
                text.setText("خدمات رایگان");
                break;
            case 2:
                text.setText("خدمات ویژه");
                break;
            case 3:
                text.setText("درباره من");
                break;
        }

        return text;
    }

    /**
     * The description starts GONE and takes its text from the handshake read at this moment. If no
     * handshake exists yet, the text stays empty, and nothing in this class sets it afterwards.
     */
    private View desc(int id) {

        AppText text = new AppText(context);
        text.setTextColor(Color.DKGRAY);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        text.setMaxLines(1000);
        text.setLayoutParams(FrameParams.get(-1, -2, new int[]{medium, height, medium, medium}));
        text.setGravity(Gravity.RIGHT);
        text.setVisibility(View.GONE);

        Handshake handshake = AppInstance.getInstance().getHandshake();
        if (handshake != null) {
            switch (id) {
                case 0:
                    text.setText(handshake.getAbout_us());
                    break;
                case 1:
                    text.setText(handshake.getFree_services());
                    break;
                case 2:
                    text.setText(handshake.getSpecial_services());
                    break;
                case 3:
                    text.setText(handshake.getAbout_me());
                    break;
            }
        }
        // Link colouring and detection are wrapped so that any failure here only prints a stack
        // trace, and the card is still built and registered below.
        try {
            text.setLinkTextColor(context.color(R.color.colorPrimaryDark));
            Linkify.addLinks(text, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
            Linkify.addLinks(text, Linkify.ALL);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        map.put(id, text);
        return text;
    }

    /**
     * A 120 dp square, centred, with the app icon filling it and a small version label laid over
     * its bottom edge.
     */
    private View icon() {
        int size = toPx(120.0F);
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(LinearParams.get(size, size, new int[]{0, medium, 0, medium}, Gravity.CENTER_HORIZONTAL));

        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(FrameParams.get(-1, -1, Gravity.CENTER_HORIZONTAL));
        imageView.setImageResource(R.mipmap.app_icon);

        AppText version = new AppText(context);
        version.setLayoutParams(FrameParams.get(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        version.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        version.setTextColor(context.color(R.color.colorPrimary));
        version.setMaxLines(1);
        version.setText("1.3.7");
        frameLayout.addView(imageView);
        frameLayout.addView(version);
        return frameLayout;
    }

    /**
     * Toggle for card id, driven by the description's tag. To show the text, it sets the tag,
     * makes the view visible and fades it in over 200 ms. To hide it, it clears the tag at once
     * and fades out over 100 ms. GONE is set only in the end callback, so the text stays on screen
     * while it fades. Both branches release animate in their end callback.
     */
    private View.OnClickListener handle(final int id) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!animate) {
                    final AppText tv = map.get(id);
                    final View button = sideMap.get(id);
                    animate = true;
                    // a non-null tag marks the description as expanded
                    if (tv.getTag() == null) {
                        tv.setTag("");
                        tv.setVisibility(View.VISIBLE);
                        button.setBackgroundResource(R.drawable.ic_arrow_up);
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
                        button.setBackgroundResource(R.drawable.ic_arrow_bottom);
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
            }
        };

    }


    /**
     * Nothing to load here: the page's content comes from the handshake and from constants when
     * the view is built.
     */
    @Override
    public void fetch() {

    }


    /**
     * ACTION_DIAL opens the dialer with the number filled in rather than placing the call. Any
     * failure, such as no app handling the intent, only prints a stack trace.
     */
    private void call(String phone_umber) {
        try {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + phone_umber));
            context.startActivity(callIntent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Any failure, such as no activity able to open the link, is caught and printed, so a tap does
     * not crash the page.
     */
    private void openLink(String link) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            context.startActivity(browserIntent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Each constant holds an icon resource, the link opened on a tap and the label shown on a long
     * press. The constructor takes the link before the label.
     */
    public enum SocialAccount {
        WEBSITE(R.mipmap.social_wb, "http://brand.example", "وبسایت"),
        INSTAGRAM(R.mipmap.social_ins, "https://www.instagram.com/exampleaccount", "اینستاگرام"),
        LINKDIN(R.mipmap.social_lin, "https://www.linkedin.com/in/example-profile", "لینکدین"),
        GOOGLEPLUS(R.mipmap.social_gm, "https://plus.google.com/000000000000000000000", "گوگل پلاس"),
        YOUTUBE(R.mipmap.social_yt, "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID", "یوتیوب"),
        FACEBOOK(R.mipmap.social_fb, "https://www.facebook.com/exampleaccount", "فیسبوک"),
        TWITTER(R.mipmap.social_tw, "https://twitter.com/exampleaccount", "توییتر")
        ;

        private int resource;
        private String hyper, link;

        SocialAccount(int resource, String link, String hyper) {
            this.resource = resource;
            this.hyper = hyper;
            this.link = link;
        }

        public String getHyper() {
            return hyper;
        }

        /**
         * Enum constants are single shared instances, so a setter changes the value for every user
         * of that constant for the rest of the process.
         */
        public void setHyper(String hyper) {
            this.hyper = hyper;
        }

        public int getResource() {
            return resource;
        }

        public void setResource(int resource) {
            this.resource = resource;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }
    }
}
