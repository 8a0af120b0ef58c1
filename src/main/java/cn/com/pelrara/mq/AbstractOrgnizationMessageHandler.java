/*
 * Subscribes to organization change messages through a KafkaConsumerRunner and hands each decoded
 * payload to one of fifteen abstract callbacks that a subclass implements. The callbacks cover
 * users, units, roles, and user-role, role-user and user-unit links. run() replaces any existing
 * consumer, registers one anonymous handler per message type and starts the consumer. Each handler
 * logs its payload, drops null or empty input and forwards the rest. Errors reported by the
 * consumer come back to onErrorHandler, which subclasses may override. The consumer field is the
 * shared state: run sets it, shutdown clears it, and redoMessageHandler reuses its registered
 * handlers to replay a single message.
 */
package cn.com.pelrara.mq;

import cn.com.pelrara.mq.bean.MessageInfo;
import cn.com.pelrara.mq.consumer.ConsumerConfig;
import cn.com.pelrara.mq.consumer.KafkaConsumerRunner;
import cn.com.pelrara.mq.exception.MessageExceptionHandler;
import cn.com.pelrara.mq.handler.AccessTokenHandler;
import cn.com.pelrara.mq.handler.role.RoleAddMessageHandler;
import cn.com.pelrara.mq.handler.role.RoleDeleteMessageHandler;
import cn.com.pelrara.mq.handler.role.RoleUpdateMessageHandler;
import cn.com.pelrara.mq.handler.unit.UnitAddMessageHandler;
import cn.com.pelrara.mq.handler.unit.UnitDeleteMessageHandler;
import cn.com.pelrara.mq.handler.unit.UnitUpdateMessageHandler;
import cn.com.pelrara.mq.handler.user.UserAddMessageHandler;
import cn.com.pelrara.mq.handler.user.UserDeleteMessageHandler;
import cn.com.pelrara.mq.handler.user.UserUpdateMessageHandler;
import cn.com.pelrara.mq.handler.userrole.RoleUserAddMessageHandler;
import cn.com.pelrara.mq.handler.userrole.RoleUserDeleteMessageHandler;
import cn.com.pelrara.mq.handler.userrole.UserRoleAddMessageHandler;
import cn.com.pelrara.mq.handler.userrole.UserRoleDeleteMessageHandler;
import cn.com.pelrara.mq.handler.userunit.UserUnitAddMessageHandler;
import cn.com.pelrara.mq.handler.userunit.UserUnitDeleteMessageHandler;
import cn.com.pelrara.mq.route.MessageRouter;
import cn.com.pelrara.oauth2.bean.Role;
import cn.com.pelrara.oauth2.bean.RoleUser;
import cn.com.pelrara.oauth2.bean.Unit;
import cn.com.pelrara.oauth2.bean.User;
import cn.com.pelrara.oauth2.bean.UserRole;
import cn.com.pelrara.oauth2.bean.UserUnit;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.util.CollectionUtils;

/**
 * 消息MQ订阅处理抽象类
 *
 */
public abstract class AbstractOrgnizationMessageHandler implements AccessTokenHandler {
    /**
     * Named after the runtime class, so an anonymous subclass such as the one in OrgnizationMqDemo
     * logs under a name like OrgnizationMqDemo$1 rather than under this abstract class.
     */
    protected Logger logger = Logger.getLogger(this.getClass());
    /**
     * The active consumer, or null when none is running; run assigns it only after construction
     * succeeds, shutdown sets it back to null, and redoMessageHandler treats null as not started.
     */
    KafkaConsumerRunner consumer = null;

    /**
     * 订阅添加用户消息
     *
     * @param user
     */
    public abstract void addUser(User user);

    /**
     * 订阅删除用户消息
     *
     * @param userId
     */
    public abstract void deleteUsers(List<Integer> userId);

    /**
     * 订阅修改用户消息
     *
     * @param user
     */
    public abstract void updateUser(User user);

    /**
     * 订阅添加单位消息
     *
     * @param unit
     */
    public abstract void addUnit(Unit unit);

    /**
     * 订阅修改单位消息
     *
     * @param unit
     */
    public abstract void updateUnit(Unit unit);

    /**
     * 订阅删除单位消息
     *
     * @param unitIds
     */
    public abstract void deleteUnits(List<Integer> unitIds);

    /**
     * 订阅添加角色消息
     *
     * @param role
     */
    public abstract void addRole(Role role);

    /**
     * 订阅修改角色消息
     *
     * @param role
     */
    public abstract void updateRole(Role role);

    /**
     * 订阅删除角色消息
     *
     * @param roleIds
     */
    public abstract void deleteRoles(List<Integer> roleIds);

    /**
     * 订阅为用户添加角色消息
     *
     * @param userRoleList
     */
    public abstract void addUserRoles(List<UserRole> userRoleList);

    /**
     * 订阅为角色添加用户消息
     *
     * @param roleUserList
     */
    public abstract void addRoleUsers(List<RoleUser> roleUserList);

