/*
 * Groups one verse line with its content, translation, display view and height, and notes held in
 * an int-keyed SparseArray.
 */
package com.kk.kkyuwen.entity;

import android.util.SparseArray;

import com.kk.kkyuwen.view.ClickerPoemTextView;

public class PoemInfo {

    public ClickerPoemTextView poemTextView;

    public int verseLine;

    public String verseContent;

    public int poemTextViewHeight;

    public String translation;

    public SparseArray<TextTermInfo> kewenNoteArray = new SparseArray<TextTermInfo>();

}
