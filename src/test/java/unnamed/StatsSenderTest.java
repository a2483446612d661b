/*
 * Checks that StatsSender.StatPayload turns one event map into URL-encoded JSON: an array holding
 * just that event. The test decodes the data field as UTF-8, parses it, and expects one object
 * with the same two keys and values. The value with spaces and an ampersand shows the text
 * survives encoding and decoding.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StatsSenderTest {

    @Test
    public void payloadIsTheEventAsAUrlEncodedJsonArrayOfOne() throws Exception {
        Map<String, Object> event = new HashMap<>();
        event.put("userEvent", "menuAction");
        event.put("details", "rate us & more");

        String json = URLDecoder.decode(new StatsSender.StatPayload(event).data, "UTF-8");

        JSONArray array = new JSONArray(json);
        assertEquals(1, array.length());
        JSONObject sent = array.getJSONObject(0);
        assertEquals(2, sent.length());
        assertEquals("menuAction", sent.getString("userEvent"));
        assertEquals("rate us & more", sent.getString("details"));
    }
}
