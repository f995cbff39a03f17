/*
 * Checks each Cocos2dxHelper request that opens UI: dialogs, the edit box, message boxes, opening
 * a URL and starting another app. The requests are posted to the activity's handler, so each test
 * idles the main looper before looking at what was shown. The engine's side is read from the
 * logged native calls.
 */
package cn.pelvovex.PelvovexXueZhanMaJiang.BaiDu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class EngineRequestsTest extends GameClientTestBase {

	private static AlertDialog shown_alert() {
		ShadowLooper.idleMainLooper();
		// Returns the newest alert, so a test that shows two in turn gets the second.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static EditText shown_edit_box() {
		ShadowLooper.idleMainLooper();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's only content is the EditText, which holds focus, so the content view's
		// focused child is the input.
		return (EditText) dialog.findViewById(android.R.id.content).findFocus();
	}

	@Test
	public void dialog_shows_title_and_message_with_ok() {
		launch(link("pelvovexmj://open"));
		Cocos2dxHelper.show_dialog("提示", "网络不可用");

		AlertDialog dialog = shown_alert();
		assertEquals("提示", shadowOf(dialog).getTitle().toString());
		assertEquals("网络不可用", shadowOf(dialog).getMessage().toString());
		assertEquals("Ok", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void edit_box_takes_a_limited_number_and_hands_it_on() {
		launch(link("pelvovexmj://open"));
		// Mode 2 is a signed number, flag 1 turns off suggestions, return type 1 is
		// IME_ACTION_DONE, and the length limit is 4.
		Cocos2dxHelper.show_editbox_dialog("房间号", "12", 2, 1, 1, 4);

		EditText input = shown_edit_box();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("房间号", shadowOf(dialog).getTitle().toString());
		assertEquals("12", input.getText().toString());
		assertEquals(InputType.TYPE_CLASS_NUMBER, input.getInputType() & InputType.TYPE_MASK_CLASS);
		input.setText("123456");
		assertEquals("1234", input.getText().toString());

		// Acting as the IME does, with no key event, hands the truncated text to the engine and
		// closes the dialog.
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(Arrays.asList("nativeeditboxcallback(\"1234\")"), engine_calls());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void edit_box_password_flag_hides_the_input() {
		launch(link("pelvovexmj://open"));
		// Mode 6 is plain text, and flag 0 sets the password transformation.
		Cocos2dxHelper.show_editbox_dialog("密码", "", 6, 0, 1, 0);

		assertTrue(shown_edit_box().getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	@Test
	public void message_box_buttons_hand_ok_or_cancel_to_the_engine() {
		launch(link("pelvovexmj://open"));
		// Type 0 shows only the positive button; the negative one stays in the layout but is GONE.
		Cocos2dxHelper.show_messagebox("提示", "确定退出？", 0);
		AlertDialog ok_only = shown_alert();
		assertEquals(View.GONE, ok_only.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		ok_only.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Cocos2dxHelper.show_messagebox("提示", "确定退出？", 1);
		AlertDialog ok_cancel = shown_alert();
		assertEquals("取消", ok_cancel.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		ok_cancel.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs anything the Cancel click posted before the calls are read.
		ShadowLooper.idleMainLooper();

		assertEquals(Arrays.asList("nativemessageboxcallback(\"ok\")", "nativemessageboxcallback(\"cancel\")"), engine_calls());
	}

	@Test
	public void open_url_starts_a_view_intent() {
		GameClient client = launch(link("pelvovexmj://open")).get();
		// The handler turns the URL into an ACTION_VIEW intent that carries it as data.
		Cocos2dxHelper.open_url("http://www.example.com/notice");
		ShadowLooper.idleMainLooper();

		Intent started = shadowOf(client).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://www.example.com/notice", started.getDataString());
	}

	@Test
	public void run_url_starts_an_installed_app() {
		GameClient client = launch(link("pelvovexmj://open")).get();
		// Registers a launcher activity for the package, so that it resolves as an installed app.
		ComponentName main = new ComponentName("com.example.friendgame", "com.example.friendgame.Main");
		shadowOf(client.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(client.getPackageManager()).addIntentFilterForActivity(main, launcher);

		Cocos2dxHelper.run_url("com.example.friendgame");
		ShadowLooper.idleMainLooper();

		assertEquals(main, shadowOf(client).getNextStartedActivity().getComponent());

		// A package with no launcher activity starts nothing and throws nothing.
		Cocos2dxHelper.run_url("com.example.notinstalled");
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(client).getNextStartedActivity());
	}
}
