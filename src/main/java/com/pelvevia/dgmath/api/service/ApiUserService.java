/*
 * Static helpers that send user-related requests through ApiRequestUtils and handle the replies in
 * ApiCallBack callbacks, which run after each method has already returned. Results reach callers
 * in three ways: through two static flags (the login marker and the shared "more data" flag),
 * through the app's user SharedPreferences, or by filling a list the caller passed in and then
 * posting a Handler message. The two favorite-list methods page through results. Page 1 replaces
 * the list contents and later pages append. Failures are reported to the user as Toasts instead of
 * being returned.
 */
package com.pelvevia.dgmath.api.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.Toast;

import com.pelvevia.dgmath.R;
import com.pelvevia.dgmath.api.ApiCallBack;
import com.pelvevia.dgmath.api.ApiRequestUtils;
import com.pelvevia.dgmath.api.ApiResult;
import com.pelvevia.dgmath.application.MyApplication;
import com.pelvevia.dgmath.entity.ArticleEntity;
import com.pelvevia.dgmath.entity.CourseEntity;
import com.pelvevia.dgmath.utils.DGStringUtils;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiUserService {

  /**
   * Written only by the checkLogin callbacks. It stays false until a check succeeds and then keeps
   * the last result.
   */
  public static boolean loginMarking = false;

  /**
   * 异步请求检查登录状态，返回当前的登录标记（请求结果返回前为旧值）
   */
  public static boolean checkLogin(final Context mContext){
    ApiRequestUtils.ClientGet("https://www.service-host.example/api/common/login/check",new ApiCallBack(){
      public void onMySuccess(ApiResult apiResult) {
        // A success type sets the marker to true. Any other type sets it to false and shows the
        // server's message text.
        if (apiResult.getType().equals(ApiResult.Type.success)) {
          ApiUserService.loginMarking = true;
        } else {
          ApiUserService.loginMarking = false;
          Toast.makeText(mContext, apiResult.getContent(), Toast.LENGTH_LONG).show();
        }
      }

      // On a network or HTTP failure the marker keeps its previous value, so an earlier true can
      // survive a failed check.
      public void onMyFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        Toast.makeText(mContext, R.string.http_request_faile, Toast.LENGTH_LONG).show();
      }

    });
    return ApiUserService.loginMarking;
  }


  /**
   * 刷新用户信息，如夸克豆、是否是vip用户，vip类型等
   */
  public static void refreshUserInfo(){

    RequestParams params  = new RequestParams();
    // If no userId has been saved, 0 is sent.
    Long userId = MyApplication.userSharedPreferences.getLong("userId", 0);
    params.put("userId", userId);
    ApiRequestUtils.OAuthClientPost("https://www.service-host.example/api/user/getInfo",params,new ApiCallBack() {
      public void onMySuccess(ApiResult apiResult) {
        try {
          // Only the first element of the data array is used. A non-success reply or an empty
          // array leaves every cached user field untouched.
          if(apiResult.getType().equals(ApiResult.Type.success) && apiResult.getData().length() > 0){
            // All fields are staged on one editor and committed together. If any key is missing,
            // getString/getInt/getBoolean throw JSONException before commit, so none of the new
            // values are saved.
            SharedPreferences.Editor userEditor = MyApplication.userSharedPreferences.edit();
            JSONArray jsonArray = apiResult.getData();
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            userEditor.putString("userMobile", jsonObject.getString("mobile"));
            userEditor.putString("userName", jsonObject.getString("userName"));
            userEditor.putString("userVipType",jsonObject.getString("vipType"));
            userEditor.putInt("userQuarkCorns", jsonObject.getInt("quarkCorns"));
            userEditor.putString("userAvatar", jsonObject.getString("avatar"));
            userEditor.putString("userVipExpireTime", jsonObject.getString("vipExpireTimeStr"));
            userEditor.putBoolean("userVipIsExpire", jsonObject.getBoolean("vipIsExpire"));
            userEditor.commit();
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      // Failures are ignored, so the previously cached user info stays in place.
      public void onMyFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
      }
    });

  }



  //是否更多数据
  private static boolean hasMoreData = true;
  /**
   * 根据用户id 和pageNumber 获取用户收藏的课程信息
   */
  public static List<CourseEntity> getFavoriteCourseList(final Activity activity, final Handler handler,final String userId,final String pageNumber,final List<CourseEntity> courseList){
    // userId and pageNumber go to the server as strings, exactly as the caller passed them.
    RequestParams params  = new RequestParams();
    params.put("userId", userId);
    params.put("pageNumber", pageNumber);
    ApiRequestUtils.OAuthClientPost("https://www.service-host.example/api/user/favorite/course",params,new ApiCallBack(){
      public void onMySuccess(ApiResult apiResult) {
        if(apiResult.getType().equals(ApiResult.Type.success)){
          JSONArray jsonArray = apiResult.getData();
          if(jsonArray.length() > 0){
            // The same static flag is written by both favorite-list methods. A non-empty page sets
            // it true and an empty page sets it false, so its value reflects whichever response
            // arrived last.
            ApiUserService.setHasMoreData(true);
            // pageNumber must parse as an integer, or Integer.valueOf throws NumberFormatException
            // inside the callback. For example, "1" clears the old items before adding new ones,
            // while "2" appends them after the first page.
            if(Integer.valueOf(pageNumber)  == 1){
              courseList.clear();
            }
            for(int i = 0 ;i < jsonArray.length() ; i ++)
            {
              // Each item is parsed in its own try, so an item with a missing or mistyped key is
              // skipped while the others are still added.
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
          }else{
            ApiUserService.setHasMoreData(false);
          }
          // Message 8 is sent after every success, even for an empty page. The handler must call
          // isHasMoreData to tell the two cases apart.
          handler.obtainMessage(8).sendToTarget();
        }else{
          Toast.makeText(activity, apiResult.getContent(), Toast.LENGTH_LONG).show();
        }
      }
      public void onMyFailure(int statusCode, Header[] headers,
                              String responseString, Throwable throwable) {
        // An access denial is recognised only by the value of the second response header. Any
        // other failure shows the status code.
        if(headers != null && headers.length > 1 && DGStringUtils.equals(headers[1].getValue(), "accessDenied")){
          Toast.makeText(activity, "用户数据签名有误 - 拒绝访问", Toast.LENGTH_LONG).show();
        }else{
          Toast.makeText(activity, "请求有误-错误代码为:" + statusCode, Toast.LENGTH_LONG).show();
        }
      }

    });
    // Returns the caller's own list reference at once, before the request completes, so it holds
    // only the old contents until message 8 arrives.
    return courseList;
  }




  /**
   * 根据用户id 和pageNumber 获取用户收藏的文章信息
   */
  public static List<ArticleEntity> getFavoriteArticleList(final Activity activity, final Handler handler,final String userId,final String pageNumber,final List<ArticleEntity> articleList){
    RequestParams params  = new RequestParams();
    params.put("userId", userId);
    params.put("pageNumber", pageNumber);
    ApiRequestUtils.OAuthClientPost("https://www.service-host.example/api/user/favorite/article",params,new ApiCallBack(){
      public void onMySuccess(ApiResult apiResult) {
        if(apiResult.getType().equals(ApiResult.Type.success)){
          JSONArray jsonArray = apiResult.getData();
          if(jsonArray.length() > 0){
            ApiUserService.setHasMoreData(true);
            // pageNumber "1" replaces the article list and higher pages append to it. Non-numeric
            // text throws NumberFormatException here.
            if(Integer.valueOf(pageNumber)  == 1){
              articleList.clear();
            }
            // A malformed article is skipped on its own, because the try sits inside the loop.
            for (int i = 0; i < jsonArray.length(); i++) {
              JSONObject jsonObject;
              try {
                jsonObject = jsonArray.getJSONObject(i);
                ArticleEntity articleEntity = new ArticleEntity();
                articleEntity.setId(jsonObject.getLong("id"));
                articleEntity.setTitle(jsonObject.getString("title"));
                articleEntity.setAuthorName(jsonObject.getString("authorName"));
                articleEntity.setArticleCategoryId(jsonObject.getLong("articleCategoryId"));
                articleEntity.setEngineAvatar(jsonObject.getString("engineAvatar"));
                articleEntity.setCreateDate(jsonObject.getString("createDateStr"));
                articleEntity.setHits(jsonObject.getLong("hits"));
                articleEntity.setUpCount(jsonObject.getInt("upCount"));
                articleEntity.setCommentQuantity(jsonObject.getInt("commentQuantity"));
                articleEntity.setArticleCategoryName(jsonObject.getString("articleCategoryName"));
                articleEntity.setImage(jsonObject.getString("image"));
                articleList.add(articleEntity);
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
          }else{
            ApiUserService.setHasMoreData(false);
          }
          // Message 30 marks a successful article page, empty or not. Empty pages have already
          // cleared the shared flag above.
          handler.obtainMessage(30).sendToTarget();
        }else{
          Toast.makeText(activity, apiResult.getContent(), Toast.LENGTH_LONG).show();
        }
      }
      public void onMyFailure(int statusCode, Header[] headers,
                              String responseString, Throwable throwable) {
        if(headers != null && headers.length > 1 && DGStringUtils.equals(headers[1].getValue(), "accessDenied")){
          Toast.makeText(activity, "用户数据签名有误 - 拒绝访问", Toast.LENGTH_LONG).show();
        }else{
          Toast.makeText(activity, "请求有误-错误代码为:" + statusCode, Toast.LENGTH_LONG).show();
        }
      }

    });
    // Returns the caller's list immediately. New articles appear only when the callback runs.
    return articleList;
  }

  /**
   * 是否有更多数据
   */
  public static boolean isHasMoreData() {
    return hasMoreData;
  }

  /**
   * 设置是否有更多数据
   */
  public static void setHasMoreData(boolean hasMoreData) {
    ApiUserService.hasMoreData = hasMoreData;
  }



}
