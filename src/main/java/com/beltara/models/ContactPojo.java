/*
 * Holds a contact's name, image, a map of number lists, the chosen number, a list position and two
 * boolean flags, all as plain mutable state with no validation.
 */
package com.beltara.models;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactPojo {

    //Contact Details Pojo

    private String ContactImage;
    private String ContactName;
    /**
     * Maps an Integer key to a list of number strings, and the class gives the keys no meaning.
     * getContactNumber returns this same map, so edits made through it change this object.
     */
    private HashMap<Integer,ArrayList<String>> ContactNumber;
    private int position;
    /**
     * selectedNumber is independent of ContactNumber, and nothing checks that it appears in the
     * map.
     */
    private String selectedNumber;
    /**
     * selected and isInflate both default to false until set.
     */
    private boolean selected;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }


    public boolean isInflate() {
        return isInflate;
    }

    public void setInflate(boolean inflate) {
        isInflate = inflate;
    }

    private boolean isInflate;

    public String getContactImage() {
        return ContactImage;
    }

    public void setContactImage(String contactImage) {
        ContactImage = contactImage;
    }

    public String getContactName() {
        return ContactName;
    }

    public void setContactName(String contactName) {
        ContactName = contactName;
    }

    public HashMap<Integer,ArrayList<String>> getContactNumber() {
        return ContactNumber;
    }

    public void setContactNumber(HashMap<Integer,ArrayList<String>> contactNumber) {
        ContactNumber = contactNumber;
    }

    public String getSelectedNumber() {
        return selectedNumber;
    }

    public void setSelectedNumber(String selectedNumber) {
        this.selectedNumber = selectedNumber;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
