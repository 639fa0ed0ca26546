/*
 * Lists recent search keywords for GlobalSearchActivity, with an optional clear-all button as row
 * 0 that, unlike the film list's header, is shown even when there are no keywords. activity and
 * keywords must be set before the RecyclerView queries the adapter, since inflation uses activity
 * and getItemCount reads keywords. Text size follows the activity's setting, and the click and
 * long-click handlers are given the keyword string.
 */
package films.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.LongClickDispatcher;

import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wavetvplayer.R;

import app.epg3.ActionClickListener;
import app.epg3.ClickHandler2;

import java.util.ArrayList;

import app.core.AppUtils;

/** RecyclerView adapter for the recent-keywords panel. */
public final class KeywordAdapter extends RecyclerView.Adapter {

    private static final int VT_CLEAR = 0;
    private static final int VT_KEYWORD = 1;

    public ActionUtils keywordClickListener;
    public ClearAllClickListener clearAllClickListener;

    public ArrayList<String> keywords;
    public boolean hasClearButton;
    public GlobalSearchActivity activity;
    public PopupWindow popupWindow;

    @Override
    public int getItemCount() {
        // For example, three keywords with the button give four rows, and no keywords with the
        // button still give one.
        return keywords.size() + (hasClearButton ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && hasClearButton) return VT_CLEAR;
        return VT_KEYWORD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int vt) {
        if (vt == VT_CLEAR) {
            View v = LayoutInflater.from(activity).inflate(R.layout.item_clear_keywords, parent, false);
            return new KeywordClearViewHolder(this, v);
        }
        View v = LayoutInflater.from(activity).inflate(R.layout.item_recent_keyword, parent, false);
        return new KeywordViewHolder(this, v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int pos) {
        if (h.getItemViewType() == VT_CLEAR) {
            KeywordClearViewHolder ch = (KeywordClearViewHolder) h;
            AppUtils.applyTextSizeToViews(AppUtils.getTextSizeId(ch.adapter.activity), ch.itemView);
            ch.itemView.setOnClickListener(new ActionClickListener(ch, 4));
            return;
        }

        KeywordViewHolder kh = (KeywordViewHolder) h;
        // Row 0 is the button, so keyword rows shift back by one while it is shown.
        int kp = hasClearButton ? pos - 1 : pos;
        String kw = keywords.get(kp);
        TextView keywordText = kh.keywordText;
        keywordText.setText(kw);
        AppUtils.applyScaledTextSize(keywordText, AppUtils.getTextSizeId(kh.adapter.activity), 3);
        kh.itemView.setOnClickListener(new ClickHandler2(kh, kw, 22));
        kh.itemView.setOnLongClickListener(new LongClickDispatcher(kh, kw, 20));
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView rv) {
        super.onDetachedFromRecyclerView(rv);
        // Only a showing popup is dismissed; the field keeps its reference.
        if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder h) {
        // Cancelling the running animation before resetting scale keeps a focus animation from
        // finishing on a recycled row and leaving it scaled.
        h.itemView.animate().cancel();
        h.itemView.setScaleX(1f);
        h.itemView.setScaleY(1f);
        super.onViewRecycled(h);
    }

    public void setOnClearAllClickListener(ClearAllClickListener listener) {
        this.clearAllClickListener = listener;
    }

    public void setOnKeywordClickListener(ActionUtils listener) {
        this.keywordClickListener = listener;
    }
}
