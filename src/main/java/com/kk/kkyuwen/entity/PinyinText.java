/*
 * Parses a compact JSON string into a three-level tree: a list of YinObject entries, each holding
 * a yin string and a list of PinyinObject entries, each of those with a pinyin string and two
 * string lists. The short keys l, y, p, n, e and d map to those levels. Parsing is fail-soft: any
 * error is reported to Analytics, and whatever was built before it is returned instead of an
 * exception.
 */
package com.kk.kkyuwen.entity;

import com.kk.kkyuwen.log.Analytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PinyinText {

    public List<YinObject> mListYinObject = new ArrayList<YinObject>();

    public static class YinObject implements Serializable {

        public List<PinyinObject> mListPinyinObject = new ArrayList<PinyinObject>();
        public String mYin;
    }

    public static class PinyinObject implements Serializable {

        public List<String> mListEvolution = new ArrayList<String>();
        public String mPinyin;
        public List<String> mListPinyin = new ArrayList<String>();
    }

    /**
     * Single-letter JSON keys. Each one is read with a getter that throws when the key is absent,
     * so a missing key ends parsing.
     */
    private static final String LIST_YIN_OBJECT = "l";
    private static final String YIN = "y";
    private static final String LIST_PINYIN_OBJECT = "p";
    private static final String PINYIN = "n";
    private static final String LIST_EVOLUTION = "e";
    private static final String LIST_PINYIN = "d";

    /**
     * For example, {"l":[{"y":"a","p":[{"n":"b","e":["c"],"d":[null,"x"]}]}]} gives one YinObject
     * with mYin a, holding one PinyinObject with mPinyin b, evolution list [c] and pinyin list
     * ["", x]. A malformed string returns an empty text.
     */
    public static PinyinText parseData(String data) {
        PinyinText text = new PinyinText();

        try {
            JSONObject jsonData = new JSONObject(data);

            JSONArray listYinObject = jsonData.getJSONArray(LIST_YIN_OBJECT);
            int yinObjectLen = listYinObject.length();

            for (int i = 0; i < yinObjectLen; i++) {
                YinObject yinObject = new PinyinText.YinObject();

                JSONObject jsonYinObject = listYinObject.getJSONObject(i);

                yinObject.mYin = jsonYinObject.getString(YIN);

                JSONArray listPyObject = jsonYinObject.getJSONArray(LIST_PINYIN_OBJECT);
                int pyObjectLen = listPyObject.length();

                for (int j = 0; j < pyObjectLen; j++) {

                    JSONObject jsonPyObject = listPyObject.getJSONObject(j);

                    PinyinObject pinyinObject = new PinyinText.PinyinObject();

                    pinyinObject.mPinyin = jsonPyObject.getString(PINYIN);

                    JSONArray listEvolution = jsonPyObject.getJSONArray(LIST_EVOLUTION);

                    int evolutionLen = listEvolution.length();

                    for (int k = 0; k < evolutionLen; k++) {
                        String evolution = listEvolution.getString(k);
                        pinyinObject.mListEvolution.add(evolution);
                    }

                    JSONArray listPinyin = jsonPyObject.getJSONArray(LIST_PINYIN);

                    int pinyinLen = listPinyin.length();

                    for (int l = 0; l < pinyinLen; l++) {

                        Object obj = listPinyin.get(l);

                        // A JSON null becomes an empty string, so each list position still lines
                        // up with the source array.
                        if (obj == JSONObject.NULL) {
                            pinyinObject.mListPinyin.add("");
                        } else {
                            pinyinObject.mListPinyin.add(listPinyin.getString(l));
                        }
                    }
                    // Objects are added only once fully read, so an error drops the entry in
                    // progress and keeps the earlier complete ones.
                    yinObject.mListPinyinObject.add(pinyinObject);
                }
                text.mListYinObject.add(yinObject);
            }

        } catch (Exception e) {
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(),
                    e.toString());
        }
        return text;
    }

}
