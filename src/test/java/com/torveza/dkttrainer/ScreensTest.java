/*
 * Drives the screens through clicks, keys and activity results under Robolectric. open taps a
 * view, checks which activity the tap started and builds that one from the same intent, so every
 * screen begins at MainMenuActivity. Private state, such as the mark bitmaps, the SoundPool and
 * the DKTest, is read by reflection. The main looper is idled so that dialog clicks and delayed
 * sounds run. finishTest walks a sheet through OK and Next up to the Result button, which open
 * then presses.
 */
package com.torveza.dkttrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** What the app does, each started the way a user starts it: from the launcher, by taps and keys. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/** Taps a view on one screen and builds the screen that the tap starts. */
	private <T extends Activity> ActivityController<T> open(Activity from, int viewId, Class<T> screen) {
		from.findViewById(viewId).performClick();
		// Takes the intent that the tap recorded; each call consumes one started activity.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	private MainMenuActivity launch() {
		// Each launch builds a fresh start screen, and its onCreate leaves an existing database
		// file alone.
		return Robolectric.buildActivity(MainMenuActivity.class).setup().get();
	}

	private ActivityController<TestSheetActivity> startTest() {
		return open(launch(), R.id.btnMainTest, TestSheetActivity.class);
	}

	private String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private ImageButton choice(Activity sheet, int number) {
		return sheet.findViewById(
				new int[] { R.id.btnAnswer1, R.id.btnAnswer2, R.id.btnAnswer3 }[number - 1]);
	}

	private int wrongChoice(TestSheetActivity sheet) {
		// answer % 3 + 1 never equals answer: 1 gives 2, 2 gives 3, 3 gives 1.
		return sheet.question.answer % 3 + 1;
	}

	/** Whether a choice shows the mark that the sheet keeps in the named bitmap field. */
	private boolean marked(Activity sheet, int number, String bitmapField) {
		BitmapDrawable mark = (BitmapDrawable) choice(sheet, number).getDrawable();
		// Compares bitmap identity with the sheet's own field, not pixels; a button with no
		// drawable counts as unmarked.
		return mark != null && mark.getBitmap() == ReflectionHelpers.getField(sheet, bitmapField);
	}

	private ShadowSoundPool sounds(Activity screen) {
		// The shadow of the screen's own pool records which raw resources it played.
		return shadowOf((SoundPool) ReflectionHelpers.getField(screen, "soundEffect"));
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void back(Activity screen, int dialogButton) {
		// Sends the back key to onKeyDown directly, presses a button on the confirmation dialog it
		// shows, then idles so that button's handler runs.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(dialogButton).performClick();
		idle();
	}

	/** Answers the remaining questions and builds the result screen that the last tap starts. */
	private ActivityController<TestResultActivity> finishTest(TestSheetActivity sheet, int remaining, boolean right) {
		Button okNext = sheet.findViewById(R.id.btnOkNext);
		// Each round taps a choice and then OK, after which the button reads Next, or Result in
		// the last round. Next is pressed only between rounds, which leaves Result for open. With
		// remaining 2: OK shows Next, Next is pressed, then OK shows Result.
		for (int i = 1; i <= remaining; i++) {
			choice(sheet, right ? sheet.question.answer : wrongChoice(sheet)).performClick();
			okNext.performClick();
			assertEquals(i == remaining ? "Result" : "Next", okNext.getText().toString());
			if (i < remaining)
				okNext.performClick();
		}
		return open(sheet, R.id.btnOkNext, TestResultActivity.class);
	}

	@Test
	public void startPutsTheDatabaseInPlaceAndOpensTestAndBrowse() {
		File db = new File("/data/data/com.torveza.dkttrainer/questions.db");
		// Deleting the file makes the launch build the database from the asset again.
		SQLiteDatabase.deleteDatabase(db);
		MainMenuActivity start = launch();
		SQLiteDatabase questionDB = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = questionDB.rawQuery("SELECT * FROM " + DKTest.table_name_warning_signs, null);
		assertEquals(DKTest.numberOfQuestion_WarningSigns, cursor.getCount());
		cursor.moveToFirst();
		// Column 6 is picture under the schema MainMenuActivity creates, with _id at 0.
		assertEquals("curve.png", cursor.getString(6));
		cursor.close();
		questionDB.close();

		// A new test starts with an ICAC question.
		assertEquals("ICAC Question", text(open(start, R.id.btnMainTest, TestSheetActivity.class).get(), R.id.txtQuestionCategory));
		open(start, R.id.btnMainBrowse, CategoryListActivity.class);
	}

	@Test
	public void practiceTestMarksAnswersPlaysSoundsAndEndsWithResult() {
		TestSheetActivity sheet = startTest().get();
		Button okNext = sheet.findViewById(R.id.btnOkNext);
		// OK stays disabled until a choice is tapped.
		assertFalse(okNext.isEnabled());

		int right = sheet.question.answer, wrong = wrongChoice(sheet);
		// A wrong pick first shows the choice mark. OK then marks it with X, points the arrow at
		// the right choice and plays the sigh.
		choice(sheet, wrong).performClick();
		assertTrue(marked(sheet, wrong, "bitmapChoice"));
		okNext.performClick();
		assertTrue(marked(sheet, wrong, "bitmapX"));
		assertTrue(marked(sheet, right, "bitmapArrow"));
		assertTrue(sounds(sheet).wasResourcePlayed(R.raw.sigh));
		okNext.performClick();

		// The ICAC question is left out of the tally: after it, the first scored question reads
		// Question 1 and Score 1 / 1.
		assertEquals("General Knowledge", text(sheet, R.id.txtQuestionCategory));
		right = sheet.question.answer;
		choice(sheet, right).performClick();
		okNext.performClick();
		assertTrue(marked(sheet, right, "bitmapCheck"));
		assertTrue(sounds(sheet).wasResourcePlayed(R.raw.dingdong));
		assertEquals("Question 1", text(sheet, R.id.txtQuestionNumber));
		assertEquals("Score 1 / 1", text(sheet, R.id.txtScore));
		okNext.performClick();

		// Two questions are already answered above.
		finishTest(sheet, DKTest.numberOfQuestions - 2, true);
		assertEquals("ICAC Question", text(sheet, R.id.txtQuestionCategory));
	}

	@Test
	public void okWithoutChoiceAndTapsWhileCheckingAreIgnored() {
		TestSheetActivity sheet = startTest().get();
		Button okNext = sheet.findViewById(R.id.btnOkNext);
		String question = sheet.question.question;
		// OK with nothing chosen neither checks nor advances: the label stays OK and the question
		// is the same object.
		okNext.performClick();
		assertEquals("OK", okNext.getText().toString());
		assertSame(question, sheet.question.question);

		int wrong = wrongChoice(sheet);
		choice(sheet, wrong).performClick();
		okNext.performClick();
		// Taps while the answer is shown change no marks.
		choice(sheet, sheet.question.answer).performClick();
		assertTrue(marked(sheet, wrong, "bitmapX"));
		assertTrue(marked(sheet, sheet.question.answer, "bitmapArrow"));
	}

	@Test
	public void resultShowsPassWithClappingAfterOneSecond() {
		TestResultActivity result = finishTest(startTest().get(), DKTest.numberOfQuestions, true).get();
		assertEquals(result.getString(R.string.congratulation_message), text(result, R.id.txtTestResult));
		// With every answer right, road safety shows 20/20 and its label is not red.
		assertEquals("20/20", text(result, R.id.txtResultRoadSafetyESSScore));
		assertNotEquals(result.getResources().getColor(R.color.red),
				((TextView) result.findViewById(R.id.txtResultRoadSafetyESS)).getCurrentTextColor());
		// The result sound waits for one second of looper time.
		assertFalse(sounds(result).wasResourcePlayed(R.raw.clapping));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(sounds(result).wasResourcePlayed(R.raw.clapping));
	}

	@Test
	public void resultShowsFailWithRedRowsAndBoo() {
		TestResultActivity result = finishTest(startTest().get(), DKTest.numberOfQuestions, false).get();
		assertEquals(result.getString(R.string.failure_message), text(result, R.id.txtTestResult));
		// With every answer wrong, the rows read 0 over their category sizes, 15 and 5, the
		// failing rows turn red, and boo plays after the second.
		assertEquals("0/15", text(result, R.id.txtResultGenKnowScore));
		assertEquals("0/5", text(result, R.id.txtResultWarningSignsScore));
		int red = result.getResources().getColor(R.color.red);
		assertEquals(red, ((TextView) result.findViewById(R.id.txtResultGenKnow)).getCurrentTextColor());
		assertEquals(red, ((TextView) result.findViewById(R.id.txtResultWarningSignsScore)).getCurrentTextColor());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(sounds(result).wasResourcePlayed(R.raw.boo));
	}

	@Test
	public void againOnTheResultStartsANewTest() {
		ActivityController<TestSheetActivity> controller = startTest();
		TestResultActivity result = finishTest(controller.get(), DKTest.numberOfQuestions, true).get();
		// The sheet is rebuilt while the result shows, so Again must reach the new instance;
		// receiveResult hands it the result's intent as onActivityResult would.
		TestSheetActivity sheet = controller.recreate().get(); // rebuilt while the result shows
		result.findViewById(R.id.btnResultAgain).performClick();
		assertTrue(result.isFinishing());
		shadowOf(sheet).receiveResult(new Intent(sheet, TestResultActivity.class), Activity.RESULT_OK,
				shadowOf(result).getResultIntent());

		assertFalse(sheet.isFinishing());
		assertEquals("ICAC Question", text(sheet, R.id.txtQuestionCategory));
		assertEquals("OK", text(sheet, R.id.btnOkNext));
		// Again leaves the sheet open with a fresh DKTest at zero questions, and choosing once
		// more enables OK.
		assertEquals(0, ((DKTest) ReflectionHelpers.getField(sheet, "dkTest")).getTotalQuestion());
		choice(sheet, sheet.question.answer).performClick();
		assertTrue(((Button) sheet.findViewById(R.id.btnOkNext)).isEnabled());
	}

	@Test
	public void bookShowsAToastAndOpensTheBookingAddress() {
		TestResultActivity result = finishTest(startTest().get(), DKTest.numberOfQuestions, true).get();
		result.findViewById(R.id.btnResultBook).performClick();
		// Book shows a toast and opens the booking URL resource with ACTION_VIEW.
		assertEquals(result.getString(R.string.booking_message), ShadowToast.getTextOfLatestToast());
		Intent browser = shadowOf(result).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(result.getString(R.string.booking_url), browser.getDataString());
	}

	@Test
	public void backAsksBeforeQuittingTheTestAndTheResult() {
		TestSheetActivity sheet = startTest().get();
		// The negative button keeps the screen; the positive one finishes it.
		back(sheet, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(sheet.isFinishing());
		back(sheet, DialogInterface.BUTTON_POSITIVE);
		assertTrue(sheet.isFinishing());

		sheet = startTest().get();
		TestResultActivity result = finishTest(sheet, DKTest.numberOfQuestions, false).get();
		back(result, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(result.isFinishing());
		back(result, DialogInterface.BUTTON_POSITIVE);
		assertTrue(result.isFinishing());
		// Unlike Again, quitting the result also makes the sheet finish once it gets the result
		// intent.
		shadowOf(sheet).receiveResult(new Intent(sheet, TestResultActivity.class), Activity.RESULT_OK,
				shadowOf(result).getResultIntent());
		assertTrue(sheet.isFinishing());
	}

	@Test
	public void recreatingTheTestKeepsQuestionMarksAndState() {
		ActivityController<TestSheetActivity> controller = startTest();
		TestSheetActivity sheet = controller.get();
		// An OK with nothing chosen comes first and must not disturb what recreation keeps.
		sheet.findViewById(R.id.btnOkNext).performClick(); // nothing chosen yet
		int wrong = wrongChoice(sheet);
		choice(sheet, wrong).performClick();
		sheet.findViewById(R.id.btnOkNext).performClick();
		String question = sheet.question.question;

		// Recreation brings back the question, both marks and the Next label. Score 0 / 0 after
		// Next shows the answered ICAC question was not scored.
		sheet = controller.recreate().get();
		assertEquals(question, text(sheet, R.id.txtQuestion));
		assertTrue(marked(sheet, wrong, "bitmapX"));
		assertTrue(marked(sheet, sheet.question.answer, "bitmapArrow"));
		assertEquals("Next", text(sheet, R.id.btnOkNext));
		sheet.findViewById(R.id.btnOkNext).performClick();
		assertEquals("General Knowledge", text(sheet, R.id.txtQuestionCategory));
		assertEquals("Score 0 / 0", text(sheet, R.id.txtScore));
	}

	@Test
	public void browsingShowsATableOneRowAtATime() {
		CategoryListActivity list = open(launch(), R.id.btnMainBrowse, CategoryListActivity.class).get();
		ListView categories = list.findViewById(R.id.listCategory);
		// Fourteen categories; position 13, the last, opens Warning Signs.
		assertEquals(14, categories.getCount());
		categories.performItemClick(null, 13, 13);
		Intent intent = shadowOf(list).getNextStartedActivity();
		// Built straight from the intent, since the tap went to a list item rather than to a view
		// open can click.
		BrowseSheetActivity browse = Robolectric.buildActivity(BrowseSheetActivity.class, intent).setup().get();

		Button prev = browse.findViewById(R.id.btnBrsPrev);
		Button next = browse.findViewById(R.id.btnBrsNext);
		assertEquals("Browsing: Warning Signs", text(browse, R.id.txtBrsCategory));
		// Prev is off on row 1 of 5. Four presses of Next reach 5/5 and turn Next off, and one
		// Prev back to 4/5 turns both on.
		assertEquals("1/5", text(browse, R.id.txtBrsQuestionNumber));
		assertEquals("A curve ahead", text(browse, R.id.txtBrsChoice1));
		assertTrue(((ImageView) browse.findViewById(R.id.imgBrsQuestion)).getDrawable() != null);
		assertTrue(((ImageButton) browse.findViewById(R.id.btnBrsAnswer1)).getDrawable() != null);
		assertFalse(prev.isEnabled());
		for (int i = 0; i < 4; i++)
			next.performClick();
		assertEquals("5/5", text(browse, R.id.txtBrsQuestionNumber));
		assertFalse(next.isEnabled());
		prev.performClick();
		assertEquals("4/5", text(browse, R.id.txtBrsQuestionNumber));
		assertTrue(next.isEnabled() && prev.isEnabled());
	}

	@Test
	public void soundOffSilencesTestAndResult() {
		MainMenuActivity start = launch();
		// The box starts checked, so this click turns sound off and commits that before the test
		// opens.
		start.findViewById(R.id.chkMainSound).performClick();
		TestSheetActivity sheet = open(start, R.id.btnMainTest, TestSheetActivity.class).get();
		choice(sheet, wrongChoice(sheet)).performClick();
		sheet.findViewById(R.id.btnOkNext).performClick();
		sheet.findViewById(R.id.btnOkNext).performClick();
		// One question is answered above, so one fewer remains.
		TestResultActivity result = finishTest(sheet, DKTest.numberOfQuestions - 1, true).get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(sounds(sheet).wasResourcePlayed(R.raw.sigh) || sounds(sheet).wasResourcePlayed(R.raw.dingdong));
		assertFalse(sounds(result).wasResourcePlayed(R.raw.clapping) || sounds(result).wasResourcePlayed(R.raw.boo));
		// A new launch reads the saved preference, so the box stays unchecked.
		assertFalse(launch().<android.widget.CheckBox>findViewById(R.id.chkMainSound).isChecked());
	}
}