    /**
     * 订阅为用户删除角色消息
     *
     * @param userRoleList
     */
    public abstract void deleteUserRoles(List<UserRole> userRoleList);

    /**
     * 订阅为角色删除用户消息
     *
     * @param roleUserList
     */
    public abstract void deleteRoleUsers(List<RoleUser> roleUserList);


    /**
     * 订阅为用户添加单位消息
     *
     * @param userUnitList
     */
    public abstract void addUserUnits(List<UserUnit> userUnitList);

    /**
     * 订阅为用户删除单位消息
     *
     * @param userUnitList
     */
    public abstract void deleteUserUnits(List<UserUnit> userUnitList);


    /**
     * 启动消息订阅处理
     */
    public void run() {
        // Shuts down and clears any consumer from an earlier call first, so calling run twice
        // leaves only the newly built consumer referenced by this object.
        shutdown();
        // Inside the anonymous classes below, this refers to the handler object, so self is kept
        // to reach the outer instance's callbacks, getAccessToken and onErrorHandler.
        final AbstractOrgnizationMessageHandler self = this;
        try {
            consumer = new KafkaConsumerRunner(new MessageExceptionHandler() {
                @Override
                public boolean onErrorHandler(Exception e, MessageInfo messageInfo) {
                    // Delegating through self means a subclass override of onErrorHandler decides
                    // how consumer errors are handled, instead of the default at the end of this
                    // class.
                    return self.onErrorHandler(e, messageInfo);
                }
            });
        } catch (Exception e) {
            // If construction throws, the error is only logged and run returns with consumer still
            // null from the shutdown above, so no handlers are registered and nothing is started.
            logger.error(e.getMessage(), e);
            return;
        }

        // Every handler below follows the same pattern: log the payload as JSON at debug level,
        // return without calling the callback if a single object is null or a list is null or
        // empty, otherwise pass it unchanged to the matching abstract method.
        consumer.addMessageHandler(new UserAddMessageHandler() {
            @Override
            protected void doHandler(User user) {
                logger.debug("UserAddMessageHandler：" + JSON.toJSONString(user));
                if (user == null) {
                    return;
                }
                self.addUser(user);
            }

            // Only the add and update handlers for users, units and roles override getAccessToken
            // here, each returning the outer instance's token; the delete handlers and the
            // relation-list handlers do not override it in this class.
            @Override
            public String getAccessToken() {
                return self.getAccessToken();
            }
        });
        consumer.addMessageHandler(new UserDeleteMessageHandler() {
            @Override
            protected void doHandler(List<Integer> userId) {
                logger.debug("UserDeleteMessageHandler:" + JSON.toJSONString(userId));
                // CollectionUtils.isEmpty is true for both null and an empty list, so a delete
                // message carrying [] never reaches deleteUsers, while [3, 7] is passed on as is.
                if (CollectionUtils.isEmpty(userId)) {
                    return;
                }
                self.deleteUsers(userId);
            }
        });
        consumer.addMessageHandler(new UserUpdateMessageHandler() {
            @Override
            public String getAccessToken() {
                return self.getAccessToken();
            }

            @Override
            protected void doHandler(User user) {
                logger.debug("UserUpdateMessageHandler:" + JSON.toJSONString(user));
                if (user == null) {
                    return;
                }
                self.updateUser(user);
            }
        });

        // Unit handlers mirror the user ones: add and update take a single Unit and supply the
        // access token, delete takes a list of unit ids.
        consumer.addMessageHandler(new UnitAddMessageHandler() {
            @Override
            protected void doHandler(Unit unit) {
                logger.debug("UnitAddMessageHandler:" + JSON.toJSONString(unit));
                if (unit == null) {
                    return;
                }
                self.addUnit(unit);
            }

            @Override
            public String getAccessToken() {
                return self.getAccessToken();
            }
        });
        consumer.addMessageHandler(new UnitDeleteMessageHandler() {
            @Override
            protected void doHandler(List<Integer> unitIds) {
                logger.debug("UnitDeleteMessageHandler:" + JSON.toJSONString(unitIds));
                if (CollectionUtils.isEmpty(unitIds)) {
                    return;
                }
                self.deleteUnits(unitIds);
            }
        });
        consumer.addMessageHandler(new UnitUpdateMessageHandler() {
            @Override
            public String getAccessToken() {
                return self.getAccessToken();
            }

            @Override
            protected void doHandler(Unit unit) {
                logger.debug("UnitUpdateMessageHandler:" + JSON.toJSONString(unit));
                if (unit == null) {
                    return;
                }
                self.updateUnit(unit);
            }
        });

        // Role handlers use the same add, delete and update arrangement as users and units.
        consumer.addMessageHandler(new RoleAddMessageHandler() {
            @Override
            protected void doHandler(Role role) {
                logger.debug("RoleAddMessageHandler:" + JSON.toJSONString(role));
                if (role == null) {
                    return;
                }
                self.addRole(role);
            }

            @Override
            public String getAccessToken() {
                return self.getAccessToken();
            }
        });
        consumer.addMessageHandler(new RoleDeleteMessageHandler() {
            @Override
            protected void doHandler(List<Integer> roleIds) {
                logger.debug("RoleDeleteMessageHandler:" + JSON.toJSONString(roleIds));
                if (CollectionUtils.isEmpty(roleIds)) {
                    return;
                }
                self.deleteRoles(roleIds);
            }
        });
        consumer.addMessageHandler(new RoleUpdateMessageHandler() {
            @Override
            public String getAccessToken() {
                return self.getAccessToken();
            }

            @Override
            protected void doHandler(Role role) {
                logger.debug("RoleUpdateMessageHandler:" + JSON.toJSONString(role));
                if (role == null) {
                    return;
                }
                self.updateRole(role);
            }
        });

        // Relation handlers take lists of UserRole, RoleUser or UserUnit entries; adds and deletes
        // are separate handlers, and user-role and role-user messages go to distinct callbacks.
        consumer.addMessageHandler(new UserRoleAddMessageHandler() {
            @Override
            protected void doHandler(List<UserRole> userRoleList) {
                logger.debug("UserRoleAddMessageHandler:" + JSON.toJSONString(userRoleList));
                if (CollectionUtils.isEmpty(userRoleList)) {
                    return;
                }
                self.addUserRoles(userRoleList);
            }
        });
        consumer.addMessageHandler(new UserRoleDeleteMessageHandler() {
            @Override
            protected void doHandler(List<UserRole> userRoleList) {
                logger.debug("UserRoleDeleteMessageHandler:" + JSON.toJSONString(userRoleList));
                if (CollectionUtils.isEmpty(userRoleList)) {
                    return;
                }
                self.deleteUserRoles(userRoleList);
            }
        });
        consumer.addMessageHandler(new RoleUserAddMessageHandler() {
            @Override
            protected void doHandler(List<RoleUser> roleUserList) {
                logger.debug("RoleUserAddMessageHandler:" + JSON.toJSONString(roleUserList));
                if (CollectionUtils.isEmpty(roleUserList)) {
                    return;
                }
                self.addRoleUsers(roleUserList);
            }
        });
        consumer.addMessageHandler(new RoleUserDeleteMessageHandler() {
            @Override
            protected void doHandler(List<RoleUser> roleUserList) {
                logger.debug("RoleUserDeleteMessageHandler:" + JSON.toJSONString(roleUserList));
                if (CollectionUtils.isEmpty(roleUserList)) {
                    return;
                }
                self.deleteRoleUsers(roleUserList);
            }
        });
        consumer.addMessageHandler(new UserUnitAddMessageHandler() {
            @Override
            protected void doHandler(List<UserUnit> userUnitList) {
                logger.debug("UserUnitAddMessageHandler:" + JSON.toJSONString(userUnitList));
                if (CollectionUtils.isEmpty(userUnitList)) {
                    return;
                }
                self.addUserUnits(userUnitList);
            }
        });
        consumer.addMessageHandler(new UserUnitDeleteMessageHandler() {
            @Override
            protected void doHandler(List<UserUnit> userUnitList) {
                logger.debug("UserUnitDeleteMessageHandler:" + JSON.toJSONString(userUnitList));
                if (CollectionUtils.isEmpty(userUnitList)) {
                    return;
                }
                self.deleteUserUnits(userUnitList);
            }
        });

        // Started only after all fifteen handlers are registered.
        consumer.start();
    }

