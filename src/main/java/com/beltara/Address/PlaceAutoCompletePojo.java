package com.beltara.Address;

// This class contains all the Data which we want to show in the Auto Complete Layout.
public class PlaceAutoCompletePojo {

    //address to be displayed in the recycler view
    String address;
    //reference key to get the other details from the place
    String ref_key;

    // Getters
    public String getAddress() {
        return address;
    }

    /**
     * Both fields are package-private, so classes in this package can read and set them without
     * these methods.
     */
    public String getRef_key() {
        return ref_key;
    }

    // Setters
    public void setAddress(String address) {
        this.address = address;
    }

    public void setRef_key(String ref_key) {
        this.ref_key = ref_key;
    }
}
