/*
 * Lists a course's lessons for download selection, each row showing the lesson name, the video
 * size and a check image. The check image's drawable level is taken from the lesson's checked
 * value, so the drawable resource decides what each level looks like. getViewHolder lets a caller
 * get a row's holder from that row's view and update its views directly.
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
import com.pelvevia.dgmath.entity.CourseLessonEntity;
import com.pelvevia.dgmath.utils.DGStringUtils;

import java.util.List;

public class CourseDownloadSelectAdapter extends BaseAdapter{
    
    private LayoutInflater inflater;
    
    private List<CourseLessonEntity> courseLessonList;
    
    public CourseDownloadSelectAdapter(Context context, List<CourseLessonEntity> list){
        inflater = LayoutInflater.from(context);
        courseLessonList = list;
    }
    
    public void onDataChange(List<CourseLessonEntity> newList){
    	courseLessonList = newList;
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return courseLessonList.size();
    }

    @Override
    public CourseLessonEntity getItem(int position) {
        return courseLessonList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Public so code outside the adapter can reach a row's views through getViewHolder.
     */
    public  class ViewHolder {  
        public TextView courseLessonName;  
        public TextView videoFileSize;  
        public ImageView downloadCheckIv;
    } 
    
    @SuppressLint("InflateParams") 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	CourseLessonEntity courseLessonEntity = courseLessonList.get(position);
        
    	ViewHolder viewHolder;
        
        if(convertView == null) {  
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.course_download_select_item_layout, null);
            viewHolder.courseLessonName = (TextView) convertView.findViewById(R.id.course_lesson_name);
            viewHolder.videoFileSize = (TextView) convertView.findViewById(R.id.course_lesson_video_size);
            viewHolder.downloadCheckIv = (ImageView) convertView.findViewById(R.id.download_check);
            convertView.setTag(viewHolder);  
        } else {
        	viewHolder = (ViewHolder) convertView.getTag();
        }

        if (courseLessonEntity != null) {
        	
        	// A blank name writes empty text, so a recycled row does not keep the previous
        	// lesson's name.
        	if (DGStringUtils.isNotBlank(courseLessonEntity.getName())) {
            	viewHolder.courseLessonName.setText("" + courseLessonEntity.getName());
        	} else {
        		viewHolder.courseLessonName.setText("");
        	}
        	
        	viewHolder.videoFileSize.setText(courseLessonEntity.getVideoSize());
        	
        	// The checked value becomes the image's drawable level; which picture each level shows
        	// is set by the drawable resource.
        	viewHolder.downloadCheckIv.setImageLevel(courseLessonEntity.getChecked());
        }

        return convertView;
    }
    
    public ViewHolder getViewHolder(View convertView) {
		// A null view yields null; otherwise the tag is cast to ViewHolder, so the view must be a
		// row built by this adapter.
		if (null == convertView) {
			return null;
		}
		return (CourseDownloadSelectAdapter.ViewHolder) convertView.getTag();
	}

}
