/*
 * Builds MQTT topic strings by joining the given ids under one shared prefix. getUserTopic and
 * getOwnTopic produce the same string for the same arguments, and a null argument is written as
 * the text "null".
 */
package com.beltara.utils;

public class MqttUtil {

    public static String getUserTopic(String userId, String clientId) {
        return "ralleria/topic/" + userId + "/user/" + clientId;
    }

    public static String getOwnTopic(String user, String clientId) {
        return "ralleria/topic/" + user + "/user/" + clientId;
    }

    public static String getGroupTopic(String user, String groupId) {
        return "ralleria/topic/" + user + "/group/" + groupId;
    }

    /**
     * Equal to getGroupTopic with "/admin" appended, for example prefix/u1/group/g7/admin.
     */
    public static String getGroupAdminTopic(String user, String groupId) {
        return "ralleria/topic/" + user + "/group/" + groupId + "/admin";
    }

    public static String getBackendTopic() {
        return "ralleria/topic/backend";
    }

    public static String getDocCategoryPublishTopic(String id, String name) {
        return "ralleria/topic/" + id + "/category/" + name;
    }

    /**
     * The user argument comes last in the parameters but first in the path:
     * prefix/user/category/category/document/document.
     */
    public static String getDocDocumentTopic(String category, String document, String user) {
        return "ralleria/topic/" + user + "/category/" + category + "/document/" + document;
    }

}
