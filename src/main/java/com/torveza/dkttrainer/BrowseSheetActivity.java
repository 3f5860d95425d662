/*
 * Lets the user page through every question of one category, read from a local SQLite database,
 * with each question's picture loaded from the app assets. onCreate binds the views and decodes
 * the arrow bitmap, then calls setupDBinfo with the intent extras. setupDBinfo copies all rows of
 * the chosen table into the questions array and shows the first one. The Previous and Next buttons
 * move a 1-based currentQuestionIndex and call showQuestion, which reads questions[index-1].
 * initUI and initBitmap must run before setupDBinfo, because loading ends by writing into the
 * bound views and drawing bitmapArrow.
 */
package com.torveza.dkttrainer;

import android.app.Activity;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;

public class BrowseSheetActivity extends Activity implements View.OnClickListener  {
	
	private TextView txtBrsCategory;
	private TextView txtBrsQuestionNumber;
	private TextView txtBrsQuestion;
	private TextView txtBrsChoice1;
	private TextView txtBrsChoice2;
	private TextView txtBrsChoice3;	
	private ImageView imgBrsQuestion;
	private ImageButton imgBtnBrsAnswer1;
	
	private ScrollView scrollBrsTestSheet;
	
	private Button btnPrevious;
	private Button btnNext;
	
	private Bitmap bitmapArrow;
	
	private TestQuestion currentQuestion;
	private TestQuestion[] questions;
	
