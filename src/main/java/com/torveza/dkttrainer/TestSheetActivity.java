/*
 * Runs a multiple-choice test screen. It opens an SQLite question database, lets a DKTest object
 * draw questions from it, and shows each question with three choices, a category label and an
 * optional asset picture. Each question moves through two phases held in questioningStatus. In the
 * first, a tap selects a choice and OK submits it. In the second, the answer is marked with images
 * and a sound, and the same button advances. When DKTest returns no further question, per-category
 * scores go to TestResultActivity, and its reply either closes this screen or starts a new test.
 * Test, question and phase are serialized so a recreated activity can redraw the same state.
 */
package com.torveza.dkttrainer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;

/**
 * One click listener serves all four buttons; onClick tells them apart by comparing view
 * references.
 */
public class TestSheetActivity extends Activity implements View.OnClickListener {

	private SharedPreferences dktPref;
	/**
	 * Created in initSound and released in onDestroy, so play calls are only valid between those
	 * two points.
	 */
	private SoundPool soundEffect;

	/**
	 * Sample IDs returned by SoundPool.load and later passed to play; a sample that was never
	 * loaded has no usable ID here.
	 */
	private int sndIdDingdong;
	private int sndIdSigh;
	private int sndIdBuzzer;

	/**
	 * Decoded once in initBitmaps and reused as marks on the choice buttons: bitmapChoice for the
	 * current selection, bitmapCheck for a correct answer, bitmapX for a wrong pick and
	 * bitmapArrow for the right answer after a wrong pick.
	 */
	private Bitmap bitmapX;
	private Bitmap bitmapCheck;
	private Bitmap bitmapArrow;
	private Bitmap bitmapChoice;

	/**
	 * Read from preferences in setupPreference and checked by both play methods; while false, no
	 * sound is played.
	 */
	private boolean flagSound = false;

	// Database variable
	private SQLiteDatabase questionDB = null;

	// Dkt object variables
	private DKTest dkTest;
	/**
	 * Current question; it is null once the last question has been passed and the result screen
	 * has been launched.
	 */
	TestQuestion question;

	private TextView txtQuestionNumber;
	private TextView txtQuestionCategory;
	private TextView txtScore;
	private TextView txtQuestion;
	private TextView txtChoice1;
	private TextView txtChoice2;
	private TextView txtChoice3;
	private TextView txtDemoTitle;
	private ImageView imgQuestion;
	private ScrollView scrollTestSheet;
	private ImageButton imgBtnChoice1;
	private ImageButton imgBtnChoice2;
	private ImageButton imgBtnChoice3;
	private Button btnOkNext;
	private Button btnTest;

	/**
	 * The two phases of one question. SELECTING_ANSWER means choice taps are accepted and OK
	 * submits. CHECKING_ANSWER means marks are shown, choice taps are ignored and the button moves
	 * on.
	 */
	public static final int SELECTING_ANSWER = 20;
	public static final int CHECKING_ANSWER = 21;

	/**
	 * Request code for the result screen. The QUIT and AGAIN codes are compared with the integer
	 * extra "result" in the returned intent, not with the activity resultCode.
	 */
	public static final int REQ_SHOW_RESULT = 1;
	public static final int RESULT_CODE_QUIT = 11;
	public static final int RESULT_CODE_AGAIN = 12;



	/**
	 * Drives onClickChoice1..3, onClickOkNext and resumeCurrentQuestions; it is set only in
	 * moveToNextQuestion, onClickOkNext and on restore.
	 */
	private int questioningStatus;

	private SharedPreferences getPreference() {
		return getSharedPreferences(getResources().getString(
				R.string.shared_preference_name), MODE_PRIVATE);
	}

	/**
	 * If the sound preference has never been stored, sound defaults to on.
	 */
	private boolean getSoundPref(SharedPreferences pref) {
		return pref.getBoolean(getResources().getString(R.string.pref_sound),
				true);
	}

	private void setupPreference() {
		dktPref = getPreference();
		flagSound = getSoundPref(dktPref);
	}

	private void initSound() {
		// At most two sounds play at once; later loads return the IDs used by playCorrect and
		// playWrong.
		soundEffect = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);

