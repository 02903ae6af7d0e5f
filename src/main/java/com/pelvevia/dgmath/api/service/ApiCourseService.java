/*
 * Wraps the course endpoints as static calls that post form parameters through ApiRequestUtils and
 * turn the JSON array in each ApiResult into entities, stored preferences or view updates. Each
 * loader takes a list the caller owns, returns that same list at once, and fills it later inside
 * the asynchronous callback, then signals the caller through its Handler with a fixed or
 * caller-given message code. The paged loaders for courses and reviews record in the shared
 * hasMoreData flag whether the latest page held rows, and callers read it through isHasMoreData.
 * The favorite, vote and review-submit calls go through the OAuth post, and most of them open
 * LoginActivity when the second response header reads accessDenied. A non-success result usually
 * shows the ApiResult content in a Toast, while transport failures mostly show a fixed string
 * resource.
 */
package com.pelvevia.dgmath.api.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvevia.dgmath.R;
import com.pelvevia.dgmath.activity.LoginActivity;
import com.pelvevia.dgmath.adapter.CourseReviewAdapter;
import com.pelvevia.dgmath.api.ApiCallBack;
import com.pelvevia.dgmath.api.ApiRequestUtils;
import com.pelvevia.dgmath.api.ApiResult;
import com.pelvevia.dgmath.entity.CourseEntity;
import com.pelvevia.dgmath.entity.CourseLessonEntity;
import com.pelvevia.dgmath.entity.CourseReviewEntity;
import com.pelvevia.dgmath.ui.hud.SimpleHUD;
import com.pelvevia.dgmath.utils.DGStringUtils;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class has only static members, so every screen that calls it shares the same state.
 */
public class ApiCourseService {

	/**
	 * This single flag is shared by the paged loads of this class, courses and reviews; lesson loads
	 * and review publishing leave it alone. It reflects whichever page arrived last.
	 */
	private static boolean hasMoreData = true;

