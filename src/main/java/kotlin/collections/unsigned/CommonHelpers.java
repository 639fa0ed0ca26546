package kotlin.collections.unsigned;

import android.content.Context;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;

import java.util.List;

/**
 * Small helpers shared by many call sites: string building, hash steps, fades, toasts and the
 * view lifecycle scope of a fragment.
 */
public final class CommonHelpers {
    private CommonHelpers() {
    }

    /** Linear blend: {@code (end - start) * fraction + base}. */
    public static float lerp(float end, float start, float fraction, float base) {
        return (end - start) * fraction + base;
    }

    /** One step of a data-class hash: {@code (hash + Boolean.hashCode(value)) * multiplier}. */
    public static int hashStep(int hash, int multiplier, boolean value) {
        return (hash + Boolean.hashCode(value)) * multiplier;
    }

    /** A fade of {@code view} to {@code alpha} over {@code durationMs}, for the caller to start. */
    public static ViewPropertyAnimator fade(View view, float alpha, long durationMs) {
        return view.animate().alpha(alpha).setDuration(durationMs);
    }

    /** The coroutine scope of the fragment's view lifecycle. */
    public static LifecycleCoroutineScope viewLifecycleScope(Fragment fragment) {
        return LifecycleOwnerKt.getLifecycleScope(fragment.getViewLifecycleOwner());
    }

    /**
     * The exception a subscription failure is reported as: a NullPointerException with
     * {@code message} whose cause is {@code cause}. Fatal errors are thrown at once.
     */
    public static NullPointerException subscriptionFailure(Throwable failure, String message, Throwable cause) {
        if (failure instanceof VirtualMachineError) {
            throw (VirtualMachineError) failure;
        }
        if (failure instanceof LinkageError) {
            throw (LinkageError) failure;
        }
        NullPointerException npe = new NullPointerException(message);
        npe.initCause(cause);
        return npe;
    }

    /** The element {@code fromEnd} places from the end: 1 gives the last one. */
    public static Object fromEnd(int fromEnd, List list) {
        return list.get(list.size() - fromEnd);
    }

    /** {@code text} from {@code start} with its last {@code dropLast} characters removed. */
    public static String substringDroppingLast(int dropLast, int start, String text) {
        return text.substring(start, text.length() - dropLast);
    }

    /** {@code prefix + value}. */
    public static String prefixed(int value, String prefix) {
        return prefix + value;
    }

    /** The trimmed text of {@code field}. */
    public static String trimmedText(EditText field) {
        return String.valueOf(field.getText()).trim();
    }

    /** {@code a + b + c}. */
    public static String concat(String a, Object b, String c) {
        return a + b + c;
    }

    /** Appends the three pieces to {@code builder} and returns its text. */
    public static String appendToString(StringBuilder builder, Object a, Object b, Object c) {
        builder.append(a);
        builder.append(b);
        builder.append(c);
        return builder.toString();
    }

    /** A builder holding {@code first + separator + second}, for the caller to go on appending. */
    public static StringBuilder joinBuilder(long first, long second, String separator) {
        StringBuilder builder = new StringBuilder();
        builder.append(first);
        builder.append(separator);
        builder.append(second);
        return builder;
    }

    /** Appends {@code value}, {@code a} and {@code b} to {@code builder}. */
    public static void appendAll(long value, String a, Object b, StringBuilder builder) {
        builder.append(value);
        builder.append(a);
        builder.append(b);
    }

    /** Shows the string {@code resId} as a toast in the fragment's context. */
    public static void toast(Fragment fragment, int resId, int duration) {
        Toast.makeText(fragment.requireContext(), resId, duration).show();
    }

    /** Shows the fragment's string {@code resId} as a toast in {@code context}. */
    public static void toastFragmentString(Fragment fragment, int resId, Context context, int duration) {
        Toast.makeText(context, fragment.getString(resId), duration).show();
    }

    /** Shows the string {@code resId} of {@code owner} as a toast in {@code context}. */
    public static void toastString(Context owner, int resId, Context context, int duration) {
        Toast.makeText(context, owner.getString(resId), duration).show();
    }

    /** The decimal text of a step result code. */
    public static String decimalText(int result) {
        return String.valueOf(result);
    }
}
