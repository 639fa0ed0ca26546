/*
 * Supplies boolean checks for a MyWaveFragment, chosen by mode. Mode 0 answers whether focus may
 * be restored now: the fragment must be resumed, not loading and without an open menu, and its
 * grid overlay must be absent or hidden. The other mode both decides and acts. It scrolls to the
 * saved row and column when they point at a non-empty section, otherwise to column 0 of the first
 * non-empty section from the top visible row. It returns whether a scroll happened.
 */
package app.epg3;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.grid.RowGridOverlay;
import app.ui.MyWaveSectionAdapter;
import app.ui.SectionData;
import com.albevo.wave_iptv.MyWaveFragment;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

public final class FocusRestoreCondition implements BooleanSupplier {
    public final int mode;
    public final MyWaveFragment fragment;

    public FocusRestoreCondition(MyWaveFragment myWaveFragment, int conditionMode) {
        this.mode = conditionMode;
        this.fragment = myWaveFragment;
    }

    @Override // java.util.function.BooleanSupplier
    public final boolean getAsBoolean() {
        int savedRow;
        switch (this.mode) {
            case 0:
                MyWaveFragment myWaveFragment = this.fragment;
                if (!myWaveFragment.isResumed() || myWaveFragment.isLoading() || myWaveFragment.isMenuOpen()) {
                    return false;
                }
                RowGridOverlay rowGridOverlay = myWaveFragment.gridOverlay;
                if (rowGridOverlay == null || !rowGridOverlay.visible) {
                    return true;
                }
                return false;
            default:
                MyWaveFragment myWaveFragment2 = this.fragment;
                ArrayList list = myWaveFragment2.sectionData;
                RecyclerView recyclerView = myWaveFragment2.sectionRecycler;
                boolean canRestore = false;
                if (recyclerView != null) {
                    MyWaveSectionAdapter myWaveSectionAdapter = myWaveFragment2.sectionAdapter;
                    // Without a recycler, an adapter or any section the result is false and
                    // nothing scrolls.
                    if (myWaveSectionAdapter != null && myWaveSectionAdapter.sections.size() != 0) {
                        canRestore = true;
                        // Both saved coordinates must be set. The row is clamped into the
                        // adapter's range, so focusedRow 9 with 4 sections becomes 3, and it must
                        // also fall inside sectionData and hold items.
                        if (myWaveFragment2.focusedRow != -1 && myWaveFragment2.focusedColumn != -1 && (savedRow = Math.max(0, Math.min(myWaveFragment2.focusedRow, myWaveSectionAdapter.sections.size() - 1))) < list.size() && !((SectionData) list.get(savedRow)).items.isEmpty()) {
                            myWaveSectionAdapter.scrollToRowPosition(recyclerView, savedRow, myWaveFragment2.focusedColumn);
                        } else {
                            // Otherwise start from the first completely visible row, then the first visible one, then 0, and scroll to column 0
                            // of the first non-empty section found from there.
                            int startRow = 0;
                            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                            if (layoutManager instanceof LinearLayoutManager) {
                                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                                // Only a LinearLayoutManager is queried; any other layout manager
                                // leaves startRow at 0.
                                startRow = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                                if (startRow == -1) {
                                    startRow = linearLayoutManager.findFirstVisibleItemPosition();
                                }
                                if (startRow == -1) {
                                    startRow = 0;
                                }
                            }
                            int findNonEmptySection = myWaveFragment2.findNonEmptySection(startRow);
                            // If no section from startRow onward has items there is nothing to
                            // focus, so false is returned even though canRestore was already set.
                            if (findNonEmptySection == -1) {
                                return false;
                            }
                            myWaveSectionAdapter.scrollToRowPosition(recyclerView, findNonEmptySection, 0);
                        }
                    }
                }
                return canRestore;
        }
    }
}
