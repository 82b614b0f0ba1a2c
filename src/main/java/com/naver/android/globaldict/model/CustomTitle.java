/*
 * Holds a page's title bar settings and carries them between screens as a Parcelable.
 * writeToParcel and CREATOR write and read the three strings in the same order: title, left type,
 * then right type. A change to one side must be made to the other.
 */
package com.naver.android.globaldict.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Title bar of a custom-title page: the title text, the left button type ("0" menu, "1" back) and
 * the right button type ("0" none, "1" more, "2" share). Sent between screens as an extra.
 */
public class CustomTitle implements Parcelable {
    /**
     * A new CustomTitle has no title text, a back button on the left and no button on the right.
     */
    public String title = "";
    public String leftButtonType = "1";
    public String rightButtonType = "0";

    public static final Creator<CustomTitle> CREATOR = new Creator<CustomTitle>() {
        @Override
        public CustomTitle createFromParcel(Parcel in) {
            // Fields are read in the order writeToParcel wrote them; swapping two reads would
            // silently exchange their values.
            CustomTitle customTitle = new CustomTitle();
            customTitle.title = in.readString();
            customTitle.leftButtonType = in.readString();
            customTitle.rightButtonType = in.readString();
            return customTitle;
        }

        @Override
        public CustomTitle[] newArray(int size) {
            return new CustomTitle[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLeftButtonType() {
        return leftButtonType;
    }

    public void setLeftButtonType(String leftButtonType) {
        this.leftButtonType = leftButtonType;
    }

    public String getRightButtonType() {
        return rightButtonType;
    }

    public void setRightButtonType(String rightButtonType) {
        this.rightButtonType = rightButtonType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(leftButtonType);
        dest.writeString(rightButtonType);
    }
}
