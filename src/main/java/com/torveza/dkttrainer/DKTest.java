/*
 * Builds one randomized practice test of 47 questions from a SQLite question database and keeps
 * its scores. prepareNewTest fills the fixed questions array category by category. Slot 0 and the
 * last slot get ICAC questions, and the slots between get a sorted random pick of rows from each
 * category table, each with its three choices shuffled. A caller then steps through with
 * getNextQuestion, records a pick with setSelectedChoice and calls submitAnswer, which counts the
 * question and adds to the category and group scores. isTestPassed judges the result;
 * getNextQuestion returns null until prepareNewTest has completed.
 */
package com.torveza.dkttrainer;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Random;

public class DKTest implements Serializable{
	
	public static final String table_name_icac = "icac";
	public static final String table_name_general_knowledge = "gen_knowledge";
	public static final String table_name_fatigue_and_defensive = "fatigue_defensive";
	public static final String table_name_intersections = "intersections";
	public static final String table_name_negligent_driving = "negligent_driving";
	public static final String table_name_pedestrians = "pedestrians";
	public static final String table_name_seatbelts_restrains = "seat_belts";
	public static final String table_name_speed_limits = "speed_limits";
	public static final String table_name_traffic_lights = "traffic_lights";
	public static final String table_name_traffic_lanes = "traffic_lanes";
	public static final String table_name_alcohol = "alcohol";
	public static final String table_name_drugs = "drugs";
	public static final String table_name_regulatory_signs = "regular_signs";
	public static final String table_name_warning_signs = "warning_signs";
	
	/**
	 * With the two ICAC slots these counts add up to numberOfQuestions: 15 general knowledge + 20
	 * road safety (categories 2 to 11) + 10 signs + 2 = 47.
	 */
	public static final int numberOfQuestion_GeneralKnowledge = 15;
	public static final int numberOfQuestion_FatigueAndDefensive = 2;
	public static final int numberOfQuestion_Intersections = 2;
	public static final int numberOfQuestion_NegligentDriving = 2;
	public static final int numberOfQuestion_Pedestrians = 2;
	public static final int numberOfQuestion_SeatBelts = 3;
	public static final int numberOfQuestion_TrafficLights = 1;
	public static final int numberOfQuestion_TrafficLanes = 1;
	public static final int numberOfQuestion_SpeedLimits = 3;
	public static final int numberOfQuestion_Alcohol = 3;
	public static final int numberOfQuestion_Drugs = 1;
	public static final int numberOfQuestion_RegulatorySigns = 5;
	public static final int numberOfQuestion_WarningSigns = 5;
	
	public static final int numberOfQuestions = 47; // full test numbers...
	
	/**
	 * Slot that getNextQuestion hands out next; it equals numberOfQuestions once every slot has
	 * been served.
	 */
	private int questionIndex = 0;

	/**
	 * Raised only by submitAnswer; score_road_safety and score_traffic_signs sum groups of
	 * categories, and score_total counts correct answers outside ICAC.
	 */
	public int score_general_knowledge;
	public int score_road_safety;
	public int score_fatigue_defensive;
	public int score_intersections;
	public int score_negligent_driving;
	public int score_pedestrians;
	public int score_seatbelts;
	public int score_speed_limits;
	public int score_traffic_lights;
	public int score_traffic_lanes;
	public int score_alcohol;
	public int score_drugs;
	public int score_traffic_signs;
	public int score_regulatory_signs;
	public int score_warning_signs;
	public int score_icac;
	
	/**
	 * Counts submitted questions outside ICAC, so a full test ends at 45.
	 */
	private int total_question;
	private int score_total;
	
	/**
	 * False while slots are being refilled; getNextQuestion hands out nothing until prepareNewTest
	 * sets it.
	 */
	private boolean bTestInitialized = false;
	
	public TestQuestion[] questions = new TestQuestion [numberOfQuestions];
	
	private TestQuestion currentQuestion;
	
	// selected choice number
	private int selectedChoice;
	
	private Random randomizer;
	
	public DKTest() {
		// All 47 TestQuestion objects are made once and reused; each new test overwrites their
		// fields in place.
		for(int i = 0; i < numberOfQuestions; i++){
			questions[i] = new TestQuestion();
		}
		
		randomizer = new Random(System.currentTimeMillis());
		
	}
	
