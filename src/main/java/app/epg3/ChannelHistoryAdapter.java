/*
 * Feeds a RecyclerView with a channel history list: a clear-history row always comes first,
 * followed by up to ten channel rows. Each channel row shows a logo, a name, the current program
 * title, its time span and a progress bar. setChannels builds the list and submits it for diffing.
 * onCreateViewHolder and onBindViewHolder pick one of two layouts and route to bindClearHistory or
 * to bindChannel, which in turn calls loadLogo and bindProgramInfo. Partial payloads let a refresh
 * update only the progress, the program text or the logo. A single-thread scheduled task ticks
 * every 60 seconds; it is restarted on each attach and stopped on detach or release, and release
 * also drops the list, context and listener.
 */
package app.epg3;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.LongClickDispatcher;
import app.core.AppUtils;
import app.core.NavigatorAppearance;
import app.core.StringUtils;
import app.core.TimeFormatUtils;
import app.expand.FocusHighlighter;
import app.expand.FocuslessDrawable;
import app.sports.ItemDiffCallback;
import app.ui.TargetClickDispatcher;
import app.ui.SwitchingFocusListener;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wavetvplayer.R;


import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ChannelHistoryAdapter extends androidx.recyclerview.widget.ListAdapter {



   /**
    * Shared diff callback handed to ListAdapter, so submitList can compute item changes between
    * the old and new lists off the main thread.
    */
   public static final ItemDiffCallback DIFF_CALLBACK = new ItemDiffCallback(1);
   public ChannelSelectionHolder itemClickListener;
   public ChannelHistoryMenu historyMenu;
   public RecyclerView recyclerView;
    public FocusHighlighter scrollHelper;
   public PopupWindow popupWindow;
   public boolean active = true;
   public boolean scaleOnFocus = true;
   public Context context;
   /**
    * Language seen at the previous setChannels call. It is null until the first call, so the first
    * call never reports a language change.
    */
   public String lastLanguage;
   public final ExecutorService executor = Executors.newSingleThreadExecutor();
   public final AtomicBoolean busy = new AtomicBoolean(false);
   /**
    * Periodic refresh scheduler. Attach replaces it, and detach or release shuts it down and nulls
    * it, so this field holds at most one scheduled refresh task at a time.
    */
   public ScheduledExecutorService refreshExecutor;


   /**
    * Stable ids are enabled so the RecyclerView can match rows across list changes through
    * getItemId. The constructor also starts the 60-second refresh task right away, before any
    * attach.
    */
   public ChannelHistoryAdapter(Context context) {
      super(DIFF_CALLBACK);
      this.context = context;
      this.setHasStableIds(true);

      
      if(refreshExecutor != null && !refreshExecutor.isShutdown()) {
         refreshExecutor.shutdownNow();
         refreshExecutor = null;
      }
      refreshExecutor = Executors.newSingleThreadScheduledExecutor();
      refreshExecutor.scheduleAtFixedRate(new VisibleItemsTask(this, 1), 0L, 60L, TimeUnit.SECONDS);
   }

   @Override
   public final int getItemCount() {
      return this.getCurrentList().size();
   }

   @Override
   public final long getItemId(int position) {
      if(position >= 0 && position < this.getCurrentList().size()) {
         IntProvider item = (IntProvider)this.getCurrentList().get(position);
         if(item instanceof PlaceholderRow) {
            return Long.MIN_VALUE;
         } else if(item instanceof ChannelListItem) {
            ProgramProgress data = ((ChannelListItem)item).channel;
            ChaineTVEntity e = data != null ? data.channel : null;
            if(e != null) {
               // Stable id derived from playlist, source and channel ids
               long hash = 34902897112120507L + (long)e.playlistId;
               hash = 31L * hash + (long)e.sourceId;
               hash = 31L * hash + (long)e.id;
               // Clearing the sign bit keeps every channel id non-negative, even when the
               // multiply-add chain overflows. A channel id therefore can never equal the
               // placeholder's Long.MIN_VALUE or the -1 used for rows without a channel.
               return hash & Long.MAX_VALUE;
            } else {
               return -1L;
            }
         } else {
            return -1L;
         }
      } else {
         return -1L;
      }
   }

   @Override
   public final int getItemViewType(int position) {
      if(position >= 0 && position < this.getCurrentList().size()) {
         IntProvider item = (IntProvider)this.getCurrentList().get(position);
         return item != null?item.getCount():1;
      } else {
         return 1;
      }
   }

   @Override
   public final androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      Context c = this.context;
      View itemView;
      // Only view type 0 inflates the clear-history row; every other value, including the fallback
      // 1, gets the channel layout.
      if(viewType == 0) {
         itemView = LayoutInflater.from(c).inflate(R.layout.clear_history_item, parent, false);
         return new ClearHistoryViewHolder(itemView);
      } else {
         itemView = LayoutInflater.from(c).inflate(R.layout.channel_history_item, parent, false);
         return new ChannelProgramViewHolder(itemView);
      }
   }

   @Override
   public final void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
      // Binding needs both the holder class and the item class to match. A mismatched pair, or a
      // channel item without data, leaves the recycled view untouched.
      if(position >= 0 && position < this.getCurrentList().size()) {
         IntProvider item = (IntProvider)this.getCurrentList().get(position);
         if(item != null) {
            if(holder instanceof ClearHistoryViewHolder && item instanceof PlaceholderRow) {
               this.bindClearHistory((ClearHistoryViewHolder)holder);
            } else if(holder instanceof ChannelProgramViewHolder && item instanceof ChannelListItem) {
               ProgramProgress data = ((ChannelListItem)item).channel;
               if(data != null) {
                  this.bindChannel((ChannelProgramViewHolder)holder, data);
               }
            }
         }
      }
   }

   @Override
   public final void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position, List payloads) {
      if(position >= 0 && position < this.getCurrentList().size()) {
         IntProvider item = (IntProvider)this.getCurrentList().get(position);
         if(item != null) {
            boolean consumed = false;
            if(holder instanceof ChannelProgramViewHolder && item instanceof ChannelListItem) {
               ProgramProgress data = ((ChannelListItem)item).channel;
               if(data != null) {
                  if(payloads.isEmpty()) {
                     this.bindChannel((ChannelProgramViewHolder)holder, data);
                     return;
                  }

                  // Apply partial updates; an unknown payload falls back to a full bind.
                  Iterator<Object> iterator = payloads.iterator();

                  while(iterator.hasNext()) {
                     Object payload = iterator.next();
                     if("PAYLOAD_PROGRESS_UPDATE".equals(payload)) {
                        ChannelProgramViewHolder h = (ChannelProgramViewHolder)holder;
                        ProgressBar pb = h.progressBar;
                        // Without a context the bar is hidden instead of computed.
                        if(h.itemView.getContext() == null) {
                           pb.setVisibility(View.GONE);
                           h.itemView.setSelected(false);
                        } else {
                           app.progress.ProgramProgress r = app.progress.ProgramProgress.of(data.startTime, data.endTime);
                           if(r != null && r.valid && r.isActive()) {
                              // The percent is stored on the row data as well as shown on the bar,
                              // keeping both in step.
                              pb.setProgress(data.percent = r.percent);
                              pb.setVisibility(View.VISIBLE);
                              h.itemView.setSelected(false);
                           } else {
                              pb.setVisibility(View.GONE);
                              h.itemView.setSelected(false);
                           }
                        }
                        consumed = true;
                        continue;
                     }
                     

                     if("PAYLOAD_PROGRAM_UPDATE".equals(payload)) {
                        this.bindProgramInfo((ChannelProgramViewHolder)holder, data);
                        consumed = true;
                        continue;
                     }

                     
                     if("PAYLOAD_LOGO_UPDATE".equals(payload)) {
                        this.loadLogo((ChannelProgramViewHolder)holder, data);
                        consumed = true;
                        continue;
                     }
                     
                     consumed = false;
                     break;
                  }

                  
                  if(consumed) {
                     return;
                  }
                  
                  this.bindChannel((ChannelProgramViewHolder)holder, data);
                  return;
               }
            } else if(holder instanceof ClearHistoryViewHolder && item instanceof PlaceholderRow) {
               this.bindClearHistory((ClearHistoryViewHolder)holder);
            }

         }
      }
   }

   public void setOnChannelHistoryItemClickListener(ChannelSelectionHolder listener) {
      this.itemClickListener = listener;
   }

   /**
    * Rebuilds the whole list: the clear-history row at index 0, then at most the first ten
    * channels. For example, 15 channels give 11 rows, and an empty input gives only the
    * clear-history row. The language flag is true only when a previous language exists and differs
    * from the current one. That flag is passed, together with this adapter, to the callback that
    * submitList runs once the new list is committed.
    */
   public final void setChannels(List<ProgramProgress> channels) {
      ArrayList<IntProvider> finalList = new ArrayList<>();
      String currentLang = StringUtils.getCurrentLanguage(this.context.getApplicationContext());
      boolean langChanged = this.lastLanguage != null && !this.lastLanguage.equals(currentLang);
      this.lastLanguage = currentLang;
      finalList.add(new PlaceholderRow());
      if(!channels.isEmpty()) {
         int maxItems = Math.min(channels.size(), 10);

         for(int i = 0; i < maxItems; ++i) {
            finalList.add(new ChannelListItem(channels.get(i)));
         }
      }

      this.submitList(finalList, new androidx.media3.exoplayer.audio.TargetFlagRunnable(6, this, langChanged));
   }

   /**
    * The reference is cleared only when the popup is showing; a popup that is already hidden stays
    * referenced.
    */
   public final void dismissPopup() {
      if(this.popupWindow != null && this.popupWindow.isShowing()) {
         this.popupWindow.dismiss();
         this.popupWindow = null;
      }

   }

   /**
    * Stops the periodic refresh, empties the list and drops the context, click listener and
    * RecyclerView. Afterwards bindChannel, loadLogo and bindProgramInfo fall back to the row
    * view's own context, because this.context is null.
    */
   public final void release() {
      if(refreshExecutor != null && !refreshExecutor.isShutdown()) {
         refreshExecutor.shutdownNow();
         refreshExecutor = null;
      }

      super.submitList((List)new ArrayList<>(), null);
      this.context = null;
      this.itemClickListener = null;
      recyclerView = null;
   }


   @Override
   public final void onAttachedToRecyclerView(RecyclerView rv) {
      super.onAttachedToRecyclerView(rv);
      this.recyclerView = rv;
      if(this.scrollHelper != null) {
         this.scrollHelper.detach();
      }

      this.scrollHelper = new FocusHighlighter(rv);
      this.scrollHelper.attach();
      
      if(refreshExecutor != null && !refreshExecutor.isShutdown()) {
         refreshExecutor.shutdownNow();
         refreshExecutor = null;
      }
      refreshExecutor = Executors.newSingleThreadScheduledExecutor();
      refreshExecutor.scheduleAtFixedRate(new VisibleItemsTask(this, 1), 0L, 60L, TimeUnit.SECONDS);
   }

   @Override
   public final void onDetachedFromRecyclerView(RecyclerView rv) {
      super.onDetachedFromRecyclerView(rv);
      if(this.scrollHelper != null) {
         this.scrollHelper.detach();
         this.scrollHelper = null;
      }
      
      if(refreshExecutor != null && !refreshExecutor.isShutdown()) {
         refreshExecutor.shutdownNow();
         refreshExecutor = null;
      }
      recyclerView = null;
   }


   /**
    * Full bind of a channel row; a null program, or a program without a channel, leaves the view
    * unchanged. Click, long-click and focus listeners are set again on every bind, because a
    * recycled view may now show a different program.
    */
   public final void bindChannel(final ChannelProgramViewHolder holder, final ProgramProgress program) {
      if(program != null) {
         final ChaineTVEntity channel = program.channel;
         if(channel != null) {
            View itemView = holder.itemView;
            TextView timeView = holder.programTime;
            TextView titleView = holder.programTitle;
            TextView nameView = holder.channelName;
            final Context ctx = itemView.getContext();
            int signature = NavigatorAppearance.getAppearanceSignature(ctx);
            Object tag = holder.itemView.getTag(R.id.tag_player_appearance_signature);
            // Appearance drawables are rebuilt only when the signature stored on the view is
            // missing or differs from the current one. Recycled rows therefore skip drawable
            // creation until the appearance changes.
            boolean needsStyle = !(tag instanceof Integer) || ((Integer)tag).intValue() != signature;
            if(needsStyle) {
               // mutate gives this row its own drawable state, so state changes on one row's
               // background do not spread to other rows built from the same source drawable.
               Drawable background = NavigatorAppearance.createDefaultButtonDrawable(holder.itemView.getContext()).mutate();
               holder.itemView.setBackground(new FocuslessDrawable(background));
               if(holder.itemView instanceof CardView) {
                  CardView card = (CardView)holder.itemView;
                  card.setCardElevation(0.0f);
                  card.setForeground((Drawable)null);
               }

               if(holder.historyContent != null) {
                  holder.historyContent.setBackground((Drawable)null);
               }

               if(holder.progressBar != null) {
                  holder.progressBar.setProgressDrawable(NavigatorAppearance.createProgressDrawable(holder.itemView.getContext()).mutate());
               }

               holder.itemView.setTag(R.id.tag_player_appearance_signature, Integer.valueOf(signature));
            }

            // Text sizing prefers the adapter's context and falls back to the row's context after
            // release.
            Context ctxx = this.context;
            if(ctxx == null) {
               ctxx = holder.itemView.getContext();
            }

            int textSizeId = AppUtils.getTextSizeId(ctxx);
            AppUtils.applyScaledTextSize(nameView, textSizeId, 2);
            AppUtils.applyScaledTextSize(titleView, textSizeId, 3);
            AppUtils.applyScaledTextSize(timeView, textSizeId, 4);
            NavigatorAppearance.applyTextStyleFont(nameView);
            NavigatorAppearance.applyTextStyleFont(titleView);
            NavigatorAppearance.applyTextStyleFont(timeView);
            nameView.setText(channel.getDisplayName());
            this.loadLogo(holder, program);
            this.bindProgramInfo(holder, program);
            // Selection is cleared so a recycled view does not keep the selected look of its
            // previous row.
            holder.itemView.setSelected(false);
            holder.itemView.setOnClickListener(new ChannelClickListener(this, program, 0));
            holder.itemView.setOnLongClickListener(new LongClickDispatcher(this, program, 8));
            holder.itemView.setOnFocusChangeListener(new SwitchingFocusListener(this, holder, 9));
         }
      }
   }

   /**
    * Both channels must be non-null; a null on either side, even two nulls, returns false. Name,
    * custom name, stream URL and category use null-safe equality, while a null scale mode counts
    * as empty, so null and an empty string match.
    */
   public static boolean isSameChannelContent(ChaineTVEntity first, ChaineTVEntity second) {
      return first != null && second != null && Objects.equals(first.name, second.name) && Objects.equals(first.getCustomName(), second.getCustomName()) && Objects.equals(first.streamUrl, second.streamUrl) && Objects.equals(first.getCategory(), second.getCategory()) && StringUtils.nullToEmpty(first.scaleMode).equals(StringUtils.nullToEmpty(second.scaleMode));
   }

   /**
    * Parses EPG timestamps made of 14 digits followed by a zone offset such as +0100. The offset
    * in the string decides the instant, and the UTC set on the formatter is only its default zone.
    * Title, description and both times are copied only when both strings parse. Any exception,
    * such as a malformed or null time string, is swallowed and leaves the holder unchanged.
    */
   public static void fillEpgTimes(ProgramProgress holder, EPGEntity program) {
      try {
         SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault());
         fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
         Date start = fmt.parse(program.startTime);
         Date end = fmt.parse(program.endTime);
         if(start != null && end != null) {
            long startTime = start.getTime();
            long endTime = end.getTime();
            holder.title = program.programName;
            holder.description = program.description;
            holder.startTime = startTime;
            holder.endTime = endTime;
            (new Date(startTime)).toString();
            (new Date(endTime)).toString();
         }
      } catch (Exception e) {
      }

   }
   
   /**
    * Uses the same signature tag as bindChannel, so styling is redone only when the appearance
    * changes. The card then becomes flat and transparent with a transparent selector foreground,
    * and the inner content view gets the default button background. Text size, font, and the click
    * and focus listeners are reapplied on every bind.
    */
   public final void bindClearHistory(ClearHistoryViewHolder holder) {
      Context ctx = holder.itemView.getContext();
      int signature = NavigatorAppearance.getAppearanceSignature(ctx);
      Object tag = holder.itemView.getTag(R.id.tag_player_appearance_signature);
      boolean needsStyle = !(tag instanceof Integer) || ((Integer)tag).intValue() != signature;
      if(needsStyle) {
         if(holder.itemView instanceof CardView) {
            CardView card = (CardView)holder.itemView;
            card.setCardElevation(0.0F);
            card.setCardBackgroundColor(0);
            Drawable clearFg = NavigatorAppearance.createTransparentSelector(8.0F, holder.itemView.getContext()).mutate();
            card.setForeground((Drawable)(new FocuslessDrawable(clearFg)));
         }

         View button = holder.contentView;
         if(button != null) {
            Drawable bgDrawable = NavigatorAppearance.createDefaultButtonDrawable(holder.itemView.getContext()).mutate();
            button.setBackground((Drawable)(new FocuslessDrawable(bgDrawable)));
         }

         holder.itemView.setTag(R.id.tag_player_appearance_signature, Integer.valueOf(signature));
      }

      View ctxx = holder.itemView;
      int textSizeId = AppUtils.getTextSizeId(ctxx.getContext());
      AppUtils.applyTextSizeToViews(textSizeId, ctxx);
      NavigatorAppearance.applyTextStyleFont(holder.clearText);
      holder.itemView.setOnClickListener(new TargetClickDispatcher(this, 15));
      holder.itemView.setOnFocusChangeListener(new FocusAnimationListener(this, 0));
   }


   /**
    * A non-empty logo URL is loaded with Glide, which shows the placeholder while loading and on
    * error. Without a URL, clearing the view first cancels any pending Glide request from an
    * earlier binding, which could otherwise replace the placeholder when it finished.
    */
   public final void loadLogo(final ChannelProgramViewHolder holder, ProgramProgress program) {
      ChaineTVEntity channel = program != null?program.channel:null;
      if(channel != null) {
         Context ctx = Objects.requireNonNullElse(context, holder.itemView.getContext());
         String logosUrl = StringUtils.getLogoUrl(ctx, channel);
         if(logosUrl != null && !logosUrl.isEmpty()) {
            ((com.bumptech.glide.RequestBuilder)((com.bumptech.glide.RequestBuilder)com.bumptech.glide.Glide.with(ctx).load(logosUrl).placeholder(R.drawable.programguide_icon_placeholder)).error(R.drawable.programguide_icon_placeholder)).into(holder.channelLogo);
         } else {
            com.bumptech.glide.Glide.with(ctx).clear(holder.channelLogo);
            holder.channelLogo.setImageResource(R.drawable.programguide_icon_placeholder);
         }

      }
   }

   /**
    * Sets the title, then shows the time span and progress only while the program's range is
    * active; otherwise both are hidden and the bar is reset to 0. The time text is built in the
    * holder's reusable StringBuilder and formatter. The formatter is reset to the device's default
    * zone on each bind, giving text of the form start - end.
    */
   public final void bindProgramInfo(ChannelProgramViewHolder holder, ProgramProgress program) {
      if(program != null) {
         View itemView = holder.itemView;
         Context ctx = Objects.requireNonNullElse(this.context, itemView.getContext());
         TextView title = holder.programTitle;
         TextView time = holder.programTime;
         StringBuilder sb = holder.timeBuilder;
         SimpleDateFormat timeFormat = holder.timeFormat;
         ProgressBar progressBar = holder.progressBar;
         title.setText(program.title);
         app.progress.ProgramProgress range = app.progress.ProgramProgress.of(program.startTime, program.endTime);
         if(range != null && range.isActive()) {
            timeFormat.setTimeZone(TimeZone.getDefault());
            sb.setLength(0);
            String startStr = TimeFormatUtils.format(program.startTime, timeFormat);
            String endStr = TimeFormatUtils.format(program.endTime, timeFormat);
            time.setText(sb.append(startStr).append(" - ").append(endStr).toString());
            time.setVisibility(View.VISIBLE);
         } else {
            time.setVisibility(View.GONE);
         }

         if(range != null && range.isActive()) {
            // An active range that is not marked valid hides the bar, while the time text stays
            // visible.
            if(range.valid) {
               progressBar.setProgress(program.percent = range.percent);
               progressBar.setVisibility(View.VISIBLE);
            } else {
               progressBar.setProgress(0);
               progressBar.setVisibility(View.GONE);
            }
         } else {
            progressBar.setProgress(0);
            progressBar.setVisibility(View.GONE);
         }

      }
   }

}
