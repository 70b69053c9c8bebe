/*
 * Carries a face cut result between screens as a Parcelable: source image path and size, the saved
 * PNG and JPG paths, mask and preview paths, the crop rectangle, three points and a face count.
 * writeToParcel and readFromParcel move the same fields in the same order, and CREATOR rebuilds an
 * instance through the Parcel constructor.
 */
package com.km.movieposters.facecut.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FaceBean implements Parcelable {


    /**
     * Crop rectangle sides are floats as RectF gives them, while the three points and the image
     * size are whole pixels.
     */
    private float right;
    private float top;
    private int point0Y;
    private int height;
    private String pngPath;
    private float left;
    private int point1X;
    private int point1Y;
    private int width;
    private int point2Y;
    private float bottom;
    private String jpgPath;
    private String previewPath;
    private String maskPath;
    private int point2X;
    private int faceCount;
    private int point0X;
    private String imageUrl;

    public FaceBean() {}

    public FaceBean(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Parcel values have no names, so this order must match writeToParcel field for field, because
     * a mismatch shifts every later value. Null strings survive, since readString returns what
     * writeString wrote, null included.
     */
    private void readFromParcel(Parcel in) {
        imageUrl = in.readString();
        width = in.readInt();
        height = in.readInt();

        pngPath = in.readString();
        jpgPath = in.readString();
        maskPath = in.readString();
        previewPath = in.readString();

        left = in.readFloat();
        top = in.readFloat();
        right = in.readFloat();
        bottom = in.readFloat();

        point0X = in.readInt();
        point0Y = in.readInt();
        point1X = in.readInt();
        point1Y = in.readInt();
        point2X = in.readInt();
        point2Y = in.readInt();
        faceCount = in.readInt();
    }


    /**
     * Android looks up this static CREATOR field to unparcel the bean, for example from an Intent
     * extra.
     */
    public static final Creator<FaceBean> CREATOR = new Creator<FaceBean>() {
        @Override
        public FaceBean createFromParcel(Parcel in) {
            return new FaceBean(in);
        }

        @Override
        public FaceBean[] newArray(int size) {
            return new FaceBean[size];
        }
    };

    public int getFaceCount() {
        return faceCount;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public void setFaceCount(int faceCount) {
        this.faceCount = faceCount;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPngPath() {
        return pngPath;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public void setPoint0X(int point0X) {
        this.point0X = point0X;
    }

    public void setPngPath(String pngPath) {
        this.pngPath = pngPath;
    }

    public String getJpgPath() {
        return jpgPath;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public void setPoint0Y(int point0Y) {
        this.point0Y = point0Y;
    }

    public void setJpgPath(String jpgPath) {
        this.jpgPath = jpgPath;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    public void setPoint1X(int point1X) {
        this.point1X = point1X;
    }

    /**
     * Zero because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setPoint1Y(int point1Y) {
        this.point1Y = point1Y;
    }

    public void setPoint2X(int point2X) {
        this.point2X = point2X;
    }

    public void setPoint2Y(int point2Y) {
        this.point2Y = point2Y;
    }

    /**
     * Changing this order or adding a field needs the same change in readFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeInt(width);
        dest.writeInt(height);

        dest.writeString(pngPath);
        dest.writeString(jpgPath);
        dest.writeString(maskPath);
        dest.writeString(previewPath);

        dest.writeFloat(left);
        dest.writeFloat(top);
        dest.writeFloat(right);
        dest.writeFloat(bottom);

        dest.writeInt(point0X);
        dest.writeInt(point0Y);
        dest.writeInt(point1X);
        dest.writeInt(point1Y);
        dest.writeInt(point2X);
        dest.writeInt(point2Y);
        dest.writeInt(faceCount);
    }
}
