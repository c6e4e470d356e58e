/*
 * Holds data for one map entry, either a Customer with a UserLiveData or a titled user with a name
 * and image URL, depending on which constructor built it.
 */
package com.beltara.models;

public class CustomMapDataModel {
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    private String title;

    private String userId;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    private String imageUrl;

    public UserLiveData getUserLiveData() {
        return userLiveData;
    }

    public void setUserLiveData(UserLiveData userLiveData) {
        this.userLiveData = userLiveData;
    }

    private  UserLiveData userLiveData;

    private String userName;

    private Customer customer;

    /**
     * Sets only customer and userLiveData, so title, userId, userName and imageUrl stay null. The
     * parameter named Customer is the argument, not the type.
     */
    public CustomMapDataModel(Customer Customer, UserLiveData userLiveData){
        customer=Customer;
        this.userLiveData=userLiveData;
    }

    /**
     * Leaves every field null for the setters to fill.
     */
    public CustomMapDataModel() {

    }

    /**
     * Fills the text fields and stores baseImageUrl into imageUrl, leaving customer and
     * userLiveData null.
     */
    public CustomMapDataModel(final String title, final String userId, String userName, String baseImageUrl) {
        this.title = title;
        this.userId = userId;
        this.userName =userName;
        this.imageUrl = baseImageUrl;
    }
}
