package app.dao;

import com.albevo.wave_iptv.simkl.persistence.SimklDao;

/** A unit of work run with the Simkl DAO. */
public interface ProgressAction {
    /**
     * The result may be null. ProgressSaveTask always returns null.
     */
    Object apply(SimklDao dao);
}
