/*
 * A key listener for two option rows in TvMyWaveSportsFragment and for program guide cells, chosen
 * by a mode number: modes 0 and 1 drive the option rows, and any other mode forwards keys to a
 * KeyEventHandler. The private constructor stores everything in untyped fields, and onKey casts
 * them back according to the mode, so each public constructor must place its arguments in the
 * slots its mode reads.
 */
package app.sports

import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.epg3.ProgramGuide
import app.epg3.KeyEventHandler
import app.epg3.ProgramGuideSchedule
import app.epg3.ProgramGuideViewHolder
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import java.io.Serializable
import kotlin.jvm.internal.Ref

class SectionKeyListener private constructor(
    val mode: Int,
    val target: Any,
    val adapterRef: Any,
    val rowView: Any,
    val sectionRef: Any,
    val textValue: Serializable,
) : View.OnKeyListener {

    /**
     * Guide form, always mode 2: the holder goes into adapterRef, the schedule into rowView and
     * the guide into sectionRef, matching the casts in the else branch of onKey.
     */
    constructor(
        listener: KeyEventHandler,
        holder: ProgramGuideViewHolder,
        guide: ProgramGuide,
        text: String,
        schedule: ProgramGuideSchedule,
    ) : this(2, listener, holder, schedule, guide, text)

    /**
     * Fragment form: callers pass mode 0 or 1, and each ref's element is read on every key, so the
     * adapter and section assigned at that moment are used.
     */
    constructor(
        fragment: TvMyWaveSportsFragment,
        adapterRef: Ref.ObjectRef<*>,
        recyclerView: RecyclerView,
        sectionRef: Ref.ObjectRef<*>,
        textRef: Ref.ObjectRef<*>,
        mode: Int,
    ) : this(mode, fragment, adapterRef, recyclerView, sectionRef, textRef)

    /**
     * Modes 0 and 1 check select keys before the action filter; mode 2 forwards every key and
     * action unfiltered.
     */
    override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
        when (mode) {
            0 -> {
                val fragment = target as TvMyWaveSportsFragment
                val windowAdapterRef = adapterRef as Ref.ObjectRef<*>
                val recyclerView = rowView as RecyclerView
                val windowSectionRef = sectionRef as Ref.ObjectRef<*>
                // The sections list ref is passed straight through to focusNextSection.
                val textRef = textValue as Ref.ObjectRef<List<Section>?>

                // Select keys are handled before the ACTION_DOWN filter, so their key-up reaches
                // handleKeyUp. Action type 1 marks the window list.
                if (TvMyWaveSportsFragment.isSelectKey(keyCode)) {
                    val action = ItemClickAction(
                        fragment = fragment,
                        recyclerView = recyclerView,
                        adapterRef = windowAdapterRef,
                        actionType = 1,
                    )
                    return TvMyWaveSportsFragment.handleKeyUp(event, action)
                }

                // Other keys act only on ACTION_DOWN; key-up events and a null event return false
                // and are left unconsumed.
                if (event?.action != KeyEvent.ACTION_DOWN) {
                    return false
                }

                return when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        // LEFT and RIGHT call moveSelection with -1 or 1 on the current window
                        // adapter and consume the key.
                        val windowAdapter = windowAdapterRef.element as SportsWindowOptionAdapter
                        windowAdapter.moveSelection(recyclerView, -1)
                        true
                    }

                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        val windowAdapter = windowAdapterRef.element as SportsWindowOptionAdapter
                        windowAdapter.moveSelection(recyclerView, 1)
                        true
                    }

                    KeyEvent.KEYCODE_DPAD_UP -> {
                        val section = windowSectionRef.element as Section
                        // UP moves focus to the owning section's header and always consumes the
                        // key.
                        TvMyWaveSportsFragment.focusSectionHeader(section)
                        true
                    }

                    // Unlike the other directions, DOWN returns whatever focusNextSection reports
                    // instead of always consuming the key.
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        val section = windowSectionRef.element as Section
                        TvMyWaveSportsFragment.focusNextSection(textRef, section)
                    }

                    else -> false
                }
            }
            // Same handling as mode 0, except that the adapter is a SportsOptionAdapter and select
            // keys build action type 2.
            1 -> {
                val fragment = target as TvMyWaveSportsFragment
                val playlistAdapterRef = adapterRef as Ref.ObjectRef<*>
                val recyclerView = rowView as RecyclerView
                val playlistSectionRef = sectionRef as Ref.ObjectRef<*>
                val textRef = textValue as Ref.ObjectRef<List<Section>?>

                if (TvMyWaveSportsFragment.isSelectKey(keyCode)) {
                    val action = ItemClickAction(
                        fragment = fragment,
                        recyclerView = recyclerView,
                        adapterRef = playlistAdapterRef,
                        actionType = 2,
                    )
                    return TvMyWaveSportsFragment.handleKeyUp(event, action)
                }

                if (event?.action != KeyEvent.ACTION_DOWN) {
                    return false
                }

                return when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        val playlistAdapter = playlistAdapterRef.element as SportsOptionAdapter
                        playlistAdapter.moveSelection(recyclerView, -1)
                        true
                    }

                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        val playlistAdapter = playlistAdapterRef.element as SportsOptionAdapter
                        playlistAdapter.moveSelection(recyclerView, 1)
                        true
                    }

                    KeyEvent.KEYCODE_DPAD_UP -> {
                        val section = playlistSectionRef.element as Section
                        TvMyWaveSportsFragment.focusSectionHeader(section)
                        true
                    }

                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        val section = playlistSectionRef.element as Section
                        TvMyWaveSportsFragment.focusNextSection(textRef, section)
                    }

                    else -> false
                }
            }
            else -> {
                val listener = target as KeyEventHandler
                val holder = adapterRef as ProgramGuideViewHolder
                val guide = sectionRef as ProgramGuide
                val text = textValue as String
                val schedule = rowView as ProgramGuideSchedule
                // A holder that is no longer bound reports NO_POSITION; in that case the schedule
                // given at construction is passed on instead of looking up a program.
                val adapterPosition = holder.bindingAdapterPosition
                val program = if (adapterPosition == RecyclerView.NO_POSITION) {
                    schedule
                } else {
                    // Otherwise the guide resolves the holder's current position, with the stored
                    // text passed along, so a rebound holder reports the program now at its
                    // position.
                    guide.getProgramOrPlaceholder(adapterPosition, text)
                }
                // The handler's return value decides whether the key is consumed.
                return listener.onKeyEvent(program, keyCode, event!!)
            }
        }
    }
}
