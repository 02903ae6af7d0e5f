package com.pelvevia.dgmath.fragment;

import android.net.Uri;

import com.pelvevia.dgmath.entity.CourseLessonEntity;

import java.util.List;

/**
 * Callback the host activity must implement to receive the lesson list and to play the chosen
 * lesson's video. It stands on its own, not nested in CourseTabContentFragment: the fragment
 * implements CourseActivity.ICourseLessonListen, so CourseActivity naming the fragment in its own
 * implements clause would be cyclic inheritance.
 */
public interface ICourseLessonService {

	public void setCourseLessonList(List<CourseLessonEntity> courseVideoList);

	public void onCourseLessonClick(Uri videoUri, int currentPlayPosition);
}
