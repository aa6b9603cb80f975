/*
 * Bean type extending BaseBean that declares nothing but its fixed serialVersionUID.
 */
package com.lorlaren.granity.app.bean;

/**
 * 轮播广告；本地图片轮播不用它，只作为点击回调的参数类型
 */
public class ADInfo extends BaseBean {

	private static final long serialVersionUID = 1L;
}
