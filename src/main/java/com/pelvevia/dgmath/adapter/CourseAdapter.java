/*
 * Binds course records to rows that show a cover image, the title, the lesson count and the
 * student count. Rows are recycled through a holder kept on each view's tag. Each bind first
 * resets the fields, then fills in only the values that are present. getCourseId returns the id of
 * the course at a position as a string.
 */
package com.pelvevia.dgmath.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvevia.dgmath.R;
import com.pelvevia.dgmath.entity.CourseEntity;
import com.pelvevia.dgmath.utils.DGImageUtils;
import com.pelvevia.dgmath.utils.DGStringUtils;

import java.util.List;

/**
 * Course Adapter
 */
@SuppressLint("InflateParams")
public class CourseAdapter extends BaseAdapter{
    private LayoutInflater inflater;
	/**
	 * Kept by reference and replaced wholesale by onDataChange, which also notifies the list to
	 * redraw.
	 */
	private List<CourseEntity> courseList;  
    
    public CourseAdapter(Context context, List<CourseEntity> courseEntities){
    	courseList = courseEntities;
        inflater = LayoutInflater.from(context);
    }
    
    public void onDataChange(List<CourseEntity> newList){
    	courseList = newList;
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return courseList.size();
    }

    @Override
    public CourseEntity getItem(int position) {
        return courseList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * The course's id must be non-null, since toString is called on it directly.
     */
    public String getCourseId(int position) {
        return courseList.get(position).getId().toString();
    }
    
    private class ViewHolder{
        ImageView courseImage;
        TextView courseName;
        TextView courseLessonNum;
        TextView courseStudenNum;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	
    	// A null element is tolerated; the row then shows only the reset placeholder and empty
    	// texts.
    	CourseEntity courseEntity = courseList.get(position);
    	
        ViewHolder viewHolder;
        
        if(convertView == null) {  
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.course_list_item_layout, null);
            
            viewHolder.courseImage = (ImageView) convertView.findViewById(R.id.course_item_image);
            viewHolder.courseName = (TextView) convertView.findViewById(R.id.course_item_coursename);
            viewHolder.courseLessonNum = (TextView) convertView.findViewById(R.id.course_item_lessonnum_text);
            viewHolder.courseStudenNum = (TextView) convertView.findViewById(R.id.course_item_studentnum_text);
            
            convertView.setTag(viewHolder);
        } else {
        	viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // Resets the cover and texts so a recycled row shows nothing of the previous course.
        viewHolder.courseImage.setImageResource(R.drawable.course_default_bg);
        viewHolder.courseName.setText("");
        viewHolder.courseLessonNum.setText("");
        viewHolder.courseStudenNum.setText("");

        if (courseEntity != null) {
        	
        	// The cover loads only for a non-blank URL; otherwise the placeholder set above stays.
        	if (DGStringUtils.isNotBlank(courseEntity.getImage())) {
        		DGImageUtils.imageAsyncLoaderDisplay(viewHolder.courseImage, courseEntity.getImage(), false, true);
            }
        	
            if (DGStringUtils.isNotBlank(courseEntity.getTitle())) {
            	viewHolder.courseName.setText(courseEntity.getTitle());
            }
            
            // Null counts leave the cleared text; for 12 students the label reads "已有12人学习", and
            // for 8 lessons the other label reads "8课时".
            if (courseEntity.getStudentNum() != null) {
                viewHolder.courseStudenNum.setText("已有" + courseEntity.getStudentNum() + "人学习");
            }
            if (courseEntity.getLessonNum() != null) {
            	viewHolder.courseLessonNum.setText(courseEntity.getLessonNum() + "课时");
            }
        
        } 
        
        return convertView;
    }
}
