/*
 * Keeps several unrelated objects behind one class: the constructor sets kind and target, and each
 * method casts target to the type its role needs. One role wraps a platform ContentInfo. Others
 * hold a cached thread pool, a main-looper Handler, a node provider adapter, a LinkedHashSet or a
 * HashMap of work Data values. Another role builds a list multimap keyed by object. The pin
 * methods cast target to PrivaViaRepository and keep up to 20 list references, plus display names,
 * in its SharedPreferences under keys prefixed by session.describe(). updatePin filters the
 * references under a shared lock, loadPinNames and loadPins read them back, and savePins writes
 * only on change, bumps a revision and notifies the repository.
 */
package app.color;

import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContentInfo;

import app.onboarding.callbacks.LatencyCache;

import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import accessibility.NodeProviderAdapter;

import com.google.protobuf.ThrowHelper;

import crypto.Callback;
import com.google.crypto.tink.subtle.EngineWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

import view.ContentInfoSource;

import base.Strategy;

import collect.EmptyListMultimap;
import collect.EntryChecks;
import collect.GroupThemeInfo;
import collect.ListMultimap;
import collect.MapBuilder;
import com.google.common.collect.ImmutableList;

import app.privavia.sync.PrivaViaRepository;

import app.error.ExceptionThrowers;

import app.thread.NamedThreadFactory;

import integration.IntegrationStore;

import useSystemLocale.NodeInfoProvider;

import androidx.work.Data;

public class PinnedListStore implements Callback, ContentInfoSource, Strategy, NodeInfoProvider {
    // Selects which of the roles below this instance plays.
    public final int kind;
    /**
     * Its runtime type depends on the constructor used, so calling a method meant for another role
     * fails with ClassCastException.
     */
    public Object target;

    @Override
    public void setFlags(int i) {}

    @Override
    public ContentInfo getContentInfo() {
        // Only meaningful for the ContentInfo role (kind 7); the getters below read straight
        // through to the same wrapped object.
        return (ContentInfo) this.target;
    }

    @Override
    public ClipData getClip2() {
        return ((ContentInfo) this.target).getClip();
    }

    @Override
    public void setSource(int i) {
    }

