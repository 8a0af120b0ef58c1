/*
 * Runs the subscription with a minimal subclass of AbstractOrgnizationMessageHandler whose fifteen
 * callbacks each log their payload as JSON at info level, so incoming organization messages can be
 * watched without being acted on. The access token comes from OAuthUtils.getTokenByClient(), and
 * main simply calls run.
 */
package cn.com.pelrara.mq;

import cn.com.pelrara.oauth2.bean.Role;
import cn.com.pelrara.oauth2.bean.RoleUser;
import cn.com.pelrara.oauth2.bean.Unit;
import cn.com.pelrara.oauth2.bean.User;
import cn.com.pelrara.oauth2.bean.UserRole;
import cn.com.pelrara.oauth2.bean.UserUnit;
import cn.com.pelrara.oauth2.utils.OAuthUtils;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class OrgnizationMqDemo {
    public static void main(String args[]) {
        AbstractOrgnizationMessageHandler mq = new AbstractOrgnizationMessageHandler() {
            @Override
            public String getAccessToken() {
                // The token is requested through OAuthUtils on every call; nothing here caches it.
                return OAuthUtils.getTokenByClient().getAccessToken();
            }

            @Override
            public void addUser(User user) {
                // When reached through the handlers registered in run, payloads are never null or
                // empty, since those are filtered out before any callback is called.
                logger.info(JSON.toJSONString(user));
            }

            @Override
            public void deleteUsers(List<Integer> userId) {
                logger.info(JSON.toJSONString(userId));
            }

            @Override
            public void updateUser(User user) {
                logger.info(JSON.toJSONString(user));
            }

            @Override
            public void addUnit(Unit unit) {
                logger.info(JSON.toJSONString(unit));
            }

            @Override
            public void updateUnit(Unit unit) {
                logger.info(JSON.toJSONString(unit));
            }

            @Override
            public void deleteUnits(List<Integer> unitIds) {
                logger.info(JSON.toJSONString(unitIds));
            }

            @Override
            public void addRole(Role role) {
                logger.info(JSON.toJSONString(role));
            }

            @Override
            public void updateRole(Role role) {
                logger.info(JSON.toJSONString(role));
            }

            @Override
            public void deleteRoles(List<Integer> roleIds) {
                logger.info(JSON.toJSONString(roleIds));
            }

            @Override
            public void addUserRoles(List<UserRole> userRoleList) {
                logger.info(JSON.toJSONString(userRoleList));
            }

            @Override
            public void addRoleUsers(List<RoleUser> roleUserList) {
                logger.info(JSON.toJSONString(roleUserList));
            }

            @Override
            public void deleteUserRoles(List<UserRole> userRoleList) {
                logger.info(JSON.toJSONString(userRoleList));
            }

            @Override
            public void deleteRoleUsers(List<RoleUser> roleUserList) {
                logger.info(JSON.toJSONString(roleUserList));
            }

            @Override
            public void addUserUnits(List<UserUnit> userUnitList) {
                logger.info(JSON.toJSONString(userUnitList));
            }

            @Override
            public void deleteUserUnits(List<UserUnit> userUnitList) {
                logger.info(JSON.toJSONString(userUnitList));
            }
        };
        // run builds the consumer, registers the handlers and starts it; main does not call
        // shutdown afterwards.
        mq.run();
    }
}
