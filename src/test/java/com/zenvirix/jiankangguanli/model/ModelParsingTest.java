/*
 * Feeds JsonParser literal backend responses and checks the models it builds. parseModel maps the
 * result object to one model, including a nested object and a list. getModelList maps the result
 * array to a list. The code field picks the outcome: 100 carries data, 101 gives an empty list,
 * and -1, null or text that is not JSON give null.
 */
package com.zenvirix.jiankangguanli.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huahan.hhbaseutils.JsonParser;
import com.zenvirix.jiankangguanli.model.chat.FriendListModel;
import com.zenvirix.jiankangguanli.model.find.FindMainChildListModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Backend responses to the app's models, as the pages parse them. */
@RunWith(RobolectricTestRunner.class)
public class ModelParsingTest {

    @Test
    public void modelFromResultWithNestedObjectAndList() {
        FriendListModel model = JsonParser.parseModel(FriendListModel.class,
                "{\"code\":100,\"msg\":\"ok\",\"result\":{\"total_rank\":3,\"user_info\":{\"puser_id\":\"7\","
                        + "\"nick_name\":\"小王\"},\"user_list\":[{\"puser_id\":\"8\"},{\"puser_id\":\"9\"}]}}");
        // The number 3 reads back as the string "3"; week_rank is absent from the JSON and stays
        // null.
        assertEquals("3", model.getTotal_rank());
        assertNull(model.getWeek_rank());
        assertEquals("小王", model.getUser_info().getNick_name());
        assertEquals(2, model.getUser_list().size());
        assertEquals("9", model.getUser_list().get(1).getPuser_id());
    }

    @Test
    public void listSkipsIgnoredFieldsAndReadsNestedArrays() {
        List<FindMainChildListModel> list = JsonParser.getModelList(FindMainChildListModel.class,
                "{\"code\":100,\"msg\":\"\",\"result\":[{\"news_id\":\"1\",\"isSelect\":5,"
                        + "\"news_gallery_list\":[{\"thumb_img\":\"a.jpg\"}]}]}");
        assertEquals(1, list.size());
        assertEquals("1", list.get(0).getNews_id());
        // isSelect is 5 in the JSON but reads 0, the int default, because the parser skips that
        // field.
        assertEquals(0, list.get(0).getIsSelect());
        assertEquals("a.jpg", list.get(0).getNews_gallery_list().get(0).getThumb_img());
    }

    @Test
    public void noDataIsEmptyAndFailureIsNull() {
        assertTrue(JsonParser.getModelList(FindMainChildListModel.class, "{\"code\":101,\"msg\":\"\"}").isEmpty());
        assertNull(JsonParser.getModelList(FindMainChildListModel.class, "{\"code\":-1,\"msg\":\"\"}"));
        assertNull(JsonParser.getModelList(FindMainChildListModel.class, null));
        // Unparsable text yields null rather than an exception.
        assertNull(JsonParser.parseModel(FriendListModel.class, "not json"));
    }
}
