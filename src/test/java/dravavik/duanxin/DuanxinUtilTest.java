package dravavik.duanxin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.emay.sdk.client.api.Client;

import dravavik.StandIn;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInServer;

public class DuanxinUtilTest {
	/**
	 * Two phones let every send test check both the count and that records keep the order of this
	 * array.
	 */
	private static final String[] PHONES = { "13800000001", "13900000002" };

	private DuanxinUtil util;

	@BeforeClass
	public static void startGateways() throws Exception {
		StandIn.start();
	}

	@Before
	public void clear() throws Exception {
		util = new DuanxinUtil("user", "pass");
		StandInServer.QUANTUO_SENT.clear();
		StandInServer.SHIRUI_SENT.clear();
		Client.SENT.clear();
	}

	@Test
	public void sendQuantuoReachesEveryPhone() throws Exception {
		assertTrue(util.sendQuantuo(PHONES, "您好，验证码 1234"));
		assertEquals(2, StandInServer.QUANTUO_SENT.size());
		// Index 1 is the second phone. The uid comes from the util's user name, and the message
		// arrives intact.
		assertArrayEquals(new String[] { "user", "13900000002", "您好，验证码 1234" }, StandInServer.QUANTUO_SENT.get(1));
	}

	@Test
	public void recieveQuantuoListsQueuedMessagesOnce() throws Exception {
		StandInServer.queueQuantuo("user", "13800000001", "收到");
		StandInServer.queueQuantuo("user", "13900000002", "好的");
		// Replies come back as "phone@@@message" in queue order. The second call is empty because
		// the server removes the uid's queue when it answers.
		assertEquals(Arrays.asList("13800000001@@@收到", "13900000002@@@好的"), util.recieveQuantuo());
		assertEquals(Collections.emptyList(), util.recieveQuantuo());
	}

	@Test
	public void sendShiRuiReachesEveryPhone() throws Exception {
		assertTrue(util.sendShiRui(PHONES, "明天开会", "2026-12-18 09:00"));
		assertEquals(2, StandInServer.SHIRUI_SENT.size());
		// ShiRui records {phone, message, dtime}, and the time reaches it exactly as it was given.
		assertArrayEquals(new String[] { "13800000001", "明天开会", "2026-12-18 09:00" }, StandInServer.SHIRUI_SENT.get(0));
	}

	@Test
	public void sendEmayAtOnceOneByOneOrScheduled() throws Exception {
		// The third argument picks the mode. "Y" takes both phones at once and answers 2, which
		// fills SENT 0 and 1.
		assertEquals(2, util.sendEmay(PHONES, "一", "Y"));
		// "N" still puts both messages at the gateway (SENT 2 and 3, time null) yet answers 1.
		assertEquals(1, util.sendEmay(PHONES, "二", "N"));
		// Any other value is passed on as the schedule time, filling SENT 4 and 5.
		assertEquals(2, util.sendEmay(PHONES, "三", "20261218090000"));
		assertEquals(6, Client.SENT.size());
		assertArrayEquals(new String[] { "13900000002", "二", null }, Client.SENT.get(3));
		assertArrayEquals(new String[] { "13900000002", "三", "20261218090000" }, Client.SENT.get(5));
	}

	@Test
	public void recieveEmayListsDeliveredMessagesOnce() throws Exception {
		Client.deliver("13800000001", "退订");
		// Client.deliver queues the message and getMO empties the queue, so only the first call
		// sees it.
		assertEquals(Arrays.asList("13800000001@@@退订"), util.recieveEmay());
		assertEquals(Collections.emptyList(), util.recieveEmay());
	}

	@Test
	public void emptyMessageOrTimingSendsNothing() throws Exception {
		// A lone empty phone also makes sendQuantuo answer false.
		assertFalse(util.sendQuantuo(PHONES, ""));
		assertFalse(util.sendQuantuo(new String[] { "" }, "一"));
		assertFalse(util.sendShiRui(PHONES, "", ""));
		assertEquals(0, util.sendEmay(PHONES, "", "Y"));
		// An empty timing string counts as no mode and sends nothing. The final check proves that
		// no gateway recorded anything.
		assertEquals(0, util.sendEmay(PHONES, "一", ""));
		assertEquals(0, util.sendEmay(new String[0], "一", "Y"));
		assertTrue(StandInServer.QUANTUO_SENT.isEmpty() && StandInServer.SHIRUI_SENT.isEmpty() && Client.SENT.isEmpty());
	}
}
