/*
 * Shows one news notice: its title and body come from the NoticeTitle and NoticeContent intent
 * extras, and the back icon closes the screen.
 */
package com.lorlaren.granity.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlaren.granity.app.R;

/**
 * 新闻公告详情
 */
public class NoticeInfoActivity extends Activity
{
    private ImageView ic_back;
    private TextView titleBarName;
    private TextView content;
    private TextView title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noticeinfo);

        // findViewById returns null for an ID absent from activity_noticeinfo, so each of these
        // IDs must exist in that layout.
        ic_back=(ImageView)findViewById(R.id.top_left);
        titleBarName=(TextView)findViewById(R.id.top_middle);
        content=(TextView)findViewById(R.id.content);
        title=(TextView)findViewById(R.id.title);

        titleBarName.setText("新闻公告详情");
        // A missing extra gives null, which setText shows as empty text.
        content.setText(getIntent().getStringExtra("NoticeContent"));
        title.setText(getIntent().getStringExtra("NoticeTitle"));
        ic_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
