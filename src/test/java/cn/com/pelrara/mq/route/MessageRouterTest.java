/*
 * Drives MessageRouter directly with one USER_DELETE handler and an exception handler that
 * collects errors. It covers dispatch by code, skipping the router's own client key, a single
 * retry after an invalid token, and silent dropping of unparsable text. JUnit builds a new
 * instance per test, so handled and errors start empty.
 */
package cn.com.pelrara.mq.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.pelrara.mq.bean.MessageInfo;
import cn.com.pelrara.mq.exception.MessageExceptionHandler;
import cn.com.pelrara.mq.handler.MessageHandler;
import cn.com.pelrara.oauth2.exception.OAuthException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MessageRouterTest {

	/**
	 * 记录收到的消息，前failures次抛出给定的异常
	 */
	static class Handler implements MessageHandler {
		List<MessageInfo> handled = new ArrayList<>();
		RuntimeException failure;
		int failures;

		@Override
		public String code() {
			return "USER_DELETE";
		}

		@Override
		public void doHandler(MessageInfo messageInfo) {
			handled.add(messageInfo);
			// handled grows before the check, so with failures 1 the first call throws and the
			// second returns normally.
			if (handled.size() <= failures) {
				throw failure;
			}
		}
	}

	private Handler handler = new Handler();
	private List<Exception> errors = new ArrayList<>();
	private MessageRouter router = new MessageRouter("own-app", Arrays.<MessageHandler>asList(handler), new MessageExceptionHandler() {
		@Override
		public boolean onErrorHandler(Exception e, MessageInfo messageInfo) {
			errors.add(e);
			return true;
		}
	});

	@Test
	public void messageGoesToTheHandlerOfItsCodeUnlessItIsOwn() {
		// The string overload parses the JSON and takes the message ID from its first argument, so
		// id-1 replaces the body's x.
		router.route("id-1", "{\"messageCode\":\"USER_DELETE\",\"clientKey\":\"other-app\",\"data\":\"[1]\",\"messageID\":\"x\"}");
		assertEquals("id-1", handler.handled.get(0).getMessageID());
		assertEquals("[1]", handler.handled.get(0).getData());
		// A message whose clientKey is own-app counts as handled, returning true, yet never
		// reaches the handler.
		assertTrue(router.route(message("USER_DELETE", "own-app")));
		assertEquals(1, handler.handled.size());
		assertTrue(errors.isEmpty());
	}

	@Test
	public void unknownCodeGoesToTheExceptionHandler() {
		assertFalse(router.route(message("USER_ADD", "other-app")));
		assertEquals(OAuthException.MQ_NO_MESSAGE_HANDLER_MATCH, ((OAuthException) errors.get(0)).getErrorCode());
		assertTrue(handler.handled.isEmpty());
	}

	@Test
	public void invalidTokenIsRetriedExactlyOnce() {
		handler.failure = new OAuthException(401, OAuthException.INVALID_TOKEN, "expired");
		handler.failures = 1;
		// Trace: with failures 1, call one throws invalid_token, the router retries, and call two
		// succeeds, giving two calls and no error. With failures 2 both calls throw, and the
		// second failure goes to the exception handler. A 404 error is not retried and fails after
		// one call.
		assertTrue(router.route(message("USER_DELETE", "other-app")));
		assertEquals(2, handler.handled.size());
		assertTrue(errors.isEmpty());

		handler.handled.clear();
		handler.failures = 2;
		assertFalse(router.route(message("USER_DELETE", "other-app")));
		assertEquals(2, handler.handled.size());
		assertEquals(handler.failure, errors.get(0));

		handler.handled.clear();
		handler.failure = new OAuthException(404, "not_found", "no user");
		assertFalse(router.route(message("USER_DELETE", "other-app")));
		assertEquals(1, handler.handled.size());
	}

	@Test
	public void malformedJsonIsDropped() {
		// Neither unparsable JSON nor an empty string reaches the handler or the exception
		// handler.
		router.route("id-2", "{not json");
		router.route("id-3", "");
		assertTrue(handler.handled.isEmpty());
		assertTrue(errors.isEmpty());
	}

	private static MessageInfo message(String code, String clientKey) {
		MessageInfo message = new MessageInfo();
		message.setMessageCode(code);
		message.setClientKey(clientKey);
		message.setData("[1]");
		assertNull(message.getMessageID());
		return message;
	}
}
