/*
 * Builds the community requests: the home feed, topic lists by search, label or class, topic
 * details, user pages, follows, comments, praise and collection, deletion and reports. Paged calls
 * start from pageParams, a fresh map with user_id, page and the fixed page size, and then add one
 * field of their own. addTopic and addComment always go through ApiClient.uploadFiles as
 * multipart, turning local image and video paths into file parts. Every method returns ApiClient's
 * text unchanged, where "" means a network failure.
 */
package com.zenvirix.jiankangguanli.api;

import com.zenvirix.jiankangguanli.model.comunity.TopicGalleryModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 社区（话题）的接口：每个方法组织表单参数，通过ApiClient请求并返回应答文本
 */
public class TopicApi {
    /**
     * Every paged call in this class returns at most 30 items per page.
     */
    private static final String PAGE_SIZE = "30";

    /**
     * Returns a new map on each call, so the extra field one caller adds never reaches another
     * request.
     */
    private static Map<String, String> pageParams(String userId, int page) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        params.put("page", page + "");
        params.put("page_size", PAGE_SIZE);
        return params;
    }

    /**
     * 社区首页
     */
    public static String getCommunityHome(String page) {
        Map<String, String> params = new HashMap<String, String>();
        // Here page is already text and is sent as given, unlike the int page used by the
        // pageParams calls.
        params.put("page", page);
        params.put("page_size", PAGE_SIZE);
        return ApiClient.request("topic/communityhome", params);
    }

    /**
     * 话题列表：mark "0"最新或搜索，"1"关注的人的话题，"2"我的收藏
     */
    public static String getUserTopicList(String page, String keyWords, String mark, String userId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", page);
        params.put("page_size", PAGE_SIZE);
        // key_words and mark are always both sent, and a null keyword goes as an empty value.
        params.put("key_words", keyWords);
        params.put("mark", mark);
        params.put("user_id", userId);
        return ApiClient.request("topic/topiclist", params);
    }

    /**
     * 热门标签的话题
     */
    public static String getHotLabelTopicList(String userId, int page, String topicLabelId) {
        Map<String, String> params = pageParams(userId, page);
        params.put("topic_label_id", topicLabelId);
        return ApiClient.request("topic/labeltopiclist", params);
    }

    /**
     * 推荐分类的文章
     */
    public static String getRecommendArticleDetail(String userId, int page, String topicClassId) {
        Map<String, String> params = pageParams(userId, page);
        params.put("topic_class_id", topicClassId);
        return ApiClient.request("topic/classtopiclist", params);
    }

    /**
     * 推荐标签
     */
    public static String getRecommendLabelList() {
        return ApiClient.request("topic/recommendlabellist", new HashMap<String, String>());
    }

    /**
     * 话题详情和评论的第page页
     */
    public static String getTopicDetail(String topicId, String userId, int page) {
        Map<String, String> params = pageParams(userId, page);
        params.put("topic_id", topicId);
        return ApiClient.request("topic/topicdetail", params);
    }

    /**
     * 用户主页：homeUserId是主页的用户，userId是查看的人
     */
    public static String getUserMainInfo(String homeUserId, String userId, int page) {
        Map<String, String> params = pageParams(userId, page);
        // user_id from pageParams is the viewer, so the two ids travel in separate fields.
        params.put("home_user_id", homeUserId);
        return ApiClient.request("topic/usermaininfo", params);
    }

    /**
     * 关注和粉丝：mark "0"我的关注，"1"我的粉丝
     */
    public static String getUserFansFollowList(String mark, String userId, int page) {
        Map<String, String> params = pageParams(userId, page);
        params.put("mark", mark);
        return ApiClient.request("topic/userfansfollowlist", params);
    }

    /**
     * 我的评论
     */
    public static String getUserCommentList(String userId, int page) {
        // pageParams alone is enough here, because no extra field is needed.
        return ApiClient.request("topic/usercommentlist", pageParams(userId, page));
    }

    /**
     * 发布话题：type "1"图片，"2"视频；图片的本地路径在big_img中，"-1"是添加按钮
     */
    public static String addTopic(String content, String topicLabelId, String userId, String type,
                                  List<TopicGalleryModel> galleryList, String videoPath) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("content", content);
        params.put("topic_label_id", topicLabelId);
        params.put("user_id", userId);
        params.put("type", type);
        Map<String, String> files = new HashMap<String, String>();
        if (galleryList != null) {
            int index = 0;
            for (TopicGalleryModel model : galleryList) {
                // The "-1" entry is the add button, not a picture, so it is skipped. index grows
                // only when a picture is added, so the numbering has no gaps: a list of picture,
                // picture, "-1" gives img_0 and img_1.
                if (!"-1".equals(model.getBig_img())) {
                    files.put("img_" + index++, model.getBig_img());
                }
            }
        }
        // An empty or null video path sends no video part. A topic with neither pictures nor video
        // still goes out as multipart, with only its text fields.
        if (videoPath != null && videoPath.length() > 0) {
            files.put("video", videoPath);
        }
        // If any listed file is missing, the whole upload returns "" rather than sending the topic
        // without that file.
        return ApiClient.uploadFiles("topic/addtopic", params, files);
    }

    /**
     * 评论话题或回复评论，pUserId和postId为"0"时是评论话题；images为本地图片路径
     */
    public static String addComment(String pUserId, String userId, String content, String postId, String topicId,
                                    List<String> images) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("p_user_id", pUserId);
        params.put("user_id", userId);
        params.put("content", content);
        params.put("post_id", postId);
        params.put("topic_id", topicId);
        Map<String, String> files = new HashMap<String, String>();
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                // Field names follow list positions, so three images become img_0, img_1 and
                // img_2. A null list sends no file parts.
                files.put("img_" + i, images.get(i));
            }
        }
        return ApiClient.uploadFiles("topic/addcomment", params, files);
    }

    /**
     * 点赞或收藏（再次请求即取消）：type "0"话题，"1"评论；mark "0"点赞，"1"收藏
     */
    public static String praiseOrCollect(String type, String keyId, String userId, String mark) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        params.put("key_id", keyId);
        params.put("user_id", userId);
        // Nothing here tracks the current praise or collect state; each call is a single request
        // with the four fields as given.
        params.put("mark", mark);
        return ApiClient.request("topic/praiseorcollect", params);
    }

    /**
     * 关注或取消关注：isFocus是当前状态，"0"时关注，否则取消关注
     */
    public static String updateFollowState(String puserId, String userId, String isFocus) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("puser_id", puserId);
        params.put("user_id", userId);
        // The current state is sent unchanged, and the caller doesn't flip it; the endpoint
        // decides from it whether to follow or unfollow.
        params.put("is_focus", isFocus);
        return ApiClient.request("user/follow", params);
    }

    /**
     * 删除话题
     */
    public static String requestDeleteTopic(String topicId, String userId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("topic_id", topicId);
        params.put("user_id", userId);
        // Both delete calls send the acting user's id along with the id of the target.
        return ApiClient.request("topic/deltopic", params);
    }

    /**
     * 删除评论
     */
    public static String requestDeleteComment(String commentId, String userId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("comment_id", commentId);
        params.put("user_id", userId);
        return ApiClient.request("topic/delcomment", params);
    }

    /**
     * 举报：type "0"话题，"1"评论
     */
    public static String addReport(String type, String content, String userId, String keyId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        params.put("content", content);
        params.put("user_id", userId);
        // content is the report text, and key_id is the reported topic or comment, as chosen by
        // type.
        params.put("key_id", keyId);
        return ApiClient.request("topic/addreport", params);
    }
}
