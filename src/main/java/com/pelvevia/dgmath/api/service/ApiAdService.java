/*
 * Fetches the ad entries for ad position 1 from the app's ad API and turns each JSON item into an
 * AdEntity, attaching a CourseEntity when the item's type names a course. Parsed entries are
 * appended to the caller's list, and the caller's Handler receives message 0 when that list is
 * non-empty, so that message is the signal that the list can be read. Error results and transport
 * failures dismiss the SimpleHUD and show a Toast on the given Activity instead.
 */
package com.pelvevia.dgmath.api.service;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.pelvevia.dgmath.R;
import com.pelvevia.dgmath.api.ApiCallBack;
import com.pelvevia.dgmath.api.ApiRequestUtils;
import com.pelvevia.dgmath.api.ApiResult;
import com.pelvevia.dgmath.entity.AdEntity;
import com.pelvevia.dgmath.entity.CourseEntity;
import com.pelvevia.dgmath.ui.hud.SimpleHUD;
import com.pelvevia.dgmath.utils.DGStringUtils;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiAdService {
    /**
     * Returns the same list object it was given; entries are only added from inside the callback,
     * and the Handler message marks that they have been added.
     */
    public static List<AdEntity> getSlidImageData(final Activity activity, final Handler handler, final List<AdEntity> adList){

        RequestParams params = new RequestParams();
        params.put("adPositionId","1");

        ApiRequestUtils.ClientPost("https://www.mathapp.example/api/ad/get_app_ad_list", params, new ApiCallBack() {
            @Override
            public void onMySuccess(ApiResult apiResult) {
                if(apiResult.getType().equals(ApiResult.Type.success)){
                    JSONArray jsonArray = apiResult.getData();
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++){
                            // The try sits inside the loop, so a malformed item is logged and
                            // skipped while later items are still parsed.
                            try {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                AdEntity adEntity = new AdEntity();
                                adEntity.setTitle(jsonObject.getString("title"));
                                adEntity.setImage(jsonObject.getString("image"));
                                // The id is the item's array index, not a server id, so a skipped
                                // item leaves a gap: if item 1 of three lacks "url", only ids 0
                                // and 2 are added.
                                adEntity.setId(i);
                                adEntity.setUrl(jsonObject.getString("url"));
                                adEntity.setType(jsonObject.getString("type"));

                                // Only items whose type string equals the name of AdType.course
                                // read a nested "course" object; if that object or any of its
                                // fields is missing, the exception drops the whole item, not just
                                // the course.
                                if(DGStringUtils.equals(adEntity.getType(), AdEntity.AdType.course.name())){
                                    JSONObject courseJsonObject = jsonObject.getJSONObject("course");

                                    CourseEntity courseEntity = new CourseEntity();
                                    courseEntity.setId(courseJsonObject.getLong("id"));
                                    courseEntity.setTitle(courseJsonObject.getString("title"));
                                    courseEntity.setLessonNum(courseJsonObject.getInt("lessonNum"));
                                    courseEntity.setImage(courseJsonObject.getString("image"));
                                    courseEntity.setStudentNum(courseJsonObject.getInt("studentNum"));
                                    courseEntity.setUserAuthority(courseJsonObject.getString("userAuthority"));
                                    courseEntity.setIsProvideMaterial(courseJsonObject.getBoolean("isProvideMaterial"));
                                    courseEntity.setForTheCrowd(courseJsonObject.getString("forTheCrowd"));
                                    courseEntity.setDescription(courseJsonObject.getString("description"));
                                    // The grade comes from the "gradeCn" field, not from a field
                                    // named "grade".
                                    courseEntity.setGrade(courseJsonObject.getString("gradeCn"));
                                    courseEntity.setFirstLessonVideoPath(courseJsonObject.getString("firstLessonVideoPath"));

                                    adEntity.setCourse(courseEntity);
                                }

                                adList.add(adEntity);
                            } catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
                    }

                    // The size check also counts entries that were in the list before this call,
                    // because the list is never cleared here.
                    if(adList.size() > 0){
                        handler.obtainMessage(0).sendToTarget();
                    }
                } else {
                    SimpleHUD.dismiss();
                    // On an error result the user sees the server's own message text.
                    Toast.makeText(activity, apiResult.getContent(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onMyFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                SimpleHUD.dismiss();
                // Transport failures show a fixed string resource, because there is no parsed
                // server message to display.
                Toast.makeText(activity, R.string.http_request_faile, Toast.LENGTH_LONG).show();
            }
        });

        return adList;
    }
}
