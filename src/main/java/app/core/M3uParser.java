/*
 * Turns an M3U playlist, read line by line, into channel, film, series and episode entities.
 * parseM3u pairs each #EXTINF line with the next non-comment line as its URL and hands the pair to
 * processLine. processLine parses the EXTINF text with parseExtInf, picks a type with detectType,
 * then builds the entity with createChannel, createFilm, createSeriesFromEntry or addEpisode.
 * Without a persister the entities are gathered in lists and returned; with one they are passed to
 * it as they are built, and only counts come back. A shared seriesMap keyed by series name lets
 * episodes of one series reuse a single series entity, and one TimeoutConfig object carries the
 * four per-type counts across all calls.
 */
package app.core;

import app.epg3.TimeoutConfig;
import app.filter.ConfirmDialogListener;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import privavia.PrivaViaSyncManager;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parser M3U enrichi pour supporter les séries et épisodes
 */
public abstract class M3uParser {

    static {
        // Pattern de ligne EXTINF complète, compilé sans être conservé
        Pattern.compile("#EXTINF:(-?\\d+)\\s*(.*?)\\s*,\\s*(.*)$");
    }

    // Pattern pour détecter les attributs M3U
    public static final Pattern ATTRIBUTE_PATTERN = Pattern.compile("(\\w+(?:-\\w+)*)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s,]+))");

    // Pattern pour détecter les épisodes dans le titre ou tvg-name
    public static final Pattern EPISODE_PATTERN = Pattern.compile("S(\\d{2})E(\\d{2})", Pattern.CASE_INSENSITIVE);

    // Marqueurs de contenu VOD dans le titre
    public static final Pattern categoryPattern = Pattern.compile("(VOD|FILM|MOVIE|CINEMA|\\(\\d{4}\\))", Pattern.CASE_INSENSITIVE);

    // Extensions de streams IPTV
    public static final Set<String> streamExtensions = setOf("m3u8", "ts", "m3u", "rtmp", "rtsp", "flv");

    // Extensions de vidéos VOD
    public static final Set<String> videoExtensions = setOf("mp4", "mkv", "avi", "mov", "mpg", "mpeg", "wmv", "m4v", "webm", "iso");

    // URL patterns pour les chaines live
    public static final Set<String> liveUrlMarkers = setOf("/live/", "/stream/", "/channels/", "/timeshift/", "/hls/");

    // URL patterns pour les films VOD
    public static final Set<String> vodUrlMarkers = setOf("/movie/", "/movies/", "/vod/", "/films/", "/cinema/");

    // URL patterns pour les séries
    public static final Set<String> seriesUrlMarkers = setOf("/series/", "/tvseries/", "/episode/", "/season/", "/serial/");

