/*
 * Loads chemical element records from an XML asset into a static list, on a background task that
 * reports progress through a callback. initialize starts an ElementLoadTask, whose doInBackground
 * calls load. load clears the list and runs a SAX parse with an Importer, which builds one Element
 * per element block and adds it to the shared list, or stores it as the electron when its symbol
 * is "e". After each finished block the Importer calls incrementProgress on the task stored by
 * initialize, so that task must exist before load parses any block. Configuration, parse and I/O
 * errors are printed and end the parse, keeping whatever elements were already added.
 */
package ek.chemlib.core;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.ralvafen.droidtools.util.EKStringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Handler for the Elements data.
 *
 * <p>Provides methods to import chemical elements data.</p>
 */
public final class ElementHandler {
    /**
     * Receives the loading task's phases on the UI thread: onPreExecute before the parse,
     * onProgressUpdate with the running count of finished element blocks, and onPostExecute once
     * load returns, whether or not the parse succeeded.
     */
    public interface ElementLoadCallback {
        void onPreExecute();
        void onPostExecute();
        void onProgressUpdate(int progress);
    }

    /**
     * Filled by the Importer on the background thread; callers only ever get copies of it through
     * getList.
     */
    private static ArrayList<Element> elementsList = new ArrayList<>();
    /**
     * Set only by an element block whose symbol is exactly "e"; that element is kept out of
     * elementsList, and this stays null until such a block is parsed.
     */
    private static Element electron;
    /**
     * The task most recently started by initialize; the Importer reports progress through it and
     * setCallback swaps its callback.
     */
    private static ElementLoadTask mElementLoader;

    /**
     * Return the electron fake-element.
     *
     * @return {@link Element}
     */
    public static Element electron() {
        return electron;
    }

    /**
     * Returns a copy of the elements list.
     *
     * @return Elements list
     */
    public static ArrayList<Element> getList() {
        // A new list on each call, so a later load that clears elementsList does not empty lists
        // already handed out; the Element objects themselves are shared.
        return new ArrayList<>(elementsList);

    }

    /**
     * Start loading the elements XML file in the background.
     *
     * @param c        {@link android.content.Context} Context object from the caller
     * @param callback Callback notified of the loading progress
     */
    public static void initialize(Context c, ElementLoadCallback callback) {
        // Each call replaces the stored task; the file name given to execute reaches load as
        // names[0].
        mElementLoader = new ElementLoadTask(c, callback);
        mElementLoader.execute("elements.xml");
    }

    /**
     * Hands the running load's callbacks on to another callback, such as an activity that replaced
     * the one that started it.
     */
    public static void setCallback(ElementLoadCallback callback) {
        // Takes effect for every phase not yet delivered, since each of the task's callback
        // methods reads mCallback at the moment it runs.
        mElementLoader.mCallback = callback;
    }

