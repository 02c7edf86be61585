/*
 * Checks that WeiboBean reads a JSON text by dotted paths into nested objects. It also checks that
 * an empty array, at the top level or nested, reads as null rather than an empty list. Finally,
 * each number can be read as a String, Integer, Long or Double.
 */
package dravavik.open.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class WeiboBeanTest {

	@Test
	public void readsDottedKeysListsAndTypes() throws Exception {
		WeiboBean bean = new WeiboBean("{\"ret\":0,\"list\":[],\"data\":{\"info\":[{\"text\":\"一\"},{\"text\":\"二\"}],"
				+ "\"none\":[],\"user\":{\"name\":\"li\"},\"rate\":1.5,\"count\":3,\"id\":12345678901,\"ok\":true}}");
		assertEquals("li", bean.get("data.user.name"));
		assertEquals(2, bean.getList("data.info").size());
		assertEquals("二", bean.getList("data.info").get(1).getString("text"));
		// Both "data.none" and the top-level "list" are empty arrays, so an empty list is never
		// returned.
		assertNull(bean.getList("data.none"));
		assertNull(bean.getList("list"));
		// The number 0 is read as the string "0".
		assertEquals("0", bean.getString("ret"));
		assertEquals(Double.valueOf(1.5), bean.getDouble("data.rate"));
		assertEquals(Integer.valueOf(3), bean.getInteger("data.count"));
		// 12345678901 exceeds the int range, so it must come back whole as a Long. The small count
		// of 3 also reads as both Long and Double.
		assertEquals(Long.valueOf(12345678901L), bean.getLong("data.id"));
		assertEquals(Long.valueOf(3), bean.getLong("data.count"));
		assertEquals(Double.valueOf(3), bean.getDouble("data.count"));
		assertEquals(Boolean.TRUE, bean.getBoolean("data.ok"));
	}
}
