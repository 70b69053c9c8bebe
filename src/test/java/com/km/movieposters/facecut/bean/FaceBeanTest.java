/*
 * Checks that a face record survives a trip through an Android Parcel under Robolectric. Every
 * field is set, the record is written, it is read back through its creator, and the copy's bytes
 * are compared with the original's.
 */
package com.km.movieposters.facecut.bean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaceBeanTest {

    /**
     * Writes the bean into a fresh parcel and returns the raw bytes, so two beans can be compared
     * byte for byte without relying on equals.
     */
    private static byte[] marshall(FaceBean bean) {
        Parcel parcel = Parcel.obtain();
        bean.writeToParcel(parcel, 0);
        return parcel.marshall();
    }

    @Test
    public void everyFieldCrossesAParcel() {
        FaceBean bean = new FaceBean();
        bean.setImageUrl("/photo.jpg");
        bean.setWidth(320);
        bean.setHeight(426);
        bean.setPngPath("/face.png");
        bean.setJpgPath("/face.jpg");
        bean.setLeft(1.5f);
        bean.setTop(2.5f);
        bean.setRight(3.5f);
        bean.setBottom(4.5f);
        bean.setPoint0X(5);
        bean.setPoint0Y(6);
        bean.setPoint1X(7);
        bean.setPoint1Y(8);
        bean.setPoint2X(9);
        bean.setPoint2Y(10);
        bean.setFaceCount(1);

        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(marshall(bean), 0, marshall(bean).length);
        // Unmarshalling leaves the read position at the end, so it is rewound before the creator
        // reads from the start.
        parcel.setDataPosition(0);
        FaceBean copy = FaceBean.CREATOR.createFromParcel(parcel);
        assertEquals("/face.png", copy.getPngPath());
        assertEquals("/face.jpg", copy.getJpgPath());
        assertEquals(1, copy.getFaceCount());
        // Equal bytes mean that every written field came back with the same value, not just the
        // three checked above.
        assertArrayEquals(marshall(bean), marshall(copy));
    }
}
