/*
 * Wraps an XmlPullParser and passes every call through unchanged, while watching the events
 * returned by next, nextTag and nextToken. When one of these lands on a <gradient> start tag
 * exactly one level below the element the parser was on at construction, readGradient reads the
 * colour and centre attributes into a GradientColors stored in gradient. Callers read that field
 * after parsing. It stays null if no such tag was seen, and a later matching tag replaces an
 * earlier one.
 */
package gradient;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Delegating parser that reads the &lt;gradient&gt; element's attributes within GradientDrawable.
 */
public final class GradientXmlParser implements XmlPullParser {
    public final Resources resources;

    public final XmlPullParser parser;

    /**
     * Attribute values are read through this set, not through the wrapped parser, so the captured
     * colours are whatever the set reports when the gradient tag is reached.
     */
    public final AttributeSet attributes;
    /**
     * One level below the element current at construction: if the wrapper is built on a <shape> at
     * depth 1, only a <gradient> at depth 2 is read, and one nested deeper is ignored.
     */
    public final int gradientDepth;
    public GradientColors gradient;

    /**
     * Called after each advancing method with the event that method returned; it ignores
     * everything except a matching start tag.
     */
    public void readGradient(int next) {
        if (next != XmlPullParser.START_TAG
                || parser.getDepth() != gradientDepth
                || !"gradient".equals(parser.getName())) {
            return;
        }

        final AttributeSet attrs = attributes;
        final Resources r = resources;

        // The TypedArray is recycled in finally even if GradientColors throws, which returns it to
        // the resources' pool.
        final TypedArray a = r.obtainAttributes(attrs, GradientColors.GRADIENT_ATTRS);
        try {
            gradient = new GradientColors(a);
        } finally {
            a.recycle();
        }
    }

    public GradientXmlParser(Resources resources,
            XmlPullParser parser,
            AttributeSet attributes) {
        this.resources = resources;
        this.parser = parser;
        this.attributes = attributes;
        // Depth is taken at construction, so the wrapper must be built while the parser is
        // positioned on the parent element.
        this.gradientDepth = parser.getDepth() + 1;
    }

    @Override
    public void defineEntityReplacementText(String entityName, String replacementText) throws XmlPullParserException {
        parser.defineEntityReplacementText(entityName, replacementText);
    }

    @Override
    public int getAttributeCount() {
        return parser.getAttributeCount();
    }

    @Override
    public String getAttributeName(int index) {
        return parser.getAttributeName(index);
    }

    @Override
    public String getAttributeNamespace(int index) {
        return parser.getAttributeNamespace(index);
    }

    @Override
    public String getAttributePrefix(int index) {
        return parser.getAttributePrefix(index);
    }

    @Override
    public String getAttributeType(int index) {
        return parser.getAttributeType(index);
    }

    @Override
    public String getAttributeValue(int index) {
        return parser.getAttributeValue(index);
    }

    @Override
    public int getColumnNumber() {
        return parser.getColumnNumber();
    }

    @Override
    public int getDepth() {
        return parser.getDepth();
    }

    @Override
    public int getEventType() throws XmlPullParserException {
        return parser.getEventType();
    }

    @Override
    public boolean getFeature(String name) {
        return parser.getFeature(name);
    }

    @Override
    public String getInputEncoding() {
        return parser.getInputEncoding();
    }

    @Override
    public int getLineNumber() {
        return parser.getLineNumber();
    }

    @Override
    public String getName() {
        return parser.getName();
    }

    @Override
    public String getNamespace(String prefix) {
        return parser.getNamespace(prefix);
    }

    @Override
    public int getNamespaceCount(int depth) throws XmlPullParserException {
        return parser.getNamespaceCount(depth);
    }

    @Override
    public String getNamespacePrefix(int pos) throws XmlPullParserException {
        return parser.getNamespacePrefix(pos);
    }

    @Override
    public String getNamespaceUri(int pos) throws XmlPullParserException {
        return parser.getNamespaceUri(pos);
    }

    @Override
    public String getPositionDescription() {
        return parser.getPositionDescription();
    }

    @Override
    public String getPrefix() {
        return parser.getPrefix();
    }

    @Override
    public Object getProperty(String name) {
        return parser.getProperty(name);
    }

    @Override
    public String getText() {
        return parser.getText();
    }

    @Override
    public char[] getTextCharacters(int[] holderForStartAndLength) {
        return parser.getTextCharacters(holderForStartAndLength);
    }

    @Override
    public boolean isAttributeDefault(int index) {
        return parser.isAttributeDefault(index);
    }

    @Override
    public boolean isEmptyElementTag() throws XmlPullParserException {
        return parser.isEmptyElementTag();
    }

    @Override
    public boolean isWhitespace() throws XmlPullParserException {
        return parser.isWhitespace();
    }

    @Override
    public int next() throws IOException, XmlPullParserException {
        // The event is checked after advancing, so the parser is positioned on the tag when its
        // attributes are read.
        final int result = parser.next();
        readGradient(result);
        return result;
    }

    @Override
    public int nextTag() throws IOException, XmlPullParserException {
        final int result = parser.nextTag();
        readGradient(result);
        return result;
    }

    @Override
    public String nextText() throws IOException, XmlPullParserException {
        // nextText only reads text content, so it skips the gradient check.
        return parser.nextText();
    }

    @Override
    public int nextToken() throws IOException, XmlPullParserException {
        final int result = parser.nextToken();
        readGradient(result);
        return result;
    }

    @Override
    public void require(int type, String namespace, String name) throws IOException, XmlPullParserException {
        parser.require(type, namespace, name);
    }

    @Override
    public void setFeature(String name, boolean state) throws XmlPullParserException {
        parser.setFeature(name, state);
    }

    @Override
    public void setInput(Reader in) throws XmlPullParserException {
        parser.setInput(in);
    }

    @Override
    public void setProperty(String name, Object value) throws XmlPullParserException {
        parser.setProperty(name, value);
    }

    @Override
    public void setInput(InputStream inputStream, String inputEncoding) throws XmlPullParserException {
        parser.setInput(inputStream, inputEncoding);
    }

    @Override
    public String getAttributeValue(String namespace, String name) {
        return parser.getAttributeValue(namespace, name);
    }

    @Override
    public String getNamespace() {
        return parser.getNamespace();
    }
}
