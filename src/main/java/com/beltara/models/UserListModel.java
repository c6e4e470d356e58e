package com.beltara.models;

import java.util.List;

/**
 * Answer of the group user list: the users of one group.
 */
public class UserListModel {
    private List<User> users;

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }
}