	/**
	 * 1-based position of the shown question, from 1 to numTotalQuestions; showQuestion subtracts
	 * one to index the array.
	 */
	private int currentQuestionIndex;
	private int numTotalQuestions;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.browse_sheet);
        initUI();
        initBitmap();
        
        // The extras must carry "category" for the heading and "table_name" for the query, the
        // keys CategoryListActivity puts in.
        setupDBinfo(getIntent().getExtras());
    }
	
	private void initBitmap(){
		bitmapArrow = BitmapFactory.decodeResource(this.getResources(), R.drawable.arrow);
	}
	
	private void initUI(){
		
		txtBrsCategory = findViewById(R.id.txtBrsCategory);
		txtBrsQuestionNumber = findViewById(R.id.txtBrsQuestionNumber);
		txtBrsQuestion = findViewById(R.id.txtBrsQuestion);
		txtBrsChoice1 = findViewById(R.id.txtBrsChoice1);
		txtBrsChoice2 = findViewById(R.id.txtBrsChoice2);
		txtBrsChoice3 = findViewById(R.id.txtBrsChoice3);
		
		imgBrsQuestion = findViewById(R.id.imgBrsQuestion);
		
		imgBtnBrsAnswer1 = findViewById(R.id.btnBrsAnswer1);
		imgBtnBrsAnswer1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
		scrollBrsTestSheet = findViewById(R.id.scrollBrsTestSheet);
		
		btnPrevious = findViewById(R.id.btnBrsPrev);
		btnNext = findViewById(R.id.btnBrsNext);
		
		btnPrevious.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		
		// Browsing starts on question 1, so there is nothing before it yet.
		btnPrevious.setEnabled(false);
	}
	
	private void setAllButtonsEnabled(){
		btnPrevious.setEnabled(true);
		btnNext.setEnabled(true);	
	}
	
	@Override
	public void onClick(View v){
		
		if(v == btnPrevious){
			handlerPrevious();
		}else if(v == btnNext){
			handlerNext();
		}
	}
	
	private void handlerPrevious(){
		currentQuestionIndex--;
		// Both buttons are switched on first, then the one at the edge is switched off again;
		// going back from 2 to 1 disables Previous.
		setAllButtonsEnabled();
		if(currentQuestionIndex == 1){
			btnPrevious.setEnabled(false);
		}
		showQuestion(currentQuestionIndex);
		
	}
	
	private void handlerNext(){
		currentQuestionIndex++;
		setAllButtonsEnabled();
		// With 20 questions, stepping from 19 to 20 disables Next.
		if(currentQuestionIndex == numTotalQuestions){
			btnNext.setEnabled(false);
		}
		showQuestion(currentQuestionIndex);
	}
	
	private SQLiteDatabase getQuestionDB(){
		Log.d("DKT", "Trying to open DB");
		// The database file sits directly in the app data folder under the name from the
		// question_db_name string; openOrCreateDatabase makes an empty file if none is there.
		return openOrCreateDatabase("/data/data/" + this.getPackageName() + "/" + getResources().getString(R.string.question_db_name), MODE_PRIVATE, null);
	}
	
	private void setupDBinfo(Bundle bundle){
		
		String category = bundle.getString("category");
		String table_name = bundle.getString("table_name");
		
		txtBrsCategory.setText("Browsing: " + category);
		
		SQLiteDatabase questionDB = getQuestionDB();
		
		if(questionDB == null){
			Toast.makeText(this, "Error while trying to open database", Toast.LENGTH_SHORT).show();
			Log.d("DKT", "Error in opening DB in Browsing questions");
		}else{
			String query = "SELECT * FROM " + table_name;
			Cursor cursor = null;
			
			try{
				cursor = questionDB.rawQuery(query, null);
			}catch(Exception e){
				e.printStackTrace();
				Toast.makeText(this, "DB query for browsing error. category: " + category, Toast.LENGTH_SHORT).show();
			}
			
			if(cursor != null){
				// The array is sized to the row count, so its length always equals
				// numTotalQuestions.
				numTotalQuestions = cursor.getCount();
				questions = new TestQuestion [numTotalQuestions];
				cursor.moveToFirst();
				
				for(int i = 0; i < numTotalQuestions; i++){
					currentQuestion = new TestQuestion();
					questions[i] = currentQuestion;
					
					// Columns 2 to 6 hold the question, three choices and the picture name; DKTest
					// passes column 3 as the correct answer, so here the correct choice always
					// shows first, unshuffled.
					currentQuestion.question = cursor.getString(2);
					currentQuestion.choice1 = cursor.getString(3);
					currentQuestion.choice2 = cursor.getString(4);
					currentQuestion.choice3 = cursor.getString(5);
					currentQuestion.pictureName = cursor.getString(6);
					cursor.moveToNext();
				}
				// Rows are copied into TestQuestion objects before the cursor and database are
				// closed, so later paging needs no database access.
				cursor.close();
				currentQuestionIndex = 1;
				showQuestion(currentQuestionIndex);
			}else{
				Toast.makeText(this, "Error in query result", Toast.LENGTH_SHORT).show();
				Log.d("DKT", "Error in query result");
			}
			questionDB.close();
		}
	}
	
	private void showQuestion(int index){
		TestQuestion question = questions[index-1];
		
		txtBrsQuestion.setText(question.question);
		txtBrsChoice1.setText(question.choice1);
		txtBrsChoice2.setText(question.choice2);
		txtBrsChoice3.setText(question.choice3);
		
		if(question.pictureName != null){
			
			// Blank or whitespace-only names are treated like a missing picture.
			if(!question.pictureName.trim().equalsIgnoreCase("")){
				
				Log.d("DKT", "try to load image: " + question.pictureName);
				// Pictures are looked up under the image folder of the assets; if loading fails,
				// loadBitmap returns null and the view is simply cleared.
				imgBrsQuestion.setImageBitmap(loadBitmap("image/" + question.pictureName));
			}else{
				// if image name is odd... just make image empty.
				Log.d("DKT", "image name is odd.. skip loading");
				imgBrsQuestion.setImageBitmap(null);
			}
		}else{
			Log.d("DKT", "try to clear image");
			imgBrsQuestion.setImageBitmap(null); // just clear image
		}
		
		imgBtnBrsAnswer1.setImageBitmap(bitmapArrow);
		
		// Shows position over total, for example 3/20; callers always pass currentQuestionIndex as
		// index, so both agree.
		txtBrsQuestionNumber.setText(currentQuestionIndex + "/" + numTotalQuestions);
		
		
		// Scrolls the sheet up a page so a new question is shown from nearer its top.
		scrollBrsTestSheet.pageScroll(ScrollView.FOCUS_UP);
	}
	
	/**
	 * Opens the given path in the assets and decodes it; any exception, such as a missing file, is
	 * logged and null is returned.
	 */
	private Bitmap loadBitmap(String urlStr){
		Bitmap bitmap = null;
		AssetManager mngr = this.getResources().getAssets();
    	
		try { 
			InputStream is = mngr.open(urlStr);
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} 
		catch (Exception e) { 
			Log.e("DKT","loadDrawable exception" + e.toString());
		}
		return bitmap;
	}
}
