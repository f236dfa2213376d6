/*
 * A single Robolectric test that moves from the support tab (index 2) into SettingActivity and
 * turns on continuous printing with a four-digit secret number. It checks that a three-digit
 * number is refused and that the saved preferences match. It then uploads one easy photo from tab
 * 0 and checks the settings on the stored file. Because the tab screens are embedded, the main
 * looper is idled after each tab or button change before current() is read, so that posted work
 * has run. The easy-photo helpers come from EasyUploadActivityTest.
 */
package jp.co.beltelio.np.activity;

import static jp.co.beltelio.np.activity.EasyUploadActivityTest.add;
import static jp.co.beltelio.np.activity.EasyUploadActivityTest.image;
import static jp.co.beltelio.np.activity.EasyUploadActivityTest.item;
import static jp.co.beltelio.np.activity.EasyUploadActivityTest.openEasyPhoto;
import static jp.co.beltelio.np.activity.EasyUploadActivityTest.uploaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TabHost;

import jp.co.beltelio.np.NPAppTest;
import jp.co.beltelio.np.common.NPLocalPreferencesManager;
import jp.co.beltelio.np.stubserver.NPServerStandIn.StoredFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Continuous print settings from the support tab, and the easy-photo upload that sends them.
 */
public class SettingActivityTest extends NPAppTest {

    @Test
    public void continuousPrintSettingsGoWithTheEasyPhotoUpload() throws Exception {
        storeLogin();
        // The storage read permission is granted before the easy-photo screen adds an image.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PrintUploadActivity main = Robolectric.buildActivity(PrintUploadActivity.class).setup().get();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildTabViewAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.support_content_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity setting = main.getLocalActivityManager().getCurrentActivity();
        assertTrue(setting instanceof SettingActivity);

        // The main setting box, the number type and the number box are ticked; the number type is
        // what is later saved as charType "1".
        setting.findViewById(R.id.setting_checkbox).performClick();
        setting.findViewById(R.id.set_type_number).performClick();
        setting.findViewById(R.id.number_setting_checkbox).performClick();
        EditText number = (EditText) setting.findViewById(R.id.number_input);
        // Three digits are refused with their message; the screen stays.
        number.setText("432");
        setting.findViewById(R.id.setting_content_confirm).performClick();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("暗証番号は4桁で入力してください。", shadowOf(error).getMessage().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the refusal the number setting is still off, so nothing was saved.
        assertFalse(NPLocalPreferencesManager.getInstance().getNumberSettingFlag());

        number.setText("4321");
        setting.findViewById(R.id.setting_content_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A valid number closes the setting screen and returns the tab to OptionContentActivity.
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof OptionContentActivity);
        NPLocalPreferencesManager prefs = NPLocalPreferencesManager.getInstance();
        assertTrue(prefs.getSettingFlag());
        assertEquals("1", prefs.getCharType());
        assertTrue(prefs.getNumberSettingFlag());
        assertEquals("4321", prefs.getSettingNumber());
        // The stored ciphertext must not contain the plain number.
        assertFalse(prefs.getSettingNumberCiphertext().contains("4321"));

        // One easy photo goes as its own JPEG with the settings made above.
        tabs.getTabWidget().getChildTabViewAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EasyUploadActivity easy = openEasyPhoto(main);
        assertNull(add(easy, image("one.jpg", 600, 420)));
        // The item's size is read before sending and compared with the stored length, so the
        // server must receive the same JPEG bytes.
        long length = item(easy, 0).getSize();
        easy.findViewById(R.id.uploadContentSend).performClick();
        StoredFile file = uploaded(main);
        assertEquals("1", file.getFields().get("charType"));
        assertEquals("true", file.getFields().get("setSecretNumber"));
        assertEquals("4321", file.getSecretNumber());
        assertTrue(file.getFileName().endsWith(".jpg"));
        assertEquals(length, file.getLength());
        assertEquals(0, file.getPhotoCount());
        // The print number assigned to the upload is exactly eight digits.
        assertTrue(file.getPrintId().matches("\\d{8}"));
    }
}
