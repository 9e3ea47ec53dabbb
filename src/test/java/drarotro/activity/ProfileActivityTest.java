/*
 * Edits the signed-in user's profile through ProfileActivity, then reads the user back with the
 * app's own oracle requests to prove each change reached the server. Fields are found by the
 * numeric ids in the constants, and the save label submits them. A successful save finishes the
 * screen, which each test waits for before checking. The main screen stays open throughout, so
 * after a save it is also checked for the new name or avatar.
 */
package drarotro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.hdodenhof.circleimageview.CircleImageView;
import drarotro.Flow;
import drarotro.model.Auth;
import drarotro.model.User;
import drarotro.view.ProfileView;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    // ProfileView's field ids
    private static final int NAME = 1798180, BIRTH = 1798183, BIO = 1798184, PASSWORD = 17452872, REPEAT = 9777942;

    @Before
    public void setUp() {
        Flow.server();
    }

    @Test
    public void savedChangesComeBackWithTheProfile() {
        MainActivity main = Flow.signIn();
        ProfileActivity profile = open(main);
        ((EditText) profile.findViewById(NAME)).setText("مریم رضایی نیا");
        ((EditText) profile.findViewById(BIO)).setText("هر روز یک گام");
        ((ViewGroup) profile.findViewById(BIRTH).getParent()).getChildAt(1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The birthday is whatever the date dialog gives on confirm, read back from the field
        // rather than fixed in the test.
        String birthday = ((EditText) profile.findViewById(BIRTH)).getText().toString();
        Flow.text(profile, "مرد").performClick();
        Flow.text(profile, "ثبت ویرایش").performClick();
        Flow.until(profile::isFinishing);
        assertEquals("پروفایل با موفقیت تغییر یافت", ShadowToast.getTextOfLatestToast());

        // Flow.request runs getUser and parses the answer as User, so the checks below see the
        // server's copy, not the screen's.
        User user = Flow.request(done -> main.oracle().getUser(done), User.class).getData();
        assertEquals("مریم رضایی نیا", user.getUsername());
        assertEquals("هر روز یک گام", user.getUser_profile().getBio());
        assertEquals(birthday, user.getUser_profile().getBirthday());
        assertTrue(user.getUser_profile().isMale());
        // the drawer shows the new name
        Flow.settle();
        // Looking up the new name on the main screen checks that the drawer refreshed.
        Flow.text(main, "مریم رضایی نیا");
    }

    @Test
    public void passwordIsCheckedBeforeItIsSaved() {
        // Sign-in is done by hand here, because the same email is needed to log in again with the
        // new password.
        SignActivity sign = Flow.launch(SignActivity.class);
        sign.login("ali@example.com", "secret");
        MainActivity main = Flow.next(MainActivity.class);
        ProfileActivity profile = open(main);

        // Two characters fall below the 4-character minimum, so only a toast appears.
        setPassword(profile, "12", "12");
        assertEquals("رمز عبور میبایست حداقل 4 حرف باشد.", ShadowToast.getTextOfLatestToast());
        // Equal lengths but a different repeat give the mismatch toast, and the screen stays open.
        setPassword(profile, "abcd", "abce");
        assertEquals("رمز عبور وارد شده همخوانی ندارد.", ShadowToast.getTextOfLatestToast());
        assertFalse(profile.isFinishing());

        setPassword(profile, "abcd", "abcd");
        Flow.until(profile::isFinishing);
        Auth auth = new Auth();
        auth.setEmail("ali@example.com");
        // Login sends the MD5 of the password, so the new one is hashed the same way; a non-null
        // user means the server took it.
        auth.setPassword(main.MD5("abcd"));
        assertNotNull(Flow.request(done -> main.oracle().login(done, auth), User.class).getData());
    }

    @Test
    public void pickedAvatarIsUploadedAndSaved() {
        MainActivity main = Flow.signIn();
        ProfileActivity profile = open(main);
        // Tapping the avatar asks for an image with GET_CONTENT, for a result.
        Flow.find(profile.getWindow().getDecorView(), v -> v instanceof CircleImageView).get(0).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        Uri image = Uri.parse("content://gallery/images/7");
        // The content resolver serves three bytes for the chosen URI, so the screen has something
        // to upload.
        shadowOf(profile.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        // Delivers the pick as RESULT_OK with the image URI, as a gallery would.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        ProfileView view = (ProfileView) Flow.find(profile.getWindow().getDecorView(), v -> v instanceof ProfileView).get(0);
        // The upload happens before saving; the profile's user takes the address the server gives,
        // which contains /media/upload-.
        Flow.until(() -> view.user.getUser_avatar().contains("/media/upload-"));
        String avatar = view.user.getUser_avatar();

        Flow.text(profile, "ثبت ویرایش").performClick();
        Flow.until(profile::isFinishing);
        // The saved profile on the server keeps that same address.
        assertEquals(avatar, Flow.request(done -> main.oracle().getUser(done), User.class).getData().getUser_avatar());
        // the drawer and the profile page load the user's avatar from here
        Flow.settle();
        assertEquals(avatar, main.user.getUser_avatar());
    }

    private static ProfileActivity open(MainActivity main) {
        ((View) Flow.text(main, "ویرایش پروفایل").getParent()).performClick();
        return Flow.next(ProfileActivity.class);
    }

    private static void setPassword(ProfileActivity profile, String password, String repeat) {
        ((EditText) profile.findViewById(PASSWORD)).setText(password);
        ((EditText) profile.findViewById(REPEAT)).setText(repeat);
        Flow.text(profile, "ثبت ویرایش").performClick();
        // Settling lets the validation toast or the save request finish before the caller checks.
        Flow.settle();
    }
}
