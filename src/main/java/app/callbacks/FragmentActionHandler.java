/*
 * Two two-argument callbacks for the fragment, chosen by kind, each running only while
 * isHostActive holds. Kind 0 handles an item long press through the EpgFragment host. Depending on
 * the item's BadgeType, it opens the item, shows the channel menu, or builds label and action
 * pairs and shows them in an AlertDialog. Every other kind asks the fragment to load more of a
 * section for a ChannelTab and position.
 */
package app.callbacks;

import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import app.epg3.ActionDialogClickListener;
import app.epg3.EpgDialogDismissListener;
import app.epg3.ProgramGuideSchedule;
import app.epg3.RecordingActionCallback;
import app.error.ExceptionThrowers;
import ui.DialogUtils;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment;
import com.albevo.wave_iptv.tvmywave.TvMyWaveHost;

import java.util.ArrayList;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import androidx.appcompat.view.ContextThemeWrapper;

/** Function2 callbacks bound to a TvMyWaveFragment, selected by kind. */
public final class FragmentActionHandler implements Function2 { public final int kind;
   public final TvMyWaveFragment fragment;
   /**
    * Kind 0 selects the item callback; any other value selects the section-loading callback.
    */
   public FragmentActionHandler(TvMyWaveFragment fragment, int kind){ this.kind=kind; this.fragment=fragment; }
   @Override public final Object invoke(Object arg1, Object arg2){
      switch(kind){
         case 0: {
            // Arguments arrive untyped from Function2; arguments of other types cause a
            // ClassCastException here.
            View viewSnapshot=(View)arg1;
            TvMyWaveItem channelTabItem=(TvMyWaveItem)arg2;
            TvMyWaveFragment tvMyWaveFragment=this.fragment;
            // Long press does nothing while the UI is unavailable or no panel host is set, and
            // case 0 always returns Unit.
            if(tvMyWaveFragment.isHostActive()){
               TvMyWaveHost panelSnapshot=tvMyWaveFragment.getParentHost();
               if(panelSnapshot!=null){
                  // The cast expects the parent host to be an EpgFragment; another TvMyWaveHost
                  // implementation throws ClassCastException here.
                  EpgFragment epgFragment=(EpgFragment)panelSnapshot;
                  BadgeType tabType=channelTabItem.getKind();
                  // The host can refuse the whole long press by this action name.
                  if(epgFragment.isActionAllowed("itemLongPressed")){
                     // The recording id is checked with hasRecording both in the create branch and
                     // when the dialog list is built.
                     long longVal=channelTabItem.getRecordingId();
                     BadgeType createType=BadgeType.ACTION_CREATE_RECORDING;
                     // A create-recording item opens the recording editor at once, with no dialog,
                     // unless the card already names a stored recording.
                     if(tabType==createType){
                        if(!epgFragment.hasRecording(longVal)){
                           epgFragment.openItem(channelTabItem,null);
                        }
                     } else if(tabType==BadgeType.CHANNEL){
                        ProgramGuideSchedule schedule=epgFragment.buildSchedule(channelTabItem,false);
                        epgFragment.showChannelMenu(viewSnapshot,String.valueOf(channelTabItem.getChannelId()),schedule);
                     } else if(epgFragment.isActionAllowed("showItemActions") && epgFragment.isAdded()){
                        // Pairs of (label, action); the order of adding here is the order of the
                        // dialog's items.
                        ArrayList arrayListSnapshot=new ArrayList<>();
                        boolean recorded=epgFragment.hasRecording(longVal);
                        if(tabType==createType && !recorded){
                           String label=epgFragment.getString(com.albevo.wavetvplayer.R.string.tv_my_wave_action_create_recording);
                           arrayListSnapshot.add(TuplesKt.to(label,new RecordingActionCallback(epgFragment,channelTabItem,0)));
                        }
                        // One preview action, shared by the ordinal 2, 3/4 and 5 branches where
                        // they add a preview entry.
                        RecordingActionCallback previewAction=new RecordingActionCallback(epgFragment,channelTabItem,3);
                        // Ordinals 0 and 1 add nothing here; 2 adds viewing and reminder entries;
                        // 3 and 4 add recording-management entries; 5 adds playback entries and
                        // delete.
                        int ordinal=tabType.ordinal();
                        if(ordinal!=0 && ordinal!=1){
                           if(ordinal!=2){
                              if(ordinal!=3 && ordinal!=4){
                                 if(ordinal!=5){
                                    // Ordinals above 5 reach throwNoWhenBranchMatched, so a new
                                    // BadgeType constant needs its own branch here.
                                    ExceptionThrowers.throwNoWhenBranchMatched();
                                    return null;
                                 }
                                 // A null or blank URL skips all playback entries, so for ordinal
                                 // 5 the list then holds only delete.
                                 String channelUrl=channelTabItem.resolveUrl();
                                 if(channelUrl!=null && !StringsKt.isBlank(channelUrl)){
                                    // Items that need an external player get only that option;
                                    // others get preview, fullscreen and external player, in that
                                    // order.
                                    if(EpgFragment.requiresExternalPlayer(channelTabItem.resolveUrl())){
                                       String label=epgFragment.getString(com.albevo.wavetvplayer.R.string.tv_my_wave_action_open_external_player);
                                       arrayListSnapshot.add(TuplesKt.to(label,new RecordingActionCallback(epgFragment,channelTabItem,10)));
                                    } else {
                                       arrayListSnapshot.add(TuplesKt.to(epgFragment.getString(com.albevo.wavetvplayer.R.string.tv_my_wave_action_watch_preview),previewAction));
                                       String label=epgFragment.getString(com.albevo.wavetvplayer.R.string.tv_my_wave_action_watch_fullscreen);
                                       arrayListSnapshot.add(TuplesKt.to(label,new RecordingActionCallback(epgFragment,channelTabItem,11)));
                                       String label2=epgFragment.getString(com.albevo.wavetvplayer.R.string.tv_my_wave_action_open_external_player);
                                       arrayListSnapshot.add(TuplesKt.to(label2,new RecordingActionCallback(epgFragment,channelTabItem,1)));
                                    }
                                 }
                                 String label=epgFragment.getString(com.albevo.wavetvplayer.R.string.tv_my_wave_action_delete_recording);
                                 arrayListSnapshot.add(TuplesKt.to(label,new RecordingActionCallback(epgFragment,channelTabItem,2)));
                              } else {
                                 arrayListSnapshot.add(TuplesKt.to(epgFragment.getString(com.albevo.wavetvplayer.R.string.tv_my_wave_action_watch_preview),previewAction));
                                 String label=epgFragment.getString(com.albevo.wavetvplayer.R.string.tv_my_wave_action_watch_fullscreen);
                                 arrayListSnapshot.add(TuplesKt.to(label,new RecordingActionCallback(epgFragment,channelTabItem,7)));
                                 String label2=epgFragment.getString(com.albevo.wavetvplayer.R.string.tv_my_wave_action_edit_recording);
                                 arrayListSnapshot.add(TuplesKt.to(label2,new RecordingActionCallback(epgFragment,channelTabItem,8)));
                                 // RECORDING_ACTIVE gets the stop label and any other type here
                                 // gets cancel; both use one callback built with the two-argument
                                 // constructor.
                                 String label3=epgFragment.getString(tabType==BadgeType.RECORDING_ACTIVE
                                       ? com.albevo.wavetvplayer.R.string.tv_my_wave_action_stop_recording
                                       : com.albevo.wavetvplayer.R.string.tv_my_wave_action_cancel_recording);
                                 arrayListSnapshot.add(TuplesKt.to(label3,new RecordingActionCallback(channelTabItem,epgFragment)));
                              }
                           } else {
                              arrayListSnapshot.add(TuplesKt.to(epgFragment.getString(com.albevo.wavetvplayer.R.string.tv_my_wave_action_watch_preview),previewAction));
                              String label=epgFragment.getString(com.albevo.wavetvplayer.R.string.tv_my_wave_action_watch_fullscreen);
                              arrayListSnapshot.add(TuplesKt.to(label,new RecordingActionCallback(epgFragment,channelTabItem,4)));
                              // The record entry appears only while the item has no stored
                              // recording.
                              if(!recorded){
                                 String label2=epgFragment.getString(com.albevo.wavetvplayer.R.string.tooltip_record_program);
                                 arrayListSnapshot.add(TuplesKt.to(label2,new RecordingActionCallback(epgFragment,channelTabItem,5)));
                              }
                              String label2=epgFragment.getString(com.albevo.wavetvplayer.R.string.tv_my_wave_action_cancel_reminder);
                              arrayListSnapshot.add(TuplesKt.to(label2,new RecordingActionCallback(epgFragment,channelTabItem,6)));
                           }
                        }
                        // An empty list shows no dialog, as when an ordinal 0 or 1 type reaches
                        // this branch.
                        if(!arrayListSnapshot.isEmpty()){
                           ContextThemeWrapper themedContext=DialogUtils.wrapContext(0,epgFragment.requireContext());
                           // Any earlier action dialog still held by the fragment is dismissed
                           // before a new one is built.
                           Dialog previousDialog=epgFragment.actionDialog;
                           if(previousDialog!=null){
                              previousDialog.dismiss();
                           }
                           AlertDialog.Builder builder=new AlertDialog.Builder(themedContext,
                                 com.albevo.wavetvplayer.R.style.AlertDialogTheme).setTitle(channelTabItem.getDetailTitle());
                           // Extracts the labels in list order; collectionSizeOrDefault sizes the
                           // list from the pair count and uses 10 only for a non-collection.
                           ArrayList actions=new ArrayList<>(CollectionsKt.collectionSizeOrDefault(arrayListSnapshot, 10));
                           int size=arrayListSnapshot.size();
                           int index=0;
                           while(index<size){
                              Object pairVar=arrayListSnapshot.get(index);
                              index++;
                              actions.add((String)((Pair)pairVar).getFirst());
                           }
                           // The click listener receives the same pair list, whose order matches
                           // the labels shown.
                           AlertDialog dialog=DialogUtils.create(builder.setItems((CharSequence[])actions.toArray(new String[0]),
                                 new ActionDialogClickListener(epgFragment,arrayListSnapshot,0)),null);
                           // Kept on the fragment so the next call can dismiss it before showing
                           // another.
                           epgFragment.actionDialog=dialog;
                           DialogUtils.setDismissListener(dialog,new EpgDialogDismissListener(epgFragment,dialog,0));
                           dialog.show();
                        }
                     }
                  }
               }
            }
            return Unit.INSTANCE;
         }
         default: {
            // Any kind other than 0 lands here, so its arguments are cast as ChannelTab and
            // Integer.
            ChannelTab category=(ChannelTab)arg1;
            Integer position=(Integer)arg2;
            TvMyWaveFragment tvMyWaveFragment=this.fragment;
            // Returns false when the UI is unavailable; otherwise it returns the result of
            // loadMoreSection (the section's next page, focusing position once it holds it).
            return tvMyWaveFragment.isHostActive() ? tvMyWaveFragment.loadMoreSection(category,position,null,null) : false;
         }
      }
}}
