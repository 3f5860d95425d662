/*
 * Plain holder whose public fields other classes fill and read; answer picks among choice1 to
 * choice3 by number, so 2 means choice2.
 */
package com.torveza.dkttrainer;

import java.io.Serializable;

/**
 * One question as shown on the test and browse screens. It is Serializable so that
 * TestSheetActivity can keep it, and the DKTest holding it, across recreation.
 */
public class TestQuestion implements Serializable {

	// 1 to 13 for the scored categories, 14 for ICAC
	public int category;
	// one-based number of the correct choice
	public int answer;
	public String question;
	public String choice1;
	public String choice2;
	public String choice3;
	// file under assets "image/", or empty
	public String pictureName;
}
