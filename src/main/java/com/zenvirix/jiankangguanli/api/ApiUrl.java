/*
 * Builds the form requests for the news pages: the class list, paged news lists, details with
 * comments, comment replies, and posting, praising and deleting comments and collecting news. Each
 * call makes a fresh parameter map, so no state is shared. Each returns ApiClient's text
 * unchanged, where "" means a network failure. Paged calls send page as decimal text together with
 * a fixed page size of 30.
 */
package com.zenvirix.jiankangguanli.api;

import java.util.HashMap;
import java.util.Map;

/**
 * 发现（健康资讯）的接口：每个方法组织表单参数，通过ApiClient.request请求并返回应答文本
 */
public class ApiUrl {
    /**
     * Shared by every paged call in this class and sent as text, so a page holds at most 30 items.
     */
    private static final String PAGE_SIZE = "30";

    /**
     * 资讯分类
     */
    public static String getNewsClassList() {
        // An empty map still gives a POST, with an empty body.
        return ApiClient.request("news/newsclasslist", new HashMap<String, String>());
    }

    /**
     * 资讯列表
     */
    public static String getNewsList(String newsClassId, int page) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("news_class_id", newsClassId);
        // page + "" turns the int into decimal text, for example 2 into "2".
        params.put("page", page + "");
        params.put("page_size", PAGE_SIZE);
        return ApiClient.request("news/newslist", params);
    }

    /**
     * 资讯详情，带评论的第page页
     */
    public static String getNewsDetail(String newsId, String userId, int page) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("news_id", newsId);
        // A null userId is sent as an empty value, because ApiClient replaces null values with "".
        params.put("user_id", userId);
        params.put("page", page + "");
        params.put("page_size", PAGE_SIZE);
        return ApiClient.request("news/newsdetail", params);
    }

    /**
     * 资讯的全部评论
     */
    public static String getNewsCommentList(String newsId, String userId, int page) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("news_id", newsId);
        params.put("user_id", userId);
        params.put("page", page + "");
        params.put("page_size", PAGE_SIZE);
        return ApiClient.request("news/newscommentlist", params);
    }

    /**
     * 评论详情和它的回复
     */
    public static String getCommentList(String commentId, String userId, int page) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("comment_id", commentId);
        params.put("user_id", userId);
        params.put("page", page + "");
        params.put("page_size", PAGE_SIZE);
        return ApiClient.request("news/commentdetail", params);
    }

    /**
     * 评论资讯或回复评论，pcommentId、pUserId、postId都为"0"时是评论资讯
     */
    public static String addNewsComment(String newsId, String content, String pcommentId, String pUserId, String postId, String userId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("news_id", newsId);
        params.put("content", content);
        // All six fields are always sent; for a top-level comment the three parent fields carry
        // "0" rather than being left out.
        params.put("pcomment_id", pcommentId);
        params.put("p_user_id", pUserId);
        params.put("post_id", postId);
        params.put("user_id", userId);
        return ApiClient.request("news/addcomment", params);
    }

    /**
     * 评论点赞："1"点赞，"0"取消
     */
    public static String praiseNewsComment(String mark, String commentId, String userId) {
        Map<String, String> params = new HashMap<String, String>();
        // mark is passed through as given; the caller picks "1" or "0", and the same endpoint
        // handles both.
        params.put("mark", mark);
        params.put("comment_id", commentId);
        params.put("user_id", userId);
        return ApiClient.request("news/praisecomment", params);
    }

    /**
     * 删除评论
     */
    public static String deleteNewsComment(String commentId, String userId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("comment_id", commentId);
        params.put("user_id", userId);
        return ApiClient.request("news/delcomment", params);
    }

    /**
     * 收藏资讯："1"收藏，"0"取消；newsIds可以是用|连接的多个id
     */
    public static String collectNews(String mark, String newsIds, String userId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mark", mark);
        // Several ids go in one field, so "12|15" collects or uncollects both in one request.
        params.put("news_id", newsIds);
        params.put("user_id", userId);
        return ApiClient.request("news/collectnews", params);
    }

    /**
     * 收藏的资讯
     */
    public static String getCollectNewsList(String userId, int page) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        params.put("page", page + "");
        params.put("page_size", PAGE_SIZE);
        return ApiClient.request("news/collectnewslist", params);
    }
}