    /**
     * Read Elements XML file.
     *
     * @param c       {@link android.content.Context} Context object from the caller
     * @param nameXML Filename of elements definition XML
     */
    public static void load(Context c, String nameXML) {
        // Clearing first makes a reload replace the list rather than append to it.
        elementsList.clear();

        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            Importer xp = new Importer(c);
            xr.setContentHandler(xp);

            // The name is resolved against the app's assets; a missing file throws IOException,
            // which is printed below and leaves the list empty.
            InputStream in = c.getAssets().open(nameXML);
            try {
                xr.parse(new InputSource(in));
            } finally {
                // Runs even when the parse throws, so the asset stream is closed either way.
                in.close();
            }
        } catch (ParserConfigurationException e) {
            // Errors are only printed, so the task's onPostExecute fires the same way for a failed
            // load as for a complete one.
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * SAX handler that keeps a stack of open tags to check nesting, gathers the text between tags,
     * and turns each element block's child tags into setter calls on an Element.Builder.
     */
    private static class Importer implements ContentHandler {
        // xml tag names
        private static final String TAG_ROOT = "elementlist";

        // Items tags names
        private static final String TAG_ITEM = "element";
        private static final String TAG_NAME = "name";
        private static final String TAG_NUMBER = "number";
        private static final String TAG_SYMBOL = "symbol";
        private static final String TAG_WEIGHT = "weight";
        private static final String TAG_TYPE = "type";
        private static final String TAG_STATE = "state";
        private static final String TAG_MELTS = "melts";
        private static final String TAG_BOILS = "boils";
        private static final String TAG_DENSITY = "density";
        private static final String TAG_YEAR = "year";
        private static final String TAG_GROUP = "group";
        private static final String TAG_PERIOD = "period";
        private static final String TAG_ELECTRONCONFIG = "electronconfig";
        private static final String TAG_IONIZATION = "ionization";
        private static final String TAG_OXIDATIONS = "oxidations";

        /**
         * One entry of the open-tag stack; endElement reads its attributes back for the useslatin
         * and known flags.
         */
        public class SAXElement {
            public String elemName;
            public Map<String, String> elemAttrs;

            public SAXElement(String name, Map<String, String> attrs) {
                elemName = name;
                elemAttrs = attrs;
            }
        }

        private Context mContext;
        private Stack<SAXElement> mElementStack;
        /**
         * Reset at every start tag, so at an end tag it holds the text since the most recent start
         * tag, which for a leaf tag is that tag's own text.
         */
        private StringBuilder mCurrentContent;
        /**
         * Builder for the element block now open; a new one is created when an element tag opens
         * directly under the root, and it is cleared after the block is built.
         */
        private Element.Builder mCurrent;
        /**
         * True while inside a name tag; any tag closed inside it that matches no known field tag
         * is stored as a name keyed by its own tag name.
         */
        private boolean mInName = false;

        public Importer(Context context) {
            mElementStack = new Stack<>();
            mContext = context;
            mCurrentContent = new StringBuilder();
        }


        @Override
        public void setDocumentLocator(Locator locator) { }

        @Override
        public void startDocument() throws SAXException {
            // Starts the nesting checks from an empty stack.
            mElementStack.clear();
        }

        @Override
        public void endDocument() throws SAXException {
            // A tag still on the stack at the end of the document was opened but never closed.
            if (!mElementStack.isEmpty())
                throw new SAXException(MessageFormat.format("Mismatched tag: At least one tag </{0}> was opened but not closed", mElementStack.peek()));
        }

        @Override
        public void startPrefixMapping(String prefix, String uri) throws SAXException {

        }

        @Override
        public void endPrefixMapping(String prefix) throws SAXException {

        }

        @Override
        public void startElement(String uri, String localName, String qName,
                                 Attributes attrs) throws SAXException {
            // An element tag is accepted directly under the root, where it starts a new builder,
            // or directly under a name tag, where no new builder is started; anywhere else the
            // parse fails.
            if (Importer.TAG_ITEM.equals(qName)) {
                // An empty stack means this tag would be the document's root.
                if (mElementStack.isEmpty())
                    throw new SAXException(MessageFormat.format("Found <{0}> embedded in root; must be direct descendant of <{1}>", Importer.TAG_ITEM, Importer.TAG_ROOT));

                SAXElement parent = mElementStack.peek();

                if (Importer.TAG_ROOT.equals(parent.elemName)) {
                    mCurrent = new Element.Builder();
                } else if (!Importer.TAG_NAME.equals(parent.elemName))
                    throw new SAXException(MessageFormat.format("Found <{0}> embedded in <{2}>; must be direct descendant of <{1}>", Importer.TAG_ITEM, Importer.TAG_ROOT, parent));
            } else if (Importer.TAG_NAME.equals(qName)) {
                mInName = true;
            }

            // Attributes are copied into a map because a SAX Attributes object is only valid
            // during this call, while endElement needs them later.
            Map<String, String> attrMap = new HashMap<String, String>();
            for (int i = 0; i < attrs.getLength(); i++) {
                attrMap.put(attrs.getQName(i), attrs.getValue(i));
            }

            mElementStack.push(new SAXElement(qName, attrMap));
            mCurrentContent.setLength(0);
        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            String characters;

            if (mElementStack.isEmpty())
                throw new SAXException(MessageFormat.format("Mismatched tag: Found </{0}> but no open tag matches", qName));

            // Trimmed so indentation and line breaks around a value do not reach the number
            // parsers; e.g. "\n  26\n" becomes "26".
            characters = mCurrentContent.toString().trim();
            SAXElement expected = mElementStack.peek();

            // A closing tag must match the innermost open tag exactly before the stack is popped.
            if (!qName.equals(expected.elemName))
                throw new SAXException(MessageFormat.format("Mismatched tag: Found </{0}> but expected </{1}>", qName, expected.elemName));

            mElementStack.pop();

            if (Importer.TAG_ITEM.equals(expected.elemName)) {
                if (mCurrent == null)
                    throw new SAXException("Unable to create valid element");

                // The block's fields were set by the child tags handled in the else branch below
                // as each of them closed.
                Element element = mCurrent.build();

                // The electron is kept apart from the list; any other element must report a
                // non-negative index, or the whole parse fails.
                if ("e".equals(element.getSymbol())) {
                    electron = element;
                } else if (element.getIndex() < 0) {
                    throw new SAXException(MessageFormat.format("Ended <{0}> block ({1};{2}) without creating valid element", expected.elemName, element.getSymbol(), element.getIndex()));
                } else {
                    elementsList.add(element);
                }

                // Counts every finished block, the electron included, so the reported progress is
                // the number of blocks parsed so far.
                mElementLoader.incrementProgress();
                // Reset so the next block starts from a fresh builder.
                mCurrent = null;
            } else {
                // Any failure below, such as Integer.valueOf on "12.5" or "abc", is logged and
                // rethrown as a SAXException naming the text and the tag, which stops the whole
                // load.
                try {
                    if (Importer.TAG_NAME.equals(expected.elemName)) {
                        mInName = false;
                    } else if (Importer.TAG_NUMBER.equals(expected.elemName)) {
                        int value = Integer.valueOf(characters);
                        mCurrent.setAtomicIndex(value);
                    } else if (Importer.TAG_SYMBOL.equals(expected.elemName)) {
                        mCurrent.setShort(characters);
                        // Only the exact value "true" sets the flag; a missing attribute or "TRUE"
                        // gives false.
                        String usesLatinValue = expected.elemAttrs.get("useslatin");
                        mCurrent.setShortIsLatin("true".equals(usesLatinValue));
                    } else if (Importer.TAG_WEIGHT.equals(expected.elemName)) {
                        // BigDecimal keeps the decimal text exactly, e.g. "55.845" stays 55.845
                        // without binary rounding.
                        mCurrent.setWeight(new BigDecimal(characters));
                        String isKnownValue = expected.elemAttrs.get("known");
                        mCurrent.setWeightKnown("true".equals(isKnownValue));
                    } else if (Importer.TAG_TYPE.equals(expected.elemName)) {
                        try {
                            // Resolves the text to a public static int field of Element, so
                            // "noble" reads TYPE_NOBLE. An unknown name falls back to TYPE_UNKNOWN.
                            Field f = Element.class.getField("TYPE_" + characters.toUpperCase(Locale.ENGLISH));
                            mCurrent.setType(f.getInt(null));
                        } catch (Exception e) {
                            mCurrent.setType(Element.TYPE_UNKNOWN);
                        }
                    } else if (Importer.TAG_STATE.equals(expected.elemName)) {
                        // Only these three exact lowercase words are recognised. Anything else is
                        // stored as STATE_UNKNOWN.
                        if ("solid".equals(characters))
                            mCurrent.setState(Element.STATE_SOLID);
                        else if ("liquid".equals(characters))
                            mCurrent.setState(Element.STATE_LIQUID);
                        else if ("gas".equals(characters))
                            mCurrent.setState(Element.STATE_GAS);
                        else
                            mCurrent.setState(Element.STATE_UNKNOWN);
                    } else if (Importer.TAG_MELTS.equals(expected.elemName)) {
                        // Melting and boiling points must be whole numbers; "1811.5" fails and
                        // stops the load.
                        int value = Integer.valueOf(characters);
                        mCurrent.setMeltPoint(value);
                    } else if (Importer.TAG_BOILS.equals(expected.elemName)) {
                        int value = Integer.valueOf(characters);
                        mCurrent.setBoilPoint(value);
                    } else if (Importer.TAG_DENSITY.equals(expected.elemName)) {
                        // Double.valueOf accepts forms such as "7.874" or "1e-3".
                        double value = Double.valueOf(characters);
                        mCurrent.setDensity(value);
                    } else if (Importer.TAG_YEAR.equals(expected.elemName)) {
                        int value = Integer.valueOf(characters);
                        // Zero or negative years are all stored as YEAR_ANCIENT.
                        if (value <= 0)
                            mCurrent.setDiscoveryYear(Element.YEAR_ANCIENT);
                        else
                            mCurrent.setDiscoveryYear(value);
                    } else if (Importer.TAG_GROUP.equals(expected.elemName)) {
                        int value = Integer.valueOf(characters);
                        mCurrent.setGroup(value);
                    } else if (Importer.TAG_PERIOD.equals(expected.elemName)) {
                        int value = Integer.valueOf(characters);
                        mCurrent.setPeriod(value);
                    } else if (Importer.TAG_ELECTRONCONFIG.equals(expected.elemName)) {
                        // Stored as the raw trimmed text, with no further parsing.
                        mCurrent.setElectrons(characters);
                    } else if (Importer.TAG_IONIZATION.equals(expected.elemName)) {
                        double value = Double.valueOf(characters);
                        mCurrent.setIonization(value);
                    } else if (Importer.TAG_OXIDATIONS.equals(expected.elemName)) {
                        // Each comma-separated piece is trimmed with EKStringUtils.trim over
                        // whitespace and quote characters, and pieces left empty are dropped; e.g.
                        // "+2,,+3" yields the two values "+2" and "+3".
                        String[] numbers = characters.split(",");
                        List<String> parsedNumbers = new ArrayList<>(numbers.length);

                        for (String number : numbers) {
                            String newValue = EKStringUtils.trim(number, " \t\n\r\"'");

                            if (!TextUtils.isEmpty(newValue))
                                parsedNumbers.add(newValue);
                        }

                        // The array is sized to the pieces kept, not to the pieces split.
                        numbers = new String[parsedNumbers.size()];
                        parsedNumbers.toArray(numbers);
                        mCurrent.setOxidationNumbers(numbers);
                    } else if (mInName) {
                        // E.g. an en tag holding "Iron" inside a name tag gives the pair en and
                        // Iron; unknown tags outside a name tag are ignored.
                        mCurrent.setName(expected.elemName, characters);
                    }
                } catch (Exception e) {
                    Log.w("ChemPal", e);
                    throw new SAXException(MessageFormat.format("Invalid format: Contents '{0}' do not parse for tag <{1}>", characters, expected.elemName));
                }
            }
        }

        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {
            // One tag's text can arrive over several calls, so it is appended, and only the slice
            // from start to start + length belongs to this call.
            String characters = new String(ch).substring(start, start + length);
            mCurrentContent.append(characters);
        }

        @Override
        public void ignorableWhitespace(char[] ch, int start, int length)
                throws SAXException {

        }

        @Override
        public void processingInstruction(String target, String data)
                throws SAXException {

        }

        @Override
        public void skippedEntity(String name) throws SAXException {

        }
    }

    /**
     * Runs load off the UI thread and forwards AsyncTask's UI-thread phases to the current
     * callback, skipping each one while the callback is null.
     */
    private static class ElementLoadTask extends AsyncTask<String, Integer, Void> {
        private Context mContext;
        private ElementLoadCallback mCallback;
        /**
         * Count of finished element blocks, incremented from the parsing thread.
         */
        private int mNumberLoaded = 0;

        public ElementLoadTask(Context c, ElementLoadCallback callback) {
            mContext = c;
            mCallback = callback;
        }

        protected Void doInBackground(String ... names) {
            // Only the first name passed to execute is used.
            ElementHandler.load(mContext, names[0]);
            return null;
        }

        protected void incrementProgress() {
            // Pre-increment makes the first report 1; publishProgress queues each count for
            // onProgressUpdate on the UI thread.
            publishProgress(++mNumberLoaded);
        }

        protected void onPostExecute(Void result) {
            if (mCallback != null)
                mCallback.onPostExecute();
        }

        protected void onPreExecute() {
            if (mCallback != null)
                mCallback.onPreExecute();
        }

        protected void onProgressUpdate(Integer... progress) {
            if (mCallback != null)
                mCallback.onProgressUpdate(progress[0]);
        }
    }
}
