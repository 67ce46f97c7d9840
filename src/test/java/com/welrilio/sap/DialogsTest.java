/*
 * Robolectric tests that drive the app's dialog and toast helpers as a user would. Each test
 * builds a dialog on the shared Activity, configures it through its setters and shows it. It then
 * clicks buttons with findViewById and performClick and reads back text and visibility. The text
 * helper is the one way shown text is read, and toasts are checked through ShadowToast's record of
 * the latest toast.
 */
package com.welrilio.sap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welrilio.sap.browser.utils.Sap_WebConfirm_Dialog;
import com.welrilio.sap.browser.utils.Sap_WebEdit_Dialog;
import com.welrilio.sap.utils.Clog;
import com.welrilio.sap.utils.Sap_Common_Dialog;
import com.welrilio.sap.utils.Sap_Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * JUnit creates a new test instance for each test method, so each test gets its own Activity
     * taken through setup(); the dialogs use it as their context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The view is cast to TextView, so id must name a TextView or a subclass; Buttons qualify,
     * which is why button labels are read through this too. An id absent from the dialog's layout
     * ends in a NullPointerException.
     */
    private String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void commonDialogShowsMessageAndItsButtonDismissesOrRunsListener() {
        Sap_Common_Dialog dialog = new Sap_Common_Dialog(activity);
        dialog.setContent(R.string.sap_home);
        // A null string is expected to leave the earlier resource text in place, so the shown text
        // must still read "Home page".
        dialog.setContent((String) null);
        dialog.show();
        assertEquals("Home page", text(dialog, R.id.sap_common_dialog_txt));
        // With no listener set, the positive button's default is to dismiss, which the next
        // assertion checks.
        dialog.findViewById(R.id.sap_common_dialog_positive_btn).performClick();
        assertFalse(dialog.isShowing());

        final boolean[] clicked = {false};
        dialog.setContent("Saved");
        // Once a listener is set, the click runs it instead of dismissing, so the dialog is still
        // showing afterwards. The reused dialog also takes the new content "Saved".
        dialog.setPositiveOnClickListener(v -> clicked[0] = true);
        dialog.show();
        dialog.findViewById(R.id.sap_common_dialog_positive_btn).performClick();
        assertTrue(clicked[0]);
        assertTrue(dialog.isShowing());
        assertEquals("Saved", text(dialog, R.id.sap_common_dialog_txt));
    }

    @Test
    public void confirmDialogButtonsDismissUnlessGivenListenerAndTakeWords() {
        final boolean[] positive = {false};
        // The listeners given here are positive then negative; a null negative listener means that
        // button keeps its dismissing default, as the negative click below shows.
        Sap_WebConfirm_Dialog dialog = new Sap_WebConfirm_Dialog(activity, "Delete?", v -> positive[0] = true, null);
        dialog.setPositiveBtnText(R.string.sap_clear);
        dialog.setNegativeBtnText("No");
        // A resource id of -1 is expected to be ignored, so the label set from the string "No"
        // survives.
        dialog.setNegativeBtnText(-1);
        dialog.show();
        assertEquals("Delete?", text(dialog, R.id.sap_web_confirm_dialog_txt));
        assertEquals("Clear", text(dialog, R.id.sap_web_confirm_dialog_positive_btn));
        assertEquals("No", text(dialog, R.id.sap_web_confirm_dialog_negative_btn));
        dialog.findViewById(R.id.sap_web_confirm_dialog_positive_btn).performClick();
        assertTrue(positive[0]);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.sap_web_confirm_dialog_negative_btn).performClick();
        assertFalse(dialog.isShowing());

        // A fresh dialog is built for each button because a click dismisses it. Built without
        // listeners, both buttons must close it.
        for (int id : new int[] {R.id.sap_web_confirm_dialog_positive_btn, R.id.sap_web_confirm_dialog_negative_btn}) {
            Sap_WebConfirm_Dialog plain = new Sap_WebConfirm_Dialog(activity, "Clear all cookies?");
            plain.show();
            plain.findViewById(id).performClick();
            assertFalse(plain.isShowing());
        }
    }

    @Test
    public void editDialogFieldsAndClearButtons() {
        // TYPE_1_EDIT shows only the first field's layout. Its starting text "abc" makes the clear
        // control visible, and clicking it empties the field and hides the control again.
        Sap_WebEdit_Dialog one = new Sap_WebEdit_Dialog(activity, "Title", "abc", Sap_WebEdit_Dialog.TYPE_1_EDIT);
        assertEquals(View.VISIBLE, one.findViewById(R.id.sap_web_edit_1_layout).getVisibility());
        assertEquals(View.GONE, one.findViewById(R.id.sap_web_edit_2_layout).getVisibility());
        View del1 = one.findViewById(R.id.sap_web_edit_1_del_layout);
        assertEquals(View.VISIBLE, del1.getVisibility());
        del1.performClick();
        assertEquals("", one.getEdit1Msg());
        assertEquals(View.GONE, del1.getVisibility());

        Sap_WebEdit_Dialog two = new Sap_WebEdit_Dialog(activity, null, "", null, Sap_WebEdit_Dialog.TYPE_2_EDIT);
        assertEquals(View.VISIBLE, two.findViewById(R.id.sap_web_edit_2_layout).getVisibility());
        View del2 = two.findViewById(R.id.sap_web_edit_2_del_layout);
        // The second field starts empty, so its clear control starts hidden. Setting text
        // afterwards must show it, so visibility follows text changes and is not fixed when the
        // dialog is built.
        assertEquals(View.GONE, del2.getVisibility());
        ((EditText) two.findViewById(R.id.sap_web_edit_2_edit)).setText("typed");
        assertEquals(View.VISIBLE, del2.getVisibility());
        assertEquals("typed", two.getEdit2Msg());
        // getEdit1Msg is expected to return an empty string rather than null even in the two-field
        // mode.
        assertEquals("", two.getEdit1Msg());
    }

    @Test
    public void toastsShowTheirText() {
        Sap_Toast.showToast(activity, R.string.sap_ok);
        // Sap_Toast uses a custom view with sap_toast_txt, so its text is read from that view. The
        // Clog toasts below are read with getTextOfLatestToast, and toastLong must use
        // LENGTH_LONG.
        assertEquals("OK", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.sap_toast_txt)).getText().toString());
        Sap_Toast.showToast(activity, "Done");
        assertEquals("Done", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.sap_toast_txt)).getText().toString());
        Clog.toast(activity, "short");
        assertEquals("short", ShadowToast.getTextOfLatestToast());
        Clog.toastLong(activity, "long");
        assertEquals("long", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
