/*
 * Holder for the nested tab-content enum, whose values carry no data.
 */
package com.pelvevia.dgmath.widget.entity;

/**
 * 选项卡常量
 */
public class TabConstants {
	/**
	 * 选项卡内容标识：课程详情、课程章节、课程评论
	 */
	public enum TabContentFlagEnum {
		courseDetails, courseLesson, courseReview
	}
}
