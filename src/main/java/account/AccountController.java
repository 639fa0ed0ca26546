package account;

/**
 * The account section's controller held by SettingsActivity; refresh() reloads what it shows.
 */
public interface AccountController {
    void refresh();
}
