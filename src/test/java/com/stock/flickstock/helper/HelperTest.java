package com.stock.flickstock.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {

    @Test
    public void customRequestPostsItsParamsAsAFormAndAnswersOnlyJson() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("id", "7");
        params.put("search", "a b&c=d");
        CustomRequest request = new CustomRequest(Request.Method.POST, "http://stocks.example/flickstocks/api/x.php", params, null, null);
        assertEquals("id=7&search=a+b%26c%3Dd&", new String(request.getBody(), StandardCharsets.UTF_8));
        assertTrue(request.getBodyContentType().startsWith("application/x-www-form-urlencoded"));

        Response<JSONObject> answer = request.parseNetworkResponse(new NetworkResponse("{\"low\":\"1\"}".getBytes(StandardCharsets.UTF_8)));
        assertTrue(answer.isSuccess());
        assertEquals("1", answer.result.getString("low"));

        Response<JSONObject> page = request.parseNetworkResponse(new NetworkResponse("<html>down</html>".getBytes(StandardCharsets.UTF_8)));
        assertFalse(page.isSuccess());
        assertTrue(page.error instanceof ParseError);
    }

    @Test
    public void sessionKeepsTheLoggedInPlayersDetailsUnderTheKeysTheScreensRead() {
        SessionManagement session = new SessionManagement(RuntimeEnvironment.getApplication());
        assertFalse(session.isLoggedIn());
        assertNull(session.getUserDetails().get("user_id"));

        session.createLoginSession("3", "Ravi Kumar", "ravi@example.com");
        SessionManagement later = new SessionManagement(RuntimeEnvironment.getApplication());
        assertTrue(later.isLoggedIn());
        HashMap<String, String> user = later.getUserDetails();
        assertEquals("3", user.get("user_id"));
        assertEquals("Ravi Kumar", user.get("user_name"));
        assertEquals("ravi@example.com", user.get("user_email"));
    }
}