	public int getTotalQuestion(){
		return total_question;
	}
	
	public int getTotalScore(){
		return score_total;
	}
	
	public void setSelectedChoice(int choice_num){
		selectedChoice = choice_num;
	}
	
	public int getSelectedChoice(){
		return selectedChoice;
	}
	
	public boolean isTestPassed(){
		// Needs at least 12 of the 15 general knowledge questions and at least 29 of the 30 road
		// safety and sign questions (20 + 10); ICAC answers play no part.
		return (score_general_knowledge >= 12 && 
				(score_road_safety + score_traffic_signs) >= 29);
	}
	
	// 3 넣으면 100 까지 numbers 중 3개의 합된 vectors를 돌려 준다.  
	public int [] getRandomNumberIndexVectors( int upperMost, int numOfNumber){
		
		// Turns sorted 1-based row numbers into relative steps for Cursor.move from a cursor
		// already on the first row: {3, 7, 10} becomes {2, 4, 3}, landing on positions 2, 6 and 9,
		// which are rows 3, 7 and 10.
		int [] randNumArray = getRandomNumbersArray(upperMost, numOfNumber);
		
		// Null from bad arguments is passed on as is.
		if(randNumArray != null){
			
			if(randNumArray.length > 1){
				// Working from the back lets each subtraction still see the original value of the
				// element before it.
				for(int i = randNumArray.length-1; i > 0 ; i--){
					randNumArray[i] = randNumArray [i] - randNumArray [i-1];
				}	
			}
			// The first step is one less because the cursor already sits on row 1, position 0.
			randNumArray[0] = randNumArray[0] - 1;
		}		
		
		return randNumArray;
	}
	
	// 3 넣으면 100 까지 numbers 중 3개를 순차적으로 (sorted) 돌려준다.  
	public int [] getRandomNumbersArray(int upperMost, int numOfNumber){
		// check condition
		if(numOfNumber < 1 || numOfNumber > upperMost || upperMost < 1){
			// this is error
			Log.d("DKT", "getRAndomNumbersArray: BAD input parameter");
			
			// Asking for no numbers, or for more than upperMost distinct ones, gives null.
			return null;
		}else{
			// Draws numOfNumber values, redrawing any value already stored, then sorts them; for
			// example 100 and 3 could give {12, 45, 88}.
			int [] result = new int [numOfNumber];
			int m = 0;
			
			for(int i = 0; i < numOfNumber; i++){
				boolean bFound = true;
				// Values are 1-based, the form getRandomNumberIndexVectors subtracts from.
				m = randomizer.nextInt(upperMost) + 1; // Note: 1 added
				
				if(i == 0){
					result[i] = m;
					continue;
				}
				
				// Loops until the drawn value matches nothing already in result.
				while(true){
					bFound = true;
					for(int n = 0; n < result.length; n++){
						if(result[n] == m){
							// already same occurrence.. so regenerate index
							bFound = false;
							break;
						}
					}
					
					if(bFound){
						result[i] = m;
						break;
					}else{
						m = randomizer.nextInt(upperMost+1); // regenerate
					}
				}
			}
			// Ascending order keeps every later cursor step positive, so rows are visited forward
			// only.
			Arrays.sort(result);
			
			return result;
		}
	}
	
