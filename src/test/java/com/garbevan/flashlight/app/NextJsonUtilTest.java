/*
 * Checks that NextJsonUtil.parse copies a reply's data, response and system_time into a
 * ResponseData. It also checks that a missing key leaves only its own field unset while the others
 * are still filled.
 */
package com.garbevan.flashlight.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garbevan.flashlight.app.objects.ResponseData;
import com.garbevan.flashlight.app.utils.NextJsonUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NextJsonUtilTest {

	private static ResponseData parse(String reply) throws Exception {
		ResponseData responseData = new ResponseData();
		NextJsonUtil.parse(new JSONObject(reply), responseData);
		return responseData;
	}

	@Test
	public void parseFillsDataResponseAndSystemTime() throws Exception {
		ResponseData responseData = parse("{\"response\":1,\"system_time\":1700000000,\"data\":{\"zeta\":\"z\",\"alpha\":2}}");
		// Keys come back in the reply's order, zeta before alpha. So the map keeps the order they
		// were read in rather than sorting them.
		assertEquals(Arrays.asList("zeta", "alpha"), new ArrayList<String>(responseData.getData().keySet()));
		// The value stays the Integer 2 and is not turned into a string.
		assertEquals(2, responseData.getData().get("alpha"));
		assertEquals(1, responseData.getResponse());
		assertEquals(1700000000, responseData.getSystemTime());
	}

	@Test
	public void parseKeepsTheRestWhenAKeyIsMissing() throws Exception {
		ResponseData noData = parse("{\"response\":3,\"system_time\":5}");
		// With no data key, getData stays null while the response and system time are still
		// filled.
		assertNull(noData.getData());
		assertEquals(3, noData.getResponse());
		assertEquals(5, noData.getSystemTime());

		// With no system_time, the data and response are still filled.
		ResponseData noTime = parse("{\"response\":4,\"data\":{\"k\":\"v\"}}");
		assertEquals("v", noTime.getData().get("k"));
		assertEquals(4, noTime.getResponse());
	}
}