	/**
	 * Caches categories in SharedPreferences as a count under course_category_size plus one id and
	 * name pair per index, keyed course_category_id_N and course_category_name_N. Nothing is
	 * returned or signalled, so readers see the values only after the callback has committed them.
	 */
	public static void setRootCategoryListToSp(final Context context,
            final SharedPreferences dgSharedPreferences, final SharedPreferences.Editor dgEditor) {
		RequestParams params = new RequestParams();
		// parentId is fixed at "0", so every call asks for the same category list.
		params.put("parentId", "0");

		ApiRequestUtils.ClientPost("https://www.learning-portal.example/api/course/get_child_category", params,
				new ApiCallBack() {
					@Override
					public void onMySuccess(ApiResult apiResult) {
						if (apiResult.getType().equals(ApiResult.Type.success)) {// isSuccess:true
							JSONArray jsonArray = apiResult.getData();
							// An empty array writes nothing and leaves any earlier cached count
							// and entries in place.
							if (jsonArray.length() > 0) {
								// The count is stored before any entry is parsed. If an entry
								// throws JSONException, its index gets no keys while the count
								// still includes it, so readers should expect missing keys.
								dgEditor.putInt("course_category_size",jsonArray.length());
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    try {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        dgEditor.putLong("course_category_id_"+i,jsonObject.getLong("id"));
                                        dgEditor.putString("course_category_name_"+i,jsonObject.getString("name"));
                                        // The commit runs once per parsed entry, and the first
                                        // commit also saves the count put above. If every entry
                                        // fails, nothing from this response is committed.
                                        dgEditor.commit();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
							}
						} else {
                            SimpleHUD.dismiss();
							Toast.makeText(context,apiResult.getContent(),Toast.LENGTH_LONG).show();
						}
					}
					@Override
					public void onMyFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
                        SimpleHUD.dismiss();
						Toast.makeText(context,R.string.http_request_faile,Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * Loads one page of courses in a category into courseList. The list is returned immediately
	 * and is still unchanged, because the request is asynchronous. Entries appear only when the
	 * success callback runs, after which message 1 may go to the handler. A non-empty page "1"
	 * replaces the list, while other pages append to it.
	 */
	public static List<CourseEntity> getCourseList(final Activity activity,
										  final Handler handler, String courseCategoryId,
                                          final String pageNumber,  final List<CourseEntity> courseList,
                                          final String type){
		RequestParams params = new RequestParams();
		params.put("courseCategoryId", courseCategoryId);
		params.put("pageNumber", pageNumber);

		// The list and lesson loaders use ClientPost, while the favorite, vote and submit calls
		// below use OAuthClientPost.
		ApiRequestUtils.ClientPost("https://www.learning-portal.example/api/course/get_course_list", params,
				new ApiCallBack() {
					@Override
					public void onMySuccess(ApiResult apiResult) {
						// Only Type.success is treated as data. Any other type, such as warn,
						// falls to the Toast branch, and nothing is added to the list.
						if (apiResult.getType().equals(ApiResult.Type.success)) {// isSuccess:true
							JSONArray jsonArray = apiResult.getData();
							if (jsonArray.length() > 0) {
								ApiCourseService.setHasMoreData(true);
                                // The list is cleared only when page 1 actually returned rows, so
                                // a refresh that comes back empty keeps the old items.
                                // Integer.valueOf throws NumberFormatException on a non-numeric
                                // pageNumber, and that exception propagates out of onMySuccess.
                                if(Integer.valueOf(pageNumber) == 1)
                                    courseList.clear();
								// An entry with a missing or wrongly typed field throws from its
								// getter and is dropped whole, because the add is the last step of
								// the try. The rest of the page still loads.
								for (int i = 0; i < jsonArray.length(); i++) {
									try {
										JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        CourseEntity courseEntity = new CourseEntity();
										courseEntity.setId(jsonObject.getLong("id"));
										courseEntity.setTitle(jsonObject.getString("title"));
										courseEntity.setLessonNum(jsonObject.getInt("lessonNum"));
										courseEntity.setImage(jsonObject.getString("image"));
                                        courseEntity.setStudentNum(jsonObject.getInt("studentNum"));
                                        courseEntity.setUserAuthority(jsonObject.getString("userAuthority"));
										courseEntity.setIsProvideMaterial(jsonObject.getBoolean("isProvideMaterial"));
                                        courseEntity.setForTheCrowd(jsonObject.getString("forTheCrowd"));
                                        courseEntity.setDescription(jsonObject.getString("description"));
                                        courseEntity.setGrade(jsonObject.getString("gradeCn"));
                                        courseEntity.setFirstLessonVideoPath(jsonObject.getString("firstLessonVideoPath"));

										courseList.add(courseEntity);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							} else {
								// An empty page turns the flag false. For example, page "3"
								// returning [] makes isHasMoreData report false until a later
								// non-empty page sets it back.
								ApiCourseService.setHasMoreData(false);
							}

                            // The message is sent whenever the list holds any item, including
                            // items kept from earlier pages when this page was empty. An empty
                            // list, or any type other than "main" or "courseList", sends nothing,
                            // so the caller gets no signal. Both branches send the same code 1.
                            if(courseList.size() > 0){
                                if(DGStringUtils.equals("main",type)){
                                    handler.obtainMessage(1).sendToTarget();
                                }else if(DGStringUtils.equals("courseList",type)){
                                    handler.obtainMessage(1).sendToTarget();
                                }
                            }

						} else {
                            SimpleHUD.dismiss();
							Toast.makeText(activity,apiResult.getContent(),Toast.LENGTH_LONG).show();
						}
					}
					@Override
					public void onMyFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
                        SimpleHUD.dismiss();
						Toast.makeText(activity,R.string.http_request_faile,Toast.LENGTH_LONG).show();
					}
				});
		return courseList;
	}

	/**
	 * Uses the same request and parsing as getCourseList, with two differences. Page 1 does not
	 * clear courseList, so rows always append to what the caller passed in. Message 0 is sent
	 * after every successful response, whether the page was empty or not.
	 */
	public static List<CourseEntity> initCourseListFragment(final Activity activity,
                                                      final Handler handler,String courseCategoryId,
                                           final String pageNumber, final List<CourseEntity> courseList){

        RequestParams params = new RequestParams();
        params.put("courseCategoryId",courseCategoryId);
        params.put("pageNumber", pageNumber);

        ApiRequestUtils.ClientPost("https://www.learning-portal.example/api/course/get_course_list", params,
                new ApiCallBack() {
                    @Override
                    public void onMySuccess(ApiResult apiResult) {
                        if (apiResult.getType().equals(ApiResult.Type.success)) {// isSuccess:true
                            JSONArray jsonArray = apiResult.getData();
                            if (jsonArray.length() > 0) {
                                ApiCourseService.setHasMoreData(true);
                                // This field mapping matches getCourseList line for line, so a
                                // change to the course JSON needs the same edit in both loops.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    try {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        CourseEntity courseEntity = new CourseEntity();
                                        courseEntity.setId(jsonObject.getLong("id"));
                                        courseEntity.setTitle(jsonObject.getString("title"));
                                        courseEntity.setLessonNum(jsonObject.getInt("lessonNum"));
                                        courseEntity.setImage(jsonObject.getString("image"));
                                        courseEntity.setStudentNum(jsonObject.getInt("studentNum"));
                                        courseEntity.setUserAuthority(jsonObject.getString("userAuthority"));
                                        courseEntity.setIsProvideMaterial(jsonObject.getBoolean("isProvideMaterial"));
                                        courseEntity.setForTheCrowd(jsonObject.getString("forTheCrowd"));
                                        courseEntity.setDescription(jsonObject.getString("description"));
                                        courseEntity.setGrade(jsonObject.getString("gradeCn"));
                                        courseEntity.setFirstLessonVideoPath(jsonObject.getString("firstLessonVideoPath"));

                                        courseList.add(courseEntity);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                ApiCourseService.setHasMoreData(false);
                            }
                            handler.obtainMessage(0).sendToTarget();
                        } else {
                            SimpleHUD.dismiss();
                            Toast.makeText(activity,apiResult.getContent(),Toast.LENGTH_LONG).show();
                        }
                    }
                    @Override
                    public void onMyFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
                        SimpleHUD.dismiss();
                        Toast.makeText(activity,R.string.http_request_faile,Toast.LENGTH_LONG).show();
                    }
                });
        return courseList;
    }

    /**
     * Loads every lesson of a course in one request with no paging and appends them to
     * courseLessonList, which is returned at once and filled later. The list is not cleared, so a
     * repeated call with the same list adds the lessons again. The shared hasMoreData flag is not
     * touched here.
     */
    public static List<CourseLessonEntity> getCourseLessonList(
            final Activity activity,final Handler handler,
            String courseId, final List<CourseLessonEntity> courseLessonList){
        RequestParams params = new RequestParams();
        params.put("courseId", courseId);

        ApiRequestUtils.ClientPost("https://www.learning-portal.example/api/course/get_course_lesson", params,
                new ApiCallBack() {
                    @Override
                    public void onMySuccess(ApiResult apiResult) {

                        if (apiResult.getType().equals(ApiResult.Type.success)) {// isSuccess:true
                            JSONArray jsonArray = apiResult.getData();
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    try {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        CourseLessonEntity courseLessonEntity = new CourseLessonEntity();
                                        courseLessonEntity.setId(jsonObject.getLong("id"));
                                        courseLessonEntity.setName(jsonObject.getString("name"));
                                        courseLessonEntity.setFilePath(jsonObject.getString("filePath"));
                                        courseLessonEntity.setFileLength(jsonObject.getString("fileLength"));
                                        // videoSize may be absent from a lesson. In that case the
                                        // entity gets the text "0MB" instead of leaving the field
                                        // unset.
                                        if(jsonObject.has("videoSize")){
                                            courseLessonEntity.setVideoSize(jsonObject.getString("videoSize"));
                                        }else
                                            courseLessonEntity.setVideoSize("0MB");

                                        courseLessonList.add(courseLessonEntity);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Message 20 follows every successful response, including one with no
                            // lessons, so the caller hears back even for an empty course.
                            handler.obtainMessage(20).sendToTarget();
                        } else {
                            SimpleHUD.dismiss();
                            Toast.makeText(activity,apiResult.getContent(),Toast.LENGTH_LONG).show();
                        }
                    }
                    @Override
                    public void onMyFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
                        SimpleHUD.dismiss();
                        Toast.makeText(activity,R.string.http_request_faile,Toast.LENGTH_LONG).show();
                    }
                });

        return courseLessonList;
    }

	/**
	 * Loads one page of reviews for a course, sending userId along with the request. It keeps the
	 * same rules as getCourseList: a non-empty page 1 replaces the list, other pages append, and
	 * the shared hasMoreData flag is updated. The message code comes from handlerMarking, so
	 * different load kinds can be told apart by one handler.
	 */
	public static List<CourseReviewEntity> getCourseReviewList(final Activity activity, final Handler handler,final int handlerMarking,
                                              String courseId,final String pageNumber,
                                              String userId, final List<CourseReviewEntity> courseReviewList){

        RequestParams params = new RequestParams();
        params.put("courseId",courseId);
        params.put("pageNumber",pageNumber);
        params.put("userId",userId);

        ApiRequestUtils.ClientPost("https://www.learning-portal.example/api/course/get_course_review", params,
                new ApiCallBack() {
                    @Override
                    public void onMySuccess(ApiResult apiResult) {
                        if (apiResult.getType().equals(ApiResult.Type.success)) {// isSuccess:true
                            JSONArray jsonArray = apiResult.getData();
                            if (jsonArray.length() > 0) {
                                ApiCourseService.setHasMoreData(true);
                                // As in getCourseList, a non-numeric pageNumber throws here, but
                                // only once a non-empty page has arrived.
                                if(Integer.valueOf(pageNumber) == 1)
                                    courseReviewList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    try {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        CourseReviewEntity courseReviewEntity = new CourseReviewEntity();
                                        courseReviewEntity.setId(jsonObject.getLong("id"));
                                        courseReviewEntity.setUserAvatar(jsonObject.getString("userAvatar"));
                                        courseReviewEntity.setUserName(jsonObject.getString("userName"));
                                        courseReviewEntity.setContent(jsonObject.getString("content"));
                                        courseReviewEntity.setCreateDate(jsonObject.getString("createDateStr"));
                                        courseReviewEntity.setVoteCount(jsonObject.getInt("voteCount"));
                                        courseReviewEntity.setUserVoteCount(jsonObject.getInt("userVoteCount"));

                                        courseReviewList.add(courseReviewEntity);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                ApiCourseService.setHasMoreData(false);
                            }

                            // Sent after every successful response, unlike getCourseList, which
                            // sends only when its list ends up non-empty.
                            handler.obtainMessage(handlerMarking).sendToTarget();

                        } else {
                            SimpleHUD.dismiss();
                            Toast.makeText(activity,apiResult.getContent(),Toast.LENGTH_LONG).show();
                        }
                    }
                    @Override
                    public void onMyFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
                        SimpleHUD.dismiss();
                        Toast.makeText(activity,R.string.http_request_faile,Toast.LENGTH_LONG).show();
                    }
                });
        return courseReviewList;
    }

    /**
     * Posts to the favorite endpoint through the OAuth client and updates headFavoriteIcon from
     * the result type. Success shows the icon_heart text with a success HUD, and warn shows
     * icon_heart_empty with an info HUD. Any other type only shows the server text in a Toast and
     * leaves the icon unchanged.
     */
    public static void courseFavorite(final Context mContext,final TextView headFavoriteIcon,
                                      String courseId,String userId){
        RequestParams params = new RequestParams();
        params.put("courseId",courseId);
        params.put("userId",userId);

        ApiRequestUtils.OAuthClientPost("https://www.learning-portal.example/api/course/oauth/favorite",
                params, new ApiCallBack() {
                    @Override
                    public void onMySuccess(ApiResult apiResult) {

                        if(apiResult.getType().equals(ApiResult.Type.success)){
                            SimpleHUD.showSuccessMessage(mContext,apiResult.getContent());
                            headFavoriteIcon.setText(mContext.getResources().getString(R.string.icon_heart));
                        }else if(apiResult.getType().equals(ApiResult.Type.warn)){
                            SimpleHUD.showInfoMessage(mContext,apiResult.getContent());
                            headFavoriteIcon.setText(mContext.getResources().getString(R.string.icon_heart_empty));
                        }else
                            Toast.makeText(mContext,apiResult.getContent(),Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onMyFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // Only an auth error sends the user to login; any other failure is shown.
                        // mContext must be an Activity, or the cast throws. Request code 1 lets
                        // the caller react to the login result.
                        if(headers != null && headers.length > 1 && DGStringUtils.equals(headers[1].getValue(),"accessDenied")){
                            // Reached only when headers[1] equals accessDenied. A response with
                            // fewer than two headers always takes the Toast branch instead.
                            Intent intent = new Intent(mContext,LoginActivity.class);
                            ((Activity)mContext).startActivityForResult(intent,1);
                            ((Activity)mContext).overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                        }else
                            Toast.makeText(mContext,R.string.http_request_faile,Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Asks whether the course is already a favorite and shows icon_heart on success. Any other
     * result leaves the icon as it was, so the unfavorited look must come from the view's starting
     * text.
     */
    public static void courseIsFavorite(final Context mContext,final TextView headFavoriteIcon,
                                      String courseId,String userId){
        RequestParams params = new RequestParams();
        params.put("courseId",courseId);
        params.put("userId",userId);

        ApiRequestUtils.OAuthClientPost("https://www.learning-portal.example/api/course/oauth/favorite_check",
                params, new ApiCallBack() {
                    @Override
                    public void onMySuccess(ApiResult apiResult) {

                        if(apiResult.getType().equals(ApiResult.Type.success)){
                            headFavoriteIcon.setText(mContext.getResources().getString(R.string.icon_heart));
                        }
                    }

                    // Every failure, auth errors included, is dropped with no message and no
                    // redirect to login.
                    @Override
                    public void onMyFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                    }
                });
    }

    /**
     * Records a vote on one review and, on success, updates both the visible row and the backing
     * entities. For example, a row showing "4" becomes "5", and each entity whose id prints as
     * reviewId gets voteCount 5 and userVoteCount 1. A non-success result only shows the server
     * text in a Toast.
     */
    public static void courseReviewVote(final Context mContext,final CourseReviewAdapter.ViewHolder viewHolder,final List<CourseReviewEntity> courseReviewList,
                                        String reviewId, String userId){
        RequestParams params = new RequestParams();
        params.put("reviewId",reviewId);
        params.put("userId",userId);

        ApiRequestUtils.OAuthClientPost("https://www.learning-portal.example/api/course/oauth/review_vote", params, new ApiCallBack() {
                    @Override
                    public void onMySuccess(ApiResult apiResult) {
                        if(apiResult.getType().equals(ApiResult.Type.success)){
                            viewHolder.courseCommentVoteIcon.setTextColor(mContext.getResources().getColor(R.color.red_F01400));
                            // The new count comes from the TextView text rather than the entity,
                            // so that text must hold a plain integer. Anything else makes
                            // Integer.valueOf throw.
                            int voteCount = Integer.valueOf(viewHolder.courseReviewVoteCount.getText().toString())+1;
                            viewHolder.courseReviewVoteCount.setText(voteCount+"");

                            // A null or empty list skips the entity update, and only the view
                            // changes.
                            if(courseReviewList!=null&&courseReviewList.size() > 0){
                                for(CourseReviewEntity courseReviewEntity:courseReviewList){
                                    // Ids are compared as strings, so a reviewId written as "07"
                                    // would not match an entity with id 7.
                                    if(DGStringUtils.equals(String.valueOf(courseReviewEntity.getId()),reviewId)){
                                        courseReviewEntity.setVoteCount(voteCount);
                                        courseReviewEntity.setUserVoteCount(1);
                                    }
                                }
                            }
                        }else
                            Toast.makeText(mContext,apiResult.getContent(),Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onMyFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // Unlike courseFavorite, this path opens login with startActivity, so no
                        // result comes back to the caller. mContext must still be an Activity for
                        // the transition call below.
                        if(headers != null && headers.length > 1 && DGStringUtils.equals(headers[1].getValue(),"accessDenied")){
                            mContext.startActivity(new Intent(mContext,LoginActivity.class));
                            ((Activity)mContext).overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                        }else
                            Toast.makeText(mContext,R.string.http_request_faile,Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Submits a new review and, on success, puts the returned review at the front of
     * courseReviewList. It then sends the whole list in message 22 under the key
     * newCourseReviewList and finishes the activity. The activity also finishes when the data
     * array was empty or failed to parse; in that case the list is sent unchanged.
     */
    public static void courseReviewPublish(final Activity activity,final Handler handler,
                                       String courseId,String userId, String content, final List<CourseReviewEntity> courseReviewList){

        RequestParams params = new RequestParams();
        params.put("courseId",courseId);
        params.put("content",content);
        params.put("userId",userId);
        ApiRequestUtils.OAuthClientPost("https://www.learning-portal.example/api/course/oauth/review_submit", params,
                new ApiCallBack() {
                    @Override
                    public void onMySuccess(ApiResult apiResult) {
                        if (apiResult.getType().equals(ApiResult.Type.success)) {
                            JSONArray jsonArray = apiResult.getData();
                            if (jsonArray.length() > 0) {
                                try {
                                    // Only the first element of the response is read, and it is
                                    // taken as the newly stored review.
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    CourseReviewEntity courseReviewEntity = new CourseReviewEntity();
                                    courseReviewEntity.setId(jsonObject.getLong("id"));
                                    courseReviewEntity.setUserAvatar(jsonObject.getString("userAvatar"));
                                    courseReviewEntity.setUserName(jsonObject.getString("userName"));
                                    courseReviewEntity.setContent(jsonObject.getString("content"));
                                    courseReviewEntity.setCreateDate(jsonObject.getString("createDateStr"));
                                    courseReviewEntity.setVoteCount(jsonObject.getInt("voteCount"));
                                    courseReviewEntity.setUserVoteCount(jsonObject.getInt("userVoteCount"));
                                    // Inserting at index 0 puts the new review ahead of every
                                    // review already loaded, so it appears first.
                                    courseReviewList.add(0,courseReviewEntity);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            Message msg = handler.obtainMessage(22);
                            Bundle bundle = new Bundle();
                            // The cast requires the list passed in to implement Serializable, as
                            // ArrayList does. A list without it throws ClassCastException here,
                            // before the message is sent and before finish runs.
                            bundle.putSerializable("newCourseReviewList", (Serializable)courseReviewList);
                            msg.setData(bundle);
                            msg.sendToTarget();
                            activity.finish();
                        } else {
                            // A server rejection leaves the activity open and the list unchanged,
                            // and only the server text is shown.
                            SimpleHUD.dismiss();
                            Toast.makeText(activity,apiResult.getContent(),Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onMyFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        if(headers != null && headers.length > 1 && DGStringUtils.equals(headers[1].getValue(),"accessDenied")){
                            activity.startActivity(new Intent(activity, LoginActivity.class));
                            activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                        }else{
                            // Non-auth failures here show a fixed text followed by the HTTP status
                            // code, so a 500 response ends the message with 500. The string
                            // resource used by the other methods is not used here.
                            Toast.makeText(activity,"请求有误-错误代码为:"+statusCode,Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

	/**
	 * Reports whether the last course or review page, from any caller, contained rows. The value
	 * is true before any load has finished.
	 */
	public static boolean isHasMoreData() {
		return hasMoreData;
	}

	/**
	 * Called by the paged loaders after each successful response. Callers may also set it
	 * directly, for example back to true before reloading from page 1.
	 */
	public static void setHasMoreData(boolean hasMoreData) {
		ApiCourseService.hasMoreData = hasMoreData;
	}

}
