/*
 * Tests DKTest's scoring and random helpers under Robolectric, which supplies Android's SQLite.
 * The pass checks set the three score fields directly. The whole-test check starts
 * MainMenuActivity so that the real question database exists, draws a test from it and answers
 * every question correctly.
 */
package com.torveza.dkttrainer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules that the practice test rests on. */
@RunWith(RobolectricTestRunner.class)
public class DKTestTest {

	private DKTest passScores(int generalKnowledge, int roadSafety, int trafficSigns) {
		DKTest test = new DKTest();
		test.score_general_knowledge = generalKnowledge;
		test.score_road_safety = roadSafety;
		test.score_traffic_signs = trafficSigns;
		return test;
	}

	@Test
	public void passNeedsTwelveGeneralKnowledgeAndTwentyNineOfRoadSafetyAndSigns() {
		// Passing needs at least 12 in general knowledge and at least 29 in road safety plus
		// signs: 11 fails even with 30 there, and 19 + 9 = 28 fails even with 15.
		assertTrue(passScores(12, 20, 9).isTestPassed());
		assertFalse(passScores(11, 20, 10).isTestPassed());
		assertFalse(passScores(15, 19, 9).isTestPassed());
	}

	@Test
	public void aWholeTestSumsCategoriesAndLeavesIcacOutOfTheTotals() {
		MainMenuActivity start = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		SQLiteDatabase questionDB = SQLiteDatabase.openDatabase("/data/data/" + start.getPackageName() + "/"
				+ start.getString(R.string.question_db_name), null, SQLiteDatabase.OPEN_READONLY);
		DKTest test = new DKTest();
		assertNull(test.getNextQuestion());
		test.prepareNewTest(questionDB);
		questionDB.close();

		int[] perCategory = new int[15];
		TestQuestion question;
		while ((question = test.getNextQuestion()) != null) {
			perCategory[question.category]++;
			// Choosing the correct answer each time makes every submit return it, so every scored
			// question counts.
			test.setSelectedChoice(question.answer);
			assertEquals(question.answer, test.submitAnswer());
		}
		assertTrue(test.isThisLastQuestion());
		// Categories 1 to 13 add up to 45, matching both totals, while the two ICAC questions in
		// slot 14 show up only in score_icac.
		assertArrayEquals(new int[] { 0, 15, 2, 2, 2, 2, 3, 3, 1, 1, 3, 1, 5, 5, 2 }, perCategory);
		assertEquals(45, test.getTotalQuestion());
		assertEquals(45, test.getTotalScore());
		assertEquals(2, test.score_icac);
		assertEquals(20, test.score_road_safety);
		assertEquals(10, test.score_traffic_signs);
		assertEquals(3, test.score_speed_limits);
		assertTrue(test.isTestPassed());
	}

	@Test
	public void randomNumbersAreDistinctSortedAndInRange() {
		DKTest test = new DKTest();
		for (int round = 0; round < 50; round++) {
			// Fifty rounds because the draw is random; four values from 1 to 6 must come out
			// strictly rising, which also rules out repeats.
			int[] numbers = test.getRandomNumbersArray(6, 4);
			assertEquals(4, numbers.length);
			assertTrue(numbers[0] >= 1 && numbers[3] <= 6);
			for (int i = 1; i < numbers.length; i++)
				assertTrue(numbers[i - 1] < numbers[i]);
		}
		// Null for a count of zero, a count above the range, or an empty range.
		assertNull(test.getRandomNumbersArray(5, 0));
		assertNull(test.getRandomNumbersArray(3, 4));
		assertNull(test.getRandomNumbersArray(0, 1));
	}

	@Test
	public void indexVectorsAreCursorStepsFromTheFirstRow() {
		DKTest test = new DKTest();
		// Taking all four of four yields 1, 2, 3, 4, so the steps from the first row are 0 and
		// then 1 each; one of nine is a single step from 0 to 8.
		assertArrayEquals(new int[] { 0, 1, 1, 1 }, test.getRandomNumberIndexVectors(4, 4));
		int[] single = test.getRandomNumberIndexVectors(9, 1);
		assertTrue(single[0] >= 0 && single[0] <= 8);
		assertNull(test.getRandomNumberIndexVectors(2, 3));
	}
}
