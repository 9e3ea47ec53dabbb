/*
 * Builds a profile-editing screen in code: a full-size gradient backdrop, a scrolling white card
 * of labelled fields with a circular avatar laid over its top edge, and a back button. The
 * constructor loads the current user and makes sure it holds a Profile. Each field's edit text
 * then writes typed changes into that user or profile through a text watcher. The sex and marriage
 * radio buttons and the date picker store their choice in the model and mirror its label into the
 * field's read-only text box, found through editTextMap. The submit button checks the two password
 * entries, stores an MD5 of the new password on the user, and then asks the activity to update the
 * profile.
 */
package drarotro.view;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatRadioButton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.HashMap;

import drarotro.R;
import drarotro.activity.ProfileActivity;
import drarotro.instance.UserInstance;
import drarotro.lib.BaseApplication;
import drarotro.lib.BaseView;
import drarotro.lib.params.FrameParams;
import drarotro.lib.params.LinearParams;
import drarotro.lib.params.RelativeParams;
import drarotro.lib.ui.AppButton;
import drarotro.lib.ui.date.DateCallBack;
import drarotro.lib.ui.text.AppEditText;
import drarotro.lib.ui.text.AppText;
import drarotro.lib.util.ImageTool;
import drarotro.model.Profile;
import drarotro.model.User;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class ProfileView extends BaseView<ProfileActivity> {

    /**
     * Field codes. Each one picks a field's label, overlay and input rules in field() and
     * inputText(), is the key for editTextMap, and is also set as that edit text's view id, so the
     * values must stay distinct.
     */
    private static final int NAME = 1798180;
    private static final int EMAIL = 1798181;
    private static final int PHONE = 1798182;
    private static final int BIRTH = 1798183;
    private static final int BIO = 1798184;
    private static final int SEX = 1798185;
    private static final int MARRIAGE = 1798187;
    private static final int PASSWORD_ = 17452872;
    // repeat of the new password
    private static final int _NEW_PASSWORD = 9777942;

    /**
     * Both stay null until their password field's text first changes. Once either has been edited,
     * submit requires the pair to match and be at least 4 characters, even if the fields were
     * emptied again, because an emptied field holds "" rather than null.
     */
    private String newPass;
    private String newPassRepeat;
    /**
     * Character counter under the bio box. It is assigned in remain(), which field(BIO) calls
     * right after inputText(BIO), so it exists before any bio text change reaches the watcher.
     */
    private AppText remain;

    public User user;
    private Profile profile;

    /**
     * Filled by inputText() for every field built. The radio and date callbacks look up the SEX,
     * MARRIAGE and BIRTH boxes here to show the chosen value.
     */
    private HashMap<Integer, AppEditText> editTextMap = new HashMap<>();
    /**
     * Keyed true for the male option and false for the female one. The buttons are not in a
     * RadioGroup, so each checked listener unchecks the other entry by hand.
     */
    private HashMap<Boolean ,RadioButton> radioMapSex = new HashMap<>();
    /**
     * Keyed by marriage type 1, 2 and 3, filled by marriageOption().
     */
    private HashMap<Integer ,RadioButton> radioMapMarriage = new HashMap<>();


    public ProfileView(ProfileActivity context) {
        super(context);
        user = UserInstance.get(context);
        // The view edits this same Profile instance. Storing it back on the user means changes
        // made through profile are visible through user when the activity saves.
        profile = user.getUser_profile();
        if (profile == null)
            profile = new Profile();
        user.setUser_profile(profile);

        setBackgroundResource(R.color.white);

        // Children are added backdrop first, then the scrolling content, then the back button, so
        // later views are drawn over earlier ones when elevations are equal.
        addView(header());
        addView(list());
        addView(backButton());
    }

    /**
     * Builds the submit bar that sits at the bottom of the card. Its click runs the password check
     * and then context.updateProfile().
     */
    private View function() {
        FrameLayout frame = new FrameLayout(context);
        if (isMaterial)
            frame.setElevation(big);
        frame.setLayoutParams(LinearParams.get(MATCH_PARENT , toPx(50) , new int[]{0 , margin , 0 , 0}));
        frame.setBackgroundResource(R.color.colorPrimary);

        AppText text = new AppText(context);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 15);
        text.setGravity(Gravity.CENTER);
        text.setLayoutParams(FrameParams.get(MATCH_PARENT , MATCH_PARENT));
        if (isMaterial)
            text.setBackground(context.rippleWideBackground(context.color(R.color.colorAccent)));
        else
            text.setBackgroundResource(context.getBackground());
        text.bold();
        text.setText("ثبت ویرایش");
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are null only when neither password field has been edited, so the
                // password is left alone. The password fields exist only when the user has an
                // email, so without one this check is always skipped.
                if (newPass != null || newPassRepeat != null) {
                    // Worked cases: "abcd"/"abcd" stores MD5 of "abcd". "abc"/"abc" shows the
                    // 4-character message. "abcd"/"abce", or only one field typed (the other still
                    // null), shows the mismatch message. Each message returns early, so no update
                    // is sent.
                    if (newPassRepeat != null && newPass != null && newPassRepeat.equals(newPass)){
                        if (newPass.length() < 4) {
                            context.toast("رمز عبور میبایست حداقل 4 حرف باشد.");
                            return;
                        }
                        // The two strings are equal at this point, so hashing the repeat gives the
                        // same result as hashing newPass.
                        user.setPassword(context.MD5(newPassRepeat));
                    } else {
                        context.toast("رمز عبور وارد شده همخوانی ندارد.");
                        return;
                    }
                }
                context.updateProfile();
            }
        });
        frame.addView(text);
        return frame;
    }

    /**
     * Stacks the form card and the avatar in one FrameLayout inside the ScrollView. The avatar is
     * added second, so it is drawn over the card and scrolls with it.
     */
    private View list() {
        ScrollView scrollView = new ScrollView(context);
        if (isMaterial)
            scrollView.setElevation(margin);
        scrollView.setLayoutParams(RelativeParams.get(MATCH_PARENT , WRAP_CONTENT));

        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT , WRAP_CONTENT));
        layout.addView(layout());
        layout.addView(avatar());
        scrollView.addView(layout);
        return scrollView;
    }

    private View layout() {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // The extra 50dp of top margin pushes the card below the avatar's top, and the 80dp top
        // margin of the title hint clears room inside the card for the avatar's lower half.
        linearLayout.setLayoutParams(FrameParams.get(MATCH_PARENT , WRAP_CONTENT , new int[]{
                margin , margin + toPx(50) , margin , big
        }));

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(medium);
        linearLayout.setBackgroundDrawable(drawable);

        if (isMaterial)
            linearLayout.setElevation(tiny);

        linearLayout.addView(hint("ویرایش پروفایل"));
        linearLayout.addView(field(NAME));
        linearLayout.addView(field(BIRTH));
        linearLayout.addView(field(BIO));
        linearLayout.addView(field(SEX));
        linearLayout.addView(field(MARRIAGE));
        // The phone row appears only when the user has a phone. The email row and both password
        // rows appear only when an email is set.
        if (user.getPhone() != null)
            linearLayout.addView(field(PHONE));
        if (user.getEmail() != null) {
            linearLayout.addView(field(EMAIL));
            linearLayout.addView(field(PASSWORD_));
            linearLayout.addView(field(_NEW_PASSWORD));
        }

        linearLayout.addView(function());
        return linearLayout;
    }

    /**
     * Each row is a label above a bordered frame. The frame holds the edit text first, then an
     * optional overlay stacked on top of it: radio buttons for sex and marriage, a tap target for
     * birth date, or the length counter for bio.
     */
    private View field(int code) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout frame = new FrameLayout(context);
        if (code == BIO){
            layout.setLayoutParams(LinearParams.get(MATCH_PARENT , WRAP_CONTENT));
            // The bio frame is 85dp tall to fit up to three lines of text. Every other field frame
            // is 45dp.
            frame.setLayoutParams(LinearParams.get(MATCH_PARENT , toPx(85) , new int[]{
                    medium , small , medium , small
            }));
        } else {
            layout.setLayoutParams(LinearParams.get(MATCH_PARENT , WRAP_CONTENT));
            frame.setLayoutParams(LinearParams.get(MATCH_PARENT , toPx(45) , new int[]{
                    medium , small , medium , small
            }));
        }

        if (isMaterial){
            frame.setElevation(line);
        }

        GradientDrawable component = new GradientDrawable();
        component.setColor(Color.TRANSPARENT);
        component.setStroke(line , Color.GRAY);
        component.setCornerRadius(small);
        frame.setBackgroundDrawable(component);

        frame.addView(inputText(code));
        // The overlay is added after the edit text, so it lies above it and receives taps. This
        // matters for BIRTH, whose edit text is disabled and relies on the click frame.
        if (code == SEX)
            frame.addView(sexLayout());
        else if (code == MARRIAGE)
            frame.addView(marriageLayout());
        else if (code == BIRTH)
            frame.addView(click());
        else if (code == BIO)
            frame.addView(remain());

        switch (code){
            case NAME:
                layout.addView(hint("نام و نام خانوادگی" , code));
                break;
            case _NEW_PASSWORD:
                layout.addView(hint("تایید رمز عبور" , code));
                break;
            case PASSWORD_:
                layout.addView(hint("رمز عبور جدید" , code));
                break;
            case PHONE:
                layout.addView(hint("شماره همراه" , code));
                break;
            case EMAIL:
                layout.addView(hint("ایمیل" , code));
                break;
            case BIO:
                layout.addView(hint("بیو" , code));
                break;
            case BIRTH:
                layout.addView(hint("تاریخ تولد" , code));
                break;
            case SEX:
                layout.addView(hint("جنسیت" , code));
                break;
            case MARRIAGE:
                layout.addView(hint("تاهل" , code));
                break;
        }

        // The label is added before the frame, so it appears above the input box in the vertical
        // layout.
        layout.addView(frame);
        return layout;
    }

    private View sexLayout() {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The radios sit at the left edge, while the field's text is right-aligned, so the chosen
        // label and the buttons share one row without overlapping.
        linearLayout.setLayoutParams(FrameParams.get(WRAP_CONTENT , WRAP_CONTENT , Gravity.LEFT | Gravity.CENTER_VERTICAL));
        linearLayout.addView(sexOption(true));
        linearLayout.addView(sexOption(false));
        return linearLayout;
    }

    /**
     * Creates one sex option. MALE true means the male button. It registers itself in radioMapSex
     * so its partner can uncheck it.
     */
    private View sexOption(final boolean MALE) {
        AppCompatRadioButton radioButton = new AppCompatRadioButton(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                // Pre-checks the saved choice when the button is attached. Checking it fires the
                // listener below, which re-sets the same sex and fills in the text box. The
                // listener needs both buttons in radioMapSex, which sexLayout() ensures by
                // building both before either is attached.
                if (profile.getSex() != null)
                    if (profile.isMale() && MALE)
                        setChecked(true);
                    else if (!profile.isMale() && !MALE)
                        setChecked(true);
            }
        };
        radioButton.setTypeface(context.getTypeface());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WRAP_CONTENT , WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.setMargins(medium , 0 , medium , 0);
        radioButton.setLayoutParams(params);
        radioButton.setTextColor(Color.BLACK);
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 12);
        radioButton.setMaxLines(1);
        radioButton.setSupportButtonTintList(ColorStateList.valueOf(context.color(R.color.colorAccent)));
        radioButton.setEllipsize(TextUtils.TruncateAt.END);
        radioButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        radioButton.setText(MALE ? "مرد" : "زن");
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (MALE)
                        profile.setSex("male");
                    else
                        profile.setSex("female");
                    // Unchecking the other button fires its listener with isChecked false, which
                    // does nothing, so there is no loop.
                    radioMapSex.get(!MALE).setChecked(false);
                    editTextMap.get(SEX).setText(profile.isMale() ? "مرد" : "زن");
                }
            }
        });
        radioMapSex.put(MALE , radioButton);
        return radioButton;
    }

    private View marriageLayout() {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(FrameParams.get(WRAP_CONTENT , WRAP_CONTENT , Gravity.LEFT | Gravity.CENTER_VERTICAL));
        // Types 1, 2 and 3 must all be created, because each listener reads all three entries from
        // radioMapMarriage.
        linearLayout.addView(marriageOption(1));
        linearLayout.addView(marriageOption(2));
        linearLayout.addView(marriageOption(3));
        return linearLayout;
    }

    // type: 1 single, 2 married, 3 divorced
    private View marriageOption(final int type) {
        AppCompatRadioButton radioButton = new AppCompatRadioButton(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                // When a marriage value is saved, exactly one type matches and its button is
                // checked on attach. That runs the listener, which stores the value again and
                // updates the text box.
                if (profile.getMarriage() != null)
                    if (profile.isSingle() && type == 1)
                        setChecked(true);
                    else if (profile.isMarriage() && type == 2)
                        setChecked(true);
                    else if (profile.isDivorced() && type == 3)
                        setChecked(true);
            }
        };
        radioButton.setTypeface(context.getTypeface());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WRAP_CONTENT , WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.setMargins(medium , 0 , medium , 0);
        radioButton.setLayoutParams(params);
        radioButton.setTextColor(Color.BLACK);
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 12);
        radioButton.setMaxLines(1);
        radioButton.setSupportButtonTintList(ColorStateList.valueOf(context.color(R.color.colorAccent)));
        radioButton.setEllipsize(TextUtils.TruncateAt.END);
        radioButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        radioButton.setText(type == 1 ? "مجرد" : type == 2 ? "متاهل" : "جدا شده");
        radioButton.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                if (type == 1)
                    profile.setMarriage("single");
                else if (type == 2)
                    profile.setMarriage("married");
                else if (type == 3)
                    profile.setMarriage("divorced");
                // Sets every button to whether it is the chosen type. Calling setChecked(true) on
                // the already-checked button does not fire its listener again, and unchecked
                // buttons ignore their callback.
                radioMapMarriage.get(1).setChecked(type == 1);
                radioMapMarriage.get(2).setChecked(type == 2);
                radioMapMarriage.get(3).setChecked(type == 3);
                // Any marriage value that is neither single nor married is shown with the third
                // label.
                editTextMap.get(MARRIAGE).setText(profile.isSingle() ? "مجرد" : profile.isMarriage() ? "متاهل" : "جدا شده");
            }
        });
        radioMapMarriage.put(type , radioButton);
        return radioButton;
    }

    /**
     * The counter starts at "0/120" and is rewritten by the bio watcher, including when saved bio
     * text is loaded on attach. Its 120 matches the bio's LengthFilter.
     */
    private View remain() {
        remain = new AppText(context);
        remain.setLayoutParams(FrameParams.get(WRAP_CONTENT , WRAP_CONTENT , new int[]{medium , 0 , 0 , medium} , Gravity.BOTTOM | Gravity.LEFT));
        remain.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 11);
        remain.setTextColor(Color.LTGRAY);
        remain.setMaxLines(1);
        remain.setText("0/120");
        return remain;
    }

    /**
     * A transparent frame filling the birth-date box. It opens the date picker because the edit
     * text under it is disabled.
     */
    private View click() {
        FrameLayout frame = new FrameLayout(context);
        if (isMaterial)
            frame.setElevation(tiny);
        frame.setLayoutParams(FrameParams.get(MATCH_PARENT , MATCH_PARENT));
        frame.setBackgroundResource(context.getBackground());
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.showDatePicker(new DateCallBack() {
                    @Override
                    public void onResult(int[] result, int[] time, BaseApplication.Language language) {
                        // Joins the first three result values with slashes, for example {1, 2, 3}
                        // becomes "1/2/3". Setting the text fires the BIRTH watcher, which saves
                        // the string into profile.
                        editTextMap.get(BIRTH).setText(result[0] + "/" + result[1] + "/" + result[2]);
                    }
                } , "انتخاب تاریخ تولد");
            }
        });

        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(FrameParams.get(margin , margin , new int[]{
                medium , 0 , 0 , 0
        } , Gravity.LEFT | Gravity.CENTER_VERTICAL));
        imageView.setImageResource(R.drawable.ic_birthdate);
        frame.addView(imageView);
        return frame;
    }

    private View inputText(final int code) {
        // Loads the field's current value each time the box is attached to a window. Each setText
        // fires the watcher below, so bio also refreshes its counter then. Password boxes are
        // never pre-filled.
        AppEditText editText = new AppEditText(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                switch (code){
                    case NAME:
                        setText(user.getUsername());
                        break;
                    case EMAIL:
                        setText(user.getEmail());
                        // The gray set here on attach replaces the dark gray these disabled fields
                        // receive below when first built.
                        setTextColor(Color.GRAY);
                        return;
                    case PHONE:
                        setText(user.getPhone());
                        setTextColor(Color.GRAY);
                        return;
                    case BIO:
                        setText(profile.getBio());
                        return;
                    case BIRTH:
                        setText(profile.getBirthday());
                        if (TextUtils.isEmpty(profile.getBirthday()))
                            setHint("ثبت تاریخ تولد");
                        return;
                    case SEX:
                        // With no saved sex or marriage value, the box stays empty until a radio
                        // button is chosen.
                        if (profile.getSex() == null)
                            return;
                        setText(profile.isMale() ? "مرد" : "زن");
                        return;
                    case MARRIAGE:
                        if (profile.getMarriage() == null)
                            return;
                        setText(profile.isSingle() ? "مجرد" : profile.isMarriage() ? "متاهل" : "جدا شده");
                        return;
                }
            }
        };
        editText.setId(code);
        editText.setLayoutParams(FrameParams.get(MATCH_PARENT , MATCH_PARENT));
        editText.setTextColor(Color.BLACK);
        editText.setBackgroundResource(R.color.transparent);
        editText.setEllipsize(TextUtils.TruncateAt.END);
        if (code != BIO){
            editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 14);
            editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            editText.setMaxLines(1);
            editText.setSingleLine();
            editText.setPadding(medium , 0 , medium , 0);
        } else {
            editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 12);
            editText.setGravity(Gravity.RIGHT | Gravity.TOP);
            editText.setMaxLines(3);
            editText.setPadding(medium , medium , medium , medium);
            // Bio is the only multi-line field, and its input is capped at 120 characters.
            InputFilter filterArray[] = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(120);
            editText.setFilters(filterArray);
        }
        // BIRTH, PHONE, SEX, MARRIAGE and EMAIL are disabled, so only name, bio and the two
        // password fields take typed input. The other values are shown here and changed, if at
        // all, through the overlays.
        if (code == BIRTH) {
            editText.setGravity(Gravity.CENTER);
            editText.disable();
            editText.bold();
        } else if (code == PHONE || code == SEX || code == MARRIAGE || code == EMAIL) {
            editText.setTextColor(Color.DKGRAY);
            editText.disable();
            editText.bold();
        }

        switch (code) {
            case PHONE:
            case EMAIL:
                editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                break;
            case PASSWORD_:
            case _NEW_PASSWORD:
                editText.setSingleLine();
                editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                // Masks the password input. Hint asterisks stand in for the text while the box is
                // empty.
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                editText.setHint("************");
                editText.bold();
                break;
            default:
                editText.setHint(" ");
                break;
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only name, birth date, bio and the password pair are written back here. Sex and
                // marriage are stored by the radio listeners, and phone and email are never
                // changed from this view.
                switch (code){
                    case NAME:
                        user.setUsername(editable.toString());
                        break;
                    case _NEW_PASSWORD:
                        newPassRepeat = editable.toString();
                        break;
                    case PASSWORD_:
                        newPass = editable.toString();
                        break;
                    case BIRTH:
                        profile.setBirthday(editable.toString());
                        break;
                    case BIO:
                        remain.setText(editable.length() + "/120");
                        profile.setBio(editable.toString());
                        break;
                }
            }
        });
        editTextMap.put(code , editText);
        return editText;
    }

    /**
     * Title hint at the top of the card. Its 80dp top margin leaves room for the overlapping
     * avatar.
     */
    private View hint(String text) {
        AppText txtHint = new AppText(context);
        txtHint.setLayoutParams(LinearParams.get(MATCH_PARENT , WRAP_CONTENT , new int[]{
                medium , toPx(80) , medium , 0
        }));
        txtHint.setGravity(Gravity.CENTER);
        txtHint.setTextColor(Color.GRAY);
        txtHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 13);
        txtHint.setMaxLines(10);
        txtHint.bold();
        txtHint.setText(text);
        return txtHint;
    }

    /**
     * Right-aligned single-line label shown above a field's frame. Only SEX uses a small right
     * margin instead of medium.
     */
    private View hint(String text , int code) {
        AppText txtHint = new AppText(context);
        txtHint.setGravity(Gravity.RIGHT);
        txtHint.setTextColor(Color.GRAY);
        txtHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 12);
        txtHint.setMaxLines(1);
        txtHint.setEllipsize(TextUtils.TruncateAt.END);
        if (code == SEX)
            txtHint.setLayoutParams(LinearParams.get(MATCH_PARENT , WRAP_CONTENT , new int[]{
                    medium , medium , small , small
            }));
        else
            txtHint.setLayoutParams(LinearParams.get(MATCH_PARENT , WRAP_CONTENT , new int[]{
                    medium , medium , medium , small
            }));
        txtHint.setText(text);
        return txtHint;
    }

    /**
     * Builds the 120dp round avatar that overlaps the top of the card. It shows the default image
     * first and loads the user's stored avatar when attached, with the default as the fallback.
     */
    private View avatar() {
        int size = toPx(120);
        CircleImageView avatar = new CircleImageView(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                context.loadImage(user.getUser_avatar() , this , R.mipmap.avatar_default);
            }
        };
        avatar.setLayoutParams(FrameParams.get(size , size , new int[]{
                margin , margin , margin , margin
        } , Gravity.CENTER_HORIZONTAL));
        avatar.setBorderWidth(tiny + line);
        avatar.setBorderColor(context.color(R.color.white));
        avatar.setImageResource(R.mipmap.avatar_default);
        avatar.setBackgroundResource(R.drawable.shape_circle_white);
        if (isMaterial)
            avatar.setElevation(small);
        // Scaling to 0.9 draws the avatar about 108dp wide while it still takes 120dp of layout
        // space.
        avatar.setScaleY(0.9F);
        avatar.setScaleX(0.9F);
        avatar.setImageResource(R.mipmap.avatar_default);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked image shows at once and is uploaded; its address is saved with the
                // profile.
                ImageTool.pickImage(context, new ImageTool.ImageCallBack() {
                    @Override
                    public void onResult(String path, String uri) {
                        context.loadImageFile(new File(path), avatar);
                        context.uploadAvatar(path);
                    }
                });
            }
        });
        return avatar;
    }

    /**
     * Builds the back button at the top-right corner. The 180-degree rotation flips the back icon
     * to point the other way, and a click hands off to the activity's back handling.
     */
    private View backButton() {
        AppButton button = new AppButton(context);
        if (isMaterial)
            button.setElevation(margin);
        button.setLayoutParams(RelativeParams.get(toolbar_size, toolbar_size, new int[]{
                0, 0, 0, 0
        }, new long[]{
                RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP
        }));
        button.setImageResource(R.mipmap.ic_back_white);
        button.setRotation(180);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.onBackPressed();
            }
        });
        return button;
    }

    /**
     * A full-size view with the gradient drawable, placed first so it sits behind all other
     * content.
     */
    private View header() {
        View divider = new View(context);
        divider.setId(45354548);
        divider.setBackgroundResource(R.drawable.gradient_reverse);
        divider.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT));
        return divider;
    }
}