    /**
     * 重试一次指定的消息
     *
     * @param messageInfo             指定的消息
     * @param messageExceptionHandler 异常处理
     * @return 操作是否成功
     */
    public boolean redoMessageHandler(MessageInfo messageInfo, MessageExceptionHandler messageExceptionHandler) {
        // If nothing is running, this starts the full subscription as a side effect. If building
        // the consumer fails, consumer is still null afterwards and the redo fails.
        if (consumer == null) {
            run();
        }
        if (consumer == null) {
            return false;
        }

        // Builds a one-off router over the consumer's registered handlers using the configured
        // consumer name. It uses the caller's exception handler rather than onErrorHandler and
        // returns whatever route reports for this message.
        MessageRouter router = new MessageRouter(ConsumerConfig.getConsumerName(),
                consumer.getMessageHandlers(), messageExceptionHandler);
        return router.route(messageInfo);
    }

    /**
     * 停止消息订阅处理
     */
    public void shutdown() {
        try {
            // The null check makes shutdown a no-op when nothing is running, so run can call it
            // unconditionally.
            if (consumer != null) {
                consumer.shutdown();
                // Reached only when consumer.shutdown() returns normally; if it throws, the
                // exception is logged below and the field keeps the old consumer.
                consumer = null;
            }
        } catch (Exception e) {
            logger.error("关闭消费者发生异常！", e);
        }
    }

    /**
     * Default error policy for the consumer built in run: logs the failed message as JSON together
     * with the exception and returns true. Subclasses can override it to change that result.
     */
    public boolean onErrorHandler(Exception e, MessageInfo messageInfo) {
        logger.error("未处理的消息异常！message=" + JSON.toJSONString(messageInfo), e);
        return true;
    }
}
