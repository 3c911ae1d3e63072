/*
 * Shows one notice passed in the noticInfo extra: title, formatted time and body text. It then
 * marks the notice read in the local store. localizeMessage rewrites full-width punctuation to
 * ASCII before the body is shown.
 */
package com.midario.pos.hp;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midario.framework.task.HexUtils;
import com.midario.zztong.hp.model.MenuItem;
import com.midario.zztong.hp.model.NoticeInfo;
import com.midario.zztong.hp.db.NoticeDataHelper;
import com.midario.zztong.hp.log.Logger;
import com.midario.card.ui.PaddedTextView;

import java.util.regex.Pattern;

public class NoticeDetailsActivity extends ZZTong {
	
    /**
     * Each replaceAll takes a regex, but these patterns are plain characters. For example,
     * "【A】hi，ok！&bye" becomes "[A]hi,ok!\nbye". Then 『 and 』 are removed and the result is
     * trimmed. A null message throws.
     */
    public static String localizeMessage(final String originalMessage) {
        String localizedMesage = originalMessage
                .replaceAll("【", "[")
                .replaceAll("】", "]")
                .replaceAll("！", "!")
                .replaceAll("，", ",")
                .replaceAll("&", "\n");
        localizedMesage = Pattern.compile("[『』]").matcher(localizedMesage).replaceAll("").trim();

        return localizedMesage;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.error("FDL", "---NoticeDetailsActivity-------------onCreate-----");
		setContentView(LayoutIds.layout_notice_details);
		super.onCreate(savedInstanceState);
		noticeManager = new NoticeDataHelper(this);
		showNotice();
	}

	private void showNotice() {
		titleView = (TextView) this.findViewById(ViewIds2.notice_detail_title);
		timeView = (TextView) this.findViewById(ViewIds2.notice_detail_time);
		contentLayout = (LinearLayout) this.findViewById(ViewIds2.notice_detail_text);
		// The key is spelled noticInfo, and the sender must use exactly that key.
		NoticeInfo notice = (NoticeInfo) getIntent().getSerializableExtra("noticInfo");
		Logger.error("FDL", "DetailNotice----------notice-----" + notice.toString());
		if (notice != null) {
			titleView.setText(getString(StringResourceIds.new_notice_detail_title_text) + notice.getTitle());
			timeView.setText(HexUtils.formatTime(notice.getTime()));
			Log.e("TAG", "TAG size" + getResources().getDimension(DimensionResources.normal_text_size));
			PaddedTextView textView = new PaddedTextView(this,
					getResources().getDimension(DimensionResources.normal_text_size),
					Color.rgb(71, 71, 71), HexUtils.dpToPx(20.0F), HexUtils.dpToPx(20.0F), 0, 0);
			String text = notice.getText();
			// A null or empty body becomes "", so localizeMessage never gets null here.
			text = TextUtils.isEmpty(text) ? "" : text;
		    textView.setText(localizeMessage(text));
			contentLayout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			// Only an unread notice triggers a write to the store.
			if (!notice.isRead()) {
				noticeManager.markNoticeRead(notice.getNoticeId());
			}
		}

	}

	@Override
	public MenuItem getTitleBarConfig() {
		return new MenuItem(getString(StringResourceIds.new_notice_detail_title), true);
	}

	private LinearLayout contentLayout;
	private TextView timeView;
	private TextView titleView;
	private NoticeDataHelper noticeManager;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the helper opened in onCreate.
		noticeManager.close();
	}
}
