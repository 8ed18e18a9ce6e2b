/*
 * Shows one explanation entry from the intent's title and content extras. Only the content gets
 * the Hanzi typeface from FontUtils, and the back button closes the screen.
 */
package com.kk.kkyuwen.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.util.FontUtils;

/**
 * One child entry of a lesson's explanations: its title and content.
 */
public class KewenExplainInfoNodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kewen_explain_node);
        ((TextView) findViewById(R.id.explain_node_title))
                .setText(getIntent().getStringExtra("param_kewen_explain_node_title"));
        TextView content = (TextView) findViewById(R.id.explain_node_content);
        // The typeface is set on the content view alone, so the title keeps the font its layout
        // gives it.
        content.setTypeface(FontUtils.getTypeface(this, FontUtils.TYPE_HANZI));
        content.setText(getIntent().getStringExtra("param_kewen_explain_node_content"));
        findViewById(R.id.explain_node_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
