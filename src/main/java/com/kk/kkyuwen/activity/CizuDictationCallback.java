/*
 * Data callback that, for a result of type 3021, opens a new CizuDetailActivity for the returned
 * CiziInfo. It passes the holder activity's dictation word, the result's ci, tongyici, fanyici and
 * pinyin, cizu_type 1 and the shield-favorite flag. Any other result type is ignored.
 */
package com.kk.kkyuwen.activity;

import android.content.Intent;

import com.kk.kkyuwen.db.BookDataManager;
import com.kk.kkyuwen.db.cache.CiziQuery;

class CizuDictationCallback implements BookDataManager.DataCallback{

    private final CizuDetailActivity.CizuButtonClickListener queryHolder;

    CizuDictationCallback(CizuDetailActivity.CizuButtonClickListener queryHolder) {
        this.queryHolder = queryHolder;
    }

    @Override
    public void onResult(int type, Object obj) {
        if (type == 3021) {
            CiziQuery.CiziInfo result = (CiziQuery.CiziInfo) obj;
            Intent intent = new Intent(queryHolder.activity, CizuDetailActivity.class);
            intent.putExtra("dictation", queryHolder.activity.word);//听写词
            intent.putExtra("text", result.ci);//词语、成语本身
            intent.putExtra("tongyici", result.tongyici);//词语、成语同义
            intent.putExtra("fanyici", result.fanyici);//词语、成语反义
            intent.putExtra("pinyin", result.pinyin);//解析拼音
            intent.putExtra("cizu_type", 1);
            intent.putExtra("param_is_shield_favorite", true);
            queryHolder.activity.startActivity(intent);
            // queryStarted is cleared only on the 3021 path; any other result type leaves it as it
            // was.
            queryHolder.activity.queryStarted = false;
        }
    }

}