	/**
	 * Must follow getNextQuestion, which sets currentQuestion and clears selectedChoice to 0; with
	 * no pick set, 0 never equals an answer of 1 to 3, so the question is counted but not scored.
	 */
	public int submitAnswer(){
				
		if(currentQuestion.category != 14){
			total_question++;
		}
		
		// check answer and score if correct
		if(currentQuestion.answer == selectedChoice){
			// correct answer
			if(currentQuestion.category != 14){
				score_total++;
			}
			
			// Categories 2 to 11 also add to score_road_safety and 12 to 13 to
			// score_traffic_signs, the two sums isTestPassed checks.
			switch(currentQuestion.category){
			case 1:
				score_general_knowledge++;
				break;
			case 2:
				score_fatigue_defensive++;
				score_road_safety++;
				break;
			case 3:
				score_intersections++;
				score_road_safety++;
				break;
			case 4:
				score_negligent_driving++;
				score_road_safety++;
				break;
			case 5:
				score_pedestrians++;
				score_road_safety++;
				break;
			case 6:
				score_seatbelts++;
				score_road_safety++;
				break;
			case 7:
				score_speed_limits++;
				score_road_safety++;
				break;
			case 8:
				score_traffic_lights++;
				score_road_safety++;
				break;
			case 9:
				score_traffic_lanes++;
				score_road_safety++;
				break;
			case 10:
				score_alcohol++;
				score_road_safety++;
				break;
			case 11:
				score_drugs++;
				score_road_safety++;
				break;
			case 12:
				score_regulatory_signs++;
				score_traffic_signs++;
				break;
			case 13:
				score_warning_signs++;
				score_traffic_signs++;
				break;
			case 14:
				score_icac++;
				break;
			
			}
		}
		// The correct 1-based slot is returned whether or not the pick matched, so the caller can
		// mark it.
		return currentQuestion.answer; // return correct answer
	}
	
	public boolean isThisLastQuestion(){
		// True right after the 47th question has been handed out.
		return (questionIndex == DKTest.numberOfQuestions);
	}
	
	public TestQuestion getNextQuestion(){
		TestQuestion next_question = null;
		
		if(!bTestInitialized){
			// Test is not initialized .. so can't get next question
			Log.d("DKT", "test not initialized");
			next_question = null;
		}else{
			// After slot 46 has been served questionIndex is 47 and null comes back.
			if(questionIndex == numberOfQuestions){ // check if total question reached
				Log.d("DKT", "no more test questions");
				next_question = null;
			}else{
				
				currentQuestion = questions[questionIndex++];
				// Clears the previous pick so an unanswered submit scores nothing.
				selectedChoice = 0;
				next_question = currentQuestion;
			}
		}
		return next_question;
	}
	
	/**
	 * total_question is not cleared here; prepareNewTest does that separately.
	 */
	private void resetScores(){
		score_general_knowledge = 0;
		score_road_safety = 0;
		score_fatigue_defensive = 0;
		score_intersections = 0;
		score_negligent_driving = 0;
		score_pedestrians = 0;
		score_seatbelts = 0;
		score_speed_limits = 0;
		score_traffic_lights = 0;
		score_traffic_lanes = 0;
		score_alcohol = 0;
		score_drugs = 0;
		score_traffic_signs = 0;
		score_regulatory_signs = 0;
		score_warning_signs = 0;
		score_icac = 0;
		score_total = 0;
	}
	
	// 0 = correct, 1 = wrong 1, 2 = wrong 2
	private void randomizeChoices(TestQuestion question, String correct, String wrong1, String wrong2){
		// Picks one of the six orders of the three choices and stores in answer the 1-based slot
		// holding the correct text; pattern 4 puts it second, so answer is 2.
		int randPattern = randomizer.nextInt(6);
		
		switch(randPattern){
		case 0:
			question.choice1 = correct;
			question.choice2 = wrong1;
			question.choice3 = wrong2;
			question.answer = 1;
			break;
		case 1:
			question.choice1 = correct;
			question.choice2 = wrong2;
			question.choice3 = wrong1;
			question.answer = 1;
			break;
			
		case 2:
			question.choice1 = wrong1;
			question.choice2 = correct;
			question.choice3 = wrong2;
			question.answer = 2;
			break;
		case 3:
			question.choice1 = wrong1;
			question.choice2 = wrong2;
			question.choice3 = correct;
			question.answer = 3;
			break;
			
		case 4:
			question.choice1 = wrong2;
			question.choice2 = correct;
			question.choice3 = wrong1;
			question.answer = 2;
			break;
		case 5:
			question.choice1 = wrong2;
			question.choice2 = wrong1;
			question.choice3 = correct;
			question.answer = 3;
			break;
		}
	}
	
