package jalmevan;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The SQL scripts of the profile clone and of the backup restore, shipped as assets
 * (profile_clone_*.sql): each statement of the script runs in turn on the given database.
 */
public final class JalmeVanScripts {

    private JalmeVanScripts() {
    }

    /** Runs the asset's statements (separated by ';') in order, inside the caller's transaction. */
    public static void runScript(Context context, SupportSQLiteDatabase database, String assetName) throws IOException {
        String script;
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            script = out.toString(StandardCharsets.UTF_8.name());
        }
        for (String statement : script.split(";")) {
            String sql = statement.replaceAll("(?m)^\\s*--.*$", "").trim();
            if (!sql.isEmpty()) {
                database.execSQL(sql);
            }
        }
    }
}
