/*
 * Carries an id, a name, a type and two nullable admin flags, and moves them between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor use the same sequence of
 * three Strings followed by two bytes. The byte code keeps null distinct from false.
 */
package com.beltara.models;

import android.os.Parcel;
import android.os.Parcelable;

public class IdNamePojo implements Parcelable {

    public String id;
    public String name;
    public String type;
    /**
     * The fields are public, so code can change them directly as well as through the setters.
     */
    public Boolean isAdmin;
    public Boolean isSecondaryAdmin;

    public IdNamePojo() {

    }

    protected IdNamePojo(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = in.readString();
        // Byte 2 means null, 1 means true and 0 means false. A null isAdmin is written as 2 and
        // reads back as null, while 0 reads back as false.
        byte tmpIsAdmin = in.readByte();
        isAdmin = tmpIsAdmin == 2 ? null : tmpIsAdmin != 0;
        byte tmpIsSecondaryAdmin = in.readByte();
        isSecondaryAdmin = tmpIsSecondaryAdmin == 2 ? null : tmpIsSecondaryAdmin != 0;
    }

    public static final Creator<IdNamePojo> CREATOR = new Creator<IdNamePojo>() {
        @Override
        public IdNamePojo createFromParcel(Parcel in) {
            return new IdNamePojo(in);
        }

        @Override
        public IdNamePojo[] newArray(int size) {
            return new IdNamePojo[size];
        }
    };

    public Boolean getAdmin() {
        return isAdmin;
    }

    public void setAdmin(Boolean admin) {
        isAdmin = admin;
    }

    public Boolean getSecondaryAdmin() {
        return isSecondaryAdmin;
    }

    public void setSecondaryAdmin(Boolean secondaryAdmin) {
        isSecondaryAdmin = secondaryAdmin;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(type);
        // A null Boolean cannot be unboxed in the ternary below without throwing, so it gets its
        // own code 2 first.
        if (isAdmin == null) {
            dest.writeByte((byte) (2));
        } else {
            dest.writeByte((byte) (isAdmin ? 1 : 0));
        }
        if (isSecondaryAdmin == null) {
            dest.writeByte((byte) (2));
        } else {
            dest.writeByte((byte) (isSecondaryAdmin ? 1 : 0));
        }
    }
}