	/**
	 * Fills slot 0 with the table's first row and the last slot with a random later row, then
	 * returns 1, the next free slot, whatever the table held.
	 */
	private int prepareIcacQuestions(SQLiteDatabase questionDB, int index){
		Cursor cursor = null;
		
		String query = "SELECT * FROM " + table_name_icac;
		
		try{
			cursor = questionDB.rawQuery(query, null);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		int totalEntries = cursor.getCount();
		
		if(totalEntries > 0){
			cursor.moveToFirst();
		
			// the first ICAC entry always opens the test
			TestQuestion question = questions[0];
			
			question.category = 14;
			question.question = cursor.getString(2);
			randomizeChoices(question, cursor.getString(3), cursor.getString(4), cursor.getString(5));
			question.pictureName = cursor.getString(6);
			
			// random number
			
			int indexVector = randomizer.nextInt(totalEntries-1) + 1;
			
			Log.d("DKT", "ICAC random venctor: " + indexVector);
			
			// nextInt(totalEntries-1)+1 gives 1 to totalEntries-1, so moving from the first row
			// always lands on a later one; with 30 rows it reaches positions 1 to 29.
			cursor.move(indexVector);
			
			// The last slot is used so an ICAC question also closes the test.
			question = questions[numberOfQuestions-1];
			
			question.category = 14;
			question.question = cursor.getString(2);
			randomizeChoices(question, cursor.getString(3), cursor.getString(4), cursor.getString(5));
			question.pictureName = cursor.getString(6);
		}
		
		cursor.close();
		
		return 1;
	}
	
	/**
	 * Reads every row of table_name, keeps numQuestions of them picked at random in ascending row
	 * order, writes them into consecutive slots from index, and returns the slot after the last
	 * one written.
	 */
	private int prepareQuestionsFromDB(SQLiteDatabase questionDB, int index, String table_name, int numQuestions, int category){
		Cursor cursor = null;
		int [] indexVector;
		
		String query = "SELECT * FROM " + table_name;
		
		try{
			cursor = questionDB.rawQuery(query, null);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		int totalEntries = cursor.getCount();
		
		indexVector = getRandomNumberIndexVectors(totalEntries, numQuestions);
		
		cursor.moveToFirst();
		
		for(int j : indexVector){
			
			TestQuestion question = questions[index++];
			// Each step is relative to the current row; see getRandomNumberIndexVectors.
			cursor.move(j);
			question.category = category;
			question.question = cursor.getString(2);
			// Columns 3, 4 and 5 are passed as the correct and two wrong choices, then shuffled.
			randomizeChoices(question, cursor.getString(3), cursor.getString(4), cursor.getString(5));
			question.pictureName = cursor.getString(6);
		}
		
		cursor.close();
		
		return index;
	}
	
	private int prepareGeneralKnowledgeQuestions(SQLiteDatabase questionDB, int index){
		
		// The category numbers passed by these helpers, 1 to 13, are the ones submitAnswer
		// switches on.
		return prepareQuestionsFromDB(questionDB, index, table_name_general_knowledge, numberOfQuestion_GeneralKnowledge, 1);
	}
	
	private int prepareFatigueDefensiveQuestions(SQLiteDatabase questionDB, int index){
		return prepareQuestionsFromDB(questionDB, index, table_name_fatigue_and_defensive, numberOfQuestion_FatigueAndDefensive, 2);
	}
	
	private int prepareIntersectionsQuestions(SQLiteDatabase questionDB, int index){
		return prepareQuestionsFromDB(questionDB, index, table_name_intersections, numberOfQuestion_Intersections, 3);
	}
	
	private int prepareNegligentDrivingQuestions(SQLiteDatabase questionDB, int index){
		return prepareQuestionsFromDB(questionDB, index, table_name_negligent_driving, numberOfQuestion_NegligentDriving, 4);
	}
	
	private int preparePedestriansQuestions(SQLiteDatabase questionDB, int index){
		return prepareQuestionsFromDB(questionDB, index, table_name_pedestrians, numberOfQuestion_Pedestrians, 5);
	}
	
	private int prepareSeatbeltsRestraintsQuestions(SQLiteDatabase questionDB, int index){
		return prepareQuestionsFromDB(questionDB, index, table_name_seatbelts_restrains, numberOfQuestion_SeatBelts, 6);
	}
	
	private int prepareSpeedLimitsQuestions(SQLiteDatabase questionDB, int index){
		return prepareQuestionsFromDB(questionDB, index, table_name_speed_limits, numberOfQuestion_SpeedLimits, 7);
	}
	
	private int prepareTrafficLightsQuestions(SQLiteDatabase questionDB, int index){
		return prepareQuestionsFromDB(questionDB, index, table_name_traffic_lights, numberOfQuestion_TrafficLights, 8);
	}
	
	private int prepareTrafficLanesQuestions(SQLiteDatabase questionDB, int index){
		return prepareQuestionsFromDB(questionDB, index, table_name_traffic_lanes, numberOfQuestion_TrafficLanes, 9);
	}
	
	private int prepareAlcoholQuestions(SQLiteDatabase questionDB, int index){
		return prepareQuestionsFromDB(questionDB, index, table_name_alcohol, numberOfQuestion_Alcohol, 10);
	}
	
	private int prepareDrugsQuestions(SQLiteDatabase questionDB, int index){
		return prepareQuestionsFromDB(questionDB, index, table_name_drugs, numberOfQuestion_Drugs, 11);
	}
	
	private int prepareRegulatorySignsQuestions(SQLiteDatabase questionDB, int index){
		return prepareQuestionsFromDB(questionDB, index, table_name_regulatory_signs, numberOfQuestion_RegulatorySigns, 12);
	}
	
	private int prepareWarningSignsQuestions(SQLiteDatabase questionDB, int index){
		return prepareQuestionsFromDB(questionDB, index, table_name_warning_signs, numberOfQuestion_WarningSigns, 13);
	}
	
	public void prepareNewTest(SQLiteDatabase questionDB){
		
		// With no database nothing is reset and any earlier test stays as it was.
		if(questionDB == null){
			Log.d("DKT", "Question DB is not set");
		}else{
			// Marks the test unusable while slots are overwritten, so getNextQuestion cannot hand
			// out a half-filled test.
			bTestInitialized = false; // just in case not finished
			
			resetScores();
			
			int index = 0;
			questionIndex = 0;
			total_question = 0;
			
			// ICAC runs first and returns 1, reserving slot 0; each later call starts at the index
			// returned before it: 16, 18, 20, 22, 24, 27, 30, 31, 32, 35, 36, 41 and 46, stopping
			// just short of slot 46, which already holds the second ICAC question.
			index = prepareIcacQuestions(questionDB, index);
			Log.d("DKT", "index after ICAC setup: " + index);
			
			index = prepareGeneralKnowledgeQuestions(questionDB, index);
			Log.d("DKT", "index after General Knowledge setup: " + index);
			
			index = prepareFatigueDefensiveQuestions(questionDB, index);
			Log.d("DKT", "index after Fatigue and Defensive Driving setup: " + index);
			
			index = prepareIntersectionsQuestions(questionDB, index);
			Log.d("DKT", "index after Intersections setup: " + index);
			
			index = prepareNegligentDrivingQuestions(questionDB, index);
			Log.d("DKT", "index after Negligent Driving setup: " + index);
			
			index = preparePedestriansQuestions(questionDB, index);
			Log.d("DKT", "index after Pedestrians setup: " + index);
			
			index = prepareSeatbeltsRestraintsQuestions(questionDB, index);
			Log.d("DKT", "index after Seat belts & restraints setup: " + index);
			
			index = prepareSpeedLimitsQuestions(questionDB, index);
			Log.d("DKT", "index after Speed Limits setup: " + index);
			
			index = prepareTrafficLightsQuestions(questionDB, index);
			Log.d("DKT", "index after Traffic Lights setup: " + index);
			
			index = prepareTrafficLanesQuestions(questionDB, index);
			Log.d("DKT", "index after Traffic Lanes setup: " + index);
			
			index = prepareAlcoholQuestions(questionDB, index);
			Log.d("DKT", "index after Alcohol setup: " + index);
			
			index = prepareDrugsQuestions(questionDB, index);
			Log.d("DKT", "index after Drugs setup: " + index);
			
			index = prepareRegulatorySignsQuestions(questionDB, index);
			Log.d("DKT", "index after Regulatory signs setup: " + index);
			
			index = prepareWarningSignsQuestions(questionDB, index);
			Log.d("DKT", "index after Warning signs setup: " + index);
			
			bTestInitialized = true;
		}
	}
}
