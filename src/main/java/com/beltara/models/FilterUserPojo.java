/*
 * Serializable holder pairing a user id and name with an int firstChar; each field is a primitive
 * or a String, so the whole object can be written by Java serialization.
 */
package com.beltara.models;

import java.io.Serializable;

public class FilterUserPojo implements Serializable{

        private int firstChar;

        private String userId;

        private String userName;

    public int getFirstChar() {
        return firstChar;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setFirstChar(int firstChar) {
        this.firstChar = firstChar;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
