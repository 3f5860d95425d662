/*
 * Shows the outcome of a finished test. Per-category scores arrive as intent extras, each row is
 * printed as "score/max" and marked red when below its maximum, and about a second later a
 * clapping or booing sound plays depending on the pass flag. onCreate fixes the order of work:
 * preferences, sound loading, view lookup, reading extras, drawing, then scheduling the sound. The
 * screen closes in two ways, the "again" button or a confirmed back press, and both return
 * RESULT_OK with a "result" extra. The booking button opens a web page and leaves this screen in
 * place.
 */
package com.torveza.dkttrainer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class TestResultActivity extends Activity implements View.OnClickListener {
	/**
	 * Holds this activity so the anonymous dialog listener can call setResult and finish on it.
	 */
	private Activity appContext;
	
	private Button btnResultAgain;
	private Button btnResultBook;
	
	private TextView txtTestResult;
	
	private TextView txtResultGenKnow;
	private TextView txtResultGenKnowScore;
	private TextView txtResultRoadSafetyESS;
	private TextView txtResultRoadSafetyESSScore;
	private TextView txtResultFatigueDefensiveDriving;
	private TextView txtResultFatigueDefensiveDrivingScore;
	private TextView txtResultIntersections;
	private TextView txtResultIntersectionsScore;
	private TextView txtResultNegligentDriving;
	private TextView txtResultNegligentDrivingScore;
	private TextView txtResultPedestrians;
	private TextView txtResultPedestriansScore;
	private TextView txtResultSeatBelts;
	private TextView txtResultSeatBeltsScore;
	private TextView txtResultSpeedLimits;
	private TextView txtResultSpeedLimitsScore;
	private TextView txtResultTrafficLights;
	private TextView txtResultTrafficLightsScore;
	private TextView txtResultTrafficLanes;
	private TextView txtResultTrafficLanesScore;
	private TextView txtResultAlcohol;
	private TextView txtResultAlcoholScore;
	private TextView txtResultDrugs;
	private TextView txtResultDrugsScore;
	private TextView txtResultTrafficSigns;
	private TextView txtResultTrafficSignsScore;
	private TextView txtResultRegularSigns;
	private TextView txtResultRegularSignsScore;
	private TextView txtResultWarningSigns;
	private TextView txtResultWarningSignsScore;
	
	private int score_general_knowledge;
	private int score_fatigue_defensive;
	private int score_intersections;
	private int score_negligent_driving;
	private int score_pedestrians;
	private int score_seatbelts;
	private int score_speed_limits;
	private int score_traffic_lights;
	private int score_traffic_lanes;
	private int score_alcohol;
	private int score_drugs;
	private int score_roadsafety_ess;
	private int score_traffic_signs;
	private int score_regulatory_signs;
	private int score_warning_signs;
	/**
	 * Text for the headline view only; the pass or fail sound is chosen by bJudgment alone.
	 */
	private String testJudgment;
	private boolean bJudgment;

	private SharedPreferences dktPref;

	/**
	 * Read once in onCreate; playPass and playFail stay silent when it is false.
	 */
	private boolean flagSound;
	private SoundPool soundEffect;
	/**
	 * Sample IDs returned by SoundPool.load, meaningful only for soundEffect until it is released
	 * in onDestroy.
	 */
	private int sndIdClapping, sndIdBoo;

	/**
	 * Created in onCreate on the main thread, so its delayed message is handled on that thread.
	 */
	private Handler soundHandler = null;

	/**
	 * Private store whose file name comes from a string resource, so any code reading the same
	 * resource name sees the same settings.
	 */
	private SharedPreferences getPreference() {
		return getSharedPreferences(
				getResources().getString(R.string.shared_preference_name),
				MODE_PRIVATE);
	}

	/**
	 * A missing key counts as true, so sound is on unless a stored value of false is found.
	 */
	private boolean getSoundPref(SharedPreferences pref) {
		return pref.getBoolean(getResources().getString(R.string.pref_sound), true);
	}

	private void setupPreference() {
		dktPref = getPreference();
		flagSound = getSoundPref(dktPref);
	}

	private void initSound() {
		// Allows up to 2 simultaneous streams on the music stream; the last argument is the
		// sample-rate-conversion quality, where 0 is the default.
		soundEffect = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		sndIdClapping = soundEffect.load(this, R.raw.clapping, 0);
		// load returns at once while decoding continues in the background, which is why playback
		// is deferred through the handler instead of starting here.
		sndIdBoo = soundEffect.load(this, R.raw.boo, 0);
	}

	private void playPass() {
		// Full volume on both channels, priority 0, no looping (loop 0) and normal rate 1.0;
		// playFail uses the same settings.
		if (flagSound == true)
			soundEffect.play(sndIdClapping, 1.0f, 1.0f, 0, 0, 1.0f);

	}

	private void playFail() {
		if (flagSound == true)
			soundEffect.play(sndIdBoo, 1.0f, 1.0f, 0, 0, 1.0f);
	}

	/**
	 * Must run after setContentView, since findViewById searches the layout set there; every view
	 * used by showScores and onClick is bound here.
	 */
	private void initUI() {
		btnResultAgain = findViewById(R.id.btnResultAgain);
		btnResultBook = findViewById(R.id.btnResultBook);

		btnResultAgain.setOnClickListener(this);
		btnResultBook.setOnClickListener(this);

		txtTestResult = findViewById(R.id.txtTestResult);
		
		txtResultGenKnow = findViewById(R.id.txtResultGenKnow);
		txtResultGenKnowScore = findViewById(R.id.txtResultGenKnowScore);
		txtResultRoadSafetyESS = findViewById(R.id.txtResultRoadSafetyESS);
		txtResultRoadSafetyESSScore = findViewById(R.id.txtResultRoadSafetyESSScore);
		txtResultFatigueDefensiveDriving = findViewById(R.id.txtResultFatigueDefensiveDriving);
		txtResultFatigueDefensiveDrivingScore = findViewById(R.id.txtResultFatigueDefensiveDrivingScore);
		txtResultIntersections = findViewById(R.id.txtResultIntersections);
		txtResultIntersectionsScore = findViewById(R.id.txtResultIntersectionsScore);
		txtResultNegligentDriving = findViewById(R.id.txtResultNegligentDriving);
		txtResultNegligentDrivingScore = findViewById(R.id.txtResultNegligentDrivingScore);
		txtResultPedestrians = findViewById(R.id.txtResultPedestrians);
		txtResultPedestriansScore = findViewById(R.id.txtResultPedestriansScore);
		txtResultSeatBelts = findViewById(R.id.txtResultSeatBelts);
		txtResultSeatBeltsScore = findViewById(R.id.txtResultSeatBeltsScore);
		txtResultSpeedLimits = findViewById(R.id.txtResultSpeedLimits);
		txtResultSpeedLimitsScore = findViewById(R.id.txtResultSpeedLimitsScore);
		txtResultTrafficLights = findViewById(R.id.txtResultTrafficLights);
		txtResultTrafficLightsScore = findViewById(R.id.txtResultTrafficLightsScore);
		txtResultTrafficLanes = findViewById(R.id.txtResultTrafficLanes);
		txtResultTrafficLanesScore = findViewById(R.id.txtResultTrafficLanesScore);
		txtResultAlcohol = findViewById(R.id.txtResultAlcohol);
		txtResultAlcoholScore = findViewById(R.id.txtResultAlcoholScore);
		txtResultDrugs = findViewById(R.id.txtResultDrugs);
		txtResultDrugsScore = findViewById(R.id.txtResultDrugsScore);
		txtResultTrafficSigns = findViewById(R.id.txtResultTrafficSigns);
		txtResultTrafficSignsScore = findViewById(R.id.txtResultTrafficSignsScore);
		txtResultRegularSigns = findViewById(R.id.txtResultRegularSigns);
		txtResultRegularSignsScore = findViewById(R.id.txtResultRegularSignsScore);
		txtResultWarningSigns = findViewById(R.id.txtResultWarningSigns);
		txtResultWarningSignsScore = findViewById(R.id.txtResultWarningSignsScore);
	}

	private void setSoundHandler() {
		// Handler() binds to the looper of the creating thread, here the main thread in onCreate;
		// any message, whatever its content, triggers playSound.
		soundHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				playSound();
			}
		};
	}

	private void playSound() {
		// Reads bJudgment, so getScores must have run before the message arrives; false, including
		// a missing extra, plays the boo.
		if (bJudgment)
			playPass();
		else
			playFail();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = this;
		setContentView(R.layout.test_result);
		setupPreference();
		initSound();
		initUI();
		// getScores reads the bundle directly, so this screen needs an intent that carries extras;
		// absent keys read as 0, false or null.
		getScores(getIntent().getExtras());
		showScores();

		setSoundHandler();
		// The one-second delay gives SoundPool time to finish the loads started in initSound
		// before playSound runs.
		soundHandler.sendMessageDelayed(new Message(), 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the pool's native sound resources; the pool cannot play after this.
		soundEffect.release();
	}

	private void getScores(Bundle extra) {
		// getInt yields 0 for an absent key, so a missing category shows as 0 and is drawn red.
		score_general_knowledge = extra.getInt("score_general_knowledge");
		score_fatigue_defensive = extra.getInt("score_fatigue_defensive");
		score_intersections = extra.getInt("score_intersections");
		score_negligent_driving = extra.getInt("score_negligent_driving");
		score_pedestrians = extra.getInt("score_pedestrians");
		score_seatbelts = extra.getInt("score_seatbelts");
		score_speed_limits = extra.getInt("score_speed_limits");
		score_traffic_lights= extra.getInt("score_traffic_lights");
		score_traffic_lanes= extra.getInt("score_traffic_lanes");
		score_alcohol= extra.getInt("score_alcohol");
		score_drugs= extra.getInt("score_drugs");
		// The extra's key is "score_road_safety", which differs from the field's name.
		score_roadsafety_ess = extra.getInt("score_road_safety");
		score_regulatory_signs= extra.getInt("score_regulatory_signs");
		score_warning_signs= extra.getInt("score_warning_signs");
		score_traffic_signs = extra.getInt("score_traffic_signs");
		// Null if absent, and setText then leaves the headline empty.
		testJudgment = extra.getString("judgment");
		bJudgment = extra.getBoolean("bJudgment");
	}
	
	private void showScores() {
		// Colors are only ever set to red, never back to the default; this works because
		// showScores runs once per onCreate on freshly inflated views.
		txtTestResult.setText(testJudgment);
		
		// Each row shows "score/max" and turns its label and score red when the score is below
		// max. For example, 14 general knowledge answers shows "14/15" in red. A category's maximum
		// is the number of questions DKTest draws from it, and road safety and traffic signs sum
		// their categories.
		int red = getResources().getColor(R.color.red);
		txtResultGenKnowScore.setText(score_general_knowledge + "/" + DKTest.numberOfQuestion_GeneralKnowledge);
		if (score_general_knowledge<DKTest.numberOfQuestion_GeneralKnowledge) {
			txtResultGenKnow.setTextColor(red);
			txtResultGenKnowScore.setTextColor(red);
		}
		// Road safety is compared with a fixed 20 instead of a DKTest count: 18 shows "18/20" in
		// red, while 20 shows "20/20" in the default color.
		txtResultRoadSafetyESSScore.setText(score_roadsafety_ess + "/20");
		if (score_roadsafety_ess<20) {
			txtResultRoadSafetyESSScore.setTextColor(red);
			txtResultRoadSafetyESS.setTextColor(red);
		}
		txtResultFatigueDefensiveDrivingScore.setText(score_fatigue_defensive + "/" + DKTest.numberOfQuestion_FatigueAndDefensive);
		if (score_fatigue_defensive<DKTest.numberOfQuestion_FatigueAndDefensive) {
			txtResultFatigueDefensiveDrivingScore.setTextColor(red);
			txtResultFatigueDefensiveDriving.setTextColor(red);
		}
		txtResultIntersectionsScore.setText(score_intersections + "/" + DKTest.numberOfQuestion_Intersections);
		if (score_intersections<DKTest.numberOfQuestion_Intersections) {
			txtResultIntersectionsScore.setTextColor(red);
			txtResultIntersections.setTextColor(red);
		}
		txtResultNegligentDrivingScore.setText(score_negligent_driving + "/" + DKTest.numberOfQuestion_NegligentDriving);
		if (score_negligent_driving<DKTest.numberOfQuestion_NegligentDriving) {
			txtResultNegligentDrivingScore.setTextColor(red);
			txtResultNegligentDriving.setTextColor(red);
		}
		txtResultPedestriansScore.setText(score_pedestrians + "/" + DKTest.numberOfQuestion_Pedestrians);
		if (score_pedestrians<DKTest.numberOfQuestion_Pedestrians) {
			txtResultPedestriansScore.setTextColor(red);
			txtResultPedestrians.setTextColor(red);
		}
		txtResultSeatBeltsScore.setText(score_seatbelts + "/" + DKTest.numberOfQuestion_SeatBelts);
		if (score_seatbelts<DKTest.numberOfQuestion_SeatBelts) {
			txtResultSeatBeltsScore.setTextColor(red);
			txtResultSeatBelts.setTextColor(red);
		}
		txtResultSpeedLimitsScore.setText(score_speed_limits + "/" + DKTest.numberOfQuestion_SpeedLimits);
		if (score_speed_limits<DKTest.numberOfQuestion_SpeedLimits) {
			txtResultSpeedLimitsScore.setTextColor(red);
			txtResultSpeedLimits.setTextColor(red);
		}
		txtResultTrafficLightsScore.setText(score_traffic_lights + "/" + DKTest.numberOfQuestion_TrafficLights);
		if (score_traffic_lights<DKTest.numberOfQuestion_TrafficLights) {
			txtResultTrafficLightsScore.setTextColor(red);
			txtResultTrafficLights.setTextColor(red);
		}
		txtResultTrafficLanesScore.setText(score_traffic_lanes + "/" + DKTest.numberOfQuestion_TrafficLanes);
		if (score_traffic_lanes<DKTest.numberOfQuestion_TrafficLanes) {
			txtResultTrafficLanesScore.setTextColor(red);
			txtResultTrafficLanes.setTextColor(red);
		}
		txtResultAlcoholScore.setText(score_alcohol + "/" + DKTest.numberOfQuestion_Alcohol);
		if (score_alcohol<DKTest.numberOfQuestion_Alcohol) {
			txtResultAlcoholScore.setTextColor(red);
			txtResultAlcohol.setTextColor(red);
		}
		txtResultDrugsScore.setText(score_drugs + "/" + DKTest.numberOfQuestion_Drugs);
		if (score_drugs<DKTest.numberOfQuestion_Drugs) {
			txtResultDrugsScore.setTextColor(red);
			txtResultDrugs.setTextColor(red);
		}
		// Traffic signs likewise use a fixed 10, separate from the regulatory and warning sign
		// rows below. Only "<" is tested, so a score above the maximum would also keep the default
		// color.
		txtResultTrafficSignsScore.setText(score_traffic_signs + "/10");
		if (score_traffic_signs<10) {
			txtResultTrafficSignsScore.setTextColor(red);
			txtResultTrafficSigns.setTextColor(red);
		}
		txtResultRegularSignsScore.setText(score_regulatory_signs + "/" + DKTest.numberOfQuestion_RegulatorySigns);
		if (score_regulatory_signs<DKTest.numberOfQuestion_RegulatorySigns) {
			txtResultRegularSignsScore.setTextColor(red);
			txtResultRegularSigns.setTextColor(red);
		}
		txtResultWarningSignsScore.setText(score_warning_signs + "/" + DKTest.numberOfQuestion_WarningSigns);
		if (score_warning_signs<DKTest.numberOfQuestion_WarningSigns) {
			txtResultWarningSignsScore.setTextColor(red);
			txtResultWarningSigns.setTextColor(red);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here without calling super, so the press does not finish the activity;
		// the screen only closes through the dialog's Yes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
			dlgBuilder.setTitle(getResources().getString(R.string.app_name));
			dlgBuilder.setMessage(getResources().getString(R.string.dlgMessageGoback));
			dlgBuilder.setPositiveButton("Yes",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							Bundle extra = new Bundle();
							Intent intent = new Intent();
							// RESULT_CODE_QUIT means the user left through the back dialog, and
							// RESULT_CODE_AGAIN means "try again". The caller tells the two apart
							// only by this "result" extra, since both use RESULT_OK.
							extra.putInt("result", TestSheetActivity.RESULT_CODE_QUIT);
							intent.putExtras(extra);
							// setResult must come before finish so that the caller receives this
							// intent.
							appContext.setResult(RESULT_OK, intent);
							appContext.finish();
						}
					});
			// The empty listener just lets the dialog close, leaving the activity and its result
			// unchanged.
			dlgBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dlgBuilder.show();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void onBtnResultAgain() {
		// Builds the same kind of result as the back dialog's Yes, but with RESULT_CODE_AGAIN.
		Bundle extra = new Bundle();
		Intent intent = new Intent();
		extra.putInt("result", TestSheetActivity.RESULT_CODE_AGAIN);
		intent.putExtras(extra);
		appContext.setResult(RESULT_OK, intent);
		appContext.finish();
	}

	/**
	 * This action calls neither setResult nor finish, unlike the other two, so the results screen
	 * stays behind the opened page.
	 */
	private void onBtnResultBook() {
		String bookingUrl = getResources().getString(R.string.booking_url);
		Toast.makeText(this,
				getResources().getString(R.string.booking_message),
				Toast.LENGTH_SHORT).show();
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(bookingUrl));
		// ACTION_VIEW with the parsed URL lets the system choose an app that handles the URL's
		// scheme.
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		// Buttons are told apart by reference, so only the two views bound in initUI trigger an
		// action; any other view is ignored.
		if (v == btnResultAgain) 
			onBtnResultAgain();
		else if (v == btnResultBook) 
			onBtnResultBook();
	}
}
