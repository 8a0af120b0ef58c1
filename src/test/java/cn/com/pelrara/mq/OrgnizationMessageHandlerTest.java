/*
 * Runs the organisation-change subscriber end to end through a Kafka producer on topic pelrara-ac.
 * The subscriber fetches the referenced users, units and roles from the OAuth server and calls one
 * typed callback per message code. Recorder turns each callback into a line on a blocking queue,
 * so the test can wait for the lines and compare them in order. The redo path and shutdown are
 * checked after consumption, and the demo program's log output is checked last.
 */
package cn.com.pelrara.mq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.pelrara.mq.bean.MessageInfo;
import cn.com.pelrara.mq.exception.MessageExceptionHandler;
import cn.com.pelrara.oauth2.api.UserApiProxy;
import cn.com.pelrara.oauth2.bean.Role;
import cn.com.pelrara.oauth2.bean.RoleUser;
import cn.com.pelrara.oauth2.bean.Unit;
import cn.com.pelrara.oauth2.bean.User;
import cn.com.pelrara.oauth2.bean.UserRole;
import cn.com.pelrara.oauth2.bean.UserUnit;
import cn.com.pelrara.oauth2.utils.OAuthUtils;
import cn.com.pelrara.stubs.KafkaBrokerStub;
import cn.com.pelrara.stubs.OAuthServerStub;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * 经真实的kafka broker订阅组织机构消息；最后一个用例启动的demo程序一直运行，因此按名称顺序执行
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OrgnizationMessageHandlerTest {

	/**
	 * 调用方的子类：记录每个回调
	 */
	public static class Recorder extends AbstractOrgnizationMessageHandler {
		/**
		 * A blocking queue because callbacks run on the consumer thread while the test thread
		 * polls.
		 */
		final BlockingQueue<String> events = new LinkedBlockingQueue<>();

		@Override
		public String getAccessToken() {
			// Obtains the token through the client-credentials grant rather than a user's
			// password.
			return OAuthUtils.getTokenByClient().getAccessToken();
		}

		/**
		 * Only the first unit name is recorded, which shows the callback receives the full user
		 * fetched from the server rather than the bare id in the message.
		 */
		public void addUser(User user) { events.add("addUser " + user.getUserName() + " " + user.getUnits().get(0).getName()); }
		public void deleteUsers(List<Integer> userId) { events.add("deleteUsers " + userId); }
		public void updateUser(User user) { events.add("updateUser " + user.getUserName()); }
		public void addUnit(Unit unit) { events.add("addUnit " + unit.getName()); }
		public void updateUnit(Unit unit) { events.add("updateUnit " + unit.getName()); }
		public void deleteUnits(List<Integer> unitIds) { events.add("deleteUnits " + unitIds); }
		public void addRole(Role role) { events.add("addRole " + role.getName()); }
		public void updateRole(Role role) { events.add("updateRole " + role.getName()); }
		public void deleteRoles(List<Integer> roleIds) { events.add("deleteRoles " + roleIds); }
		public void addUserRoles(List<UserRole> list) { events.add("addUserRoles " + JSON.toJSONString(list)); }
		public void addRoleUsers(List<RoleUser> list) { events.add("addRoleUsers " + JSON.toJSONString(list)); }
		public void deleteUserRoles(List<UserRole> list) { events.add("deleteUserRoles " + JSON.toJSONString(list)); }
		public void deleteRoleUsers(List<RoleUser> list) { events.add("deleteRoleUsers " + JSON.toJSONString(list)); }
		public void addUserUnits(List<UserUnit> list) { events.add("addUserUnits " + JSON.toJSONString(list)); }
		public void deleteUserUnits(List<UserUnit> list) { events.add("deleteUserUnits " + JSON.toJSONString(list)); }

		@Override
		public boolean onErrorHandler(Exception e, MessageInfo messageInfo) {
			// Records the code of the failed message, which the test expects for the unhandled
			// USER_MOVE.
			events.add("error " + messageInfo.getMessageCode());
			return true;
		}
	}

	private static KafkaProducer<String, String> producer;
	private static User admin;

	@BeforeClass
	public static void start() throws Exception {
		// Both servers start before any token or producer is created; admin supplies the ids of an
		// existing user, unit and role used in the messages.
		OAuthServerStub.start();
		KafkaBrokerStub.start();
		producer = KafkaBrokerStub.producer();
		admin = new UserApiProxy(OAuthUtils.getTokenByPassword("admin", "admin123")).info();
	}

	@Test
	public void a_subscriberGetsEachChangeThenRedoesAndStops() throws Exception {
		Recorder handler = new Recorder();
		// run returns while consumption continues in the background, so results are awaited
		// through the queue.
		handler.run();
		try {
			// Sent under the subscriber's own client key, so it yields no callback: the first
			// event polled below is addUser, not deleteUsers [9].
			publish("USER_DELETE", "security-app", "[9]");
			publish("USER_ADD", "other-app", "[" + admin.getUserId() + "]");
			// getUnitIDs() is a List whose toString gives the JSON-compatible form [a, b].
			publish("UNIT_UPDATE", "other-app", admin.getUnitIDs().toString());
			publish("ROLE_ADD", "other-app", "[" + admin.getRoles().get(0).getId() + "]");
			publish("UNIT_DELETE", "other-app", "[7,8]");
			publish("USER_ROLE_ADD", "other-app", "[{\"userId\":1,\"roleIds\":[2]}]");
			// USER_MOVE has no handler, so it ends in onErrorHandler rather than a callback.
			publish("USER_MOVE", "other-app", "[1]");
			assertEquals("addUser admin 总部", next(handler));
			assertEquals("updateUnit 总部", next(handler));
			assertEquals("addRole 管理员", next(handler));
			// Ids in data are passed straight through, and the list prints as [7, 8] with a space
			// after the comma.
			assertEquals("deleteUnits [7, 8]", next(handler));
			// fastjson writes keys alphabetically, so roleIds precedes userId although the message
			// listed userId first.
			assertEquals("addUserRoles [{\"roleIds\":[2],\"userId\":1}]", next(handler));
			assertEquals("error USER_MOVE", next(handler));

			final List<String> errors = new ArrayList<>();
			// This caller-supplied handler, not Recorder's own, receives the redo failure below.
			MessageExceptionHandler caller = new MessageExceptionHandler() {
				@Override
				public boolean onErrorHandler(Exception e, MessageInfo messageInfo) {
					errors.add(messageInfo.getMessageCode());
					return true;
				}
			};
			// Each row is message code, data and the expected callback line; together the rows
			// cover the codes not published above.
			String[][] redo = { { "ROLE_DELETE", "[5]", "deleteRoles [5]" }, { "USER_DELETE", "[4]", "deleteUsers [4]" },
					{ "USER_UPDATE", "[" + admin.getUserId() + "]", "updateUser admin" }, { "UNIT_ADD", admin.getUnitIDs().toString(), "addUnit 总部" },
					{ "ROLE_UPDATE", "[" + admin.getRoles().get(0).getId() + "]", "updateRole 管理员" },
					{ "USER_ROLE_DELETE", "[{\"userId\":1}]", "deleteUserRoles [{\"userId\":1}]" },
					{ "ROLE_USER_ADD", "[{\"roleId\":2}]", "addRoleUsers [{\"roleId\":2}]" },
					{ "ROLE_USER_DELETE", "[{\"roleId\":3}]", "deleteRoleUsers [{\"roleId\":3}]" },
					{ "USER_UNIT_ADD", "[{\"userId\":4}]", "addUserUnits [{\"userId\":4}]" },
					{ "USER_UNIT_DELETE", "[{\"userId\":5}]", "deleteUserUnits [{\"userId\":5}]" } };
			for (String[] route : redo) {
				// redoMessageHandler runs the handler on the calling thread: the event is already
				// queued, so poll without a timeout finds it.
				assertTrue(handler.redoMessageHandler(message(route[0], route[1]), caller));
				assertEquals(route[2], handler.events.poll());
			}
			// An unknown code returns false and reaches the supplied handler exactly once.
			assertFalse(handler.redoMessageHandler(message("USER_MOVE", "[5]"), caller));
			assertEquals("[USER_MOVE]", errors.toString());

			handler.shutdown();
			// The pause gives the consumer thread time to stop before the next publish, which must
			// then go unseen.
			Thread.sleep(1000);
			publish("USER_DELETE", "other-app", "[6]");
			// Five seconds without a callback is taken as the sign that nothing is consumed after
			// shutdown.
			assertNull(handler.events.poll(5, TimeUnit.SECONDS));
		} finally {
			// Repeated here so a failed assertion still stops the consumer; on success shutdown
			// runs twice.
			handler.shutdown();
		}
	}

	@Test
	public void b_demoLogsTheFetchedUser() throws Exception {
		final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		// Captures the rendered messages of loggers named under OrgnizationMqDemo's class, since
		// the demo's observable output here is its log.
		Logger.getRootLogger().addAppender(new AppenderSkeleton() {
			@Override
			protected void append(LoggingEvent event) {
				if (event.getLoggerName().startsWith(OrgnizationMqDemo.class.getName())) {
					lines.add(event.getRenderedMessage());
				}
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		});
		// main returns while the demo keeps consuming, so the publish below is seen by it.
		OrgnizationMqDemo.main(new String[0]);
		publish("USER_ADD", "other-app", "[" + admin.getUserId() + "]");
		// Each wait lasts up to 60 seconds; a timeout yields null, ending the loop and reaching
		// the error below. Lines that do not mention the admin user are skipped.
		for (String line = lines.poll(60, TimeUnit.SECONDS); line != null; line = lines.poll(60, TimeUnit.SECONDS)) {
			if (line.contains("\"userName\":\"admin\"")) {
				// The logged user must include both its unit and role names, so the demo fetched
				// the full user.
				assertTrue(line, line.contains("总部") && line.contains("管理员"));
				return;
			}
		}
		throw new AssertionError("the demo logged no user");
	}

	private static void publish(String code, String clientKey, String data) throws Exception {
		MessageInfo message = message(code, data);
		message.setClientKey(clientKey);
		// The message code becomes the record key, which the router takes as messageID; get()
		// blocks until the broker acknowledges, so the record exists before the test waits.
		producer.send(new ProducerRecord<String, String>("pelrara-ac", code, JSON.toJSONString(message))).get();
	}

	private static MessageInfo message(String code, String data) {
		MessageInfo message = new MessageInfo();
		message.setMessageCode(code);
		// Defaults to other-app so messages built for redo are not the subscriber's own; publish
		// may override it.
		message.setClientKey("other-app");
		message.setData(data);
		return message;
	}

	private static String next(Recorder handler) throws InterruptedException {
		// Returns null after 60 seconds without an event, so a missing callback fails the
		// assertEquals instead of hanging.
		return handler.events.poll(60, TimeUnit.SECONDS);
	}
}
