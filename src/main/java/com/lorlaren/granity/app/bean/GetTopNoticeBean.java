package com.lorlaren.granity.app.bean;

/**
 * Bean holding a single notice title, with a fixed serialVersionUID and its accessors.
 */
public class GetTopNoticeBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String NoticeTitle;
	public String getNoticeTitle() {
		return NoticeTitle;
	}
	public void setNoticeTitle(String noticeTitle) {
		NoticeTitle = noticeTitle;
	}
}
