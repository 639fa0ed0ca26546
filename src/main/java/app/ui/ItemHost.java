package app.ui;

import app.mywave.MyWaveUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The My Wave settings: row limits, row and hero switches, the section orders and the visibility
 * of custom groups. MyWaveUtils.loadMyWaveConfig fills it from "MyWavePrefs"; the settings screen,
 * the view model, the home builders and the cards read it.
 */
public final class ItemHost {
    /** Row limits ("my_wave_max_*"). */
    public int lastAddedLimit;
    public int recentReleasesLimit;
    public int trendingLimit;
    public int popularLimit;
    public int topRatedLimit;
    public int upcomingLimit;
    /** Hero items at most ("my_wave_hero_count"). */
    public int heroCount;
    /** Time between two hero items ("my_wave_hero_rotation_ms"). */
    public long heroRotationMs;

    /** Row switches ("my_wave_show_*"). */
    public boolean showLastAdded;
    public boolean showRecentReleases;
    public boolean showTrending;
    public boolean showPopular;
    public boolean showTopRated;
    public boolean showUpcoming;
    /** Custom group rows for movies and for series. */
    public boolean showMovieGroups;
    public boolean showTvGroups;
    /** Hero switches. */
    public boolean showHero;
    public boolean autoRotate;
    public boolean pauseOnHeroFocus;
    public boolean heroFollowsFocus;
    /** The hero is shown collapsed; no My Wave setting in the tree sets it, so it stays false. */
    public boolean heroCollapsed;
    /** Items that the playlists don't hold are left out ("my_wave_hide_unavailable_and_check_items"). */
    public boolean requireLocalMatch;
    /** Cards of items that can't be played carry the unavailable label. */
    public boolean showUnavailableBadge;
    /** The series "upcoming" row comes from on_the_air instead of airing_today. */
    public boolean tvUpcomingOnTheAir;

    /** Section orders; only the sections listed are shown. */
    public List<SectionId> movieSections = new ArrayList<>();
    public List<SectionId> tvSections = new ArrayList<>();
    /** The sections the hero picks its items from. */
    public List<SectionId> heroSections = new ArrayList<>();
    /** Custom group id to its visibility, as chosen in the visible-groups dialog. */
    public Map<Long, Boolean> customGroups = new HashMap<>();

    public ItemHost() {
    }

    /** A copy whose lists and map can be changed without touching the original. */
    public ItemHost(ItemHost other) {
        lastAddedLimit = other.lastAddedLimit;
        recentReleasesLimit = other.recentReleasesLimit;
        trendingLimit = other.trendingLimit;
        popularLimit = other.popularLimit;
        topRatedLimit = other.topRatedLimit;
        upcomingLimit = other.upcomingLimit;
        heroCount = other.heroCount;
        heroRotationMs = other.heroRotationMs;
        showLastAdded = other.showLastAdded;
        showRecentReleases = other.showRecentReleases;
        showTrending = other.showTrending;
        showPopular = other.showPopular;
        showTopRated = other.showTopRated;
        showUpcoming = other.showUpcoming;
        showMovieGroups = other.showMovieGroups;
        showTvGroups = other.showTvGroups;
        showHero = other.showHero;
        heroCollapsed = other.heroCollapsed;
        autoRotate = other.autoRotate;
        pauseOnHeroFocus = other.pauseOnHeroFocus;
        heroFollowsFocus = other.heroFollowsFocus;
        requireLocalMatch = other.requireLocalMatch;
        showUnavailableBadge = other.showUnavailableBadge;
        tvUpcomingOnTheAir = other.tvUpcomingOnTheAir;
        movieSections = new ArrayList<>(other.movieSections);
        tvSections = new ArrayList<>(other.tvSections);
        heroSections = new ArrayList<>(other.heroSections);
        customGroups = new HashMap<>(other.customGroups);
    }

    /** The settings as they are before the user changes any of them. */
    public static ItemHost defaults() {
        ItemHost host = new ItemHost();
        host.lastAddedLimit = MyWaveUtils.DEFAULT_ROW_LIMIT;
        host.recentReleasesLimit = MyWaveUtils.DEFAULT_ROW_LIMIT;
        host.trendingLimit = MyWaveUtils.DEFAULT_ROW_LIMIT;
        host.popularLimit = MyWaveUtils.DEFAULT_ROW_LIMIT;
        host.topRatedLimit = MyWaveUtils.DEFAULT_ROW_LIMIT;
        host.upcomingLimit = MyWaveUtils.DEFAULT_ROW_LIMIT;
        host.heroCount = MyWaveUtils.DEFAULT_HERO_COUNT;
        host.heroRotationMs = MyWaveUtils.DEFAULT_HERO_ROTATION_MS;
        host.showLastAdded = true;
        host.showRecentReleases = true;
        host.showTrending = true;
        host.showPopular = true;
        host.showTopRated = true;
        host.showUpcoming = true;
        host.showMovieGroups = true;
        host.showTvGroups = true;
        host.showHero = true;
        host.autoRotate = true;
        host.pauseOnHeroFocus = true;
        host.heroFollowsFocus = true;
        host.requireLocalMatch = false;
        host.showUnavailableBadge = true;
        host.tvUpcomingOnTheAir = true;
        host.movieSections = new ArrayList<>(MyWaveUtils.defaultMovieSections());
        host.tvSections = new ArrayList<>(MyWaveUtils.defaultTvSections());
        host.heroSections = new ArrayList<>(MyWaveUtils.trendingDefaultSections());
        return host;
    }

    /**
     * Whether the custom group's row may be shown. Only a group switched off in the visible-groups
     * dialog is hidden; a group never chosen there is shown (the rule of MyWaveLookup.isAllowed).
     */
    public boolean isGroupEnabled(long groupId) {
        return !Boolean.FALSE.equals(customGroups.get(groupId));
    }

    /**
     * Whether an item of this category passes the custom group choice: items without a category
     * (null or not positive) pass, others when their group is enabled.
     */
    public boolean accepts(Long categoryId) {
        return categoryId == null || categoryId <= 0L || isGroupEnabled(categoryId);
    }

    /**
     * Whether a section of the order may be shown for the type: a built-in section by its own
     * switch, a custom group by the type's group switch and the group's choice. Remote sections
     * have no switch here; being in the order is their choice.
     */
    public boolean isSectionEnabled(ContentType type, SectionId section) {
        if (section == null) {
            return false;
        }
        SectionType kind = section.kind;
        if (kind != null) {
            switch (kind) {
                case LAST_ADDED: return showLastAdded;
                case RECENT_RELEASES: return showRecentReleases;
                case TRENDING: return showTrending;
                case POPULAR: return showPopular;
                case TOP_RATED: return showTopRated;
                default: return showUpcoming;
            }
        }
        if (section.remoteName != null) {
            return true;
        }
        boolean groupsShown = type == ContentType.MOVIE ? showMovieGroups : showTvGroups;
        return groupsShown && section.number > 0L && isGroupEnabled(section.number);
    }
}
