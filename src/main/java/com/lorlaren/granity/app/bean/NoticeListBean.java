package com.lorlaren.granity.app.bean;

import java.io.Serializable;

/**
 * Serializable notice record of a title and content. NoticeListAdapter reads only the title.
 */
public class NoticeListBean implements Serializable {

	private String NoticeTitle;
	private String NoticeContent;
	public String getNoticeTitle() {
		return NoticeTitle;
	}
	public void setNoticeTitle(String noticeTitle) {
		NoticeTitle = noticeTitle;
	}
	public String getNoticeContent() {
		return NoticeContent;
	}
	public void setNoticeContent(String noticeContent) {
		NoticeContent = noticeContent;
	}
}
