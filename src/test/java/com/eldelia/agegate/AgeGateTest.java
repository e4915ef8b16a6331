/*
 * Tests the age gate under Robolectric. Each test builds the gate on a fresh activity, drives the
 * keypad through the view tree and reads what was sent to Unity from the log written by the
 * UnityPlayer class. The helpers find views by position inside the gate container: child 0 is the
 * text column (header first, dash row third) and child 1 is a keypad of four rows by three slots.
 */
package com.eldelia.agegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AgeGateTest
{
	/**
	 * -1 cannot clash with a digit; press maps it to the bottom-right key.
	 */
	private static final int DELETE = -1;

	private Activity activity;

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private void showGate(AgeGate gate)
	{
		gate.show();
		// Idles the main looper so the view is in place before the test looks it up.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Every Unity message logged so far, oldest first, such as AgeGate.OnResult(SUCCESS).
	 */
	private List<String> sent()
	{
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
		{
			messages.add(item.msg);
		}
		return messages;
	}

	private LinearLayout container()
	{
		return activity.findViewById(R.id.gate_container);
	}

	private TextView header()
	{
		return (TextView)((LinearLayout)container().getChildAt(0)).getChildAt(0);
	}

	private TextView dash(int index)
	{
		LinearLayout textColumn = (LinearLayout)container().getChildAt(0);
		// index picks one digit place in the dash row.
		return (TextView)((ViewGroup)textColumn.getChildAt(2)).getChildAt(index);
	}

	private ImageButton key(int row, int column)
	{
		LinearLayout keypad = (LinearLayout)container().getChildAt(1);
		ViewGroup slot = (ViewGroup)((ViewGroup)keypad.getChildAt(row)).getChildAt(column);
		// Each slot holds its button as the second child.
		return (ImageButton)slot.getChildAt(1);
	}

	/**
	 * Digits follow a phone keypad: 7 goes to row (7-1)/3 = 2 and column (7-1)%3 = 0, and 0 sits
	 * in the middle of the bottom row.
	 */
	private void press(int... keys)
	{
		for (int k : keys)
		{
			if (k == DELETE)
				key(3, 2).performClick();
			else if (k == 0)
				key(3, 1).performClick();
			else
				key((k - 1) / 3, (k - 1) % 3).performClick();
		}
	}

	private void enterYear(int year)
	{
		// Presses one key per digit, so 1994 becomes 1, 9, 9, 4.
		for (char c : String.valueOf(year).toCharArray())
		{
			press(c - '0');
		}
	}

	@Test
	public void showFillsTheActivityWithDefaultTextsFontsAndTwelveKeys()
	{
		showGate(new AgeGate(activity, "AgeGate", "OnResult"));

		View gate = (View)activity.findViewById(R.id.gate_background).getParent();
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, gate.getLayoutParams().width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, gate.getLayoutParams().height);
		TextView header = header();
		assertEquals("Are you a grown-up?", header.getText().toString());
		assertNotNull(header.getTypeface());
		// A typeface other than the default shows that the gate set its own font.
		assertEquals(false, header.getTypeface() == Typeface.DEFAULT);
		for (int row = 0; row < 4; row++)
		{
			for (int column = 0; column < 3; column++)
			{
				// The bottom-left slot is the only one expected to have no image.
				boolean emptySlot = row == 3 && column == 0;
				assertEquals(emptySlot, key(row, column).getDrawable() == null);
			}
		}
	}

	@Test
	public void grownUpYearSendsSuccessAndClosesTheGate()
	{
		showGate(new AgeGate(activity, "AgeGate", "OnResult"));

		// A birth year thirty years back is expected to pass once its fourth digit is entered.
		enterYear(Calendar.getInstance().get(Calendar.YEAR) - 30);

		assertEquals(List.of("AgeGate.OnResult(SUCCESS)"), sent());
		assertNull(activity.findViewById(R.id.gate_background));
	}

	@Test
	public void wrongYearShakesAndClearsAndTheThirdSendsFail()
	{
		showGate(new AgeGate(activity, "AgeGate", "OnResult"));
		// A year sixteen years back is expected to fail.
		int tooYoung = Calendar.getInstance().get(Calendar.YEAR) - 16;

		for (int attempt = 1; attempt <= 3; attempt++)
		{
			enterYear(tooYoung);
			// A wrong year starts an animation on the frame straight away.
			assertNotNull(activity.findViewById(R.id.gate_container_frame).getAnimation());
			// One second is enough for the shake and the clearing after it to finish, before the
			// places are checked.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			if (attempt < 3)
			{
				assertEquals("–", dash(0).getText().toString());
				assertEquals("–", dash(3).getText().toString());
				assertEquals(List.of(), sent());
			}
		}

		// Only the third wrong year sends FAIL, and it also closes the gate.
		assertEquals(List.of("AgeGate.OnResult(FAIL)"), sent());
		assertNull(activity.findViewById(R.id.gate_background));
	}

	@Test
	public void deleteStepsBackOneDigit()
	{
		showGate(new AgeGate(activity, "AgeGate", "OnResult"));

		// After 1, 9 and delete only the 1 is left, so the next digit, 8, fills the second place
		// and the three places read 18–.
		press(1, 9, DELETE);

		assertEquals("1", dash(0).getText().toString());
		assertEquals("–", dash(1).getText().toString());
		press(8);
		assertEquals("18–", dash(0).getText().toString() + dash(1).getText() + dash(2).getText());
	}

	@Test
	public void closeButtonOutsideTapAndBackEachSendFail()
	{
		for (int way = 0; way < 3; way++)
		{
			// Each way starts from a fresh activity and an empty log, because the previous way
			// closed its gate and logged FAIL.
			setUp();
			ShadowLog.reset();
			showGate(new AgeGate(activity, "AgeGate", "OnResult"));

			if (way == 0)
				activity.findViewById(R.id.button_close).performClick();
			else if (way == 1)
				activity.findViewById(R.id.gate_background).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			else
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

			assertEquals("way " + way, List.of("AgeGate.OnResult(FAIL)"), sent());
			assertNull(activity.findViewById(R.id.gate_background));
		}
	}

	@Test
	public void tapInsideTheBoxBelowABarKeepsTheGateOpen()
	{
		// Padding on the content view moves the gate 100 pixels down, like a bar above it, so
		// window and view coordinates differ.
		activity.findViewById(android.R.id.content).setPadding(0, 100, 0, 0);
		showGate(new AgeGate(activity, "AgeGate", "OnResult"));
		View background = activity.findViewById(R.id.gate_background);
		int[] box = new int[2];
		int[] origin = new int[2];
		container().getLocationInWindow(box);
		background.getLocationInWindow(origin);

		// Places the touch 5 pixels inside the box's corner, in the background's own coordinates:
		// with the box at window y 400 and the background at 100, y is 305.
		background.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, box[0] - origin[0] + 5, box[1] - origin[1] + 5, 0));

		assertEquals(List.of(), sent());
		assertNotNull(activity.findViewById(R.id.gate_background));
	}

	@Test
	public void createdTextsAndColourHoldUntilShow()
	{
		AgeGate gate = new AgeGate(activity, "AgeGate", "OnResult");
		AgeGateView view = gate.create("Grown-ups only", "Type your year of birth.", "Not stored.");
		// getCurrentTextColor is expected to return this same opaque int once the gate is shown.
		view.setHeaderTextColor(0xff123456);
		showGate(gate);

		TextView header = header();
		assertEquals("Grown-ups only", header.getText().toString());
		assertEquals(0xff123456, header.getCurrentTextColor());
	}
}
