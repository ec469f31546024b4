/*
 * Tests the app's rules: how file names and sizes sort, when the register form accepts an account,
 * and the order of the submit checks. The two sort tests use the comparators on plain File
 * objects. The form tests build RegisterActivity through Robolectric and read its toasts and text
 * colours. leave stands in for the user leaving the account field.
 */
package com.example.main;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import com.example.aaafilebroswer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RulesTest extends AppTest {

	@Test
	public void namesSortIgnoringCaseLowercaseFirstPrefixFirstAndFromBraceUpShifted() {
		List<File> files = new ArrayList<File>();
		for (String name : new String[] { "_", "B", "{", "ab", "b", "A", "a" }) {
			files.add(new File(name));
		}
		// The expected string fixes the full order the comparator must give, where a and ab both
		// come before A.
		Collections.sort(files, new FileNameComparetor());
		// '{' and above compare 32 lower: '{' as '[', which lies between 'Z' and '_'
		assertEquals("[a, ab, A, b, B, {, _]", files.toString());
	}

	@Test
	public void sizesSortAscendingWithAMissingFileFirst() throws Exception {
		// "missing" is never created on disk, and the test expects it to sort before the 1-byte
		// file.
		List<File> files = new ArrayList<File>(Arrays.asList(file("three", 3), file("one", 1),
				new File("missing"), file("two", 2)));
		Collections.sort(files, new FileSizeComaretor());
		assertEquals(Arrays.asList("missing", "one", "two", "three"),
				Arrays.asList(files.get(0).getName(), files.get(1).getName(),
						files.get(2).getName(), files.get(3).getName()));
	}

	private static int leave(EditText account, String text) {
		account.setText(text);
		// setText does not move focus, so the focus listener is called directly with hasFocus
		// false, as on leaving the field.
		account.getOnFocusChangeListener().onFocusChange(account, false);
		return account.getCurrentTextColor();
	}

	@Test
	public void accountMustBeAnEmailOrAnElevenDigitPhoneWithoutChinese() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		EditText account = (EditText) register.findViewById(R.id.register_username_text);
		// The colour the field takes for an account it accepts.
		int right = Color.argb(255, 0, 153, 204);
		assertEquals(right, leave(account, "me@mail.com"));
		assertEquals(right, leave(account, "13800138000"));
		// Ten digits, one short of a phone number, so the field turns red and the rule toast
		// shows.
		assertEquals(Color.RED, leave(account, "1380013800"));
		assertEquals("用户名不符合规则(邮箱/手机号)", ShadowToast.getTextOfLatestToast());
		assertEquals(Color.RED, leave(account, "mail.com"));

		// A Chinese character is caught while typing, with no focus change: a toast shows and the
		// text turns red. Clean text turns it black again.
		account.setText("me中@mail.com");
		assertEquals("contains illegal charactor", ShadowToast.getTextOfLatestToast());
		assertEquals(Color.RED, account.getCurrentTextColor());
		account.setText("me@mail.com");
		assertEquals(Color.BLACK, account.getCurrentTextColor());
	}

	@Test
	public void submitRefusesAnEmptyPasswordAndUnequalPasswords() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		View submit = register.findViewById(R.id.register_summit_btn);
		((EditText) register.findViewById(R.id.register_honey_name_text)).setText("小明");
		submit.performClick();
		assertEquals("请输入账号(邮箱/手机号)", ShadowToast.getTextOfLatestToast());
		// A valid account is entered through the focus-loss path, so the next refusal is the empty
		// password.
		leave((EditText) register.findViewById(R.id.register_username_text), "me@mail.com");
		submit.performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		((EditText) register.findViewById(R.id.register_password_text_1)).setText("secret");
		((EditText) register.findViewById(R.id.register_password_text_2)).setText("secre");
		submit.performClick();
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
	}
}