    /**
     * Indique si le texte contient l'un des marqueurs
     */
    public static boolean containsAny(String text, Set<String> markers) {
        // Returns true on the first marker found as a plain substring, so a null text gives false
        // and an empty marker set also gives false. The marker sets are lowercase path fragments
        // such as /live/ or /movie/, and callers pass URLs already lowercased with Locale.ROOT so
        // that case never blocks a match.
        if (text == null) {
            return false;
        }
        for (String marker : markers) {
            if (text.contains(marker)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Crée une chaîne TV à partir d'une entrée M3U
     */
    public static ChaineTVEntity createChannel(ConfirmDialogListener info, String url, long playlistId, long sourceId) {
        // Any exception while building the channel yields null, and processLine then neither
        // counts nor stores it. The id comes from a numeric xui-id when present; otherwise, or
        // when xui-id is not a number, it is hashId of title plus URL, so identical title and URL
        // pairs get identical ids.
        try {
            ChaineTVEntity channel = new ChaineTVEntity();
            channel.playlistId = playlistId;
            channel.sourceId = sourceId;
            channel.setName((String) info.title);
            channel.streamUrl = url;

            // ID unique depuis xui-id ou hash
            String xuiId = info.attribute("xui-id");
            if (xuiId != null && !xuiId.isEmpty()) {
                try {
                    channel.id = Integer.parseInt(xuiId);
                } catch (NumberFormatException e) {
                    channel.id = hashId((String) info.title + url);
                }
            } else {
                channel.id = hashId((String) info.title + url);
            }

            // The candidates are passed as epg-channel-id, tvg-id, title and xui-id in that order;
            // which one is kept is decided inside StringUtils.resolveTvgId.
            channel.setTvgId(StringUtils.resolveTvgId(info.attribute("epg-channel-id"), info.attribute("tvg-id"),
                    (String) info.title, info.attribute("xui-id")));
            channel.setLogoUrl(info.attribute("tvg-logo"));

            String groupTitle = info.attribute("group-title");
            // Entries without a group-title end up in the group named Autres.
            channel.groupName = groupTitle != null ? groupTitle : "Autres";

            // Archive: nombre entier, sinon "1"/"true"
            String archive = info.attribute("archive");
            // A numeric archive value is stored as is, for example archive=7 gives 7; a
            // non-numeric value gives 1 only for any case of true, so TRUE gives 1 and yes gives
            // 0; without the attribute the field keeps the entity's default.
            if (archive != null) {
                try {
                    channel.visibility = Integer.parseInt(archive);
                } catch (NumberFormatException e) {
                    channel.visibility = !"1".equals(archive) && !"true".equalsIgnoreCase(archive) ? 0 : 1;
                }
            }

            String archiveDuration = info.attribute("archive-duration");
            // A non-numeric archive-duration is ignored and leaves the field at its default.
            if (archiveDuration != null) {
                try {
                    channel.number = Integer.parseInt(archiveDuration);
                } catch (NumberFormatException ignored) {}
            }
            return channel;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Crée un épisode et, si besoin, sa série parente
     */
    public static void addEpisode(ConfirmDialogListener info, String url, long playlistId, long sourceId,
                                  List<EpisodeEntity> episodes, HashMap<String, SerieEntity> seriesMap,
                                  Map<String, List<EpisodeEntity>> episodesMap, ArrayList<String> errors,
                                  PrivaViaSyncManager persister, TimeoutConfig counters) {
        // seriesMap deduplicates series by their extracted name across the whole parse, and
        // episodesMap, when given, groups episodes under that same name. Both failure paths, no
        // series name or an exception, only append a message to errors; nothing is thrown back to
        // processLine.
        try {
            String seriesName = extractSeriesName(info);
            String episodeTitleAttr = info.attribute("episode-title");
            // A missing or blank episode-title falls back to the entry title.
            String episodeTitle = episodeTitleAttr == null || episodeTitleAttr.trim().isEmpty() ? (String) info.title : episodeTitleAttr;
            // Season and episode fall back to 1 when neither an attribute nor an SxxEyy marker
            // gives a number.
            int season = parseSeasonNumber(info);
            int episode = parseEpisodeNumber(info);

            if (seriesName != null && !seriesName.trim().isEmpty()) {
                SerieEntity serie = seriesMap.get(seriesName);
                // For the first episode of a series, the series is built from this entry's
                // attributes and recorded in seriesMap so later episodes reuse it. It is counted
                // once in maxTimeout and persisted at once when a persister exists. In list mode
                // it is not added to any list here; parseM3u copies the seriesMap values into the
                // series list at the end.
                if (serie == null) {
                    serie = createSeriesFromTitle(info, seriesName, playlistId, sourceId);
                    seriesMap.put(seriesName, serie);
                    if (episodesMap != null && !episodesMap.containsKey(seriesName)) {
                        episodesMap.put(seriesName, new ArrayList<>());
                    }
                    // Series metadata therefore comes from whichever episode of the series is seen
                    // first; later episodes never update it.
                    counters.maxTimeout++;
                    if (persister != null) {
                        persister.persistSerie(serie);
                    }
                } else if (episodesMap != null && !episodesMap.containsKey(seriesName)) {
                    episodesMap.put(seriesName, new ArrayList<>());
                }

                // createEpisode returns null on failure, and such an episode is neither counted
                // nor stored.
                EpisodeEntity episodeEntity = createEpisode(info, url, serie, episodeTitle, season, episode, playlistId, sourceId);
                if (episodeEntity != null) {
                    // pollInterval is the running episode count that parseM3u reads back at the
                    // end.
                    counters.pollInterval++;
                    if (episodes != null) {
                        episodes.add(episodeEntity);
                    }
                    if (episodesMap != null) {
                        // computeIfAbsent also covers a bucket that was not created by the
                        // branches above.
                        episodesMap.computeIfAbsent(seriesName, key -> new ArrayList<>()).add(episodeEntity);
                    }
                    if (persister != null) {
                        persister.persistEpisode(episodeEntity);
                    }
                }
                return;
            }
            // Reached only when extractSeriesName gave null or a blank name.
            errors.add("Impossible d'extraire le nom de la s\u00e9rie pour l'\u00e9pisode: " + (String) info.title);
        } catch (Exception e) {
            // The message appends e.getMessage(), which prints as null for exceptions without a
            // message.
            errors.add("Erreur cr\u00e9ation \u00e9pisode/s\u00e9rie pour: " + (String) info.title + " - " + e.getMessage());
        }
    }

    /**
     * Crée un film à partir d'une entrée M3U
     */
    public static FilmEntity createFilm(ConfirmDialogListener info, String url, long playlistId, long sourceId) {
        // Returns null when the title is null or blank, or when any step throws; processLine then
        // neither counts nor stores a film. Optional text attributes are written only when
        // non-blank, so blank ones leave their field at the entity default.
        try {
            String title = (String) info.title;
            if (title != null && !title.trim().isEmpty()) {
                FilmEntity film = new FilmEntity();
                film.startTime = playlistId;
                film.endTime = sourceId;
                film.title = (String) info.title;
                film.originalTitle = url;

                // ID unique depuis xui-id ou hash
                String xuiId = info.attribute("xui-id");
                // Same id rule as createChannel: a numeric xui-id, otherwise hashId of title plus
                // URL.
                if (xuiId != null && !xuiId.isEmpty()) {
                    try {
                        film.type = Integer.parseInt(xuiId);
                    } catch (NumberFormatException e) {
                        film.type = hashId((String) info.title + url);
                    }
                } else {
                    film.type = hashId((String) info.title + url);
                }

                String groupTitle = info.attribute("group-title");
                String defaultGroup = "Autres";
                // defaultGroup holds the same fallback text and is reused for the group hash near
                // the end.
                film.setGenre(groupTitle == null ? "Autres" : groupTitle);
                film.releaseDate = info.attribute("tvg-logo");
                film.quality = info.attribute("tvg-id");

                String description = info.attribute("description");
                if (description != null && !description.trim().isEmpty()) {
                    film.imageUrl = description;
                }

                String actors = info.attribute("actors");
                if (actors != null && !actors.trim().isEmpty()) {
                    film.tmdbId = actors;
                }

                String director = info.attribute("director");
                if (director != null && !director.trim().isEmpty()) {
                    film.streamUrl = director;
                }

                String genres = info.attribute("genres");
                if (genres != null && !genres.trim().isEmpty()) {
                    film.director = genres;
                }

                // Année depuis l'attribut, sinon depuis "(AAAA)" dans le titre
                String year = info.attribute("year");
                // The year attribute takes priority, and if it is present but not numeric the
                // field stays unset and the title is not consulted. Without the attribute, the
                // first four digits in parentheses in the title are used, so Heat (1995) gives
                // 1995.
                if (year != null && !year.trim().isEmpty()) {
                    try {
                        film.score = Integer.parseInt(year);
                    } catch (NumberFormatException ignored) {}
                } else {
                    String filmTitle = (String) info.title;
                    Matcher matcher = Pattern.compile("\\((\\d{4})\\)").matcher(filmTitle);
                    if (matcher.find()) {
                        try {
                            film.score = Integer.parseInt(matcher.group(1));
                        } catch (NumberFormatException ignored) {}
                    }
                }

                String duration = info.attribute("duration");
                if (duration != null && !duration.trim().isEmpty()) {
                    film.cast = duration;
                }

                String rating = info.attribute("rating");
                if (rating != null && !rating.trim().isEmpty()) {
                    film.posterUrl = rating;
                }

                String releaseDate = info.attribute("release-date");
                if (releaseDate != null && !releaseDate.trim().isEmpty()) {
                    film.writer = releaseDate;
                }

                String backdrop = info.attribute("backdrop");
                if (backdrop != null && !backdrop.trim().isEmpty()) {
                    film.subtitleUrl = backdrop;
                }

                String trailer = info.attribute("trailer");
                if (trailer != null && !trailer.trim().isEmpty()) {
                    film.firstAired = trailer;
                }

                String group = info.attribute("group-title");
                // The value is hashToString of the group name, or of Autres when there is none, so
                // every film of one group gets the same string.
                film.description = hashToString(group != null ? group : defaultGroup);
                return film;
            }
        } catch (Exception ignored) {}
        return null;
    }

    /**
     * Crée un ensemble non modifiable
     */
    public static Set<String> setOf(String... values) {
        // Builds a read-only set from the arguments; duplicates collapse, and HashSet iteration
        // order does not matter to containsAny.
        return Collections.unmodifiableSet(new HashSet<>(Arrays.asList(values)));
    }

    /**
     * Vérifie si l'entrée contient des informations de série
     */
    public static boolean hasSeriesInfo(ConfirmDialogListener info) {
        // Any of season, episode, episode-title or series-name counts when present, even with an
        // empty value. The title counts only when it holds an SxxEyy marker with exactly two
        // digits on each side, so Show S01E02 matches but Show S1E2 does not.
        String title = (String) info.title;
        String season = info.attribute("season");
        String episode = info.attribute("episode");
        String episodeTitle = info.attribute("episode-title");
        String seriesName = info.attribute("series-name");
        return season != null || episode != null || episodeTitle != null || seriesName != null
                || title != null && EPISODE_PATTERN.matcher(title).find();
    }

    /**
     * Parse le contenu M3U et crée des entités persistées enrichies
     */
    public static androidx.recyclerview.widget.M3uParseResult parseM3u(BufferedReader reader,
                                             long playlistId,
                                             long sourceId,
                                             BooleanSupplier shouldStop,
                                             PrivaViaSyncManager persister) {
        // Any Throwable that escapes, such as an IOException from readLine, is rethrown unchanged
        // through sneakyThrow; failures tied to a single line are caught inside the loop and
        // recorded in errors instead.
        try {
            // Sans persister, les entités sont collectées dans des listes
            boolean listMode = (persister == null);

            // Collecteurs seulement en mode liste
            ArrayList<ChaineTVEntity> channels = listMode ? new ArrayList<>() : null;
            // In persister mode all four collectors stay null, and each entity goes to the
            // persister as soon as it is built.
            ArrayList<FilmEntity> films = listMode ? new ArrayList<>() : null;
            ArrayList<SerieEntity> series = listMode ? new ArrayList<>() : null;
            ArrayList<EpisodeEntity> episodes = listMode ? new ArrayList<>() : null;

            ArrayList<String> errors = new ArrayList<>();
            // Exists in both modes because addEpisode needs it to reuse series from one episode to
            // the next.
            HashMap<String, SerieEntity> seriesMap = new HashMap<>(); // Pour éviter les doublons de séries

            // Episode buckets keyed by series name exist only in list mode.
            HashMap<String, List<EpisodeEntity>> episodesMap = listMode ? new HashMap<>() : null;

            // Shared counters mutated by processLine and addEpisode: retryDelay counts channels,
            // connectTimeout films, maxTimeout series and pollInterval episodes.
            TimeoutConfig counters = new TimeoutConfig();

            int lineNumber = 0;
            int parsedEntries = 0;

            String line;
            // Holds the pending #EXTINF line until its URL arrives; null means no entry is open.
            String currentExtInf = null;

            // Reading ends at end of stream or on cancellation.
            while ((line = reader.readLine()) != null) {
                // Every physical line is counted, blank and comment lines included, so error
                // messages and throttling refer to positions in the file.
                lineNumber++;

                // Vérifier annulation
                if (shouldStop.getAsBoolean()) {
                    // Cancellation is polled before the line just read is handled, so that line is
                    // dropped; an EXTINF still pending is reported after the loop.
                    break;
                }

                line = line.trim();

                // This try keeps an exception on one line from ending the loop; the recorded error
                // carries the current line number.
                try {
                    // A second #EXTINF before any URL replaces the first one, which is then
                    // dropped without an error. Other lines starting with #, such as #EXTM3U, and
                    // blank lines are skipped, as is a plain line with no pending EXTINF.
                    if (line.startsWith("#EXTINF:")) {
                        currentExtInf = line;
                    } else if (!line.isEmpty() && !line.startsWith("#") && currentExtInf != null) {
                        // URL trouvée, traiter l'entrée complète
                        parsedEntries++;
                        // parsedEntries is incremented before processing, so entries that fail or
                        // produce nothing still count as parsed.
                        processLine(
                                currentExtInf,
                                line,
                                playlistId,
                                sourceId,
                                channels,
                                films,
                                series,
                                episodes,
                                seriesMap,
                                episodesMap,
                                errors,
                                listMode,
                                persister,
                                counters
                        );

                        // Clearing the pending line pairs each EXTINF with exactly one URL; a
                        // second plain line in a row is ignored.
                        currentExtInf = null;
                    }

                } catch (Exception e) {
                    // The line number is formatted with the default locale, and the exception
                    // message may be null.
                    String error = String.format(Locale.getDefault(),
                            "Erreur ligne %d: %s", lineNumber, e.getMessage());
                    errors.add(error);
                }

                // Lissage CPU périodique: toutes les cacheSizeLimit lignes
                if (lineNumber % Math.max(1, DeviceLoad.cacheSizeLimit()) == 0) {
                    DeviceLoad.throttle();
                }
            }

            // Vérifier si la dernière entrée EXTINF avait sa correspondante
            if (currentExtInf != null) {
                // Also reached when cancellation stops the loop while an EXTINF is pending.
                errors.add("Derni\u00e8re entr\u00e9e EXTINF sans URL correspondante");
            }

            // Ajouter les séries uniques trouvées
            if (listMode && series != null) {
                // Series created through addEpisode live only in seriesMap, while those from
                // createSeriesFromEntry were added directly, so the list ends with the direct ones
                // followed by the mapped ones.
                series.addAll(seriesMap.values());
            }

            // Counts come from the counters, so they hold in both modes, while the list sizes are
            // only filled in list mode.
            final int chCount = counters.retryDelay;
            final int filmCount = counters.connectTimeout;
            final int serieCount = counters.maxTimeout;
            final int episodeCount = counters.pollInterval;

            // Résumé du parsing (non conservé)
            if (listMode) {
                String.format(
                        Locale.getDefault(),
                        "Parsing M3U termin\u00e9 (stream): %d cha\u00eenes, %d films, %d s\u00e9ries (avec %d \u00e9pisodes), %d erreurs sur %d entr\u00e9es",
                        channels != null ? channels.size() : 0,  // Nombre des chaînes
                        films != null ? films.size() : 0,        // Nombre des films
                        series != null ? series.size() : 0,     // Nombre des séries
                        episodes != null ? episodes.size() : 0, // Nombre des épisodes
                        errors.size(),                          // Nombre des erreurs
                        parsedEntries                           // Nombre d'entrées
                );
            } else {
                String.format(
                        Locale.getDefault(),
                        "Parsing M3U termin\u00e9 (streaming direct): %d cha\u00eenes, %d films, %d s\u00e9ries (avec %d \u00e9pisodes), %d erreurs sur %d entr\u00e9es",
                        chCount,                                 // Nombre des chaînes
                        filmCount,                               // Nombre des films
                        serieCount,                             // Nombre des séries
                        episodeCount,                           // Nombre des épisodes
                        errors.size(),                          // Nombre des erreurs
                        parsedEntries                           // Nombre d'entrées
                );
            }

            // Listes vides en mode streaming direct, car le persister a déjà reçu les entités
            return new androidx.recyclerview.widget.M3uParseResult(
                    new ListWindow(
                            !listMode || channels == null ? Collections.emptyList() : channels,
                            new ArrayList<>(),
                            chCount
                    ),
                    new ListWindow(
                            !listMode || films == null ? Collections.emptyList() : films,
                            new ArrayList<>(),
                            filmCount
                    ),
                    new ListWindow(
                            !listMode || series == null ? Collections.emptyList() : series,
                            new ArrayList<>(),
                            serieCount
                    ),
                    new ListWindow(
                            !listMode || episodes == null ? Collections.emptyList() : episodes,
                            new ArrayList<>(),
                            episodeCount
                    ),
                    errors,
                    parsedEntries
            );
        } catch (Throwable thrown) {
            // sneakyThrow always throws; the throw keyword only tells the compiler that this path
            // does not return.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Traite une ligne complète (EXTINF + URL) et crée l'entité appropriée
     */
    public static void processLine(String extInf, String url, long playlistId, long sourceId,
                                   ArrayList<ChaineTVEntity> channels, ArrayList<FilmEntity> films, ArrayList<SerieEntity> series,
                                   ArrayList<EpisodeEntity> episodes, HashMap<String, SerieEntity> seriesMap,
                                   HashMap<String, List<EpisodeEntity>> episodesMap, ArrayList<String> errors,
                                   boolean listMode, PrivaViaSyncManager persister,
                                   TimeoutConfig counters) {
        // Any exception inside, whether from parsing, type detection, entity creation or a
        // persister call, becomes one error message quoting the EXTINF line, so one bad entry does
        // not stop the parse.
        try {
            // Parser les attributs de la ligne EXTINF
            ConfirmDialogListener info = parseExtInf(extInf);

            // parseExtInf gives an empty title when the line has no comma and may leave it unset
            // when it fails; both are rejected here before any entity is built.
            String title = (String) info.title;
            if (title == null || title.trim().isEmpty()) {
                errors.add("Titre manquant pour l'URL: " + url);
                return;
            }

            // Détection automatique du type
            int type = detectType(info, url);

            // Un film dont l'URL désigne un flux live est traité comme une chaîne
            if (type == 2) {
                String urlLower = url.toLowerCase(Locale.ROOT);
                if (containsAny(urlLower, liveUrlMarkers)) {
                    type = 1; // CHANNEL
                } else {
                    String ext = extractExtension(urlLower);
                    if ((ext != null && streamExtensions.contains(ext)) || urlLower.contains("format=ts") || urlLower.contains("output=ts") || urlLower.contains("type=m3u8")) {
                        type = 1; // CHANNEL
                    }
                }
            }

            // Type codes used throughout are 1 channel, 2 film and 3 series; 1 and any other value
            // go to the channel branch.
            switch (type) {
                case 2: // MOVIE
                    FilmEntity film = createFilm(info, url, playlistId, sourceId);
                    if (film != null) {
                        // connectTimeout is the running film count.
                        counters.connectTimeout++;
                        // Under parseM3u's setup, list mode has a null persister and persister
                        // mode has null lists, so exactly one branch runs for a built film.
                        if (listMode && films != null) {
                            films.add(film);
                        } else if (persister != null) {
                            persister.persistFilm(film);
                        }
                    }
                    break;

                case 3: // SERIAL
                    // An entry with season, episode, series-name or episode-title data, or an
                    // SxxEyy marker, becomes an episode grouped under a named series; other series
                    // entries become standalone series with their own xui-id or hash id.
                    if (hasSeriesInfo(info)) {
                        // Créer un épisode
                        addEpisode(info, url, playlistId, sourceId, episodes, seriesMap, episodesMap, errors, persister, counters);
                    } else {
                        // Créer une série
                        SerieEntity serie = createSeriesFromEntry(info, url, playlistId, sourceId);
                        if (serie != null) {
                            // maxTimeout counts series from both paths, including those created
                            // inside addEpisode.
                            counters.maxTimeout++;
                            if (listMode && series != null) {
                                series.add(serie);
                            } else if (persister != null) {
                                persister.persistSerie(serie);
                            }
                        }
                    }
                    break;

                default: // CHANNEL
                    ChaineTVEntity channel = createChannel(info, url, playlistId, sourceId);
                    if (channel != null) {
                        // retryDelay is the running channel count.
                        counters.retryDelay++;
                        if (listMode && channels != null) {
                            channels.add(channel);
                        } else if (persister != null) {
                            persister.persistChannel(channel);
                        }
                    }
                    break;
            }

        } catch (Exception e) {
            errors.add("Erreur parsing entr\u00e9e M3U [" + extInf + "]: " + e.getMessage());
        }
    }

    /**
     * Parse les attributs clé=valeur d'une ligne EXTINF
     */
    public static void parseAttributes(ConfirmDialogListener info, String attributesString) {
        // ATTRIBUTE_PATTERN takes a key of word characters joined by hyphens and a value that is
        // double-quoted, single-quoted or bare, where a bare value ends at whitespace or a comma.
        // Example: tvg-id="a b" Group-Title='News' archive=1 stores tvg-id as a b, group-title as
        // News and archive as 1.
        Matcher matcher = ATTRIBUTE_PATTERN.matcher(attributesString);

        while (matcher.find()) {
            String key = matcher.group(1);
            String value = null;

            // Récupérer la valeur selon les groupes capturés
            if (matcher.group(2) != null) {
                value = matcher.group(2); // double quotes
            } else if (matcher.group(3) != null) {
                value = matcher.group(3); // single quotes
            } else if (matcher.group(4) != null) {
                value = matcher.group(4); // no quotes
            }

            // Keys are lowercased with the default locale, which lets callers look them up by
            // lowercase name; a repeated key keeps its last value because put overwrites.
            if (key != null && value != null) {
                ((HashMap) info.attributes).put(key.toLowerCase(), value);
            }
        }

        // Le texte restant hors attributs est ignoré
        String remaining = matcher.replaceAll("").trim();
        if (!remaining.isEmpty() && !remaining.matches("^\\s*$")) {
        }
    }

    /**
     * Calcule un hash int positif depuis une string
     */
    public static int hashId(String input) {
        // An empty input yields the current time in milliseconds truncated to int, so that result
        // differs between calls; any other input yields the absolute value of String.hashCode,
        // identical for identical strings.
        if (input.isEmpty()) {
            return (int) System.currentTimeMillis();
        }
        return Math.abs(input.hashCode());
    }

    /**
     * Détection automatique du type optimisée pour de gros volumes
     */
    public static int detectType(ConfirmDialogListener info, String url) {
        // The checks run in this order: URL path markers, URL extension, the type attribute,
        // series data, a positive EXTINF duration, group-title words, VOD words in the title, and
        // finally channel. The first check that decides wins, so evidence from the URL overrides
        // every attribute.
        boolean series = hasSeriesInfo(info);

        // det stays 0 when the URL gives no verdict, which lets the attribute checks below run.
        int det = 0;
        String urlLower = url.toLowerCase(Locale.ROOT);

        // URL patterns pour les groupes
        if (containsAny(urlLower, seriesUrlMarkers)) {
            det = 3; // SERIAL
        } else if (containsAny(urlLower, vodUrlMarkers)) {
            // A URL with a VOD marker becomes a series only when the entry also carries series
            // data.
            det = series ? 3 : 2; // SERIAL ou MOVIE
        } else if (containsAny(urlLower, liveUrlMarkers)) {
            det = 1; // CHANNEL
        } else {
            // Vérifier les extensions en dernier recours
            String ext = extractExtension(urlLower);
            if (ext != null) {
                // Example: mkv gives 2, or 3 with series data; m3u8 gives 1; an unknown extension
                // such as php leaves det at 0.
                det = videoExtensions.contains(ext) ? (series ? 3 : 2) : streamExtensions.contains(ext) ? 1 : 0;
            }
        }

        if (det != 0) return det;

        // Analyse par type d'attribut si présent
        String type = info.attribute("type");
        // Substrings are tested in this order, so type="tvseries" returns 3 before the tv check is
        // reached and type="vod-live" returns 2.
        if (type != null) {
            String t = type.toLowerCase(Locale.ROOT);
            if (t.contains("series")) return 3;
            if (t.contains("movie") || t.contains("vod") || t.contains("film")) return 2;
            if (t.contains("live") || t.contains("tv") || t.contains("channel")) return 1;
        }

        // Si c'est clairement une série, on force le type 3
        if (series) {
            return 3;
        }

        // Durée positive = VOD par défaut
        if (info.duration > 0) {
            // parseExtInf stores -1 when the duration is absent or invalid, so only a positive
            // value such as #EXTINF:5400 makes the entry a film here; 0 does not.
            return 2;
        }

        // Analyse du group-title pour détecter le type
        String group = info.attribute("group-title");
        if (group != null) {
            String g = group.toLowerCase(Locale.ROOT);
            // Film words are tested before series words, so a group named Films et séries counts
            // as film.
            if (g.contains("film") || g.contains("movie") || g.contains("vod") || g.contains("cinema")) {
                return 2;
            }
            if (g.contains("series") || g.contains("s\u00e9rie") || g.contains("s\u00e9ries")) {
                return 3;
            }
        }

        // Patterns dans le titre pour les contenus VOD
        String title = (String) info.title;
        // categoryPattern matches VOD, FILM, MOVIE or CINEMA anywhere in the title, ignoring case
        // and word boundaries, or a four-digit year in parentheses such as Heat (1995).
        if (title != null && categoryPattern.matcher(title).find()) {
            return 2;
        }

        // Dernier recours: considérer comme chaîne TV
        return 1;
    }

    /**
     * Extrait le numéro d'épisode depuis différentes sources
     */
    public static int parseEpisodeNumber(ConfirmDialogListener info) {
        // Essayer l'attribut "episode" en premier
        String episodeAttr = info.attribute("episode");
        // Sources in priority order are the episode attribute, the title's SxxEyy marker and then
        // tvg-name's marker; a non-numeric attribute falls through to the next source. Example:
        // episode="x" with title Show S02E07 returns 7, and no usable source returns 1.
        if (episodeAttr != null) {
            try {
                return Integer.parseInt(episodeAttr.trim());
            } catch (NumberFormatException ignored) {}
        }

        // Puis le titre et tvg-name
        String title = (String) info.title;
        if (title != null) {
            Matcher matcher = EPISODE_PATTERN.matcher(title);
            if (matcher.find()) {
                try {
                    return Integer.parseInt(matcher.group(2));
                } catch (NumberFormatException ignored) {}
            }
        }

        String tvgName = info.attribute("tvg-name");
        if (tvgName != null) {
            Matcher matcher = EPISODE_PATTERN.matcher(tvgName);
            if (matcher.find()) {
                try {
                    return Integer.parseInt(matcher.group(2));
                } catch (NumberFormatException e) {
                    return 1;
                }
            }
        }

        return 1; // Fallback
    }

    /**
     * Extrait l'extension d'une URL
     */
    public static String extractExtension(String url) {
        if (url == null) return null;

        int qIdx = url.indexOf('?');
        if (qIdx >= 0) {
            url = url.substring(0, qIdx);
        }

        int slashIdx = url.lastIndexOf('/');
        if (slashIdx >= 0) {
            url = url.substring(slashIdx + 1);
        }

        int dotIdx = url.lastIndexOf('.');
        // dotIdx > 0 rejects a name that starts with its only dot, such as .ts, and the length
        // check rejects a trailing dot.
        if (dotIdx > 0 && dotIdx != url.length() - 1) {
            return url.substring(dotIdx + 1);
        }
        return null;
    }

    /**
     * Extrait le numéro de saison depuis différentes sources
     */
    public static int parseSeasonNumber(ConfirmDialogListener info) {
        // Essayer l'attribut "season" en premier
        String seasonAttr = info.attribute("season");
        // Same priority order and fallback as parseEpisodeNumber, reading group 1 of the SxxEyy
        // marker; for example season="" fails to parse, falls through, and a title Show S03E01
        // then gives 3.
        if (seasonAttr != null) {
            try {
                return Integer.parseInt(seasonAttr.trim());
            } catch (NumberFormatException ignored) {}
        }

        // Puis le titre et tvg-name
        String title = (String) info.title;
        if (title != null) {
            Matcher matcher = EPISODE_PATTERN.matcher(title);
            if (matcher.find()) {
                try {
                    return Integer.parseInt(matcher.group(1));
                } catch (NumberFormatException ignored) {}
            }
        }

        String tvgName = info.attribute("tvg-name");
        if (tvgName != null) {
            Matcher matcher = EPISODE_PATTERN.matcher(tvgName);
            if (matcher.find()) {
                try {
                    return Integer.parseInt(matcher.group(1));
                } catch (NumberFormatException e) {
                    return 1;
                }
            }
        }

        return 1; // Fallback
    }

    /**
     * Extrait le nom de la série depuis différentes sources
     */
    public static String extractSeriesName(ConfirmDialogListener info) {
        // Méthode 1: Attribut "series-name"
        String seriesName = info.attribute("series-name");
        // Tried in order: a non-blank series-name, trimmed; tvg-name with everything from an SxEy
        // marker onward removed; then the title cleaned the same way. The cleaning regex accepts
        // any digit count, so tvg-name Show S1E2 Pilot gives Show even though EPISODE_PATTERN
        // would not match it.
        if (seriesName != null && !seriesName.trim().isEmpty()) {
            return seriesName.trim();
        }

        // Méthode 2: tvg-name sans partie épisode
        String tvgName = info.attribute("tvg-name");
        if (tvgName != null && !tvgName.trim().isEmpty()) {
            String cleaned = tvgName.replaceAll("\\s*[Ss]\\d+[Ee]\\d+.*$", "").trim();
            if (!cleaned.isEmpty()) {
                return cleaned;
            }
        }

        // Méthode 3: Nettoyer le titre
        String title = (String) info.title;
        if (title != null && !title.trim().isEmpty()) {
            // Éliminer tout après le pattern d'épisode
            String cleaned = title.replaceAll("\\s*[Ss]\\d+[Ee]\\d+.*$", "").trim();
            // If the marker starts the title, cleaning leaves nothing; a split on " - " then
            // returns the first part, so S01E02 - Pilot yields S01E02, and a title with neither
            // shape yields the whole trimmed title.
            if (!cleaned.isEmpty()) {
                return cleaned;
            }

            // Si format "Serie - Episode", prendre la première partie
            if (title.contains(" - ")) {
                String[] parts = title.split(" - ");
                String seriesFromTitle = parts[0].trim();
                if (!seriesFromTitle.isEmpty()) {
                    return seriesFromTitle;
                }
            }

            return title.trim();
        }

        // null only when the title is null or blank and no earlier source gave a name.
        return null;
    }

    /**
     * Crée une série à partir d'un titre d'épisode
     */
    public static SerieEntity createSeriesFromTitle(ConfirmDialogListener info, String seriesName, long playlistId, long sourceId) {
        // The provider id hashes the series name together with the source id, so one name within
        // one source maps to one id, and createEpisode builds episode ids from it. Any exception
        // returns null.
        try {
            SerieEntity serie = new SerieEntity();

            // ID basé sur le nom de la série
            serie.providerId = hashId("serie_" + seriesName + "_" + sourceId);

            serie.serieId = playlistId;
            serie.episodeNumber = sourceId;

            // Informations de base
            serie.title = seriesName;
            serie.backdropUrl = seriesName;

            // Utiliser l'attribut du premier épisode rencontré comme référence
            String groupTitle = info.attribute("group-title");
            serie.setGroup(groupTitle != null ? groupTitle : "S\u00e9ries");

            String tvgLogo = info.attribute("tvg-logo");
            // tvg-logo wins when non-blank, otherwise poster, which may be null and is then turned
            // into an empty string by fillDefaults.
            serie.posterUrl = (tvgLogo != null && !tvgLogo.trim().isEmpty()) ? tvgLogo : info.attribute("poster");

            String description = info.attribute("description");
            serie.genre = (description != null && !description.trim().isEmpty()) ? description : info.attribute("plot");

            String genres = info.attribute("genres");
            // Falls back to group-title when genres is missing or blank.
            serie.plot = (genres != null && !genres.trim().isEmpty()) ? genres : info.attribute("group-title");

            String year = info.attribute("year");
            if (year != null && !year.trim().isEmpty()) {
                try {
                    serie.tagline = year;
                } catch (Exception ignored) {}
            }

            String rating = info.attribute("rating");
            if (rating != null && !rating.trim().isEmpty()) {
                try {
                    serie.language = rating;
                } catch (NumberFormatException ignored) {}
            }

            String actors = info.attribute("actors");
            if (actors != null && !actors.trim().isEmpty()) {
                serie.sortKey = actors;
            }

            String director = info.attribute("director");
            if (director != null && !director.trim().isEmpty()) {
                serie.searchKey = director;
            }

            String backdrop = info.attribute("backdrop");
            serie.director = backdrop;

            String trailer = info.attribute("trailer");
            serie.cast = trailer;

            String group = info.attribute("group-title");
            serie.studio = hashToString(group != null ? group : "S\u00e9ries");

            // Stores the creation time in whole seconds since the epoch.
            serie.seasonCount = (int) (System.currentTimeMillis() / 1000);

            // Runs last so that every field left null above becomes an empty string.
            fillDefaults(serie);
            return serie;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Remplace les champs texte null par des chaînes vides
     */
    public static void fillDefaults(SerieEntity serie) {
        // Replaces each null text field with an empty string and a null group with Séries; fields
        // already set, even to blank text, are left alone.
        if (serie.title == null) serie.title = "";
        if (serie.backdropUrl == null) serie.backdropUrl = "";
        if (serie.genre == null) serie.genre = "";
        if (serie.posterUrl == null) serie.posterUrl = "";
        if (serie.description == null) serie.description = "";
        if (serie.language == null) serie.language = "";
        if (serie.imageUrl == null) serie.imageUrl = "";
        if (serie.streamUrl == null) serie.streamUrl = "";
        if (serie.director == null) serie.director = "";
        if (serie.cast == null) serie.cast = "";
        if (serie.subtitles == null) serie.subtitles = "";
        if (serie.studio == null) serie.studio = "";
        if (serie.plot == null) serie.plot = "";
        if (serie.tagline == null) serie.tagline = "";
        if (serie.sortKey == null) serie.sortKey = "";
        if (serie.searchKey == null) serie.searchKey = "";
        if (serie.trailerUrl == null) serie.trailerUrl = "";
        if (serie.getGroup() == null) serie.setGroup("S\u00e9ries");
    }

    /**
     * Parse une ligne EXTINF pour extraire durée, attributs et titre
     */
    public static ConfirmDialogListener parseExtInf(String extInfLine) {
        // An object is always returned: duration starts at -1 and attributes at an empty map. On a
        // wrong prefix or any exception, the object comes back with whatever was filled in so far,
        // and the title may stay unset.
        ConfirmDialogListener info = new ConfirmDialogListener(11);
        info.duration = -1;
        info.attributes = new HashMap<>();

        try {
            // 1) Vérifier le préfixe de la ligne
            if (!extInfLine.startsWith("#EXTINF:")) {
                return info; // Format incorrect -> retourner un objet par défaut
            }

            // 2) Extraire la durée (peut être négative, donc on autorise '-')
            int colonIndex = extInfLine.indexOf(':');
            if (colonIndex == -1) {
                return info;
            }

            // Example: for #EXTINF:-1 tvg-id="x",News the scan stops at the space after -1, so end
            // points there and the duration becomes -1.
            int start = colonIndex + 1;
            int end = start;
            // Scanner les chiffres et le signe négatif comme dans le pattern -?\d+
            while (end < extInfLine.length()) {
                char ch = extInfLine.charAt(end);
                if (Character.isDigit(ch) || ch == '-') {
                    ++end;
                } else {
                    break;
                }
            }

            // The scan accepts a minus sign anywhere, so text like 12-3 fails to parse and falls
            // back to -1, and no digits at all also gives -1.
            String durationStr = extInfLine.substring(start, end).trim();
            try {
                info.duration = durationStr.isEmpty() ? -1 : Integer.parseInt(durationStr);
            } catch (NumberFormatException e) {
                info.duration = -1; // valeur par défaut si invalide
            }

            // 3) Chercher le séparateur titre: la première virgule hors guillemets (double ou simple)
            boolean inDoubleQuotes = false;
            boolean inSingleQuotes = false;
            int commaIndex = -1;
            for (int i = end; i < extInfLine.length(); i++) {
                char ch = extInfLine.charAt(i);
                if (ch == '"' && !inSingleQuotes) {
                    inDoubleQuotes = !inDoubleQuotes;
                } else if (ch == '\'' && !inDoubleQuotes) {
                    inSingleQuotes = !inSingleQuotes;
                } else if (ch == ',' && !inDoubleQuotes && !inSingleQuotes) {
                    commaIndex = i;
                    break;
                }
            }

            String attributesString;
            String title;

            if (commaIndex == -1) {
                // Pas de virgule => tout ce qui suit la durée est considéré comme attributs
                attributesString = extInfLine.substring(end).trim();
                title = "";
            } else {
                // Séparer attributs et titre
                attributesString = extInfLine.substring(end, commaIndex).trim();
                title = extInfLine.substring(commaIndex + 1).trim();
            }

            // 4) Parser les attributs si présents
            if (!attributesString.isEmpty()) {
                parseAttributes(info, attributesString);
            }

            // 5) Nettoyage du titre: retirer les espaces/virgules initiales, normaliser les espaces
            if (title != null) {
                // Example: a title part of ", Le   Journal" becomes Le Journal once the leading
                // comma and space are removed and inner runs of whitespace collapse to one space.
                title = title.replaceFirst("^[\\s,]+", "");
                title = title.replaceAll("\\s+", " ").trim();
            } else {
                title = "";
            }

            info.title = title;

        } catch (Exception ignored) {
            // Garder info par défaut en cas d'erreur
        }

        return info;
    }

    // =========================
    // MÉTHODES DE CONVERSION
    // =========================

    public static String hashToString(String input) {
        // A blank input gives "0"; any other input gives the absolute hashCode as decimal text, so
        // equal group names give equal strings.
        if (input.trim().isEmpty()) {
            return "0";
        }
        return String.valueOf(Math.abs(input.hashCode()));
    }


    /**
     * Crée un épisode à partir d'une entrée M3U
     */
    public static EpisodeEntity createEpisode(ConfirmDialogListener info, String url,
                                               SerieEntity serie, String episodeTitle,
                                               int season, int episode, long playlistId, long sourceId) {
        // Any exception returns null, which addEpisode treats as no episode.
        try {
            EpisodeEntity episodeEntity = new EpisodeEntity();

            // ID épisode dérivé de la série, de la saison et du numéro
            String idSource = "episode_" + serie.providerId + "_s" + season + "e" + episode;
            // With a real episode marker the id depends only on series id, season and episode, as
            // in episode_123_s1e2, so the same episode listed twice gets one id. Without a marker
            // the URL is appended, because season and episode may both be the default 1 and such
            // entries would otherwise share one id.
            String episodeId = String.valueOf(hashId(hasEpisodeMarker(info) ? idSource : idSource + "_" + url));

            episodeEntity.episodeKey = episodeId;
            episodeEntity.userId = playlistId;
            episodeEntity.playlistId = sourceId;
            episodeEntity.serieId = String.valueOf(serie.providerId);
            // Informations de base
            episodeEntity.setTitle(episodeTitle);
            episodeEntity.seasonNumber = season;
            episodeEntity.episodeNumber = episode;

            // URL de l'épisode
            episodeEntity.streamUrl = url;

            // Extension du conteneur
            String containerExt = info.attribute("container-extension");
            // A non-blank container-extension attribute wins; otherwise the URL's extension is
            // used when the URL has a dot, and the value may still end up null.
            if ((containerExt == null || containerExt.trim().isEmpty()) && url.contains(".")) {
                containerExt = extractExtension(url);
            }
            episodeEntity.setContainerExtension(containerExt);

            // Durée en secondes
            String durationStr = info.attribute("duration");
            if (durationStr != null && !durationStr.trim().isEmpty()) {
                try {
                    // Example: duration="3725" stores 3725 seconds and the text 01:02:05; a
                    // non-numeric value leaves both fields unset.
                    episodeEntity.durationSeconds = Integer.parseInt(durationStr);
                    // Durée formatée HH:MM:SS
                    int seconds = Integer.parseInt(durationStr);
                    int hours = seconds / 3600;
                    int minutes = (seconds % 3600) / 60;
                    int secs = seconds % 60;
                    episodeEntity.duration = String.format("%02d:%02d:%02d", hours, minutes, secs);
                } catch (NumberFormatException ignored) {}
            }

            // Métadonnées techniques vidéo
            episodeEntity.setVideoCodec(info.attribute("video-codec"));

            String videoWidth = info.attribute("video-width");
            // Each numeric technical attribute is parsed on its own, so one bad value such as
            // video-width="auto" leaves only that field unset.
            if (videoWidth != null) {
                try {
                    episodeEntity.videoWidth = Integer.parseInt(videoWidth);
                } catch (NumberFormatException ignored) {}
            }

            String videoHeight = info.attribute("video-height");
            if (videoHeight != null) {
                try {
                    episodeEntity.videoHeight = Integer.parseInt(videoHeight);
                } catch (NumberFormatException ignored) {}
            }

            episodeEntity.setVideoFramerate(info.attribute("video-framerate"));

            // Métadonnées audio
            episodeEntity.setAudioCodec(info.attribute("audio-codec"));

            String audioChannels = info.attribute("audio-channels");
            if (audioChannels != null) {
                try {
                    episodeEntity.audioChannels = Integer.parseInt(audioChannels);
                } catch (NumberFormatException ignored) {}
            }

            episodeEntity.setAudioLanguage(info.attribute("audio-language"));

            String audioBitrate = info.attribute("audio-bitrate");
            if (audioBitrate != null) {
                try {
                    episodeEntity.audioBitrate = Integer.parseInt(audioBitrate);
                } catch (NumberFormatException ignored) {}
            }

            // Bitrate général
            String bitrate = info.attribute("bitrate");
            if (bitrate != null) {
                try {
                    episodeEntity.bitrate = Integer.parseInt(bitrate);
                } catch (NumberFormatException ignored) {}
            }

            // Thumbnail de l'épisode
            String tvgLogo = info.attribute("tvg-logo");
            // tvg-logo is preferred over poster when non-blank, as for series.
            episodeEntity.setThumbnail(tvgLogo != null && !tvgLogo.trim().isEmpty() ? tvgLogo : info.attribute("poster"));

            // Date de création
            episodeEntity.setAdded(String.valueOf(System.currentTimeMillis() / 1000));

            return episodeEntity;

        } catch (Exception e) {
            return null;
        }
    }
    /**
     * Crée une série à partir d'une entrée M3U
     */
    public static SerieEntity createSeriesFromEntry(ConfirmDialogListener info, String url, long playlistId, long sourceId) {
        // Builds a standalone series from a single entry. Its id follows the xui-id or hash rule
        // of createChannel rather than the name hash of createSeriesFromTitle, and it is never put
        // in seriesMap, so episodes with the same name create a separate series.
        try {
            SerieEntity serie = new SerieEntity();

            serie.serieId = playlistId;
            serie.episodeNumber = sourceId;
            // Informations de base
            serie.title = (String) info.title;
            serie.description = url;

            // ID unique depuis xui-id ou hash
            String xuiId = info.attribute("xui-id");
            if (xuiId != null && !xuiId.isEmpty()) {
                try {
                    serie.providerId = Integer.parseInt(xuiId);
                } catch (NumberFormatException e) {
                    serie.providerId = hashId((String) info.title + url);
                }
            } else {
                serie.providerId = hashId((String) info.title + url);
            }

            // Attributs de base seulement pour les séries
            String groupTitle = info.attribute("group-title");
            serie.setGroup(groupTitle != null ? groupTitle : "Autres");

            String tvgLogo = info.attribute("tvg-logo");
            serie.posterUrl = tvgLogo;

            String tvgId = info.attribute("tvg-id");
            serie.imageUrl = tvgId;

            String description = info.attribute("description");
            if (description != null && !description.trim().isEmpty()) {
                serie.genre = description;
            }

            String actors = info.attribute("actors");
            if (actors != null && !actors.trim().isEmpty()) {
                serie.sortKey = actors;
            }

            String director = info.attribute("director");
            if (director != null && !director.trim().isEmpty()) {
                serie.searchKey = director;
            }

            String genres = info.attribute("genres");
            if (genres != null && !genres.trim().isEmpty()) {
                serie.plot = genres;
            }

            String releaseDate = info.attribute("release-date");
            if (releaseDate != null && !releaseDate.trim().isEmpty()) {
                serie.tagline = releaseDate;
            }

            String backdrop = info.attribute("backdrop");
            if (backdrop != null && !backdrop.trim().isEmpty()) {
                serie.director = backdrop;
            }

            String trailer = info.attribute("trailer");
            if (trailer != null && !trailer.trim().isEmpty()) {
                serie.cast = trailer;
            }

            // Métadonnées spécifiques séries
            String season = info.attribute("season");
            if (season != null && !season.trim().isEmpty()) {
                try {
                    // The season and episode attributes fill minAge and runtime; blank or
                    // non-numeric values leave them at 0.
                    serie.minAge = Integer.parseInt(season);
                } catch (NumberFormatException ignored) {}
            }

            String episode = info.attribute("episode");
            if (episode != null && !episode.trim().isEmpty()) {
                try {
                    serie.runtime = Integer.parseInt(episode);
                } catch (NumberFormatException ignored) {}
            }

            String episodeTitle = info.attribute("episode-title");
            if (episodeTitle != null && !episodeTitle.trim().isEmpty()) {
                serie.trailerUrl = episodeTitle;
            }

            String seriesName = info.attribute("series-name");
            if (seriesName != null && !seriesName.trim().isEmpty()) {
                serie.backdropUrl = seriesName;
            }

            String episodeDuration = info.attribute("episode-duration");
            if (episodeDuration != null && !episodeDuration.trim().isEmpty()) {
                try {
                    serie.position = Integer.parseInt(episodeDuration);
                } catch (NumberFormatException ignored) {}
            }

            // Extraire les informations season/episode du titre si pas présentes
            if (serie.minAge == 0 && serie.runtime == 0) {
                String title = (String) info.title;
                Matcher matcher = EPISODE_PATTERN.matcher(title);
                if (matcher.find()) {
                    try {
                        serie.minAge = Integer.parseInt(matcher.group(1));
                        serie.runtime = Integer.parseInt(matcher.group(2));
                    } catch (NumberFormatException ignored) {}
                }
            }

            String group = info.attribute("group-title");
            serie.studio = hashToString(group != null ? group : "S\u00e9ries");

            // Runs last so that every field left null above becomes an empty string.
            fillDefaults(serie);
            return serie;

        } catch (Exception e) {
            return null;
        }
    }

    // Indique si un numéro d'épisode a été trouvé dans l'entrée
    private static boolean hasEpisodeMarker(ConfirmDialogListener info) {
        // True when the episode attribute is an optionally signed integer such as +3 or 12, or
        // when the title or tvg-name contains an SxxEyy marker; createEpisode uses this to decide
        // whether the episode id can leave out the URL.
        String title = (String) info.title;
        String tvgName = info.attribute("tvg-name");
        String episodeAttr = info.attribute("episode");
        return (episodeAttr != null && episodeAttr.trim().matches("[+-]?\\d+"))
                || (title != null && EPISODE_PATTERN.matcher(title).find())
                || (tvgName != null && EPISODE_PATTERN.matcher(tvgName).find());
    }

    // Relance une exception vérifiée sans la déclarer
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable, checked or not, is thrown
        // as is without being declared. The RuntimeException return type only lets callers write
        // throw sneakyThrow(...).
        throw (T) thrown;
    }
}
