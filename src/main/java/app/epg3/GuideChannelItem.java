package app.epg3;

/**
 * A channel row of the program guide (ProgramGuide.channels); callers cast it to SimpleChannel to read it.
 */
public interface GuideChannelItem extends BaseItem {
}
