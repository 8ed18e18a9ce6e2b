/*
 * Answers a synonym or antonym lookup by opening CizuDetailActivity for the word found, with its
 * pinyin, synonyms and antonyms. It then clears the view's pending flag.
 */
package com.kk.kkyuwen.view;

import android.content.Intent;

import com.kk.kkyuwen.activity.CizuDetailActivity;
import com.kk.kkyuwen.db.BookDataManager;
import com.kk.kkyuwen.db.cache.CiziQuery;

/**
 * 同义词、反义词查到后打开词语页
 */
class WordQueryCallback implements BookDataManager.DataCallback {

    private final DetailCizuView.WordClickListener listener;

    WordQueryCallback(DetailCizuView.WordClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(int type, Object obj) {
        // Any other answer type is ignored and leaves wordQueryPending set.
        if (type == 3021) {
            DetailCizuView view = listener.view;
            CiziQuery.CiziInfo result = (CiziQuery.CiziInfo) obj;
            Intent intent = new Intent(view.getContext(), CizuDetailActivity.class);
            // "dictation" carries the view's own word, and "text" carries the word looked up.
            intent.putExtra("dictation", view.word);
            intent.putExtra("text", result.ci);
            intent.putExtra("tongyici", result.tongyici);
            intent.putExtra("fanyici", result.fanyici);
            intent.putExtra("pinyin", result.pinyin);
            intent.putExtra("cizu_type", 1);
            intent.putExtra("param_is_shield_favorite", true);
            view.getContext().startActivity(intent);
            view.wordQueryPending = false;
        }
    }
}
