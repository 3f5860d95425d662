/*
 * On creation, builds the question database from a tab-separated asset only when its file is
 * absent, then loads the shared preferences and hooks both buttons and the sound check box to one
 * click handler. That handler either starts the test or browse screen or writes the check box
 * state back under the sound key. The preferences must be loaded before initUI, which reads them
 * to set the check box.
 */
package com.torveza.dkttrainer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The start screen. It puts the question database in place on first start, opens the practice
 * test or the question browser, and keeps the sound setting the other screens read.
 */
public class MainMenuActivity extends Activity implements View.OnClickListener {

	/**
	 * Asset with one question a line: table name, question, correct choice, two wrong choices and
	 * picture file name, separated by tabs.
	 */
	private static final String question_data_name = "questions.txt";

	private SharedPreferences dktPref;

	private Button btnMainTest;
	private Button btnMainBrowse;
	private CheckBox chkMainSound;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu);

		// The other screens open the database by path, so it must be there before any of them.
		setupQuestionDB();
		dktPref = getSharedPreferences(getResources().getString(
				R.string.shared_preference_name), MODE_PRIVATE);
		initUI();
	}

	private void initUI() {
		btnMainTest = findViewById(R.id.btnMainTest);
		btnMainBrowse = findViewById(R.id.btnMainBrowse);
		chkMainSound = findViewById(R.id.chkMainSound);

		// Sound is on when the preference has never been saved.
		chkMainSound.setChecked(dktPref.getBoolean(
				getResources().getString(R.string.pref_sound), true));

		btnMainTest.setOnClickListener(this);
		btnMainBrowse.setOnClickListener(this);
		chkMainSound.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views are told apart by identity against the fields initUI filled. A check box click has
		// already toggled the box, so isChecked gives the new value, and commit writes
		// synchronously, so a screen opened right after reads it.
		if (v == btnMainTest)
			startActivity(new Intent(this, TestSheetActivity.class));
		else if (v == btnMainBrowse)
			startActivity(new Intent(this, CategoryListActivity.class));
		else if (v == chkMainSound)
			dktPref.edit().putBoolean(getResources().getString(R.string.pref_sound),
					chkMainSound.isChecked()).commit();
	}

	/**
	 * Builds the question database from the asset when the file is missing. Each table gets the
	 * columns DKTest and BrowseSheetActivity read: 2 to 6 are the question, the correct choice,
	 * the two wrong choices and the picture name.
	 */
	private void setupQuestionDB() {
		File dbFile = new File("/data/data/" + getPackageName() + "/"
				+ getResources().getString(R.string.question_db_name));
		if (dbFile.exists())
			return;

		Log.d("DKT", "Creating question DB: " + dbFile);
		// Creates the app data folder when needed, so openOrCreateDatabase has a directory to
		// write into.
		dbFile.getParentFile().mkdirs();
		SQLiteDatabase questionDB = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					getAssets().open(question_data_name), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// The limit -1 keeps trailing empty fields: a line ending in a tab after the
				// second wrong choice still yields six fields, with field[5] empty, so lines
				// without a picture still have all five values to insert.
				String[] field = line.split("\t", -1);
				// A table is created by the first line that names it and left alone after that.
				// The count subquery numbers rows in the order they arrive: the third line for a
				// table sees two rows and stores 3.
				questionDB.execSQL("CREATE TABLE IF NOT EXISTS " + field[0]
						+ " (_id INTEGER PRIMARY KEY, number INTEGER, question TEXT,"
						+ " answer TEXT, wrong1 TEXT, wrong2 TEXT, picture TEXT)");
				// number is the row's one-based position in its table
				questionDB.execSQL("INSERT INTO " + field[0]
						+ " (number, question, answer, wrong1, wrong2, picture)"
						+ " VALUES ((SELECT COUNT(*) + 1 FROM " + field[0] + "), ?, ?, ?, ?, ?)",
						new Object[] { field[1], field[2], field[3], field[4], field[5] });
			}
			reader.close();
		} catch (IOException e) {
			Log.e("DKT", "Question data read error: " + e.toString());
		}
		// Also reached after a read error, so the rows inserted up to that point stay in the file.
		questionDB.close();
	}
}