    /**
     * Freezes each key's builder into an ImmutableList and counts all values across keys, so
     * a→[1,2], b→[3] gives a multimap with size 3; a target that is still null or has no keys
     * yields the shared empty instance.
     */
    public ListMultimap toImmutableMap() {
        GroupThemeInfo map = (GroupThemeInfo) this.target;
        if (map == null) {
            return EmptyListMultimap.INSTANCE;
        }
        Set entries = map.entrySet();
        if (entries.isEmpty()) {
            return EmptyListMultimap.INSTANCE;
        }
        // Presized by key count, not by value count.
        MapBuilder immutableMapBuilderWithSize = new MapBuilder(map.size());
        int n = 0;
        Iterator iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Object key = entry.getKey();
            ImmutableList asSerializableForm = ((ImmutableList.Builder) entry.getValue()).build();
            immutableMapBuilderWithSize.put(key, asSerializableForm);
            n += asSerializableForm.size();
        }
        return new ListMultimap(immutableMapBuilderWithSize.build(true), n);
    }

    @Override
    public int getFlags() {
        return ((ContentInfo) this.target).getFlags();
    }

    @Override
    public int getSource() {
        return ((ContentInfo) this.target).getSource();
    }

    public AccessibilityNodeInfoCompat findEntry(int style) {
        return null;
    }

    public AccessibilityNodeInfoCompat findSlot(int id) {
        return null;
    }

    /**
     * Looks up the JSON object stored at "<describe>:pin_names" and keeps only names whose key is
     * a pin that loadPins currently accepts, in pin order, trimmed, with blank names dropped. Any
     * parse or lookup exception is swallowed and returns what was collected so far, often an empty
     * map.
     */
    public LinkedHashMap loadPinNames(LatencyCache session) {
        LinkedHashMap out = new LinkedHashMap();
        try {
            JSONObject json = new JSONObject(((PrivaViaRepository)target).prefs.getString(session.describe().concat(":pin_names"), "{}"));
            // Driving the loop from loadPins rather than from the JSON keys drops names of pins
            // that are stored as names but are no longer valid pins.
            for (String pin : (List<String>) loadPins(session)) {
                String name = json.optString(pin, "").trim();
                if (!name.isEmpty()) {
                    out.put(pin, name);
                }
            }
        } catch (Exception ignored) {
        }
        return out;
    }

    public Intent[] copyIntents() {
        // The target must be an Intent array; each element goes through the Intent copy
        // constructor, so callers get new Intent objects rather than the stored ones.
        Intent[] original = (Intent[]) this.target;
        Intent[] copies = new Intent[original.length];
        for (int i = 0; i < original.length; i++) {
            copies[i] = new Intent(original[i]);
        }
        return copies;
    }

    // Reads at most 20 distinct, well-formed list references.
    public List loadPins(LatencyCache session) {
        // String.matches tests the whole string: "/lists/a_b/items" and "/external/lists/x/items"
        // pass, while "/lists/a b/items" (space) or "/lists//x" fail.
        ArrayList out = new ArrayList();
        try {
            JSONArray arr = new JSONArray(((PrivaViaRepository)target).prefs.getString(session.describe().concat(":pins"), "[]"));
            // The limit counts accepted references, not array slots, so rejected or duplicate
            // entries do not use up the 20.
            for (int i = 0; i < arr.length() && out.size() < 20; i++) {
                String ref = arr.optString(i, "");
                if (ref != null && ref.matches("/(?:external/)?lists/[A-Za-z0-9_/-]+/items") && !out.contains(ref)) out.add(ref);
            }
        } catch (Exception ignored) {
        }
        // After a malformed stored value the list is whatever was read before the exception,
        // usually empty.
        return Collections.unmodifiableList(out);
    }

    public boolean performAction(int i0, int i1, Bundle bundle) {
        return false;
    }

    public Data copyMap() {
        // Target must be a HashMap, which is the default role built by the int constructor.
        Data from = new Data((HashMap) this.target);
        Data.toByteArrayInternal(from);
        return from;
    }

    /**
     * Acts as a multimap builder: the key map is created lazily on first use, and each new key
     * gets a builder sized for 4 values. Values are appended in call order, and repeated values
     * for a key are kept.
     */
    public void addValue(Object key, Object value) {
        // Runs before anything is created, so a rejected entry leaves target untouched.
        EntryChecks.checkEntryNotNull(key, value);
        GroupThemeInfo map = (GroupThemeInfo) this.target;
        if (map == null) {
            map = GroupThemeInfo.create();
            target = map;
        }
        ImmutableList.Builder cts = (ImmutableList.Builder) map.get(key);
        if (cts == null) {
            cts = ImmutableList.builderWithExpectedSize(4);
            map = (GroupThemeInfo) this.target;
            if (map == null) {
                map = GroupThemeInfo.create();
                target = map;
            }
            map.put(key, cts);
        }
        cts.add(value);
    }

    /**
     * Copies every entry into the HashMap target, allowing only boxed scalars, String and their
     * object arrays. Primitive arrays are converted to boxed arrays, so int[]{1,2} is stored as
     * Integer[]{1,2}.
     */
    public void putAllValues(HashMap hashMap) {
        Iterator iter = hashMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            Object value = entry.getValue();

            // Null values are stored as null entries.
            if (value == null) {
                ((HashMap) target).put(key, (Object) null);
                continue;
            }

            // Check that nested object is a valid type; primitive arrays are boxed.
            Class<?> klass = value.getClass();
            if (!(klass == Boolean.class || klass == Byte.class ||
                    klass == Integer.class || klass == Long.class ||
                    klass == Float.class || klass == Double.class ||
                    klass == String.class || klass == Boolean[].class ||
                    klass == Byte[].class || klass == Integer[].class ||
                    klass == Long[].class || klass == Float[].class ||
                    klass == Double[].class || klass == String[].class)) {
                // Each branch boxes element by element into a new array of the same length; an
                // empty primitive array becomes an empty boxed array.
                if (klass == boolean[].class) {
                    boolean[] v = (boolean[]) value;
                    Boolean[] boxed = new Boolean[v.length];
                    for (int i = 0; i < v.length; i++) {
                        boxed[i] = v[i];
                    }
                    value = boxed;
                } else if (klass == byte[].class) {
                    byte[] v = (byte[]) value;
                    Byte[] boxed = new Byte[v.length];
                    for (int i = 0; i < v.length; i++) {
                        boxed[i] = v[i];
                    }
                    value = boxed;
                } else if (klass == int[].class) {
                    int[] v = (int[]) value;
                    Integer[] boxed = new Integer[v.length];
                    for (int i = 0; i < v.length; i++) {
                        boxed[i] = v[i];
                    }
                    value = boxed;
                } else if (klass == long[].class) {
                    long[] v = (long[]) value;
                    Long[] boxed = new Long[v.length];
                    for (int i = 0; i < v.length; i++) {
                        boxed[i] = v[i];
                    }
                    value = boxed;
                } else if (klass == float[].class) {
                    float[] v = (float[]) value;
                    Float[] boxed = new Float[v.length];
                    for (int i = 0; i < v.length; i++) {
                        boxed[i] = v[i];
                    }
                    value = boxed;
                } else if (klass == double[].class) {
                    double[] v = (double[]) value;
                    Double[] boxed = new Double[v.length];
                    for (int i = 0; i < v.length; i++) {
                        boxed[i] = v[i];
                    }
                    value = boxed;
                } else {
                    // The return ends the loop, so entries the iterator had not reached yet are
                    // not copied. Because HashMap order is unspecified, which ones were already
                    // stored is not predictable.
                    ExceptionThrowers.throwIllegalArgument("Key ", key, " has invalid type ", klass);
                    return;
                }
            }

            ((HashMap) target).put(key, value);
        }
        return;
    }

    /**
     * Like putLong2 and putString2, this writes straight into the HashMap target; putLong2 takes
     * the value before the key.
     */
    public void putBoolean(String key, boolean value) {
        ((HashMap)this.target).put(key, Boolean.valueOf(value));
    }

    /**
     * Serializes pins as a JSON array and names as a JSON object, then compares both with the
     * stored text. If both match, it returns without writing or notifying. Otherwise it writes
     * both keys and the incremented revision in one editor commit via apply, and calls
     * notifyChanged with session.maxSize.
     */
    public void savePins(LatencyCache session, List pins, LinkedHashMap names) {
        String json = new JSONArray(pins).toString();
        String pinNames = new JSONObject(names).toString();
        PrivaViaRepository repo = (PrivaViaRepository) this.target;
        SharedPreferences p = repo.prefs;
        if (json.equals(p.getString(session.describe().concat(":pins"), "[]")) && pinNames.equals(p.getString(session.describe().concat(":pin_names"), "{}"))) return;
        // A missing revision reads as 0, so the first real save stores revision 1.
        long revision = p.getLong(session.describe().concat(":list_revision"), 0L) + 1;
        p.edit().putString(session.describe().concat(":pins"), json).putString(session.describe().concat(":pin_names"), pinNames).putLong(session.describe().concat(":list_revision"), revision).apply();
        repo.notifyChanged(session.maxSize);
    }

    // Tries the preferred security providers in order, then falls back to the default one.
    @Override
    public Object createProviderInstance(String algorithm) throws GeneralSecurityException {
        EngineWrapper ns = (EngineWrapper) this.target;
        String[] providerNames = {"GmsCore_OpenSSL", "AndroidOpenSSL"};
        ArrayList providers = new ArrayList();
        int index = 0;
        // Providers not installed on the device are skipped, so the list may hold zero, one or two
        // entries, in the order given.
        for (int i = 0; i < 2; i++) {
            Provider provider = Security.getProvider(providerNames[i]);
            if (provider != null) {
                providers.add(provider);
            }
        }
        int size = providers.size();
        Exception firstError = null;
        // An exception from one provider moves on to the next; once the list is exhausted, the
        // last call requests the algorithm with no specific provider and lets its exception
        // propagate.
        while (index < size) {
            Provider provider = (Provider) providers.get(index);
            index++;
            try {
                return ns.getInstance(algorithm, provider);
            } catch (Exception e) {
                if (firstError == null) {
                    firstError = e;
                }
            }
        }
        return ns.getInstance(algorithm, null);
    }

    public void putLong2(long value, String key) {
        ((HashMap)this.target).put(key, value);
    }

    public void putString2(String key, String value) {
        ((HashMap)this.target).put(key, value);
    }

    /**
     * Role kind 7; calling getClass() on a null argument throws NullPointerException here, so a
     * null ContentInfo fails at construction.
     */
    public PinnedListStore(ContentInfo contentInfoCompat) {
        this.kind = 7;
        Object info = contentInfoCompat;
        info.getClass();
        this.target = (ContentInfo) info;
    }

    public PinnedListStore(NamedThreadFactory f) {
        this.kind = 11;
        // Role kind 11 is an unbounded cached pool: no core threads, idle threads end after 60
        // seconds, and the SynchronousQueue hands each task to a free thread or starts a new one.
        this.target = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue(), f);
    }

    @Override
    public String toString() {
        // Only the ContentInfo role gets a custom form; other roles use Object.toString.
        if (this.kind != 7) {
            return super.toString();
        }
        return "ContentInfoCompat{" + ((ContentInfo) this.target) + "}";
    }

    /**
     * Replaces the pin list for a session. Inside IntegrationStore.LOCK it checks the session,
     * filters the pins the same way as loadPins (pattern, no duplicates, at most 20), and prunes
     * stored names to the surviving pins. It sets a trimmed name for file only when file survived
     * filtering and the name is not blank. A null list clears all pins and names.
     */
    public void updatePin(LatencyCache session, String file, String name, List pins) {
        synchronized (IntegrationStore.LOCK) {
            ((PrivaViaRepository) this.target).checkSession(session);
            ArrayList out = new ArrayList();
            if (pins != null) for (String ref : (List<String>) pins) {
                // Checked before adding, so the result holds at most 20 entries.
                if (out.size() == 20) break;
                if (ref != null && ref.matches("/(?:external/)?lists/[A-Za-z0-9_/-]+/items") && !out.contains(ref)) out.add(ref);
            }
            LinkedHashMap names = loadPinNames(session);
            names.keySet().retainAll(out);
            // A blank or null name leaves any existing name for file as it was, and a name for a
            // file that was filtered out is discarded.
            if (out.contains(file) && name != null && !name.trim().isEmpty()) {
                names.put(file, name.trim());
            }
            savePins(session, out, names);
        }
    }

    /**
     * Picks the target from kind: 5 is a main-looper Handler that posts asynchronous messages, 9
     * is an adapter bound to this instance, 12 is a LinkedHashSet, and any other value is a
     * HashMap.
     */
    public PinnedListStore(int color) {
        this.kind = color;
        switch (color) {
            case 5:
                Looper myLooper = Looper.getMainLooper();
                Handler handler;
                if (Build.VERSION.SDK_INT >= 28) {
                    handler = Handler.createAsync(myLooper);
                } else {
                    try {
                        // Below API 28 it looks up a Handler constructor taking (Looper, Callback,
                        // boolean) and passes true as the last argument.
                        handler = Handler.class.getDeclaredConstructor(new Class[]{Looper.class, Handler.Callback.class, Boolean.TYPE}).newInstance(new Object[]{myLooper, null, Boolean.TRUE});
                    } catch (java.lang.reflect.InvocationTargetException ex) {
                        // If that constructor itself throws, the cause is rethrown unchanged:
                        // directly for RuntimeException and Error, and through ThrowHelper for
                        // checked ones.
                        final Throwable cause = ex.getCause();
                        if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        }
                        if (cause instanceof Error) {
                            throw (Error) cause;
                        }
                        ThrowHelper.rethrow(cause);
                        throw null;
                    } catch (final IllegalAccessException | InstantiationException | NoSuchMethodException ex2) {
                        // If the constructor cannot be found or called, this falls back to a plain
                        // Handler on the main looper.
                        handler = new Handler(myLooper);
                    }
                }
                this.target = handler;
                break;
            case 9:
                this.target = new NodeProviderAdapter(this);
                break;
            case 12:
                this.target = new LinkedHashSet();
                break;
            default:
                this.target = new HashMap();
                break;
        }
    }

    /**
     * The caller must pass a target whose type matches the methods it will use, for example a
     * PrivaViaRepository for the pin methods.
     */
    public PinnedListStore(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Leaves target null; addValue and toImmutableMap cope with that, and TypefaceCompat assigns
     * target right after construction.
     */
    public PinnedListStore(int kind, boolean skipInit) {
        this.kind = kind;
    }
}