		sndIdDingdong = soundEffect.load(this, R.raw.dingdong, 0);
		sndIdSigh = soundEffect.load(this, R.raw.sigh, 0);

	}

	private void playWrong() {
		// Plays at full left and right volume, priority 0, no loop and normal rate.
		if (flagSound == true)
			soundEffect.play(sndIdSigh, 1, 1, 0, 0, 1);
	}

	private void playCorrect() {
		if (flagSound == true)
			soundEffect.play(sndIdDingdong, 1, 1, 0, 0, 1);
	}

	private void initBitmaps() {
		bitmapX = BitmapFactory.decodeResource(getResources(), R.drawable.x);
		bitmapCheck = BitmapFactory.decodeResource(getResources(),
				R.drawable.check);
		bitmapArrow = BitmapFactory.decodeResource(getResources(),
				R.drawable.arrow);
		bitmapChoice = BitmapFactory.decodeResource(getResources(),
				R.drawable.my_answer);
	}

	private void initUI() {
		txtDemoTitle = findViewById(R.id.txtDemoTitle);
		txtQuestionNumber = findViewById(R.id.txtQuestionNumber);
		txtQuestionCategory = findViewById(R.id.txtQuestionCategory);
		txtScore = findViewById(R.id.txtScore);
		txtQuestion = findViewById(R.id.txtQuestion);
		scrollTestSheet = findViewById(R.id.scrollTestSheet);

		imgBtnChoice1 = findViewById(R.id.btnAnswer1);
		imgBtnChoice2 = findViewById(R.id.btnAnswer2);
		imgBtnChoice3 = findViewById(R.id.btnAnswer3);

		txtChoice1 = findViewById(R.id.txtChoice1);
		txtChoice2 = findViewById(R.id.txtChoice2);
		txtChoice3 = findViewById(R.id.txtChoice3);
		imgQuestion = findViewById(R.id.imgQuestion);

		btnOkNext = findViewById(R.id.btnOkNext);

		// CENTER_INSIDE scales a mark image down to fit the button without cropping it.
		imgBtnChoice1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imgBtnChoice2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imgBtnChoice3.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		// set event handler
		imgBtnChoice1.setOnClickListener(this);
		imgBtnChoice2.setOnClickListener(this);
		imgBtnChoice3.setOnClickListener(this);
		btnOkNext.setOnClickListener(this);

	}

	/**
	 * Shows an error toast and calls finish when the database could not be opened, then builds a
	 * fresh DKTest and loads a new test.
	 */
	private void initDKT() {
		if (questionDB == null) {
			Toast.makeText(this,
					getResources().getString(R.string.dlgMessageErrorOpenDB),
					Toast.LENGTH_SHORT).show();
			finish();
		}
		dkTest = new DKTest();
		prepareNewTest();
	}

	/**
	 * Every button is disabled while the test loads. showQuestionUI re-enables the choices, and OK
	 * stays off until a choice is made.
	 */
	private void prepareNewTest() {
		disableChoiceButtons();
		disableOkNextButton();
		dkTest.prepareNewTest(questionDB);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("DKT", "TestSheet - onCreate: " + savedInstanceState);
		// The layout must be set before initUI, because findViewById searches it.
		setContentView(R.layout.test_sheet);

		if (questionDB == null)
			questionDB = getQuestionDB();

		initUI();
		initSound();
		initBitmaps();
		// Preferences are read last; flagSound is only consulted when a sound plays, so this order
		// is enough.
		setupPreference();

		// No saved state means a new test. Otherwise the serialized test, question and status are
		// restored, and the screen is redrawn without advancing. A null question means the result
		// screen was showing, and its answer in onActivityResult decides what comes next.
		if (savedInstanceState == null) {
			initDKT();
			moveToNextQuestion();
		} else {
			recoverInstanceState(savedInstanceState);
			if (question != null)
				resumeCurrentQuestions();
		}

	}

	/**
	 * Sends the pass/fail text with a matching boolean, plus fifteen category scores as ints under
	 * fixed string keys. Renaming any key here means renaming it where the extras are read.
	 */
	private void launchTestResult() {
		Bundle extra = new Bundle();
		Intent intentSubActivity = new Intent(this, TestResultActivity.class);

		if (dkTest.isTestPassed() == true) {
			extra.putString("judgment",
					getResources().getString(R.string.congratulation_message));
			extra.putBoolean("bJudgment", true);
		} else {
			extra.putString("judgment",
					getResources().getString(R.string.failure_message));
			extra.putBoolean("bJudgment", false);
		}

		// set result to extra
		extra.putInt("score_general_knowledge",
				dkTest.score_general_knowledge);
		extra.putInt("score_road_safety", dkTest.score_road_safety);
		extra.putInt("score_fatigue_defensive",
				dkTest.score_fatigue_defensive);
		extra.putInt("score_intersections", dkTest.score_intersections);
		extra.putInt("score_negligent_driving",
				dkTest.score_negligent_driving);
		extra.putInt("score_pedestrians", dkTest.score_pedestrians);
		extra.putInt("score_seatbelts", dkTest.score_seatbelts);
		extra.putInt("score_speed_limits", dkTest.score_speed_limits);
		extra.putInt("score_traffic_lights", dkTest.score_traffic_lights);
		extra.putInt("score_traffic_lanes", dkTest.score_traffic_lanes);
		extra.putInt("score_alcohol", dkTest.score_alcohol);
		extra.putInt("score_drugs", dkTest.score_drugs);
		extra.putInt("score_traffic_signs", dkTest.score_traffic_signs);
		extra.putInt("score_regulatory_signs",
				dkTest.score_regulatory_signs);
		extra.putInt("score_warning_signs", dkTest.score_warning_signs);

		intentSubActivity.putExtras(extra);
		startActivityForResult(intentSubActivity, REQ_SHOW_RESULT);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == REQ_SHOW_RESULT) {
			Bundle extra = intent.getExtras();
			// An intent without "result" yields 0, which matches neither code. Then nothing
			// happens, and the screen stays on its last marked question.
			int result = extra.getInt("result");
			if (result == RESULT_CODE_QUIT) {
				// Quit the test
				finish();
			} else if (result == RESULT_CODE_AGAIN) {
				// Prepare another new test, then move to next question (The
				// first one)
				prepareNewTest();
				moveToNextQuestion();
			}
		}
	}

	private void updateScore() {
		// Category 14 blanks both labels. Otherwise getTotalQuestion is used both as the question
		// number and as the denominator, for example "Question 5" with "Score 4 / 5".
		if (question.category != 14) {
			txtQuestionNumber.setText("Question " + dkTest.getTotalQuestion());
			txtScore.setText("Score " + dkTest.getTotalScore() + " / "
					+ dkTest.getTotalQuestion());
		} else {
			txtQuestionNumber.setText(" ");
			txtScore.setText(" ");
		}

	}

	/**
	 * Resets every mark, titles the button OK, disables it and enables the choices, then fills the
	 * texts for the current question. The numeric category is mapped to a label, and any code
	 * outside 1..14 shows "Category Unknown".
	 */
	private void showQuestionUI() {
		clearButtonImages();
		setOkTitle();
		disableOkNextButton();
		enableChoiceButtons();
		switch (question.category) {
		case 1:
			txtQuestionCategory.setText("General Knowledge");
			break;
		case 2:
			txtQuestionCategory.setText("Fatitue and Defensive Driving");
			break;
		case 3:
			txtQuestionCategory.setText("Intersections");
			break;
		case 4:
			txtQuestionCategory.setText("Negligent Driving");
			break;
		case 5:
			txtQuestionCategory.setText("Pedestrians");
			break;
		case 6:
			txtQuestionCategory.setText("Seat Belts/Restraints");
			break;
		case 7:
			txtQuestionCategory.setText("Speed Limits");
			break;
		case 8:
			txtQuestionCategory.setText("Traffic Lights");
			break;
		case 9:
			txtQuestionCategory.setText("Traffic Lanes");
			break;
		case 10:
			txtQuestionCategory.setText("Alcohol");
			break;
		case 11:
			txtQuestionCategory.setText("Drugs");
			break;
		case 12:
			txtQuestionCategory.setText("Regulatory Signs");
			break;
		case 13:
			txtQuestionCategory.setText("Warning Signs");
			break;
		case 14:
			txtQuestionCategory.setText("ICAC Question");
			break;
		default:
			txtQuestionCategory.setText("Category Unknown");
			break;
		}

		txtQuestion.setText(question.question);

		txtChoice1.setText(question.choice1);
		txtChoice2.setText(question.choice2);
		txtChoice3.setText(question.choice3);

		// A null or blank picture name clears the image. Otherwise the file is loaded from assets
		// under image/, and a failed load also leaves the image empty, because loadBitmap returns
		// null.
		if (question.pictureName != null) {
			if (!question.pictureName.trim().equalsIgnoreCase("")) {
				Log.d("DKT", "try to load image: " + question.pictureName);
				imgQuestion.setImageBitmap(loadBitmap("image/"
						+ question.pictureName));
			} else {
				Log.d("DKT", "image name is odd.. skip loading");
				imgQuestion.setImageBitmap(null);
			}
		} else {
			Log.d("DKT", "try to clear image");
			imgQuestion.setImageBitmap(null);
		}

		// recall updating the score
		updateScore();

		// move thre vertical scrollbar to top for next question.
		scrollTestSheet.scrollTo(0, 0);
	}

	/**
	 * Redraws a restored question without touching the score or playing sound. It first resets the
	 * UI, then reapplies the marks that match the saved phase and the choice stored in dkTest.
	 */
	private void resumeCurrentQuestions() {
		showQuestionUI();

		Log.d("DKT", "resumeCurrentQuestions");
		int currentAnswer = dkTest.getSelectedChoice();
		// Now we have to check the questionStatus
		if (questioningStatus == SELECTING_ANSWER) {
			Log.d("DKT", "status: SELECTING_ANSWER");
			setOkTitle();
			// OK is enabled first and then disabled again only for choice 0, so it ends up enabled
			// exactly when something has been chosen.
			enableOkNextButton();
			switch (currentAnswer) {
			case 0: // user has not chosen yet
				disableOkNextButton();
				break;
			case 1: // choice1 has been chosen
				imgBtnChoice1.setImageBitmap(bitmapChoice);
				break;
			case 2: // choice2 has been chosen
				imgBtnChoice2.setImageBitmap(bitmapChoice);
				break;
			case 3: // choice3 has been chosen
				imgBtnChoice3.setImageBitmap(bitmapChoice);
				break;
			default: // do nothing
				break;
			}
		} else if (questioningStatus == CHECKING_ANSWER) {
			Log.d("DKT", "status: CHECKING_ANSWER");
			// In checing answer, the selected answer is absolutely not zero (0),
			// because what == 0 is
			// handled in the first condition ( questioningStatus
			// == SELECTING_ANSWER )
			setNextTitle();
			enableOkNextButton();

			// Rebuilds the same marks that showAnswer draws. For example, choice 2 against answer
			// 3 puts X on the second button and the arrow on the third.
			if (currentAnswer == question.answer) { // Correct
				switch (currentAnswer) {
				case 1: // choice1 is correct answer
					imgBtnChoice1.setImageBitmap(bitmapCheck);
					break;
				case 2: // choice2 is correct answer
					imgBtnChoice2.setImageBitmap(bitmapCheck);
					break;
				case 3: // choice3 is correct answer
					imgBtnChoice3.setImageBitmap(bitmapCheck);
					break;
				default: // do nothing
					break;
				}
			} else { // Incorrect
				// first mark the wrong choice
				switch (currentAnswer) {
				case 1: // choice1
					imgBtnChoice1.setImageBitmap(bitmapX);
					break;
				case 2: // choice2
					imgBtnChoice2.setImageBitmap(bitmapX);
					break;
				case 3: // choice3
					imgBtnChoice3.setImageBitmap(bitmapX);
					break;
				default: // do nothing
					break;
				}
				// then show correct answer by arrow
				switch (question.answer) {
				case 1: // choice1
					imgBtnChoice1.setImageBitmap(bitmapArrow);
					break;
				case 2: // choice2
					imgBtnChoice2.setImageBitmap(bitmapArrow);
					break;
				case 3: // choice3
					imgBtnChoice3.setImageBitmap(bitmapArrow);
					break;
				default: // do nothing
					break;
				}
			}
		}

	}

	private void moveToNextQuestion() {
		// we have to move the question to next
		// they are two conditions, just move next and show
		question = dkTest.getNextQuestion();

		if (question == null) {
			// Meaning that there isn't next questions
			// It definitely means that, the current question is the last one
			launchTestResult();
		} else {
			showQuestionUI();
			// The phase is set after drawing, so button enabling from showQuestionUI is already in
			// place when taps are accepted.
			questioningStatus = SELECTING_ANSWER;
		}
	}

	@Override
	public boolean onKeyDown(int iKeyCode, KeyEvent msg) {
		boolean bRet = true;

		// Back is not passed to super. It opens a Yes/No dialog, and only Yes finishes the
		// activity. All other keys keep the default handling.
		if (iKeyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
			dlgBuilder.setTitle(getResources().getString(R.string.app_name));
			dlgBuilder.setMessage(getResources().getString(
					R.string.dlgMessageQuitTest));
			dlgBuilder.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					});
			dlgBuilder.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
						}

					});
			dlgBuilder.show();

			bRet = false;
		} else {
			bRet = super.onKeyDown(iKeyCode, msg);
		}

		return bRet;
	}

	@Override
	public void onClick(View v1) {
		if (v1 == imgBtnChoice1)
			onClickChoice1();
		else if (v1 == imgBtnChoice2)
			onClickChoice2();
		else if (v1 == imgBtnChoice3)
			onClickChoice3();
		else if (v1 == btnOkNext)
			onClickOkNext();
	}

	private void clearButtonImages() {
		imgBtnChoice1.setImageBitmap(null);
		imgBtnChoice2.setImageBitmap(null);
		imgBtnChoice3.setImageBitmap(null);
	}

	private void disableChoiceButtons() {
		imgBtnChoice1.setEnabled(false);
		imgBtnChoice2.setEnabled(false);
		imgBtnChoice3.setEnabled(false);
	}

	private void enableChoiceButtons() {
		imgBtnChoice1.setEnabled(true);
		imgBtnChoice2.setEnabled(true);
		imgBtnChoice3.setEnabled(true);
	}

	private void enableOkNextButton() {
		btnOkNext.setEnabled(true);
	}

	private void disableOkNextButton() {
		btnOkNext.setEnabled(false);
	}

	private void setOkTitle() {
		btnOkNext.setText(getResources().getString(R.string.btn_message_ok));
	}

	private void setNextTitle() {
		btnOkNext.setText(getResources().getString(R.string.btn_message_next));
	}

	private void setResultTitle() {
		btnOkNext.setText(getResources()
				.getString(R.string.btn_message_result));
	}

	/**
	 * Only accepted while selecting. Clearing first leaves a single selection mark, and tapping
	 * another choice simply replaces the stored choice.
	 */
	private void onClickChoice1() {
		if (questioningStatus == SELECTING_ANSWER) {
			clearButtonImages();
			imgBtnChoice1.setImageBitmap(bitmapChoice);
			dkTest.setSelectedChoice(1);
			enableOkNextButton();
		}
	}

	private void onClickChoice2() {
		if (questioningStatus == SELECTING_ANSWER) {
			clearButtonImages();
			imgBtnChoice2.setImageBitmap(bitmapChoice);
			dkTest.setSelectedChoice(2);
			enableOkNextButton();
		}
	}

	private void onClickChoice3() {
		if (questioningStatus == SELECTING_ANSWER) {
			clearButtonImages();
			imgBtnChoice3.setImageBitmap(bitmapChoice);
			dkTest.setSelectedChoice(3);
			enableOkNextButton();
		}
	}

	/**
	 * Both buttons default to the third one when a value is outside 1..3. When the choice matches,
	 * only a check is drawn. Otherwise the chosen button gets X and the right one gets the arrow,
	 * for example choice 1 with answer 2. The score is refreshed after the submit, so it already
	 * counts this question.
	 */
	private void showAnswer(int choice, int answer) {
		ImageButton btnChoice = imgBtnChoice3;
		ImageButton btnAnswer = imgBtnChoice3;

		switch (choice) {
		case 1:
			btnChoice = imgBtnChoice1;
			break;
		case 2:
			btnChoice = imgBtnChoice2;
			break;
		case 3:
			btnChoice = imgBtnChoice3;
			break;
		}

		switch (answer) {
		case 1:
			btnAnswer = imgBtnChoice1;
			break;
		case 2:
			btnAnswer = imgBtnChoice2;
			break;
		case 3:
			btnAnswer = imgBtnChoice3;
			break;
		}

		if (choice == answer) {
			btnAnswer.setImageBitmap(bitmapCheck);
			playCorrect();
		} else {
			// show correct answer
			btnChoice.setImageBitmap(bitmapX);
			btnAnswer.setImageBitmap(bitmapArrow);
			playWrong();
		}
		updateScore();
		scrollTestSheet.pageScroll(View.FOCUS_UP);

		// On the last question the button reads as the result title; pressing it still goes
		// through moveToNextQuestion, which then gets null.
		if (dkTest.isThisLastQuestion()) {
			setResultTitle();
		} else {
			setNextTitle();
		}

	}

	// Handle the Ok/Next button press
	private void onClickOkNext() {

		if (questioningStatus == SELECTING_ANSWER) {
			// it must be SELECTING_ANSWER
			// we have to check the choice and show correct answer
			if (dkTest.getSelectedChoice() > 0) {
				int rightAnswer = dkTest.submitAnswer();
				showAnswer(dkTest.getSelectedChoice(), rightAnswer);
				// The phase flips only after the marks are drawn, so the next press advances
				// instead of resubmitting.
				questioningStatus = CHECKING_ANSWER;

			}
		} else if (questioningStatus == CHECKING_ANSWER) {
			// it must be CHECKING_ANSWER
			// we have to move to next question
			moveToNextQuestion();
		}
	}

	/**
	 * The path is relative to the assets root. Any exception while opening or decoding is logged,
	 * and null is returned.
	 */
	public Bitmap loadBitmap(String urlStr) {
		AssetManager mngr = getResources().getAssets();
		InputStream is;
		Bitmap bitmap = null;
		try {
			is = mngr.open(urlStr);
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception ex) {
			Log.e("DKT", "loadDrawable exception" + ex.toString());
		}
		return bitmap;
	}

	// open (if not then create) the question database
	public SQLiteDatabase getQuestionDB() {
		// The file is opened, private to the app, from its own data directory. Its name comes from
		// a string resource.
		Log.d("DKT", "Trying to open DB");
		// openOrCreateDatabase creates an empty database file when none exists at that path.
		return openOrCreateDatabase("/data/data/" + getPackageName() + "/"
				+ getResources().getString(R.string.question_db_name),
				MODE_PRIVATE, null);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d("DKT", "TestSheet - onStarts");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("DKT", "TestSheet - onResume");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("DKT", "TestSheet - onDestroy");
		// Frees the sound samples. The database is then closed and set to null so it is not closed
		// twice.
		soundEffect.release();

		// close the question db
		if (questionDB != null) {
			questionDB.close();
			questionDB = null;
			Log.d("DKT", "Question DB closed");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("DKT", "TestSheet - onPause");

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d("DKT", "TestSheet - onRestart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("DKT", "TestSheet - onStop");

	}

	@Override
	protected void onSaveInstanceState(Bundle saveState) {
		super.onSaveInstanceState(saveState);

		// DKTest and TestQuestion must stay Serializable. These keys have to match
		// recoverInstanceState.
		saveState.putSerializable("dkt", dkTest);
		// The question may be null here if the result screen was showing; the null is stored and
		// restored as is.
		saveState.putSerializable("question", question);
		saveState.putInt("questioningStatus", questioningStatus);

		Log.d("DKT", "TestSheet - onSaveInstanceState, serialized ok");
	}

	private void recoverInstanceState(Bundle savedState) {
		dkTest = (DKTest) savedState.getSerializable("dkt");
		question = (TestQuestion) savedState.getSerializable("question");
		// A missing key yields 0, which matches neither phase, so no button handler or redraw
		// branch will act.
		questioningStatus = savedState.getInt("questioningStatus");
		Log.d("DKT", "recoverInstanceState - questioningStatus: "
				+ questioningStatus);
	}

}
