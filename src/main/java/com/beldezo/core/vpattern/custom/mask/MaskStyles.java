package com.beldezo.core.vpattern.custom.mask;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Path;
import android.support.v4.graphics.PathParser;

import com.lockscreen.recorder.photo.pattern.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Mask shapes for the photo cells. Each is an xml file whose mask element gives the path data and
 * the width and height of the box it is drawn in.
 */
public class MaskStyles {
    public static final int[] styles = {
            R.xml.mask_circle, R.xml.mask_square, R.xml.mask_diamond, R.xml.mask_heart
    };
    /**
     * Index of the circle in styles.
     */
    public static final int DEFAULT_TYPE = 0;

    public static MaskStyle loadStyle(Resources resources, int xmlId)
            throws XmlPullParserException, IOException {
        XmlResourceParser parser = resources.getXml(xmlId);
        try {
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG
                        && "mask".equals(parser.getName())) {
                    MaskStyle style = new MaskStyle();
                    style.path = PathParser.createPathFromPathData(
                            parser.getAttributeValue(null, "path"));
                    style.width = Float.parseFloat(parser.getAttributeValue(null, "width"));
                    style.height = Float.parseFloat(parser.getAttributeValue(null, "height"));
                    return style;
                }
            }
        } finally {
            parser.close();
        }
        throw new XmlPullParserException("no mask element");
    }

    public static class MaskStyle {
        public Path path;
        public float width;
        public float height;
    }
}
