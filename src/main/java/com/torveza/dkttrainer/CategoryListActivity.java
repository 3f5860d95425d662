/*
 * Shows the question categories as a list and, on a tap, opens BrowseSheetActivity for the chosen
 * one. Each list position is turned into a display title and a database table name, which reach
 * the browser as the "category" and "table_name" extras.
 */
package com.torveza.dkttrainer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class CategoryListActivity extends Activity 
implements AdapterView.OnItemClickListener{    
			
	private ArrayAdapter<String> categoryAdapter;
	private ListView lstCategory;
	
  
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.browse_category);
        
        initUI();
        
       
    }
	
	private void initUI(){
        // The list text comes from the question_category string array, while onItemClick maps
        // positions by hand, so both must keep the same order.
        String[] menuArray = this.getResources().getStringArray(R.array.question_category);
        
        lstCategory = findViewById(R.id.listCategory);
        
        categoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, menuArray);
        lstCategory.setAdapter(categoryAdapter);
        lstCategory.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id){
		// Positions 0 to 13 map to the same table names that DKTest uses; any other position does
		// nothing.
		switch(position){
		case 0:
			showQuestionBrowser("ICAC Questions", "icac");
			break;
		case 1:
			showQuestionBrowser("General knowledge", "gen_knowledge");
			break;
		case 2:
			showQuestionBrowser("Fatigue and Defensive Driving", "fatigue_defensive");
			break;
		case 3:
			showQuestionBrowser("Intersections", "intersections");
			break;
		case 4:
			showQuestionBrowser("Negligent Driving", "negligent_driving");
			break;
		case 5:
			showQuestionBrowser("Pedestrians", "pedestrians");
			break;
		case 6:
			showQuestionBrowser("Seat Belts/Restraints", "seat_belts");
			break;
		case 7:
			showQuestionBrowser("Speed Limits", "speed_limits");
			break;
		case 8:
			showQuestionBrowser("Traffic Lights", "traffic_lights");
			break;
		case 9:
			showQuestionBrowser("Traffic Lanes", "traffic_lanes");
			break;
		case 10:
			showQuestionBrowser("Alcohol", "alcohol");
			break;
		case 11:
			showQuestionBrowser("Drugs", "drugs");
			break;
		case 12:
			showQuestionBrowser("Regulatory Signs", "regular_signs");
			break;
		case 13:
			showQuestionBrowser("Warning Signs", "warning_signs");
			break;
		}
	}
	
	/**
	 * These bundle keys must match the ones BrowseSheetActivity.setupDBinfo reads.
	 */
	private void showQuestionBrowser(String category, String table_name){
		Bundle myBundle = new Bundle();
		
		myBundle.putString("category", category);
		myBundle.putString("table_name", table_name);
		
		
		Intent intent = new Intent(this, BrowseSheetActivity.class);
		
		intent.putExtras(myBundle);
		
		startActivity(intent);
	}

}
