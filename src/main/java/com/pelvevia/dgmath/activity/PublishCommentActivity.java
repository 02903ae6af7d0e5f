/*
 * Lets the user write and publish a comment on a course or an article, picked by the "commentType"
 * extra. onCreate reads the target id, the current comment list and the matching Handler, which it
 * gets from MyApplication. A publish tap checks the text, then sends it with the stored user id to
 * ApiCourseService or ApiArticleService, and the service reports back on that Handler. While the
 * user types, a counter shows how many of 300 characters remain.
 */
package com.pelvevia.dgmath.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvevia.dgmath.R;
import com.pelvevia.dgmath.activity.base.BaseActivity;
import com.pelvevia.dgmath.api.service.ApiArticleService;
import com.pelvevia.dgmath.api.service.ApiCourseService;
import com.pelvevia.dgmath.application.MyApplication;
import com.pelvevia.dgmath.entity.ArticleCommentEntity;
import com.pelvevia.dgmath.entity.CourseReviewEntity;
import com.pelvevia.dgmath.utils.DGStringUtils;

import java.util.List;

/**
 * 课程点评/文章评论发表页面
 */
public class PublishCommentActivity extends BaseActivity{
    private Context mContext;

    // iconfont
    private TextView closeIconTv;
    private TextView publishIconTv;

    /**
     * Compared against the CommentType enum names "course" and "article"; any other value leaves
     * both branches unset, so publishing does nothing after the checks pass.
     */
    private String commentType;
    private Handler courseReviewHandler;
    private Handler articleCommentHandler;
    private String courseId;
    private String articleId;
    private List<CourseReviewEntity> courseCommentList;
    private List<ArticleCommentEntity> articleCommentList;
    private FrameLayout publishButton;
    private EditText commentContent;
    private TextView commentNumTv;
    /**
     * One field reused by all three check toasts, so each failed check replaces the reference to
     * the last one.
     */
    private Toast toast = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        MyApplication myApplication = (MyApplication) getApplication();
        final Intent intent = getIntent();
        commentType = intent.getStringExtra("commentType");
        // Only the fields for the chosen type are filled; the other type's id, list and handler
        // stay null.
        if (DGStringUtils.isNotBlank(commentType) && DGStringUtils.equals(commentType, CommentType.course.name())) {
            courseId = intent.getStringExtra("courseId");
            courseCommentList = (List<CourseReviewEntity>) intent.getSerializableExtra("courseCommentList");
            courseReviewHandler = myApplication.getCourseReviewHandler();
        }else if (DGStringUtils.isNotBlank(commentType) && DGStringUtils.equals(commentType, CommentType.article.name())) {
            articleId = intent.getStringExtra("articleId");
            articleCommentList = (List<ArticleCommentEntity>) intent.getSerializableExtra("articleCommentList");
            articleCommentHandler = myApplication.getArticleCommentHandler();
        }

        //set layout
        setContentView(R.layout.publish_comment_layout);
        closeIconTv = (TextView) findViewById(R.id.close_icon);
        publishIconTv = (TextView) findViewById(R.id.publish_icon);
        //iconfont typeface
        Typeface typeface = Typeface.createFromAsset(getAssets(),"iconfont/jollyicons.ttf");
        closeIconTv.setTypeface(typeface);
        publishIconTv.setTypeface(typeface);
        publishButton = (FrameLayout) findViewById(R.id.publish);
        commentContent = (EditText) findViewById(R.id.comment_content);
        commentNumTv = (TextView) findViewById(R.id.comment_num);
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: blank text, then fewer than 3
                // characters (e.g. "ab" has length 2), then a character outside the allowed
                // ranges.
                String commentContentStr = commentContent.getText().toString();
                if (DGStringUtils.isBlank(commentContentStr)) {
                    toast = Toast.makeText(getApplicationContext(),R.string.validator_comment_content_not_null,Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER,0,50);
                    toast.show();
                    return;
                } else if(commentContentStr.length() < 3){
                    toast = Toast.makeText(getApplicationContext(),R.string.validator_comment_content_num,Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER,0,50);
                    toast.show();
                    return;
                }else if(containsEmoji(commentContentStr)){
                    toast = Toast.makeText(getApplicationContext(),R.string.validator_not_contain_special_char,Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER,0,50);
                    toast.show();
                    return;
                }

                // The user id defaults to 0 when none is stored, and it is sent as the string "0".
                Long userId = MyApplication.userSharedPreferences.getLong("userId",0);
                if (DGStringUtils.isNotBlank(commentType) && DGStringUtils.equals(commentType, CommentType.course.name())) {
                    //课程点评服务
                    ApiCourseService.courseReviewPublish((Activity) mContext, courseReviewHandler,courseId,userId.toString(),commentContentStr,courseCommentList);
                } else if (DGStringUtils.isNotBlank(commentType) && DGStringUtils.equals(commentType, CommentType.article.name())) {
                    //文章评论服务
                    ApiArticleService.articleCommentPublish((Activity) mContext, articleCommentHandler,articleId,userId.toString(),commentContentStr,articleCommentList);
                }
            }
        });
        commentContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Remaining count is 300 minus the current length, e.g. 12 typed characters show
                // "288".
                int commentContentLength = commentContent.getText().length();
                int validLength = 300 - commentContentLength;
                commentNumTv.setText(String.valueOf(validLength));
            }
        });
    }

    /**
     * 检测是否有emoji表情
     * @param source
     */
    public static boolean containsEmoji(String source) {
        // Scans UTF-16 chars one at a time and returns true at the first char that
        // isEmojiCharacter rejects; an empty string returns false.
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            // A rejected char is any control char other than NUL, tab, LF or CR, any surrogate
            // half from 0xD800 to 0xDFFF (which every character above U+FFFF uses), and 0xFFFE or
            // 0xFFFF.
            if (!isEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否是Emoji
     *
     * @param codePoint 比较的单个字符
     */
    private static boolean isEmojiCharacter(char codePoint) {
        // Returns true for chars in the allowed set: NUL, tab, LF, CR, 0x20–0xD7FF and
        // 0xE000–0xFFFD; containsEmoji counts a false result as a hit.
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) ||
                (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }

    /**
     * The constant names double as the "commentType" extra values that onCreate and the publish
     * click match.
     */
    public enum CommentType{
        course , article
    }

}
