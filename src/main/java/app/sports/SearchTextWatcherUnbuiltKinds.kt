// Kinds of SearchTextWatcher that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.sports

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import androidx.appcompat.widget.SearchView
import com.google.android.material.textfield.TextInputLayout

internal class SearchTextWatcherUnbuiltKinds(
    private val target: Any,
    private val kind: Int
) : TextWatcher {

    override fun afterTextChanged(s: Editable?) {
        when (kind) {
            else -> {
                val layout = target as TextInputLayout
                layout.u(!layout.K0, false)
                if (layout.v) {
                    layout.n(s)
                }
                if (layout.D) {
                    layout.v(s)
                }
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val count = s
        when (kind) {
            7 -> {
                val target = target as SearchView
                target.m0 = target.A.text
                val isEmpty = TextUtils.isEmpty(target.m0)
                target.w(!isEmpty)
                // 8 is View.GONE and 0 is View.VISIBLE.
                var visibility = 8
                if (target.k0 && !target.d0 && isEmpty) {
                    target.F.visibility = 8
                    visibility = 0
                }
                target.H.visibility = visibility
                target.s()
                target.v()
                // The text is forwarded only when it differs from l0. l0 is updated after, so the
                // same text twice is forwarded once. TextUtils.equals treats two nulls as equal.
                if (target.V != null && !TextUtils.equals(count, target.l0)) {
                    target.V!!.g(count.toString())
                }
                target.l0 = count.toString()
            }
        }
    }
}
